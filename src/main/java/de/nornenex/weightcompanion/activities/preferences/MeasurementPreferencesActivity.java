/*
 * Keeps the summaries on the measurement settings screen in step with stored values: weight and
 * length units, rating criteria, first day of week, input method, and the min/max ranges of three
 * slider dialogs. onCreate loads the XML and looks up every preference once. onResume fills each
 * summary and then registers for changes, and onPause unregisters, so change callbacks run only
 * while the screen is in front. onSharedPreferenceChanged dispatches on the changed key and
 * refreshes only the affected summary. The input method entry also decides which slider range
 * dialogs are enabled.
 */
package de.nornenex.weightcompanion.activities.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import de.nornenex.companion.commons.preferences.PreferencesUtils;
import de.nornenex.companion.commons.widgets.AddNewDevicePreference;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.activities.ActivityUtils;
import de.nornenex.weightcompanion.activities.Constants;
import de.nornenex.weightcompanion.widgets.HipSliderRangeDialog;
import de.nornenex.weightcompanion.widgets.WaistSliderRangeDialog;
import de.nornenex.weightcompanion.widgets.WeightSliderRangeDialog;

public class MeasurementPreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Its entry label is compared with the sliders label to decide whether the range dialogs can
     * be opened.
     */
    private ListPreference inputMethodListPreference;

    private CheckBoxPreference waistPref;
    private CheckBoxPreference hipPref;

    private WeightSliderRangeDialog weightDialogPreference;
    private WaistSliderRangeDialog waistDialogPreference;
    private HipSliderRangeDialog hipDialogPreference;

    private AddNewDevicePreference newDevicePref;
    private PreferenceCategory devicesPrefCat;

    private ListPreference ratingCriteriaPref;
    private ListPreference weightUnitPref;
    private ListPreference lengthUnitPref;
    private ListPreference firstDayOfWeekPref;

    /**
     * Created at field initialisation with this activity and used only to handle options menu
     * items.
     */
    private ActivityUtils activityUtils = new ActivityUtils(this);

    /**
     * Default shared preferences, read directly for the slider min/max values and the rating
     * criteria summary.
     */
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.prefs_measurement);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        inputMethodListPreference = (ListPreference) findPreference(getString(R.string.preferences_add_inputmethod_key));

        weightDialogPreference = (WeightSliderRangeDialog) findPreference(getString(R.string.preferences_add_sliders_weight_key));

        waistPref = (CheckBoxPreference) findPreference(getString(R.string.preferences_add_waist_enabled_key));
        waistDialogPreference = (WaistSliderRangeDialog) findPreference(getString(R.string.preferences_add_sliders_waist_key));

        hipPref = (CheckBoxPreference) findPreference(getString(R.string.preferences_add_hip_enabled_key));
        hipDialogPreference = (HipSliderRangeDialog) findPreference(getString(R.string.preferences_add_sliders_hip_key));

        devicesPrefCat = (PreferenceCategory) findPreference(getString(R.string.preferences_add_devices_key));
        newDevicePref = (AddNewDevicePreference) findPreference(getString(R.string.preferences_add_adddevice_key));

        ratingCriteriaPref = (ListPreference) findPreference(getString(R.string.preferences_ratingcriteria_key));

        weightUnitPref = (ListPreference) findPreference(getString(R.string.preferences_weightunit_key));
        lengthUnitPref = (ListPreference) findPreference(getString(R.string.preferences_lengthunit_key));

        firstDayOfWeekPref = (ListPreference) findPreference(getString(R.string.preferences_firstdayofweek_key));
        // The returned preference replaces the field, so later summary updates act on whatever the
        // helper hands back.
        firstDayOfWeekPref = PreferencesUtils.setupFirstDayOfWeekListPreference(getApplicationContext(), firstDayOfWeekPref);

        // Fills the device category before the first display; the devices key branch in
        // onSharedPreferenceChanged runs it again.
        PreferencesUtils.refreshDevicesInList(devicesPrefCat, newDevicePref, this);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // getEntry is null when the stored value matches no entry, and setupInputMethodPreferences
        // dereferences that entry.
        if (inputMethodListPreference.getEntry() != null) {
            setupInputMethodPreferences();
        }

        // Falls back to the kg label when no matching unit entry exists, so the summary is never
        // blank.
        if (weightUnitPref.getEntry() == null) {
            weightUnitPref.setSummary(getString(R.string.unit_kg));
        } else {
            weightUnitPref.setSummary(weightUnitPref.getEntry());
        }

        if (lengthUnitPref.getEntry() == null) {
            lengthUnitPref.setSummary(getString(R.string.unit_cm));
        } else {
            lengthUnitPref.setSummary(lengthUnitPref.getEntry());
        }

        // Uses the app-level PreferencesUtils, not the imported commons one, to build a readable
        // text from the stored criteria.
        ratingCriteriaPref.setSummary(de.nornenex.weightcompanion.preferences.PreferencesUtils.getReadableRatingCriteria(prefs, this.getApplicationContext()));

        // Without an entry, no fallback is set and the summary from the XML stays.
        if (firstDayOfWeekPref.getEntry() != null) {
            firstDayOfWeekPref.setSummary(firstDayOfWeekPref.getEntry());
        }

        setWeightSliderSummary();
        setWaistSliderSummary();
        setHipSliderSummary();

        // Registered only after every summary is filled, so the setup above triggers no callbacks.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // ActivityUtils gets the first chance at the item; the framework handles it only if that
        // returns false.
        boolean handled = activityUtils.onOptionsItemSelected(item);
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {

        // Toggling the waist or hip checkbox changes whether that slider dialog may be enabled, so
        // the enabled states are recomputed.
        if (key.equals(getString(R.string.preferences_add_waist_enabled_key))) {

            // Guarded like onResume: with no known input method getEntry is null.
            if (inputMethodListPreference.getEntry() != null) {
                setupInputMethodPreferences();
            }

        } else if (key.equals(getString(R.string.preferences_add_hip_enabled_key))) {

            if (inputMethodListPreference.getEntry() != null) {
                setupInputMethodPreferences();
            }

        } else if (key.equals(getString(R.string.preferences_ratingcriteria_key))) {

            ratingCriteriaPref.setSummary(ratingCriteriaPref.getEntry());

        } else if (key.equals(getString(R.string.preferences_firstdayofweek_key))) {

            firstDayOfWeekPref.setSummary(firstDayOfWeekPref.getEntry());

        } else if (key.equals(getString(R.string.preferences_weightunit_key))) {

            weightUnitPref.setSummary(weightUnitPref.getEntry());

        } else if (key.equals(getString(R.string.preferences_lengthunit_key))) {

            lengthUnitPref.setSummary(lengthUnitPref.getEntry());

        } else if (key.equals(getString(R.string.preferences_add_inputmethod_key))) {

            setupInputMethodPreferences();

        } else if (key.startsWith(getString(R.string.preferences_add_sliders_weight_key))) {

            setWeightSliderSummary();

        } else if (key.startsWith(getString(R.string.preferences_add_sliders_waist_key))) {

            setWaistSliderSummary();

        } else if (key.startsWith(getString(R.string.preferences_add_sliders_hip_key))) {

            setHipSliderSummary();

        } else if (key.equals(getString(R.string.preferences_add_devices_key))) {

            // Rebuilds the device list under the category when the devices key changes.
            PreferencesUtils.refreshDevicesInList(devicesPrefCat, newDevicePref, this);
        }
    }

    /**
     * Reads both ends of the range, with defaults from Constants when unset. For min 50 and max
     * 120 the summary is "50", the R.string.to text, and "120", joined by single spaces.
     */
    private void setWeightSliderSummary() {
        int minValue = prefs.getInt(getString(R.string.preferences_add_sliders_weight_key) + ".min", Constants.DEFAULT_MIN_WEIGHT);
        int maxValue = prefs.getInt(getString(R.string.preferences_add_sliders_weight_key) + ".max", Constants.DEFAULT_MAX_WEIGHT);

        weightDialogPreference.setSummary(minValue + " " + getString(R.string.to) + " " + maxValue);
    }

    private void setWaistSliderSummary() {
        int minValue = prefs.getInt(getString(R.string.preferences_add_sliders_waist_key) + ".min", Constants.DEFAULT_MIN_WAIST);
        int maxValue = prefs.getInt(getString(R.string.preferences_add_sliders_waist_key) + ".max", Constants.DEFAULT_MAX_WAIST);

        waistDialogPreference.setSummary(minValue + " " + getString(R.string.to) + " " + maxValue);
    }

    private void setHipSliderSummary() {
        int minValue = prefs.getInt(getString(R.string.preferences_add_sliders_hip_key) + ".min", Constants.DEFAULT_MIN_HIP);
        int maxValue = prefs.getInt(getString(R.string.preferences_add_sliders_hip_key) + ".max", Constants.DEFAULT_MAX_HIP);

        hipDialogPreference.setSummary(minValue + " " + getString(R.string.to) + " " + maxValue);
    }

    private void setupInputMethodPreferences() {

        inputMethodListPreference.setSummary(inputMethodListPreference.getEntry());

        // Only an entry equal to the sliders label enables the dialogs; any other entry disables
        // all three.
        setSliderDialogsEnabled(inputMethodListPreference.getEntry().equals(getString(R.string.preferences_add_inputmethod_sliders)));
    }

    private void setSliderDialogsEnabled(boolean enabled) {

        weightDialogPreference.setEnabled(enabled);
        // Waist and hip need both the slider method and their checkbox; with sliders chosen but
        // waist unchecked, the waist dialog stays disabled.
        waistDialogPreference.setEnabled(enabled && waistPref.isChecked());
        hipDialogPreference.setEnabled(enabled && hipPref.isChecked());
    }
}
