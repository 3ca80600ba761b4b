/*
 * Adds a device name typed into a preference dialog to the front of the device list kept by
 * PreferencesUtils, but only when the dialog is confirmed.
 */
package de.nornenex.companion.commons.widgets;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import de.nornenex.companion.commons.preferences.PreferencesUtils;

/**
 * Overwritten EditTextPreference which will be used in the preferences screen
 * 
 */
public class AddNewDevicePreference extends EditTextPreference {

	public AddNewDevicePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			// The text is passed on as typed, so an empty entry or a name already in the list is
			// added as well.
			storeNewDevice(getEditText().getText().toString());
		}
	}

	private void storeNewDevice(String newDeviceName) {
		String[] currentDevices = PreferencesUtils.getStoredDevices(getContext());
		String[] newDevices = new String[currentDevices.length + 1];
		newDevices[0] = newDeviceName;
		// Existing devices shift one place back: stored ["a","b"] plus "c" gives ["c","a","b"].
		System.arraycopy(currentDevices, 0, newDevices, 1, currentDevices.length);
		PreferencesUtils.store(getContext(), newDevices);
	}
}
