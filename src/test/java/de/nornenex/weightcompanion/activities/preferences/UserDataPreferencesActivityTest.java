/*
 * Tests that the user data settings store values entered in pounds and inches under kilogram and
 * centimetre keys. When the screen reopens, it shows them again in the user's units. The units are
 * written to the default shared preferences before the screen is built. Entries go through enter,
 * which uses the shared click and press helpers.
 */
package de.nornenex.weightcompanion.activities.preferences;

import static de.nornenex.weightcompanion.activities.preferences.MeasurementPreferencesActivityTest.click;
import static de.nornenex.weightcompanion.activities.preferences.MeasurementPreferencesActivityTest.press;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import de.nornenex.weightcompanion.R;

@RunWith(RobolectricTestRunner.class)
public class UserDataPreferencesActivityTest {

    /**
     * Takes a string resource id for the key. It opens the preference's dialog by clicking its
     * row, types into that preference's edit field, and confirms with the positive button.
     */
    private static void enter(UserDataPreferencesActivity activity, int key, String text) {
        click(activity, activity.getString(key));
        ((EditTextPreference) activity.findPreference(activity.getString(key))).getEditText().setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void poundsAndInchesAreKeptInKgAndCmAndShownAgainInTheUserUnits() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(context.getString(R.string.preferences_weightunit_key), context.getString(R.string.unit_lb))
                .putString(context.getString(R.string.preferences_lengthunit_key), context.getString(R.string.unit_in)).commit();

        ActivityController<UserDataPreferencesActivity> controller = Robolectric.buildActivity(UserDataPreferencesActivity.class).setup();
        // A comma as the decimal mark is expected to be accepted, as 160.5.
        enter(controller.get(), R.string.preferences_ratingcriteriadesiredweightdesired_key, "160,5");
        enter(controller.get(), R.string.preferences_ratingcriteriabmibodyheight_key, "70");
        controller.pause().stop().destroy();

        // 160.5 lb is about 72.80 kg, stored with one decimal as "72.8".
        assertEquals("72.8", prefs.getString(context.getString(R.string.preferences_ratingcriteriadesiredweightdesired_kg_key), null));
        // 70 in × 2.54 = 177.8 cm, stored as "177" with the fraction dropped, as in the splash
        // migration.
        assertEquals("177", prefs.getString(context.getString(R.string.preferences_ratingcriteriabmibodyheight_cm_key), null));

        UserDataPreferencesActivity reopened = Robolectric.setupActivity(UserDataPreferencesActivity.class);
        // The summaries show the entered values in the user's units with a unit suffix, and the
        // comma entry comes back with a point.
        assertEquals("160.5 lb", reopened.findPreference(context.getString(R.string.preferences_ratingcriteriadesiredweightdesired_key)).getSummary());
        assertEquals("70 in", reopened.findPreference(context.getString(R.string.preferences_ratingcriteriabmibodyheight_key)).getSummary());
    }
}
