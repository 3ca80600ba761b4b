/*
 * Tests the weight statistics built from a list of weights: latest, minimum, maximum, average, and
 * BMI for each. The helper writes the weight unit and a height of 180 cm to the default shared
 * preferences and only then constructs the manager over the weights 90, 70 and 80 kg. An empty
 * list is expected to give zeros.
 */
package de.nornenex.weightcompanion.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.nornenex.weightcompanion.R;

@RunWith(RobolectricTestRunner.class)
public class WeightStatisticsManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private WeightStatisticsManager statsOf90Then70Then80(String unit) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.preferences_weightunit_key), unit)
                .putString(context.getString(R.string.preferences_ratingcriteriabmibodyheight_cm_key), "180")
                .commit();
        // The list is in ascending time order, so the latest weight (80) is neither the minimum
        // nor the maximum.
        return new WeightStatisticsManager(context, Arrays.asList(
                DatabaseTest.weight(1000L, 90f), DatabaseTest.weight(2000L, 70f), DatabaseTest.weight(3000L, 80f)));
    }

    @Test
    public void latestIsTheLastOfTheAscendingListAndBmiFollowsEachWeight() {
        WeightStatisticsManager stats = statsOf90Then70Then80(context.getString(R.string.unit_kg));

        assertEquals(80f, stats.getLatestWeight(), 0.001f);
        assertEquals(70f, stats.getMinWeight(), 0.001f);
        assertEquals(90f, stats.getMaxWeight(), 0.001f);
        // The average is (90 + 70 + 80) / 3 = 80.
        assertEquals(80f, stats.getAverageWeight(), 0.001f);
        // BMI is kilograms over height in metres squared: 80 / 1.8² = 80 / 3.24 ≈ 24.69, 70 / 3.24
        // ≈ 21.60 and 90 / 3.24 ≈ 27.78.
        assertEquals(24.69f, stats.getLatestBmi(), 0.01f);
        assertEquals(21.60f, stats.getMinBmi(), 0.01f);
        assertEquals(27.78f, stats.getMaxBmi(), 0.01f);
    }

    @Test
    public void inPoundsTheWeightsAreConvertedButTheBmiStaysOnKilograms() {
        WeightStatisticsManager stats = statsOf90Then70Then80(context.getString(R.string.unit_lb));

        // 80 kg is about 176.37 lb. The 0.01 tolerance around 176.4 means the converted weights
        // are expected at one decimal, as are 154.3 for 70 kg and 198.4 for 90 kg.
        assertEquals(176.4f, stats.getLatestWeight(), 0.01f);
        assertEquals(154.3f, stats.getMinWeight(), 0.01f);
        assertEquals(198.4f, stats.getMaxWeight(), 0.01f);
        // The BMI values match the kilogram test, so they are computed from the stored kilograms
        // and not from the converted pounds.
        assertEquals(21.60f, stats.getMinBmi(), 0.01f);
        assertEquals(27.78f, stats.getMaxBmi(), 0.01f);
    }

    @Test
    public void noWeightsLeaveEverythingAtZero() {
        WeightStatisticsManager stats = new WeightStatisticsManager(context, Collections.emptyList());

        // Each getter checked is expected to return exactly 0 for an empty list, with a tolerance
        // of 0.
        assertEquals(0, stats.getCount());
        assertEquals(0f, stats.getLatestWeight(), 0f);
        assertEquals(0f, stats.getAverageWeight(), 0f);
        assertEquals(0f, stats.getMaxBmi(), 0f);
    }
}
