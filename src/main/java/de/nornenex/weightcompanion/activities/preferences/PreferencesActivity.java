/*
 * A root settings screen that works as a menu. It loads R.xml.prefs and starts
 * MeasurementPreferencesActivity or UserDataPreferencesActivity when the matching entry is
 * clicked. Options menu items go to ActivityUtils first and then to the framework.
 */
package de.nornenex.weightcompanion.activities.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.activities.ActivityUtils;

/**
 * A parent pref activity which displays two more pref activities to manage
 * all preferences.
 */
public class PreferencesActivity extends PreferenceActivity {

    private ActivityUtils activityUtils = new ActivityUtils( this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        addPreferencesFromResource( R.xml.prefs );

        // The key must exist in R.xml.prefs; findPreference returns null otherwise and setting the
        // listener would fail.
        Preference addPrefs = findPreference( getString( R.string.preferences_measurement_key ) );
        addPrefs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference pref) {
                startActivity(new Intent(pref.getContext(), MeasurementPreferencesActivity.class ));
                // Returning true marks the click as consumed, so no further click handling takes
                // place.
                return true;
            }
        });

        Preference userDataPrefs = findPreference( getString( R.string.preferences_userdata_key ) );
        userDataPrefs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference pref) {
                startActivity(new Intent(pref.getContext(), UserDataPreferencesActivity.class ));
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Same delegation order as the other preference screens: ActivityUtils first, then the
        // superclass.
        boolean handled = activityUtils.onOptionsItemSelected(item);
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
