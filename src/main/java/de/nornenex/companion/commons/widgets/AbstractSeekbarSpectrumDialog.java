/*
 * Lets the user pick a minimum and a maximum integer in a preference dialog, and stores the pair
 * in the default SharedPreferences under the given key plus ".min" and ".max". onCreateDialogView
 * reads the stored pair, or the constructor defaults, and fills either the bundled picker widget
 * (below API 11) or the platform NumberPicker (API 11 and up), keeping the pickers in fields.
 * onDialogClosed takes the same version branch, so it reads back exactly the pickers that were
 * created. Values are written only when the dialog is confirmed.
 */
package de.nornenex.companion.commons.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import de.nornenex.companion.commons.R;

/**
 * 
 * A general dialog for use in preferences, showing two number fields
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class AbstractSeekbarSpectrumDialog extends DialogPreference {

	private static final String EMPTY_STRING = "";
	/**
	 * Only one of these two pairs is assigned on a given device, depending on the SDK check, and
	 * the close path reads that same pair.
	 */
	private de.nornenex.companion.commons.widgets.thirdparty.NumberPicker pickerMin, pickerMax;
	private NumberPicker numberPickerMin, numberPickerMax;
	private int defaultMinValue, defaultMaxValue;
	private SharedPreferences prefs;
	private String prefKey;

	/**
	 * In the parameter list the maximum default comes before the minimum default.
	 */
	public AbstractSeekbarSpectrumDialog(Context context, AttributeSet attrs, String key,
			String prefName, int defaultMax, int defaultMin) {
		super(context, attrs);

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefKey = key;

		defaultMaxValue = defaultMax;
		defaultMinValue = defaultMin;

		setDialogLayoutResource(R.layout.dialog_sliderspectrums);
		setPositiveButtonText(R.string.ok);
		setNegativeButtonText(R.string.cancel);
	}

	@Override
	public View onCreateDialogView() {
		// With key "pulse", the stored values are read from "pulse.min" and "pulse.max".
		int min = prefs.getInt(prefKey + ".min", defaultMinValue);
		int max = prefs.getInt(prefKey + ".max", defaultMaxValue);

		return (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? onCreateDialogViewLV11(min, max) : onCreateDialogViewGeV11(min, max);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// On cancel nothing is written, so the stored pair stays as it was.
		if (positiveResult) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				onDialogClosedLV11();
			} else {
				onDialogClosedGeV11();
			}
		}
	}

	private View onCreateDialogViewLV11(int min, int max) {
		View dialog = super.onCreateDialogView();

		pickerMax = (de.nornenex.companion.commons.widgets.thirdparty.NumberPicker) dialog
				.findViewById(R.id.numberpicker_max);
		pickerMax.setCurrent(max);
		pickerMin = (de.nornenex.companion.commons.widgets.thirdparty.NumberPicker) dialog
				.findViewById(R.id.numberpicker_min);
		pickerMin.setCurrent(min);

		// Both pickers contain an EditText with the same id, so each lookup is scoped to its own
		// picker rather than to the whole dialog.
		final EditText editTextMin = (EditText) pickerMin.findViewById(R.id.edittext_timepicker);
		final EditText editTextMax = (EditText) pickerMax.findViewById(R.id.edittext_timepicker);
		editTextMin.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Empty fields are skipped because Integer.valueOf throws on an empty string; a
				// non-numeric text in either field would still throw here.
				if (!s.toString().equals(EMPTY_STRING) && !editTextMax.getText().toString().equals(EMPTY_STRING)) {
					if (Integer.valueOf(s.toString()) < Integer.valueOf(editTextMax.getText().toString())) {
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int after) {
			}
		});
		editTextMax.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (!s.toString().equals(EMPTY_STRING) && !editTextMin.getText().toString().equals(EMPTY_STRING)) {
					if (Integer.valueOf(s.toString()) > Integer.valueOf(editTextMin.getText().toString())) {
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int after) {
			}
		});

		return dialog;
	}

	private View onCreateDialogViewGeV11(int initMin, int initMax) {
		View dialog = super.onCreateDialogView();

		numberPickerMax = (NumberPicker) dialog.findViewById(R.id.numberpicker_max);
		// The range is set before the value, since the picker keeps its value within its current
		// range; both pickers allow 0 to 300.
		numberPickerMax.setMaxValue(300);
		numberPickerMax.setMinValue(0);
		numberPickerMax.setValue(initMax);
		numberPickerMin = (NumberPicker) dialog.findViewById(R.id.numberpicker_min);
		numberPickerMin.setMaxValue(300);
		numberPickerMin.setMinValue(0);
		numberPickerMin.setValue(initMin);

		return dialog;
	}

	private void onDialogClosedLV11() {
		SharedPreferences.Editor prefsEditor = prefs.edit();

		// Max and min are written independently, with no check that min stays below max.
		prefsEditor.putInt(prefKey + ".max", pickerMax.getCurrent());
		prefsEditor.putInt(prefKey + ".min", pickerMin.getCurrent());
		// commit writes synchronously on the calling thread; its boolean result is not checked.
		prefsEditor.commit();
	}

	private void onDialogClosedGeV11() {
		SharedPreferences.Editor prefsEditor = prefs.edit();

		// getValue gives the value currently selected in the platform picker.
		prefsEditor.putInt(prefKey + ".max", numberPickerMax.getValue());
		prefsEditor.putInt(prefKey + ".min", numberPickerMin.getValue());
		prefsEditor.commit();
	}
}
