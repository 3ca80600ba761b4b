/*
 * Derives the weight axis range shared by the charts in this package. Each bound starts at the
 * weight-slider limit stored in preferences. It then widens to ten past the recorded extreme
 * weight, and past any configured desired or initial weight, whenever that value reaches it.
 * Finally it snaps to a multiple of ten. The desired and initial weights come from helpers that
 * round them to whole numbers, so both charts mark them on the same scale.
 */
package de.nornenex.weightcompanion.widgets.charts;

import android.content.Context;
import android.content.SharedPreferences;

import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.activities.Constants;
import de.nornenex.weightcompanion.data.WeightStatisticsManager;
import de.nornenex.weightcompanion.data.model.UnitConverser;
import de.nornenex.weightcompanion.preferences.PreferencesUtils;

public final class ChartUtils {

    private ChartUtils() {
    }

    /**
     * Each check compares against the bound built so far, so a later value can only lower it
     * further. Example: slider minimum 70 and lowest reading 63.4 give 63 - 10 = 53; a desired
     * weight of 50 then gives 40.
     */
    protected static int getMinValue(SharedPreferences prefs, Context context, WeightStatisticsManager wStatsManager) {
        float min = wStatsManager.getMinWeight();
        int minSliderValue = getMinSliderValue(prefs, context);
        int minChart = minSliderValue;

        // A recorded minimum of zero or below leaves the slider value in place.
        if (min > 0 && min <= minChart) {
            //noinspection NumericCastThatLosesPrecision
            minChart = Math.round(min) - 10;
        }

        boolean desiredWeightConfigured = PreferencesUtils.isDesiredWeightConfigured(prefs, context);
        if (desiredWeightConfigured) {
            int desiredWeight = getDesiredWeight(prefs, context);
            if (desiredWeight <= minChart) {
                minChart = Math.round(desiredWeight) - 10;
            }
        }

        boolean initialWeightConfigured = PreferencesUtils.isInitialWeightConfigured(prefs, context);
        if (initialWeightConfigured) {
            int initialWeight = getInitialWeight(prefs, context);
            if (initialWeight <= minChart) {
                minChart = Math.round(initialWeight) - 10;
            }
        }

        // Drops the remainder to reach a multiple of ten, so 53 becomes 50; Java's remainder keeps
        // the sign, so a negative bound moves toward zero.
        return minChart - minChart % 10;
    }

    protected static int getMaxValue(SharedPreferences prefs, Context context, WeightStatisticsManager wStatsManager) {
        float max = wStatsManager.getMaxWeight();
        int maxSliderValue = getMaxSliderValue(prefs, context);
        int maxChart = maxSliderValue;
        if (max >= maxChart) {
            //noinspection NumericCastThatLosesPrecision
            maxChart = Math.round(max) + 10;
        }

        boolean desiredWeightConfigured = PreferencesUtils.isDesiredWeightConfigured(prefs, context);
        if (desiredWeightConfigured) {
            int desiredWeight = getDesiredWeight(prefs, context);
            if (desiredWeight >= maxChart) {
                maxChart = Math.round(desiredWeight) + 10;
            }
        }

        boolean initialWeightConfigured = PreferencesUtils.isInitialWeightConfigured(prefs, context);
        if (initialWeightConfigured) {
            int initialWeight = getInitialWeight(prefs, context);
            if (initialWeight >= maxChart) {
                maxChart = Math.round(initialWeight) + 10;
            }
        }

        // Rounds up to the next multiple of ten, and a bound already on one still gains ten: 98
        // becomes 100 and 120 becomes 130.
        return (10 - (maxChart % 10)) + maxChart;
    }

    /**
     * Both slider limits share one preference key with a .min or .max suffix and fall back to the
     * app defaults.
     */
    private static int getMinSliderValue(SharedPreferences prefs, Context context) {
        return prefs.getInt(context.getString(R.string.preferences_add_sliders_weight_key) + ".min", Constants.DEFAULT_MIN_WEIGHT);
    }

    private static int getMaxSliderValue(SharedPreferences prefs, Context context) {
        return prefs.getInt(context.getString(R.string.preferences_add_sliders_weight_key) + ".max", Constants.DEFAULT_MAX_WEIGHT);
    }

    protected static int getInitialWeight(SharedPreferences prefs, Context context) {
        float initialWeight = PreferencesUtils.getInitialWeight(prefs, context);
        // Stored in kg; the charts draw in the chosen unit.
        if (PreferencesUtils.isWeightUnitLb(context)) {
            initialWeight = UnitConverser.getWeightInLb(initialWeight);
        }

        //noinspection NumericCastThatLosesPrecision
        return Math.round(initialWeight);
    }

    protected static int getDesiredWeight(SharedPreferences prefs, Context context) {
        float desiredWeight = PreferencesUtils.getLocalizedDesiredWeight(prefs, context);

        //noinspection NumericCastThatLosesPrecision
        return Math.round(desiredWeight);
    }

}
