/*
 * Edits desired weight and body height. The user types each value in the chosen display unit, and
 * a second key holds it normalised to kg or cm. Units are read once in onCreate (defaults kg and
 * cm) and appended to the dialog titles and summaries. On each change, the text is parsed,
 * converted when the unit is lb or in, and committed under the normalised key. onResume first
 * rewrites the shown text from the localized values in PreferencesUtils and only then registers
 * the change listener.
 */
package de.nornenex.weightcompanion.activities.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MenuItem;

import de.nornenex.companion.commons.data.model.Measurement;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.activities.ActivityUtils;
import de.nornenex.weightcompanion.data.model.UnitConverser;
import de.nornenex.weightcompanion.preferences.PreferencesUtils;

public class UserDataPreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Compared with the field text to detect a cleared value.
     */
    private final static String EMPTY = "";
    private final static String SPACE = " ";
    /**
     * With unit "kg" this yields " (kg)" after the dialog title.
     */
    private final static String UNIT_TEMPLATE = " (%s)";

    private EditTextPreference ratingCriteriaDesiredWeightDesiredPref;
    private EditTextPreference ratingCriteriaBmiBodyHeightPref;

    private ActivityUtils activityUtils = new ActivityUtils( this);

    private SharedPreferences prefs;
    private String weightUnit;
    /**
     * Read only in onCreate, so a unit change made elsewhere shows up only when this activity is
     * created again.
     */
    private String lengthunit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        addPreferencesFromResource( R.xml.prefs_userdata );

        prefs = PreferenceManager.getDefaultSharedPreferences( this);

        weightUnit = getWeightUnit();
        lengthunit = getLengthUnit();

        ratingCriteriaDesiredWeightDesiredPref = (EditTextPreference ) findPreference( getString( R.string.preferences_ratingcriteriadesiredweightdesired_key ));
        // Weight accepts decimals, while body height (below) is limited to whole numbers.
        ratingCriteriaDesiredWeightDesiredPref.getEditText().setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL );
        ratingCriteriaDesiredWeightDesiredPref.setDialogTitle( getString( R.string.preferences_ratingcriteriadesiredweightdesired_title) + String.format(UNIT_TEMPLATE, weightUnit));

        ratingCriteriaBmiBodyHeightPref = (EditTextPreference ) findPreference( getString( R.string.preferences_ratingcriteriabmibodyheight_key ));
        ratingCriteriaBmiBodyHeightPref.getEditText().setInputType( InputType.TYPE_CLASS_NUMBER );
        ratingCriteriaBmiBodyHeightPref.setDialogTitle(getString(R.string.preferences_ratingcriteriabmibodyheight_title) + String.format(UNIT_TEMPLATE, lengthunit));
    }

    @Override
    protected void onResume() {

        super.onResume();

        setUpPreferences();

        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = activityUtils.onOptionsItemSelected(item);
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {

        if( key.equals( getString( R.string.preferences_ratingcriteriadesiredweightdesired_key) )) {

            // A cleared field only blanks the summary; the normalised kg key keeps its previous
            // value.
            if (ratingCriteriaDesiredWeightDesiredPref.getText().equals(EMPTY)) {

                ratingCriteriaDesiredWeightDesiredPref.setSummary( EMPTY );

            } else {

                // calc and save the internal desired weight in kg

                String weight = Measurement.fromFloatToString(getFloatFromEditTextPreference(ratingCriteriaDesiredWeightDesiredPref), "%.1f");

                // In lb the value is passed to UnitConverser.getWeightInKg and the result is
                // formatted with one decimal; otherwise the typed value is stored as is.
                if( PreferencesUtils.isWeightUnitLb(this)) {
                    weight = Measurement.fromFloatToString( UnitConverser.getWeightInKg( getFloatFromEditTextPreference(ratingCriteriaDesiredWeightDesiredPref)), "%.1f" );
                }

                // commit writes synchronously; it fires this listener again for the kg key, which
                // matches neither branch.
                sharedPrefs.edit().putString( getString( R.string.preferences_ratingcriteriadesiredweightdesired_kg_key ), weight ).commit();

                ratingCriteriaDesiredWeightDesiredPref.setSummary( ratingCriteriaDesiredWeightDesiredPref.getText() + SPACE + weightUnit);
            }

        } else if( key.equals( getString( R.string.preferences_ratingcriteriabmibodyheight_key ))) {

            if (ratingCriteriaBmiBodyHeightPref.getText().equals(EMPTY)) {

                ratingCriteriaBmiBodyHeightPref.setSummary(EMPTY);

            } else {

                // calc and save the internal body height in cm

                int bodyHeight = Integer.valueOf( ratingCriteriaBmiBodyHeightPref.getText());

                if( PreferencesUtils.isLengthUnitIn(this)) {
                    // intValue truncates toward zero: if the converter returned 175.9, 175 is
                    // stored.
                    bodyHeight = Float.valueOf( UnitConverser.getLengthInCm(Integer.valueOf(ratingCriteriaBmiBodyHeightPref.getText()))).intValue();
                }

                sharedPrefs.edit().putString( getString( R.string.preferences_ratingcriteriabmibodyheight_cm_key ), String.valueOf( bodyHeight )).commit();

                ratingCriteriaBmiBodyHeightPref.setSummary(ratingCriteriaBmiBodyHeightPref.getText() + SPACE + lengthunit);
            }
        }
    }

    /**
     * Set text and summary on the EditTextPreferences.
     */
    private void setUpPreferences() {

        // Only a non-empty stored text is rewritten, so an unset value keeps a blank summary.
        if (ratingCriteriaDesiredWeightDesiredPref.getText() != null && !ratingCriteriaDesiredWeightDesiredPref.getText().equals(EMPTY)) {

            String desiredWeight = String.valueOf( PreferencesUtils.getLocalizedDesiredWeight( prefs, this ));

            ratingCriteriaDesiredWeightDesiredPref.setText( desiredWeight );
            ratingCriteriaDesiredWeightDesiredPref.setSummary(desiredWeight + SPACE + weightUnit);

        }

        if (ratingCriteriaBmiBodyHeightPref.getText() != null && !ratingCriteriaBmiBodyHeightPref.getText().equals(EMPTY)) {

            // The localized value replaces the typed text, so the field shows the height in the
            // current unit.
            String bodyHeight = String.valueOf(PreferencesUtils.getLocalizedBodyHeight( prefs, this ));

            ratingCriteriaBmiBodyHeightPref.setText( bodyHeight );
            ratingCriteriaBmiBodyHeightPref.setSummary(bodyHeight + SPACE + lengthunit);
        }
    }

    private String getWeightUnit() {

        return prefs.getString(getString( R.string.preferences_weightunit_key ), getString( R.string.unit_kg ));
    }

    private String getLengthUnit() {

        return prefs.getString( getString(R.string.preferences_lengthunit_key), getString( R.string.unit_cm ));
    }

    private float getFloatFromEditTextPreference(EditTextPreference pref ) {

        // Commas become dots so "72,5" parses as 72.5; any other non-numeric text throws
        // NumberFormatException.
        return Float.valueOf( pref.getText().replace(",", "."));
    }
}
