/*
 * Reads the app's weight-related settings from shared preferences, taking keys and defaults from
 * string resources of the given context. Weights are stored as strings and parsed as floats after
 * any comma becomes a dot, so either decimal separator is accepted. Body height is stored as an
 * integer string. The is...Configured checks run the same parse as the matching getters, so
 * callers can check first and then call a getter that would otherwise throw NumberFormatException.
 * The four unit methods read the default shared preferences, while the rest use the preferences
 * passed in.
 */
package de.nornenex.weightcompanion.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.data.model.UnitConverser;

public final class PreferencesUtils {
    
    private static final String DOT = ".";
    private static final String COMMA = ",";
    /**
     * Used when no body height is stored, so a stored height of 0 also counts as not set.
     */
    private static final int BODY_HEIGHT_DEFAULT = 0;

    private PreferencesUtils() {};

    /**
     * True only when the parsed height is not 0. A stored value that is not an integer, e.g.
     * "172.5", makes Integer.valueOf throw NumberFormatException, which passes out of this method.
     */
    public static boolean isBmiRatingCriteriaConfiguredCorrectly(final SharedPreferences sharedPreferences, final Context context) {
        return getBodyHeight(sharedPreferences, context) != BODY_HEIGHT_DEFAULT;
    }
    
    public static boolean isDesiredWeightRatingCriteriaConfiguredCorrectly(final SharedPreferences sharedPreferences, final Context context) {
        return isDesiredWeightConfigured(sharedPreferences, context);
    }
    
    /**
     * The parsed value is discarded, and only whether parsing succeeds matters. A missing key
     * gives the empty string, which Float.valueOf rejects, so the result is false. A stored "68,5"
     * becomes "68.5" and gives true.
     */
    public static boolean isDesiredWeightConfigured(final SharedPreferences sharedPreferences, final Context context) {
        boolean isConfigured = false;
        try {
            Float.valueOf(
                    sharedPreferences.getString(
                            context.getString(R.string.preferences_ratingcriteriadesiredweightdesired_kg_key),
                            "").replace(COMMA, DOT));
            isConfigured = true;
        } catch (final NumberFormatException nfex) {
            Log.d(PreferencesUtils.class.getSimpleName(), "desired weight missing");
        }
        return isConfigured;
    }

    public static boolean isInitialWeightConfigured(final SharedPreferences sharedPreferences, final Context context) {
        boolean isConfigured = false;
        try {
            Float.valueOf(
                    sharedPreferences.getString(
                            context.getString(R.string.initialweight_key),
                            "").replace(COMMA, DOT));
            isConfigured = true;
        } catch (final NumberFormatException nfex) {
            Log.d(PreferencesUtils.class.getSimpleName(), "initial weight missing");
        }
        return isConfigured;
    }

    /**
     * Throws NumberFormatException when nothing parsable is stored, so call
     * isDesiredWeightConfigured first. For example, a stored "70,0" gives 70.0f.
     */
    public static float getDesiredWeight(final SharedPreferences sharedPreferences, final Context context) {
        return Float.valueOf(
                sharedPreferences.getString(
                        context.getString(R.string.preferences_ratingcriteriadesiredweightdesired_kg_key),
                        "").replace(COMMA, DOT));
    }

    /**
     * The stored value goes through getWeightInLb only when the weight unit preference equals the
     * lb string. That unit comes from the default preferences, not from sharedPreferences.
     */
    public static float getLocalizedDesiredWeight(final SharedPreferences sharedPreferences, final Context context) {
        return isWeightUnitLb(context) ?
            UnitConverser.getWeightInLb(getDesiredWeight(sharedPreferences, context)) :
            getDesiredWeight(sharedPreferences, context);
    }

    /**
     * Parses and fails the same way as getDesiredWeight, so check isInitialWeightConfigured first.
     */
    public static float getInitialWeight(final SharedPreferences sharedPreferences, final Context context) {
        return Float.valueOf(
                sharedPreferences.getString(
                        context.getString(R.string.initialweight_key),
                        "").replace(COMMA, DOT));
    }

    /**
     * A missing key falls back to "0", which parses to BODY_HEIGHT_DEFAULT.
     */
    public static int getBodyHeight(final SharedPreferences sharedPreferences, final Context context) {
        return Integer.valueOf(
                        sharedPreferences.getString(
                                context.getString(R.string.preferences_ratingcriteriabmibodyheight_cm_key),
                                String.valueOf(BODY_HEIGHT_DEFAULT)));
    }

    public static int getLocalizedBodyHeight(final SharedPreferences sharedPreferences, final Context context) {
        // The converted height is rounded, so inches typed in come back unchanged from the cm value.
        return isLengthUnitIn(context) ?
            Math.round(UnitConverser.getLengthInIn(getBodyHeight(sharedPreferences, context))) :
            getBodyHeight(sharedPreferences, context);
    }
    
    /**
     * Returns the stored criteria key, or the BMI key when none is stored.
     */
    public static String getRatingCriteria(final SharedPreferences prefs, final Context context) {
        return prefs.getString(
                        context.getString(R.string.preferences_ratingcriteria_key),
                        context.getString(R.string.preferences_ratingcriteria_bmi_key));
    }

    /**
     * Maps the key to a display string: the BMI and desired-weight keys get their labels, and any
     * other stored value gets the "none" label.
     */
    public static String getReadableRatingCriteria(final SharedPreferences prefs, final Context context) {
        String currentRatingCriteria = getRatingCriteria(prefs, context);
        String readableRatingCriteria = 
                currentRatingCriteria.equals(context.getString(R.string.preferences_ratingcriteria_bmi_key)) ?
                        context.getString(R.string.preferences_ratingcriteria_bmi) :
                currentRatingCriteria.equals(context.getString(R.string.preferences_ratingcriteria_desiredweight_key)) ?
                        context.getString(R.string.preferences_ratingcriteria_desiredweight) :
                        context.getString(R.string.preferences_ratingcriteria_none);
        return readableRatingCriteria;
    }
            
    /**
     * If no weight unit is stored, the kg string is used, so the result is false.
     */
    public static boolean isWeightUnitLb(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getString(
                context.getString(R.string.preferences_weightunit_key),
                context.getString(R.string.unit_kg))
                .equals(context.getString(R.string.unit_lb));
    }

    /**
     * Returns the stored unit string, or the kg string when unset; the weight table shows it next
     * to its numbers.
     */
    public static String getWeightUnit(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(
                        context.getString(R.string.preferences_weightunit_key),
                        context.getString(R.string.unit_kg));
    }

    /**
     * Defaults to the cm string, so it is true only when the stored value equals the in string.
     */
    public static boolean isLengthUnitIn(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getString(
                context.getString(R.string.preferences_lengthunit_key),
                context.getString(R.string.unit_cm))
                .equals(context.getString(R.string.unit_in));
    }

    public static String getLengthUnit(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(
                        context.getString(R.string.preferences_lengthunit_key),
                        context.getString(R.string.unit_cm));
    }

}
