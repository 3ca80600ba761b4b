package de.nornenex.weightcompanion.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.nornenex.companion.commons.activities.AbstractSplashActivity;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.data.model.UnitConverser;

/**
 * This is the splash screen for the app.
 * <p>
 * Before continuing, it migrates legacy preferences once: the old height unit setting is
 * copied to the length unit setting, the body height is stored in cm and the desired weight
 * is stored under its kg key.
 */
public class SplashActivity extends AbstractSplashActivity {

	/**
	 * The key for the preference which stores whether the legacy preferences were already updated.
	 */
	private static final String KEY_PREFS_UPDATED_1 = "de.nornenex.weightcompanion.activities.prefs.updated.1";
	
	/* (non-Javadoc)
	 * @see de.nornenex.companion.commons.activities.AbstractSplashActivity#startStartActivity()
	 */
	@Override
	public void startStartActivity() {
		// update all preferences before the user continues to the next Activity
		updatePreferences();
		// start the start-activity
		startActivity(new Intent(getApplicationContext(), StartActivity.class));
	}
	
	/**
	 * Updates some legacy preferences.
	 */
	private void updatePreferences() {
		// Each migration step commits on its own, so a crash part way leaves the flag unset and
		// the steps run again on next start.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean prefsSet = prefs.getBoolean(KEY_PREFS_UPDATED_1, false);
		if (!prefsSet) {
			// The legacy unit is read before any write, and the legacy key is never changed, so
			// both checks still see the old value.
			if (wasLengthUnitIn(prefs)) {
				prefs.edit().putString(getString(R.string.preferences_lengthunit_key),
						getString(R.string.unit_in)).commit();
			}
			if (wasLengthUnitCm(prefs)) {
				prefs.edit().putString(getString(R.string.preferences_lengthunit_key),
						getString(R.string.unit_cm)).commit();
			}
			// check if we need to / can convert the body height value
			int bodyHeight = Integer.valueOf(prefs.getString(getString(R.string.preferences_ratingcriteriabmibodyheight_key), "0"));
			if (bodyHeight > 0) {
				// Rereads the legacy unit, which the steps above left intact, so a height kept in
				// inches is converted to cm here.
				if (wasLengthUnitIn(prefs)) {
					// we may need to convert length units
					bodyHeight = Float.valueOf(UnitConverser.getLengthInCm(bodyHeight)).intValue();
				}
				// The height is written under the cm key; the legacy key is kept as is.
				prefs.edit().putString(
						getString(R.string.preferences_ratingcriteriabmibodyheight_cm_key),
						String.valueOf(bodyHeight)).commit();
			}
			// check if we need to / can convert the desired weight; a cleared field is stored as ""
			String legacyDesiredWeight = prefs.getString(getString(R.string.preferences_ratingcriteriadesiredweightdesired_key), "");
			float desiredWeight = legacyDesiredWeight.equals("") ? 0 : Float.valueOf(legacyDesiredWeight);
			// Zero or a negative value means no desired weight was set, so nothing is copied.
			if (desiredWeight > 0) {
				prefs.edit().putString(
						getString(R.string.preferences_ratingcriteriadesiredweightdesired_kg_key),
						String.valueOf(desiredWeight)).commit();
			}
			// also set the general value to indicate, that we did the update
			// and need not do it again
			prefs.edit().putBoolean(KEY_PREFS_UPDATED_1, true).commit();
		}
	}
	
	/**
	 * Helper method to check the user's legacy height unit setting.
	 * 
	 * @param prefs The preferences to check.
	 * @return <code>true</code> if the legacy height unit was inch.
	 */
	private boolean wasLengthUnitIn(SharedPreferences prefs) {
		// With no legacy unit stored, the default is the cm value, so only an explicit inch
		// setting returns true.
		String preferenceValue = prefs.getString(getString(R.string.preferences_heightunit_key),
				getString(R.string.preferences_heightunit_cm_key));
		return preferenceValue.equals(getString(R.string.preferences_heightunit_in_key));
	}
	
	/**
	 * Helper method to check the user's legacy height unit setting.
	 * 
	 * @param prefs The preferences to check.
	 * @return <code>true</code> if the legacy height unit was cm.
	 */
	private boolean wasLengthUnitCm(SharedPreferences prefs) {
		// Also true when no legacy unit was stored, because the default is the cm value.
		String preferenceValue = prefs.getString(getString(R.string.preferences_heightunit_key),
				getString(R.string.preferences_heightunit_cm_key));
		return preferenceValue.equals(getString(R.string.preferences_heightunit_cm_key));
	}
}
