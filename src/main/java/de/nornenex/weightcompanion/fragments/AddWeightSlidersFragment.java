/*
 * Builds an entry screen where weight, and optionally waist and hip, are picked with sliders that
 * work in hundredths of a unit. Two boolean preferences decide which of four layouts is inflated
 * and which slider, text view and listener trios are wired up. onCreateView must run first,
 * because it assigns every view field that setMeasurement and updateMeasurement use.
 * setMeasurement fills the text views from a stored Weight or from unit-converted defaults and
 * then calls initProgress on each active listener. updateMeasurement parses the text views back
 * into the entity.
 */
package de.nornenex.weightcompanion.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.nornenex.companion.commons.data.model.Measurement;
import de.nornenex.companion.commons.fragments.AbstractAddMeasurementSlidersFragment;
import de.nornenex.companion.commons.widgets.Slider;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.activities.Constants;
import de.nornenex.weightcompanion.data.model.UnitConverser;
import de.nornenex.weightcompanion.data.model.Weight;
import de.nornenex.weightcompanion.preferences.PreferencesUtils;

public class AddWeightSlidersFragment extends AbstractAddMeasurementSlidersFragment {

    /**
     * Used by updateMeasurement to turn a comma decimal separator into a dot, because
     * Float.parseFloat accepts only a dot.
     */
    private static final String DOT = ".";
    private static final String COMMA = ",";

    private TextView weightTextView;
    private Slider weightSeekBar;
    private InputChangedListener weightChangeListener;
    /**
     * The waist and hip fields stay null unless their preference is enabled when the view is
     * created.
     */
    private TextView waistTextView;
    private Slider waistSeekBar;
    private InputChangedListener waistChangeListener;
    private TextView hipTextView;
    private Slider hipSeekBar;
    private InputChangedListener hipChangeListener;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Two flags give four layouts: both extras, waist only, hip only, or weight alone, so the
        // inflated layout only holds the views wired up below.
        if (prefs.getBoolean(getString(R.string.preferences_add_waist_enabled_key), false) &&
                prefs.getBoolean(getString(R.string.preferences_add_hip_enabled_key), false)) {
            view = inflater.inflate(R.layout.fragment_addweightwaisthip_sliders, container, false);
        } else if (prefs.getBoolean(getString(R.string.preferences_add_waist_enabled_key), false)) {
            view = inflater.inflate(R.layout.fragment_addweightwaist_sliders, container, false);
        } else if (prefs.getBoolean(getString(R.string.preferences_add_hip_enabled_key), false)) {
            view = inflater.inflate(R.layout.fragment_addweighthip_sliders, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_addweight_slider, container, false);
        }

        weightTextView = (TextView) view.findViewById(R.id.textview_weight);
        weightSeekBar = (Slider) view.findViewById(R.id.slider_weight);
        // Progress runs from 0 to (max - min) * 100, so a range of 40 to 150 gives a slider
        // maximum of 11000, in hundredths of a unit.
        weightSeekBar.setMax((getWeightMax() - getWeightMin()) * 100);
        // The listener gets the lower bound in the same hundredths scale, for example 4000 for a
        // minimum of 40, because slider progress itself always starts at zero.
        weightChangeListener = new InputChangedListener(weightTextView, weightSeekBar, (getWeightMin() * 100));
        weightSeekBar.setOnSeekBarChangeListener(weightChangeListener);

        // Waist views are looked up only when enabled, since the lighter layouts have no waist
        // slider to find.
        if (prefs.getBoolean(getString(R.string.preferences_add_waist_enabled_key), false)) {
            waistTextView = (TextView) view.findViewById(R.id.textview_waist);
            waistSeekBar = (Slider) view.findViewById(R.id.slider_waist);
            waistSeekBar.setMax((getWaistMax() - getWaistMin()) * 100);
            waistChangeListener = new InputChangedListener(waistTextView, waistSeekBar, (getWaistMin() * 100));
            waistSeekBar.setOnSeekBarChangeListener(waistChangeListener);
        }

        if (prefs.getBoolean(getString(R.string.preferences_add_hip_enabled_key), false)) {
            hipTextView = (TextView) view.findViewById(R.id.textview_hip);
            hipSeekBar = (Slider) view.findViewById(R.id.slider_hip);
            hipSeekBar.setMax((getHipMax() - getHipMin()) * 100);
            hipChangeListener = new InputChangedListener(hipTextView, hipSeekBar, (getHipMin() * 100));
            hipSeekBar.setOnSeekBarChangeListener(hipChangeListener);
        }

        return view;
    }

    @Override
    public void setMeasurement(Measurement entity) {

        // The weight label takes the configured unit through a format string, so it follows a
        // later unit change each time setMeasurement runs.
        final TextView weightLabel = (TextView) view.findViewById(R.id.label_weight);
        weightLabel.setText(String.format(getString(R.string.weight_withformat),
                PreferencesUtils.getWeightUnit(getActivity().getApplicationContext())));

        // This local context shadows any inherited context only inside setMeasurement;
        // updateMeasurement uses the other one.
        Context context = getActivity().getApplicationContext();

        // With no entity, each field gets its default, converted to lb or in when that unit is
        // selected, and formatted with one decimal in the default locale.
        if (entity == null) {
            if (PreferencesUtils.isWeightUnitLb(getActivity().getApplicationContext())) {
                weightTextView.setText(String.format("%.1f", UnitConverser.getWeightInLb(Constants.DEFAULT_WEIGHT)));
            } else {
                weightTextView.setText(String.format("%.1f", (float) Constants.DEFAULT_WEIGHT));
            }

            if (prefs.getBoolean(getString(R.string.preferences_add_waist_enabled_key), false)) {
                if (PreferencesUtils.isLengthUnitIn(getActivity().getApplicationContext())) {
                    waistTextView.setText(String.format("%.1f", UnitConverser.getLengthInIn(Constants.DEFAULT_WAIST)));
                } else {
                    waistTextView.setText(String.format("%.1f", (float) Constants.DEFAULT_WAIST));
                }
            }
            if (prefs.getBoolean(getString(R.string.preferences_add_hip_enabled_key), false)) {
                if (PreferencesUtils.isLengthUnitIn(getActivity().getApplicationContext())) {
                    hipTextView.setText(String.format("%.1f", UnitConverser.getLengthInIn(Constants.DEFAULT_HIP)));
                } else {
                    hipTextView.setText(String.format("%.1f", (float) Constants.DEFAULT_HIP));
                }
            }
        } else {
            // The entity must be a Weight, or the cast throws ClassCastException.
            weightTextView.setText(String.format("%.1f", ((Weight) entity).getLocalizedWeight(context)));

            if (prefs.getBoolean(getString(R.string.preferences_add_waist_enabled_key), false)) {
                // A waist of zero or less counts as not recorded, so the default is shown instead
                // of 0.0.
                if (((Weight) entity).getWaist() > 0) {
                    waistTextView.setText(String.format("%.1f", ((Weight) entity).getLocalizedWaist(context)));
                } else {
                    if (PreferencesUtils.isLengthUnitIn(getActivity().getApplicationContext())) {
                        waistTextView.setText(String.format("%.1f", UnitConverser.getLengthInIn(Constants.DEFAULT_WAIST)));
                    } else {
                        waistTextView.setText(String.format("%.1f", (float) Constants.DEFAULT_WAIST));
                    }
                }
            }
            if (prefs.getBoolean(getString(R.string.preferences_add_hip_enabled_key), false)) {
                // A hip of zero or less counts as not recorded and falls back to the default in
                // the same way as the waist.
                if (((Weight) entity).getHip() > 0) {
                    hipTextView.setText(String.format("%.1f", ((Weight) entity).getLocalizedHip(context)));
                } else {
                    if (PreferencesUtils.isLengthUnitIn(getActivity().getApplicationContext())) {
                        hipTextView.setText(String.format("%.1f", UnitConverser.getLengthInIn(Constants.DEFAULT_HIP)));
                    } else {
                        hipTextView.setText(String.format("%.1f", (float) Constants.DEFAULT_HIP));
                    }
                }

            }
        }
        // initProgress is called only after the weight text has been set.
        weightChangeListener.initProgress();

        // Waist and hip labels and listeners are touched only when enabled, since their fields are
        // null otherwise.
        if (prefs.getBoolean(getString(R.string.preferences_add_waist_enabled_key), false)) {
            final TextView waistLabel = (TextView) view.findViewById(R.id.label_waist);
            waistLabel.setText(String.format(getString(R.string.waist_withformat),
                    PreferencesUtils.getLengthUnit(getActivity().getApplicationContext())));
            waistChangeListener.initProgress();
        }
        if (prefs.getBoolean(getString(R.string.preferences_add_hip_enabled_key), false)) {
            final TextView hipLabel = (TextView) view.findViewById(R.id.label_hip);
            hipLabel.setText(String.format(getString(R.string.hip_withformat),
                    PreferencesUtils.getLengthUnit(getActivity().getApplicationContext())));
            hipChangeListener.initProgress();
        }
    }

    @Override
    public Measurement updateMeasurement(Measurement entity) {

        // Empty text is skipped, so the entity keeps the weight it already had instead of failing
        // to parse.
        if (!weightTextView.getText().toString().equals("")) {

            ((Weight) entity).setLocalizedWeight(
                    Float.parseFloat(weightTextView.getText().toString().replaceAll(COMMA, DOT)), context);
        }

        // The null check covers a disabled waist, whose text view was never looked up.
        if (waistTextView != null && !waistTextView.getText().toString().equals("")) {

            ((Weight) entity).setLocalizedWaist(
                    Float.parseFloat(waistTextView.getText().toString().replaceAll(COMMA, DOT)), context);
        }

        if (hipTextView != null && !hipTextView.getText().toString().equals("")) {

            ((Weight) entity).setLocalizedHip(
                    Float.parseFloat(hipTextView.getText().toString().replaceAll(COMMA, DOT)), context);
        }

        return entity;
    }

    @Override
    public String getTextFromSliderValue(int value) {
        // Divides by 100 and rounds to one decimal, so 7550 gives "75.5" and 7549 also gives
        // "75.5".
        float floatValue = Float.valueOf(value) / 100;
        return String.format("%.1f", floatValue);
    }

    @Override
    public int getSliderValueFromText(String value) {
        // Multiplies by 100 and truncates toward zero, so "75.5" gives 7550; text that
        // Float.valueOf cannot read throws NumberFormatException.
        return Float.valueOf(Float.valueOf(value) * 100).intValue();
    }

    /**
     * Each bound is stored under the slider's preference key with ".min" or ".max" appended, and
     * the constant is used when nothing is stored.
     */
    private int getWeightMin() {
        return prefs.getInt(getString(R.string.preferences_add_sliders_weight_key) + ".min", Constants.DEFAULT_MIN_WEIGHT);
    }

    private int getWeightMax() {
        return prefs.getInt(getString(R.string.preferences_add_sliders_weight_key) + ".max", Constants.DEFAULT_MAX_WEIGHT);
    }

    private int getWaistMin() {
        return prefs.getInt(getString(R.string.preferences_add_sliders_waist_key) + ".min", Constants.DEFAULT_MIN_WAIST);
    }

    private int getWaistMax() {
        return prefs.getInt(getString(R.string.preferences_add_sliders_waist_key) + ".max", Constants.DEFAULT_MAX_WAIST);
    }

    private int getHipMin() {
        return prefs.getInt(getString(R.string.preferences_add_sliders_hip_key) + ".min", Constants.DEFAULT_MIN_HIP);
    }

    private int getHipMax() {
        return prefs.getInt(getString(R.string.preferences_add_sliders_hip_key) + ".max", Constants.DEFAULT_MAX_HIP);
    }
}
