package de.nornenex.weightcompanion.data.model;

/**
 * This class is used to calculate indexes.
 * 
 */
public final class IndexesCalculator {

    /**
     * Constructor for util class.
     */
    private IndexesCalculator() {
        // Nothing to do here.
    }

    /**
     * @param weight weight in kg
     * @param bodyHeightInCm body height in cm
     * @return BMI as float
     */
    public static float calculateBmi(final float weight, final float bodyHeightInCm) {
        // Height is converted to metres first. Example: 80 kg at 180 cm gives 80 / 1.8 / 1.8 =
        // 24.69.
        return weight / (bodyHeightInCm / 100) / (bodyHeightInCm / 100);
    }

    /**
     * @param waistInCm waist in cm
     * @param hipInCm hip in cm
     * @return WHR as float
     */
    public static float calculateWhr(final float waistInCm, final float hipInCm) {
        // Waist-to-hip ratio. Both values must be in the same unit, and a zero hip yields Infinity
        // or NaN.
        return waistInCm / hipInCm;
    }

    /**
     * @param waistInCm waist in cm
     * @param bodyHeightInCm body height in cm
     * @return WtHR as float
     */
    public static float calculateWtHr(final float waistInCm, final float bodyHeightInCm) {
        // Waist-to-height ratio. Example: 85 cm waist at 170 cm height gives 0.5.
        return waistInCm / bodyHeightInCm;
    }

}
