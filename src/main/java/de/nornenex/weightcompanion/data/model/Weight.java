package de.nornenex.weightcompanion.data.model;

import android.content.Context;

import de.nornenex.companion.commons.data.model.Measurement;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.preferences.PreferencesUtils;

import java.text.DecimalFormat;

/**
 * One measurement with weight, waist and hip. Values are always stored in kg and cm; the localized
 * accessors convert based on the unit preferences.
 */
public class Weight extends Measurement {

    private static final long serialVersionUID = -7118456231709389832L;

    private static final String UNIT_WEIGHT = "kg";
    private static final String UNIT_LENGTH = "cm";

    public static final String DISPLAY_FORMAT = "%.1f";
    public static final String FORMAT_WITH_UNIT = DISPLAY_FORMAT + " %s";

    private static final String CALCULATION_FORMAT = "#.#####";

    /**
     * Sets weight in kg.
     *
     * @param weight
     *            weight in kg
     */
    public void setWeight(final float weight) {
        this.weight = weight;
    }

    /**
     * Sets weight in kg or lb dependant on preferences.
     *
     * @param theWeight
     *            weight
     * @param context
     *            context
     */
    public void setLocalizedWeight(final float theWeight, final Context context) {
        if (PreferencesUtils.isWeightUnitLb(context)) {
            setWeightInLb(theWeight);
        } else {
            this.weight = theWeight;
        }
    }

    /**
     * Five decimals keep a pound value close to exact when it is converted back for display.
     * Example: 150 lb becomes 68.03886 kg.
     */
    public void setWeightInLb(final float weightInLb) {
        // set weight with specific decimal format
        this.weight =
                UnitConverser.getWeightInKg(weightInLb,
                        new DecimalFormat(CALCULATION_FORMAT));
    }

    /** Weight in kg. */
    private float weight;

    /**
     * Returning weight in kg.
     *
     * @return weight in kg
     */
    public float getWeight() {
        return weight;
    }

    /**
     * Returning weight in kg or lb dependant on preferences.
     *
     * @param context
     *            context
     * @return weight
     */
    public float getLocalizedWeight(final Context context) {
        // Reads the preference on each call, so a changed unit setting applies immediately without
        // altering the stored kg.
        float theWeight;
        if (PreferencesUtils.isWeightUnitLb(context)) {
            theWeight = getWeightInLb();
        } else {
            theWeight = getWeight();
        }

        return theWeight;
    }

    /**
     * Returning weight in lb.
     *
     * @return weight in lb
     */
    public float getWeightInLb() {
        // Rounded to one decimal on every read; the stored kg value is not changed.
        return UnitConverser.getWeightInLb(weight);
    }

    /**
     * Sets waist in cm.
     *
     * @param waist
     *            waist in cm.
     */
    public void setWaist(final float waist) {
        this.waist = waist;
    }

    /**
     * Sets waist in cm or in dependant on preferences.
     *
     * @param theWaist
     *            waist
     * @param context
     *            context
     */
    public void setLocalizedWaist(final float theWaist, final Context context) {
        if (PreferencesUtils.isLengthUnitIn(context)) {
            setWaistInIn(theWaist);
        } else {
            setWaist(theWaist);
        }
    }

    /**
     * @param waistInInches waist in inches
     */
    public void setWaistInIn(final float waistInInches) {
        // Stored in cm with five decimals. Example: 32 inches becomes 81.28 cm.
        this.waist =
                UnitConverser.getLengthInCm(waistInInches,
                        new DecimalFormat(CALCULATION_FORMAT));
    }

    /** Waist in cm. */
    private float waist;

    /**
     * Returning waist in cm.
     *
     * @return waist in cm.
     */
    public float getWaist() {
        return waist;
    }

    /**
     * Returning waist in in dependant on preferences.
     *
     * @param context
     *            context
     * @return waist
     */
    public float getLocalizedWaist(final Context context) {
        float theWaist;
        if (PreferencesUtils.isLengthUnitIn(context)) {
            theWaist = getWaistInIn();
        } else {
            theWaist = getWaist();
        }

        return theWaist;
    }

    /**
     * Returning waist in inches.
     *
     * @return waist in inches.
     */
    public float getWaistInIn() {
        return UnitConverser.getLengthInIn(waist);
    }

    /**
     * Sets hip in cm.
     *
     * @param hip
     *            hip in cm.
     */
    public void setHip(final float hip) {
        this.hip = hip;
    }

    /**
     * Sets hip in cm or in dependant on preferences.
     *
     * @param theHip
     *            hip to set
     * @param context
     *            context
     */
    public void setLocalizedHip(final float theHip, final Context context) {
        if (PreferencesUtils.isLengthUnitIn(context)) {
            setHipInIn(theHip);
        } else {
            setHip(theHip);
        }
    }

    /**
     * @param hipInInches hip in inches
     */
    public void setHipInIn(final float hipInInches) {
        this.hip =
                UnitConverser.getLengthInCm(hipInInches,
                        new DecimalFormat(CALCULATION_FORMAT));
    }

    /** Hip in cm. */
    private float hip;

    /**
     * Returning hip in cm.
     *
     * @return hip in cm.
     */
    public float getHip() {
        return hip;
    }

    /**
     * Returning hip in in dependant on preferences.
     *
     * @param context
     *            context
     * @return hip
     */
    public float getLocalizedHip(final Context context) {
        float theHip;
        if (PreferencesUtils.isLengthUnitIn(context)) {
            theHip = getHipInIn();
        } else {
            theHip = getHip();
        }

        return theHip;
    }

    /**
     * Returning hip in inches.
     *
     * @return hip in inches.
     */
    public float getHipInIn() {
        return UnitConverser.getLengthInIn(hip);
    }

    /**
     * Returning weight with unit.
     * 
     * @return formatted weight + unit.
     */
    public String getFormattedWeight() {
        // Always shows kg regardless of preferences; String.format uses the default locale for the
        // decimal sign.
        return String.format(Weight.FORMAT_WITH_UNIT, getWeight(), Weight.UNIT_WEIGHT);
    }

    /**
     * Returning formatted and localized weight with unit.
     * 
     * @param context
     *            context
     * @return formatted weight + unit.
     */
    public String getFormattedLocalizedWeight(final Context context) {
        String unitWeight = UNIT_WEIGHT;
        if (PreferencesUtils.isWeightUnitLb(context)) {
            // The kg label is a constant, while the lb label comes from resources.
            unitWeight = context.getString(R.string.unit_lb);
        }
        return String.format(Weight.FORMAT_WITH_UNIT, getLocalizedWeight(context), unitWeight);
    }

    /**
     * Returning formatted and localized waist with unit.
     * 
     * @param context
     *            context
     * @return formatted waist + unit, or "-" if no waist is set.
     */
    public String getFormattedLocalizedWaist(final Context context) {
        String formattedWaist;
        // A zero or negative waist means no value was entered, so a dash is shown instead of a
        // number.
        if (getWaist() <= 0) {
            formattedWaist = "-";
        } else {
            String unitLength = UNIT_LENGTH;
            if (PreferencesUtils.isLengthUnitIn(context)) {
                unitLength = context.getString(R.string.unit_in);
            }
            formattedWaist = String.format(Weight.FORMAT_WITH_UNIT, getLocalizedWaist(context), unitLength);
        }
        return formattedWaist;
    }

    /**
     * Returning formatted and localized hip with unit.
     * 
     * @param context
     *            context
     * @return formatted hip + unit, or "-" if no hip is set.
     */
    public String getFormattedLocalizedHip(final Context context) {
        String formattedHip;
        // A zero or negative hip is treated as unset, the same way as waist.
        if (getHip() <= 0) {
            formattedHip = "-";
        } else {
            String unitLength = UNIT_LENGTH;
            if (PreferencesUtils.isLengthUnitIn(context)) {
                unitLength = context.getString(R.string.unit_in);
            }
            formattedHip = String.format(Weight.FORMAT_WITH_UNIT, getLocalizedHip(context), unitLength);
        }
        return formattedHip;
    }

    @Override
    public String toString() {
        // Always shows kg; getFormattedDateTime comes from the Measurement base class.
        return String.format("%s (%s)", getFormattedWeight(), getFormattedDateTime());
    }
}
