package de.nornenex.weightcompanion.activities;

import static de.nornenex.weightcompanion.data.DatabaseTest.weight;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.data.Database;

@RunWith(RobolectricTestRunner.class)
public class AnalysisActivityTest {

    @Test
    public void choosingAllInsteadOfLastSevenDaysShowsTheOlderMaximum() throws Exception {
        long now = System.currentTimeMillis();
        Database db = new Database(RuntimeEnvironment.getApplication());
        db.storeOrUpdatWeightMeasurement(weight(now - 400L * 24 * 3600 * 1000, 86.3f), false);
        db.storeOrUpdatWeightMeasurement(weight(now, 79.8f), false);
        db.close();

        AnalysisActivity activity = Robolectric.buildActivity(AnalysisActivity.class).setup().get();
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner_analysis_timeintervals);
        ((ViewPager) activity.findViewById(R.id.fragment_container_analysis)).setCurrentItem(2, false); // the table
        shadowOf(Looper.getMainLooper()).idle();
        TextView max = (TextView) activity.findViewById(R.id.variancetable_max);
        for (int i = 0; i < 100 && !(spinner.isEnabled() && "79.8".contentEquals(max.getText())); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(spinner.isEnabled());
        assertEquals(2, spinner.getSelectedItemPosition()); // last seven days
        assertEquals("79.8", max.getText().toString());

        spinner.setSelection(6); // all
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("86.3", max.getText().toString());
        assertEquals("79.8", ((TextView) activity.findViewById(R.id.variancetable_latest)).getText().toString());
    }
}
