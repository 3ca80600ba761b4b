/*
 * Tests the splash screen. One test covers the refused licence, which shows a not-licensed dialog
 * whose negative button finishes the screen without starting another. The other tests cover
 * startStartActivity, which migrates legacy preferences and then launches StartActivity. The
 * migration tests build the activity without running its lifecycle, seed the default shared
 * preferences, call startStartActivity directly, and read back the keys it wrote. The expected
 * values show the migration writing a length unit, a body height in whole centimetres and a
 * kilogram copy of the desired weight, and doing so only once.
 */
package de.nornenex.weightcompanion.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import de.nornenex.weightcompanion.R;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void refusedLicenceShowsNotLicensedDialogAndCancelCloses() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = null;
        // The dialog is not expected right after setup, so the loop waits up to about five seconds
        // (100 rounds of 50 ms), idling the main looper each round so posted work can show it.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertEquals(splash.getString(R.string.licensing_notlicensed_dialog_title),
                shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the click's posted work run before the finishing state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // No queued intent means cancelling closes the app instead of moving on to the start
        // screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void legacyInchHeightIsStoredInCmAndDesiredWeightCopied() {
        // Built but not created, so no lifecycle callbacks run and the test drives
        // startStartActivity itself.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(splash);
        // Legacy state: the old height unit set to inches, a body height of 70 under the old key,
        // and a desired weight of 72.5.
        prefs.edit().putString(splash.getString(R.string.preferences_heightunit_key),
                        splash.getString(R.string.preferences_heightunit_in_key))
                .putString(splash.getString(R.string.preferences_ratingcriteriabmibodyheight_key), "70")
                .putString(splash.getString(R.string.preferences_ratingcriteriadesiredweightdesired_key), "72.5")
                .commit();

        splash.startStartActivity();

        // The legacy height unit is carried over to the new length unit key.
        assertEquals("in", prefs.getString(splash.getString(R.string.preferences_lengthunit_key), null));
        // 70 in × 2.54 = 177.8 cm, stored as "177", so the fraction is dropped rather than rounded
        // up.
        assertEquals("177", prefs.getString(splash.getString(R.string.preferences_ratingcriteriabmibodyheight_cm_key), null));
        // The desired weight is copied unchanged to the kilogram key.
        assertEquals("72.5", prefs.getString(splash.getString(R.string.preferences_ratingcriteriadesiredweightdesired_kg_key), null));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutLegacyUnitHeightIsKeptInCmOnceAndNoDesiredWeightIsWritten() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(splash);
        // No height unit key is written here, and the desired weight is an empty string.
        prefs.edit().putString(splash.getString(R.string.preferences_ratingcriteriabmibodyheight_key), "180")
                .putString(splash.getString(R.string.preferences_ratingcriteriadesiredweightdesired_key), "").commit();

        splash.startStartActivity();

        // With no legacy unit the length unit becomes "cm" and the height of 180 is copied as it
        // stands.
        assertEquals("cm", prefs.getString(splash.getString(R.string.preferences_lengthunit_key), null));
        assertEquals("180", prefs.getString(splash.getString(R.string.preferences_ratingcriteriabmibodyheight_cm_key), null));
        // An empty desired weight leads to no kilogram key at all, not an empty one.
        assertFalse(prefs.contains(splash.getString(R.string.preferences_ratingcriteriadesiredweightdesired_kg_key)));

        // the migration runs once only
        prefs.edit().putString(splash.getString(R.string.preferences_ratingcriteriabmibodyheight_key), "190").commit();
        // A second call after the old height changed to 190 leaves the centimetre key at 180, so
        // the migration is guarded against repeating.
        splash.startStartActivity();
        assertEquals("180", prefs.getString(splash.getString(R.string.preferences_ratingcriteriabmibodyheight_cm_key), null));
    }
}
