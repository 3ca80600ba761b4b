package de.nornenex.weightcompanion.data.model;

/**
 * This class is used to categorize weight changes in different categories.
 * 
 */
public final class DesiredWeightCategoryCalculator {

    /**
     * Constructor for util class.
     */
    private DesiredWeightCategoryCalculator() {
        // Nothing to do here
    }

    /**
     * Returns the weekly pace toward the desired weight, where a negative pace means progress and
     * a positive pace means moving the wrong way.
     */
    public static DesiredWeightCategory calculateDesiredWeightCategory(
            final Weight currentWeight, final Weight previousWeight,
            final float initialWeight, final float desiredWeight) {
        boolean decrease = false;
        if (desiredWeight < initialWeight) {
            decrease = true;
        }

        // calc weight difference
        float weightDiff = currentWeight.getWeight() - previousWeight.getWeight();
        // For a gain goal the sign is flipped, so that progress is negative in both directions.
        if (!decrease) {
            weightDiff *= -1;
        }

        // calc days between current and previous
        long timeDiff = currentWeight.getDateTime().getTime() -
                previousWeight.getDateTime().getTime();
        // Integer division truncates at each step, so any gap shorter than a whole day yields zero
        // days.
        long dayDiff = timeDiff / 1000; // in second
        dayDiff = dayDiff / 60; // in minutes
        dayDiff = dayDiff / 60; // in hours
        dayDiff = dayDiff / 24; // in days

        // weight difference per week
        // An unchanged weight stays 0, so the first entry (compared with itself, 0 days) is not NaN;
        // a gap under one day counts as one day, so it is not divided by zero.
        weightDiff = weightDiff == 0 ? 0 : (weightDiff * 7) / Math.max(dayDiff, 1);

        DesiredWeightCategory resultCategory;
        // Example for a loss goal: -2 kg over 14 days gives -1 kg per week, which is NORMAL; -2 kg
        // over 7 days gives -2, which is FAST.
        if (weightDiff <= 0 && weightDiff >= -1) {
            resultCategory = DesiredWeightCategory.NORMAL;

        } else if (weightDiff < -1 && weightDiff >= -3) {
            resultCategory = DesiredWeightCategory.FAST;

        } else if ((weightDiff < -3)) {
            resultCategory = DesiredWeightCategory.TOO_FAST;

        } else if (weightDiff > 0 && weightDiff <= 3) {
            resultCategory = DesiredWeightCategory.WRONG;

        } else {
            resultCategory = DesiredWeightCategory.TOO_WRONG;
        }

        return resultCategory;
    }
}
