/*
 * Checks which rating band image a WeightListChildItem row shows for a measurement, under the BMI
 * and desired-weight criteria set in the default shared preferences. Each row is built from a
 * context, the measurement and the previous measurement, or null when there is none. band reads
 * the drawable resource id off the row's rating ImageView through Robolectric's shadow.
 */
package de.nornenex.weightcompanion.widgets.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.data.model.Weight;

@RunWith(RobolectricTestRunner.class)
public class WeightListChildItemTest {

    /**
     * Milliseconds in one day; measurement times below are whole or partial multiples of it.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    private static Weight weight(long time, float kg) {
        Weight weight = new Weight();
        weight.setDateTime(new Date(time));
        weight.setWeight(kg);
        return weight;
    }

    private static int band(WeightListChildItem row) {
        ImageView image = row.findViewById(R.id.imageview_rating);
        // 0 stands for no drawable, which no real resource id equals.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void bmiBandNeedsTheBodyHeightInCm() {
        Weight weight = weight(10 * DAY, 100f);
        // With no body height stored, no BMI can be computed, so no band image is set.
        assertNull(((ImageView) new WeightListChildItem(context, weight, null)
                .findViewById(R.id.imageview_rating)).getDrawable());

        prefs.edit().putString(context.getString(R.string.preferences_ratingcriteriabmibodyheight_cm_key), "180").commit();
        // 100 kg at 180 cm gives a BMI of 100 / 3.24 ≈ 30.9, which falls in obese class I.
        assertEquals(R.drawable.ratingband_weightobeseclassi, band(new WeightListChildItem(context, weight, null)));
    }

    @Test
    public void desiredWeightBandRatesTheWeeklyPaceTowardsTheGoal() {
        // Switches the rating to the desired-weight criterion: start at 100 kg, aim for 70 kg.
        prefs.edit()
                .putString(context.getString(R.string.preferences_ratingcriteria_key),
                        context.getString(R.string.preferences_ratingcriteria_desiredweight_key))
                .putString(context.getString(R.string.initialweight_key), "100")
                .putString(context.getString(R.string.preferences_ratingcriteriadesiredweightdesired_kg_key), "70")
                .commit();
        Weight first = weight(10 * DAY, 100f);
        // the first weight has no previous one and counts as on track
        assertEquals(R.drawable.ratingband_weightnormal, band(new WeightListChildItem(context, first, null)));
        // 4 kg lost in one week is too fast
        assertEquals(R.drawable.ratingband_weightobeseclassii,
                band(new WeightListChildItem(context, weight(17 * DAY, 96f), first)));
        // 0.1 kg lost six hours later counts as lost in one day, which is on track
        assertEquals(R.drawable.ratingband_weightnormal,
                band(new WeightListChildItem(context, weight(10 * DAY + DAY / 4, 99.9f), first)));
    }
}
