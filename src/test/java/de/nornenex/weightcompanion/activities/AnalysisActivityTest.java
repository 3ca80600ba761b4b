/*
 * Robolectric tests of the analysis screen. Each test stores one weight from 400 days ago and one
 * from now, opens the activity and switches its ViewPager to page 2, the variance table. It then
 * checks the maximum shown as the time-interval spinner changes. Loaders fill the table in the
 * background, so the tests poll through waitForLoaders before asserting. The second test also
 * covers recreation and a change of weight unit made while the screen is stopped.
 */
package de.nornenex.weightcompanion.activities;

import static de.nornenex.weightcompanion.data.DatabaseTest.weight;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.data.Database;

@RunWith(RobolectricTestRunner.class)
public class AnalysisActivityTest {

    @Test
    public void choosingAllInsteadOfLastSevenDaysShowsTheOlderMaximum() throws Exception {
        long now = System.currentTimeMillis();
        Database db = new Database(RuntimeEnvironment.getApplication());
        // 400L * 24 * 3600 * 1000 is 34,560,000,000 ms. The L keeps the product in long, since in
        // int it would pass 2^31 and overflow. Four hundred days lies outside the short intervals
        // but inside "all".
        db.storeOrUpdatWeightMeasurement(weight(now - 400L * 24 * 3600 * 1000, 86.3f), false);
        db.storeOrUpdatWeightMeasurement(weight(now, 79.8f), false);
        db.close();

        AnalysisActivity activity = Robolectric.buildActivity(AnalysisActivity.class).setup().get();
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner_analysis_timeintervals);
        ((ViewPager) activity.findViewById(R.id.fragment_container_analysis)).setCurrentItem(2, false); // the table
        // Runs the work that the page switch posted to the main looper before the table views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView max = (TextView) activity.findViewById(R.id.variancetable_max);
        // The default interval covers only the weight stored now, so its 79.8 is the maximum being
        // waited for.
        waitForLoaders(spinner, max, "79.8");
        assertEquals(2, spinner.getSelectedItemPosition()); // last seven days
        assertEquals("79.8", max.getText().toString());

        // "All" also covers the 400-day-old 86.3, so the maximum rises while the latest value
        // stays 79.8.
        spinner.setSelection(6); // all
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("86.3", max.getText().toString());
        assertEquals("79.8", ((TextView) activity.findViewById(R.id.variancetable_latest)).getText().toString());
    }

    /** Runs the main looper until the loaders have enabled the spinner and the table shows the maximum. */
    private static void waitForLoaders(Spinner spinner, TextView max, String expected) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart, which is about five seconds. It stops as soon as
        // the spinner is enabled and the text matches. contentEquals compares against the
        // CharSequence without converting it.
        for (int i = 0; i < 100 && !(spinner.isEnabled() && expected.contentEquals(max.getText())); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A timeout with the wrong text still passes this check, so callers assert the text
        // themselves.
        assertTrue(spinner.isEnabled());
    }

    @Test
    public void recreatedScreenLoadsAgainAndTheTableFollowsTheUnit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        Database db = new Database(app);
        db.storeOrUpdatWeightMeasurement(weight(now - 400L * 24 * 3600 * 1000, 90.0f), false);
        db.storeOrUpdatWeightMeasurement(weight(now, 87.2f), false);
        db.close();
        ActivityController<AnalysisActivity> controller = Robolectric.buildActivity(AnalysisActivity.class).setup();
        Spinner firstSpinner = (Spinner) controller.get().findViewById(R.id.spinner_analysis_timeintervals);
        ((ViewPager) controller.get().findViewById(R.id.fragment_container_analysis)).setCurrentItem(2, false); // the table
        shadowOf(Looper.getMainLooper()).idle();
        waitForLoaders(firstSpinner, (TextView) controller.get().findViewById(R.id.variancetable_max), "87.2");
        // "All" is chosen before recreation, so the recreated screen should come back showing the
        // old 90.0 as its maximum.
        firstSpinner.setSelection(6); // all

        // recreate builds a new activity instance, so the spinner and table views are looked up
        // again on it.
        AnalysisActivity activity = controller.recreate().get(); // rotation
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner_analysis_timeintervals);
        TextView max = (TextView) activity.findViewById(R.id.variancetable_max);
        waitForLoaders(spinner, max, "90.0");
        // "Today" leaves only the 87.2 measurement.
        spinner.setSelection(0); // today
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("87.2", max.getText().toString());

        // Pausing and stopping stand for leaving the screen. commit writes the unit synchronously,
        // so it is stored before the restart.
        controller.pause().stop(); // preferences opened
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.preferences_weightunit_key), app.getString(R.string.unit_lb)).commit();
        // The same activity instance is restarted, so the spinner and max views fetched after
        // recreation stay valid.
        controller.restart().start().resume(); // back
        // 87.2 kg at about 2.2046 lb per kg is 192.24, shown with one decimal as 192.2.
        waitForLoaders(spinner, max, "192.2");
        assertEquals("192.2", max.getText().toString());
        assertEquals(app.getString(R.string.unit_lb), ((TextView) activity.findViewById(R.id.variancetable_unit)).getText().toString());
    }
}
