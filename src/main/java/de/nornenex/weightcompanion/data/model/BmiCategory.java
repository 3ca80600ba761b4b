/*
 * Eight BMI bands, ordered from lowest to highest BMI, as assigned by BmiCategoryCalculator.
 */
package de.nornenex.weightcompanion.data.model;

public enum BmiCategory {
    VERY_SEVERELY_UNDERWEIGHT, SEVERELY_UNDERWEIGHT, UNDERWEIGHT, NORMAL, OVERWEIGHT, OBESE_CLASS_I,
    OBESE_CLASS_II, OBESE_CLASS_III;
}
