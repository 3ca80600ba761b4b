package de.nornenex.weightcompanion.data.model;

/**
 * This class is used to calculate BMI categories.
 * 
 */
public final class BmiCategoryCalculator {

    /**
     * Constructor for util class.
     */
    private BmiCategoryCalculator() {
        // Nothing to do here.
    }

    /**
     * @param weight weight in kg
     * @param bodyHeightInCm body height in cm
     * @return BMI category
     */
    public static BmiCategory calculateBmiCategory(final float weight, final float bodyHeightInCm) {
        // Example: 70 kg at 175 cm gives 70 / 1.75 / 1.75 = 22.86, which falls in NORMAL.
        float bmiValue = IndexesCalculator.calculateBmi(weight, bodyHeightInCm);

        return getBmiCategory(bmiValue);
    }

    /**
     * Bounds are inclusive, so a BMI of exactly 25 is NORMAL and exactly 30 is OVERWEIGHT; values
     * between 18.4 and 18.5 fall into NORMAL.
     */
    private static BmiCategory getBmiCategory(final float bmiValue) {
        BmiCategory resultCategory;
        // The float is widened to double for these comparisons, so a BMI stored as 15.9f may
        // compare slightly above or below 15.9.
        if (bmiValue <= 15.9) {
            resultCategory = BmiCategory.VERY_SEVERELY_UNDERWEIGHT;

        } else if (bmiValue <= 16.9) {
            resultCategory = BmiCategory.SEVERELY_UNDERWEIGHT;

        } else if (bmiValue <= 18.4) {
            resultCategory = BmiCategory.UNDERWEIGHT;

        } else if (bmiValue <= 25) {
            resultCategory = BmiCategory.NORMAL;

        } else if (bmiValue <= 30) {
            resultCategory = BmiCategory.OVERWEIGHT;

        } else if (bmiValue <= 35) {
            resultCategory = BmiCategory.OBESE_CLASS_I;

        } else if (bmiValue <= 40) {
            resultCategory = BmiCategory.OBESE_CLASS_II;

        } else {
            resultCategory = BmiCategory.OBESE_CLASS_III;
        }
        return resultCategory;
    }

}
