/*
 * Builds an entry screen where weight, and optionally waist and hip, are typed into edit texts.
 * The waist and hip preferences choose one of four layouts in onCreateView and decide which edit
 * texts exist. setMeasurement fills them from a stored Weight or from unit-converted defaults,
 * sets the unit labels and opens the soft keyboard on the weight field. updateMeasurement parses
 * the typed text back into the entity, so it relies on onCreateView having run with the same
 * preference values.
 */
package de.nornenex.weightcompanion.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import de.nornenex.companion.commons.data.model.Measurement;
import de.nornenex.companion.commons.fragments.AbstractAddMeasurementTextsFragment;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.activities.Constants;
import de.nornenex.weightcompanion.data.model.UnitConverser;
import de.nornenex.weightcompanion.data.model.Weight;
import de.nornenex.weightcompanion.preferences.PreferencesUtils;

import java.util.Locale;

public class AddWeightTextsFragment extends AbstractAddMeasurementTextsFragment {

    private View view;
    private EditText weightEditText;
    private EditText waistEditText;
    private EditText hipEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Two flags give four layouts, and each layout only holds the edit texts wired up below.
        if (prefs.getBoolean(getString(R.string.preferences_add_waist_enabled_key), false) &&
                prefs.getBoolean(getString(R.string.preferences_add_hip_enabled_key), false)) {
            view = inflater.inflate(R.layout.fragment_addweightwaisthip_texts, container, false);
        } else if (prefs.getBoolean(getString(R.string.preferences_add_waist_enabled_key), false)) {
            view = inflater.inflate(R.layout.fragment_addweightwaist_texts, container, false);
        } else if (prefs.getBoolean(getString(R.string.preferences_add_hip_enabled_key), false)) {
            view = inflater.inflate(R.layout.fragment_addweighthip_texts, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_addweight_text, container, false);
        }

        weightEditText = (EditText) view.findViewById(R.id.editext_weight);
        // Each active field gets its own focus listener and text watcher, and the same pair is
        // used for waist and hip.
        weightEditText.setOnFocusChangeListener(new EditTextPreparer(weightEditText));
        weightEditText.addTextChangedListener(new ButtonEnabler());

        // The waist edit text is looked up only when enabled and otherwise stays null.
        if (prefs.getBoolean(getString(R.string.preferences_add_waist_enabled_key), false)) {
            waistEditText = (EditText) view.findViewById(R.id.editext_waist);
            waistEditText.setOnFocusChangeListener(new EditTextPreparer(waistEditText));
            waistEditText.addTextChangedListener(new ButtonEnabler());
        }
        if (prefs.getBoolean(getString(R.string.preferences_add_hip_enabled_key), false)) {
            hipEditText = (EditText) view.findViewById(R.id.editext_hip);
            hipEditText.setOnFocusChangeListener(new EditTextPreparer(hipEditText));
            hipEditText.addTextChangedListener(new ButtonEnabler());
        }

        return view;
    }

    @Override
    public void setMeasurement(Measurement entity) {

        final TextView weightLabel = (TextView) view.findViewById(R.id.label_weight);
        weightLabel.setText(String.format(getString(R.string.weight_withformat),
                PreferencesUtils.getWeightUnit(getActivity().getApplicationContext())));

        // A new entry with no measurement starts at 75 kg, 85 cm waist and 105 cm hip, converted
        // when lb or in is selected. Defaults are formatted with a dot, as Float.valueOf parses on
        // save.
        if (entity == null) {
            if (PreferencesUtils.isWeightUnitLb(getActivity().getApplicationContext())) {
                weightEditText.setText(String.format(Locale.US, "%.1f", UnitConverser.getWeightInLb(Constants.DEFAULT_WEIGHT)));
            } else {
                weightEditText.setText(String.format(Locale.US, "%.1f", (float) Constants.DEFAULT_WEIGHT));
            }

            if (prefs.getBoolean(getString(R.string.preferences_add_waist_enabled_key), false)) {
                if (PreferencesUtils.isLengthUnitIn(getActivity().getApplicationContext())) {
                    waistEditText.setText(String.format(Locale.US, "%.1f", UnitConverser.getLengthInIn(Constants.DEFAULT_WAIST)));
                } else {
                    waistEditText.setText(String.format(Locale.US, "%.1f", (float) Constants.DEFAULT_WAIST));
                }
            }
            if (prefs.getBoolean(getString(R.string.preferences_add_hip_enabled_key), false)) {
                if (PreferencesUtils.isLengthUnitIn(getActivity().getApplicationContext())) {
                    hipEditText.setText(String.format(Locale.US, "%.1f", UnitConverser.getLengthInIn(Constants.DEFAULT_HIP)));
                } else {
                    hipEditText.setText(String.format(Locale.US, "%.1f", (float) Constants.DEFAULT_HIP));
                }
            }
        } else {
            // For a stored entry, the weight comes from getWeightInLb or getWeight depending on
            // the unit, and String.valueOf writes the full float text rather than one rounded
            // decimal.
            final Weight weight = (Weight) entity;

            if (PreferencesUtils.isWeightUnitLb(getActivity().getApplicationContext())) {
                weightEditText.setText(String.valueOf(weight.getWeightInLb()));
            } else {
                weightEditText.setText(String.valueOf(weight.getWeight()));
            }

            if (prefs.getBoolean(getString(R.string.preferences_add_waist_enabled_key), false)) {
                // A waist of zero or less counts as not recorded and is replaced by the
                // unit-converted default.
                if (weight.getWaist() > 0) {
                    waistEditText.setText(String.valueOf(weight.getLocalizedWaist(context)));
                } else {
                    if (PreferencesUtils.isLengthUnitIn(getActivity().getApplicationContext())) {
                        waistEditText.setText(String.format(Locale.US, "%.1f", UnitConverser.getLengthInIn(Constants.DEFAULT_WAIST)));
                    } else {
                        waistEditText.setText(String.format(Locale.US, "%.1f", (float) Constants.DEFAULT_WAIST));
                    }
                }
            }

            if (prefs.getBoolean(getString(R.string.preferences_add_hip_enabled_key), false)) {
                // The hip follows the same rule: a value of zero or less shows the default
                // instead.
                if (weight.getHip() > 0) {
                    hipEditText.setText(String.valueOf(weight.getLocalizedHip(context)));
                } else {
                    if (PreferencesUtils.isLengthUnitIn(getActivity().getApplicationContext())) {
                        hipEditText.setText(String.format(Locale.US, "%.1f", UnitConverser.getLengthInIn(Constants.DEFAULT_HIP)));
                    } else {
                        hipEditText.setText(String.format(Locale.US, "%.1f", (float) Constants.DEFAULT_HIP));
                    }
                }
            }
        }


        // Labels are set after the values, and only for enabled fields, since the others have no
        // label in their layout.
        if (prefs.getBoolean(getString(R.string.preferences_add_waist_enabled_key), false)) {
            final TextView waistLabel = (TextView) view.findViewById(R.id.label_waist);
            waistLabel.setText(String.format(getString(R.string.waist_withformat),
                    PreferencesUtils.getLengthUnit(getActivity().getApplicationContext())));
        }
        if (prefs.getBoolean(getString(R.string.preferences_add_hip_enabled_key), false)) {
            final TextView hipLabel = (TextView) view.findViewById(R.id.label_hip);
            hipLabel.setText(String.format(getString(R.string.hip_withformat),
                    PreferencesUtils.getLengthUnit(getActivity().getApplicationContext())));
        }

        // Focus goes to the weight field and the keyboard is asked to show, with the window
        // resizing so the fields stay visible.
        weightEditText.requestFocus();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    @Override
    public Measurement updateMeasurement(Measurement entity) {

        final Weight weight = (Weight) entity;
        // Float.valueOf throws NumberFormatException on empty or unreadable text, which stops the
        // update before waist and hip are written.
        weight.setLocalizedWeight(Float.valueOf(weightEditText.getText().toString()),
                context);

        // This check must match the one in onCreateView, because waistEditText is null whenever
        // waist entry was disabled there.
        if (prefs.getBoolean(getString(R.string.preferences_add_waist_enabled_key), false)) {
            weight.setLocalizedWaist(Float.valueOf(waistEditText.getText().toString()),
                    context);
        }

        // The hip is written only under the same enabled flag that created its edit text.
        if (prefs.getBoolean(getString(R.string.preferences_add_hip_enabled_key), false)) {
            weight.setLocalizedHip(Float.valueOf(hipEditText.getText().toString()),
                    context);
        }

        return weight;
    }
}
