package de.nornenex.companion.commons.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import de.nornenex.companion.commons.R;
import de.nornenex.companion.commons.preferences.PreferencesUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Provides basic functionality of an activity to add data.
 *
 *
 */
public abstract class AbstractAddMeasurementActivity extends
		AbstractFragmentActivity {

	public static final String INTENT_EXTRA_BLOOD_PRESSURE_TO_ADD = "de.nornenex.measurement.add";
	public static final String INTENT_EXTRA_MEASUREMENT_TO_EDIT = "de.nornenex.measurement.edit";

	protected static final int RATING_ADD_COUNT = 10;

	protected static final String PREFS_KEY_ASKAGAIN_ADDBP = "de.nornenex.bloobpressurecompanion.bloodpressure.add.askagain";
	protected static final String PREFS_KEY_ASKAGAIN_RATING = "de.nornenex.bloobpressurecompanion.bloodpressure.add.askagain.rating";
	protected static final String PREFS_KEY_ADDCOUNT = "de.nornenex.bloobpressurecompanion.bloodpressure.add.count";

	protected static final String KEY_MEASUREMENT_TO_SAVE = "de.nornenex.measurement.save";

	/**
	 * Preference key of the last selected device.
	 */
	protected static final String SELECTED_DEVICE = "SELECTED_DEVICE";

	/**
	 * Dialog ids follow in sequence from zero, so a subclass adding its own dialogs must pick ids
	 * that do not clash with these three.
	 */
	protected static final int RATING_DIALOG = 0;
	private static final int TIME_PICKER_DIALOG = RATING_DIALOG + 1;
	private static final int DATE_PICKER_DIALOG = TIME_PICKER_DIALOG + 1;

	protected SharedPreferences prefs;

	protected Date detailDateTime = new Date();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

	}

	@Override
	protected void onStart() {
		super.onStart();

		java.text.DateFormat dateFormatter = android.text.format.DateFormat
				.getTimeFormat(getApplicationContext());
		// The buttons are refilled on every start, so they always show the current detailDateTime
		// in the device's time and date formats.
		getDetailsTimeButton().setText(dateFormatter.format(detailDateTime));
		dateFormatter = android.text.format.DateFormat.getDateFormat(getApplicationContext());
		getDetailsDateButton().setText(dateFormatter.format(detailDateTime));
	};



	protected abstract Button getAddButton();


	protected abstract SlidingDrawer getSlidingDrawer();

	protected abstract Button getDetailsTimeButton();

	protected abstract Button getDetailsDateButton();

	@Override
	public void onBackPressed() {
		// Make the slider 'eat' the back button.
		if (getSlidingDrawer().isOpened()) {
			getSlidingDrawer().close();
		} else {
			super.onBackPressed();
		}

	}

	public void onDetailsTimeClicked(View view) {
		showDialog(TIME_PICKER_DIALOG);
	}

	public void onDetailsDateClicked(View view) {
		showDialog(DATE_PICKER_DIALOG);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		Calendar cDate = Calendar.getInstance();

		switch (id) {
		case RATING_DIALOG:
			/* Ask user to rate the app in googleplay. */
			final View ratingDialogView = createAskAgainDialogView(String
					.format(getString(R.string.rating_dialog_message),
							getString(R.string.app_name)));
			AlertDialog.Builder builder = createAskAgainDialogBuilder(ratingDialogView);
			final CheckBox ratingAskAgainCheckBox = (CheckBox) ratingDialogView
					.findViewById(R.id.checkbox_dialog_showagain);

			builder.setTitle(String.format(
					getString(R.string.rating_dialog_title),
					getString(R.string.app_name)));
			builder.setIcon(R.drawable.rate_star_big_on);
			builder.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();

							// Accepting the rating turns the prompt off for good, no matter what
							// the checkbox says.
							prefs.edit().putBoolean(PREFS_KEY_ASKAGAIN_RATING, false)
									.commit();

							Intent marketIntent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("market://details?id="
											+ getString(R.string.package_name)));
							startActivity(marketIntent);
						}
					}

			);
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();

					// Don't ask again if the checkbox is checked.
					setAskAgainPreference(ratingAskAgainCheckBox,
							PREFS_KEY_ASKAGAIN_RATING);

					// Declining the rating also closes this activity.
					finish();
				}

			});

			dialog = builder.create();
			break;
		case TIME_PICKER_DIALOG:
			// Both pickers open at the value held in detailDateTime, not at the current clock
			// time.
			cDate.setTime(detailDateTime);

			dialog = new TimePickerDialog(this, new CustomTimeSetListener(),
					cDate.get(Calendar.HOUR_OF_DAY),
					cDate.get(Calendar.MINUTE),
					android.text.format.DateFormat.is24HourFormat(this));
			break;
		case DATE_PICKER_DIALOG:
			cDate.setTime(detailDateTime);
			dialog = new DatePickerDialog(this, new CustomDateSetListener(),
					cDate.get(Calendar.YEAR), cDate.get(Calendar.MONTH),
					cDate.get(Calendar.DAY_OF_MONTH));

			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}


	/**
	 * Creates the default dialog view containing a checkbox.
	 * @param dialogMessage
	 *            The message shown in the dialog.
	 * 
	 * @return The inflated dialog view.
	 */
	protected View createAskAgainDialogView(String dialogMessage) {
		LayoutInflater factory = LayoutInflater.from(this);
		View dialogView = factory.inflate(R.layout.dialog_showagain, null,
				false);
		TextView objective = (TextView) dialogView
				.findViewById(R.id.textview_objective);
		objective.setText(dialogMessage);
		return dialogView;
	}

	/**
	 * Creates the default builder to use the created view.
	 * @param dialogView
	 *            The inflated view.
	 * @return A ready to use default builder.
	 */
	protected AlertDialog.Builder createAskAgainDialogBuilder(View dialogView) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogView);
		return builder;
	}

	/**
	 * Checks the given checkbox for 'checked' status, and stores-- if checked--
	 * the preference in the preference store using the key.
	 * 
	 * @param ratingAskAgainCheckBox
	 *            The checkbox to check.
	 * @param preferenceKey
	 *            The key of the preference to store.
	 */
	protected void setAskAgainPreference(CheckBox ratingAskAgainCheckBox,
			String preferenceKey) {
		// Don't ask again if the checkbox is checked.
		if (ratingAskAgainCheckBox.isChecked()) {
			// An unchecked box leaves the preference unchanged, so the prompt may appear again
			// later.
			prefs.edit().putBoolean(preferenceKey, false).commit();
		}
	}

	/**
	 * Initializes a new adapter for the given {@link Spinner} and restores a
	 * selected item.
	 *
	 * @return The new adapter set on the spinner.
	 */
	protected ArrayAdapter<CharSequence> updateDeviceSpinner(
			Spinner devicesSpinner, ArrayAdapter<CharSequence> deviceNameAdapter) {
		// Load all stored devices...
		String[] storedDevices = PreferencesUtils.getStoredDevices(this);

		// ...and inflate the spinner.
		String[] devicePlusEmtpyName = new String[storedDevices.length + 1];
		// Stored devices are shifted one slot right so that index 0 holds the "-" placeholder.
		System.arraycopy(storedDevices, 0, devicePlusEmtpyName, 1,
				storedDevices.length);

		devicePlusEmtpyName[0] = "-";
		final ArrayAdapter<CharSequence> newAdapter = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_item,
				devicePlusEmtpyName);
		newAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		devicesSpinner.setAdapter(newAdapter);

		// Finally restore last selected device.
		String selectedDevice = prefs.getString(SELECTED_DEVICE, "-");
		// "-" is both the default and the placeholder, so nothing is selected when no device was
		// saved; a saved name no longer in the list leaves the spinner at its first item.
		if (!selectedDevice.equals("-")) {
			for (int i = 0; i < devicePlusEmtpyName.length; i++) {
				if (devicePlusEmtpyName[i].equals(selectedDevice)) {
					devicesSpinner.setSelection(i);
					break;
				}
			}
		}
		return newAdapter;
	}
	/**
	 * Listener to update the date details button after the user has changed the
	 * date.
	 *
	 *
	 */
	protected class CustomDateSetListener implements DatePickerDialog.OnDateSetListener {
		private static final int YEAR_CORRECTION = 1900;

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Date.setYear counts years from 1900, so 2014 is stored as 114; the picker's month is
			// already zero-based, as Date expects.
			detailDateTime.setYear(year - YEAR_CORRECTION);
			detailDateTime.setMonth(monthOfYear);
			detailDateTime.setDate(dayOfMonth);

			java.text.DateFormat dateFormatter = android.text.format.DateFormat
					.getDateFormat(AbstractAddMeasurementActivity.this);
			getDetailsDateButton().setText(dateFormatter.format(detailDateTime));
		}
	}

	/**
	 * Listener to update the time details button after the user has changed the
	 * time.
	 *
	 *
	 */
	protected class CustomTimeSetListener implements TimePickerDialog.OnTimeSetListener {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			java.text.DateFormat dateFormatter = android.text.format.DateFormat
					.getTimeFormat(AbstractAddMeasurementActivity.this);
			// Only hours and minutes change; the date part and the seconds of detailDateTime stay
			// as they were.
			detailDateTime.setHours(hourOfDay);
			detailDateTime.setMinutes(minute);
			getDetailsTimeButton().setText(dateFormatter.format(detailDateTime));
		}
	}
}
