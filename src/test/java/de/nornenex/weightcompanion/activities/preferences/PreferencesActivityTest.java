/*
 * Checks that the measurement entry on the main settings screen starts
 * MeasurementPreferencesActivity. The row is clicked with the shared helper from
 * MeasurementPreferencesActivityTest, so the click passes through the list as a user's would.
 */
package de.nornenex.weightcompanion.activities.preferences;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.nornenex.weightcompanion.R;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    @Test
    public void measurementEntryOpensMeasurementSettings() {
        PreferencesActivity activity = Robolectric.setupActivity(PreferencesActivity.class);

        // The helper idles the main looper after the click, so the started intent is queued before
        // it is read.
        MeasurementPreferencesActivityTest.click(activity, activity.getString(R.string.preferences_measurement_key));

        assertEquals(MeasurementPreferencesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
