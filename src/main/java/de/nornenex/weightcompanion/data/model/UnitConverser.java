package de.nornenex.weightcompanion.data.model;

import java.text.DecimalFormat;

/**
 * This class is used to convert different units.
 * 
 */
public final class UnitConverser {

    /**
     * Format for double output.
     */
    private static final String FORMAT = "#.#";

    /**
     * dot as default sign.
     */
    private static final String DOT = ".";

    /**
     * comma, replaced by the dot.
     */
    private static final String COMMA = ",";

    /**
     * factor to convert kilogramm to pound.
     */
    public static final double LB_IN_KG = 0.45359237;
    /**
     * factor to convert centimeters to inches.
     */
    public static final double INCH_IN_CM = 2.54;

    /**
     * Constructor for util class.
     */
    private UnitConverser() {
        // Nothing to do here.
    }

    /**
     * @param weightInKg
     *            weight in kg
     * @return weight in lb
     */
    public static float getWeightInLb(final float weightInKg) {
        DecimalFormat semiFormat = new DecimalFormat(FORMAT);
        // DecimalFormat follows the default locale and may emit a comma as the decimal sign; it is
        // swapped for a dot so Float.valueOf can parse it. The "#.#" format rounds to one decimal,
        // for example 80 kg becomes 176.4 lb.
        return Float.valueOf(semiFormat.format(weightInKg / LB_IN_KG).replace(COMMA, DOT));
    }

    /**
     * @param weightInLb
     *            weight in lb
     * @return weight in kg
     */
    public static float getWeightInKg(final float weightInLb) {
        DecimalFormat semiFormat = new DecimalFormat(FORMAT);
        // Rounds to one decimal. Weight passes a five-decimal format instead, to keep precision in
        // stored values.
        return getWeightInKg(weightInLb, semiFormat);
    }

    /**
     * @param weightInLb weight in Lb
     * @param format decimal format
     * @return weight in kg
     */
    public static float getWeightInKg(final float weightInLb, final DecimalFormat format) {
        // The caller's format sets the rounding; the comma swap assumes the format uses no
        // grouping separators.
        return Float.valueOf(format.format(weightInLb * LB_IN_KG).replace(COMMA, DOT));
    }

    /**
     * @param heightInInches
     *            height in inches
     * @return height in cm
     */
    public static float getLengthInCm(final float heightInInches) {
        DecimalFormat semiFormat = new DecimalFormat(FORMAT);
        return getLengthInCm(heightInInches, semiFormat);
    }

    /**
     * @param heightInInches
     *            height in inches
     * @param format decimal format
     * @return height in cm
     */
    public static float getLengthInCm(final float heightInInches, final DecimalFormat format) {
        // Example: 70 inches times 2.54 gives 177.8 cm.
        return Float.valueOf(format.format(heightInInches * INCH_IN_CM).replace(COMMA, DOT));
    }

    /**
     * @param heightInCm
     *            height in cm
     * @return height in inches
     */
    public static float getLengthInIn(final float heightInCm) {
        DecimalFormat semiFormat = new DecimalFormat(FORMAT);
        // Example: 180 cm divided by 2.54 gives 70.866, which is formatted as 70.9 inches.
        return Float.valueOf(semiFormat.format(heightInCm / INCH_IN_CM).replace(COMMA, DOT));
    }

}
