/*
 * Builds an entry screen where weight, and optionally waist and hip, are picked on scrolling
 * wheels whose item index is the value times ten. The waist and hip preferences choose one of four
 * layouts and decide which wheels get adapters. setMeasurement moves each wheel to a stored or
 * default value and labels it with the selected unit. updateMeasurement divides the chosen items
 * back into values. Both depend on onCreateView having assigned the wheel fields first.
 */
package de.nornenex.weightcompanion.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import de.nornenex.companion.commons.data.model.Measurement;
import de.nornenex.companion.commons.fragments.AbstractAddMeasurementFragment;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.activities.Constants;
import de.nornenex.weightcompanion.data.model.UnitConverser;
import de.nornenex.weightcompanion.data.model.Weight;
import de.nornenex.weightcompanion.preferences.PreferencesUtils;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.FloatingPointWheelAdapter;

public class AddWeightWheelsFragment extends AbstractAddMeasurementFragment {

    /**
     * The item index equals the value times 10, so one wheel step is a tenth of a unit.
     */
    private static final float WHEEL_FACTOR = 10f;
    private View view;
    private WheelView weightWheelView;
    private WheelView waistWheelView;
    private WheelView hipWheelView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Two flags give four layouts, and only the wheels present in the chosen one are looked up
        // below.
        if (prefs.getBoolean(getString(R.string.preferences_add_waist_enabled_key), false) &&
                prefs.getBoolean(getString(R.string.preferences_add_hip_enabled_key), false)) {
            view = inflater.inflate(R.layout.fragment_addweightwaisthip_wheels, container, false);
        } else if (prefs.getBoolean(getString(R.string.preferences_add_waist_enabled_key), false)) {
            view = inflater.inflate(R.layout.fragment_addweightwaist_wheels, container, false);
        } else if (prefs.getBoolean(getString(R.string.preferences_add_hip_enabled_key), false)) {
            view = inflater.inflate(R.layout.fragment_addweighthip_wheels, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_addweight_wheel, container, false);
        }

        weightWheelView = (WheelView) view.findViewById(R.id.wheel_weight);
        // Items 0 to 3000 with the factor of 10 cover 0.0 to 300.0 kg, in lb the same 300 kg,
        // labelled with one decimal place.
        weightWheelView.setViewAdapter(
                new FloatingPointWheelAdapter(container.getContext(), 0, PreferencesUtils.isWeightUnitLb(container.getContext())
                        ? (int) (UnitConverser.getWeightInLb(300f) * WHEEL_FACTOR) : 3000, "%.1f"));
        // A linear interpolator makes the wheel scroll at an even pace rather than easing.
        weightWheelView.setInterpolator(new LinearInterpolator());

        if (prefs.getBoolean(getString(R.string.preferences_add_waist_enabled_key), false)) {
            waistWheelView = (WheelView) view.findViewById(R.id.wheel_waist);
            // The waist adapter always spans items 0 to 3000, which is 0.0 to 300.0 in whichever
            // length unit is selected.
            waistWheelView.setViewAdapter(
                    new FloatingPointWheelAdapter(container.getContext(), 0, 3000, "%.1f"));
            waistWheelView.setInterpolator(new LinearInterpolator());
        }

        if (prefs.getBoolean(getString(R.string.preferences_add_hip_enabled_key), false)) {
            hipWheelView = (WheelView) view.findViewById(R.id.wheel_hip);
            // The hip wheel gets the same fixed range of 0 to 3000 items as the waist wheel.
            hipWheelView.setViewAdapter(
                    new FloatingPointWheelAdapter(container.getContext(), 0, 3000, "%.1f"));
            hipWheelView.setInterpolator(new LinearInterpolator());
        }

        return view;
    }

    @Override
    public void setMeasurement(Measurement entity) {

        final TextView weightLabel = (TextView) view.findViewById(R.id.label_weight);
        weightLabel.setText(String.format(getString(R.string.weight_withformat),
                PreferencesUtils.getWeightUnit(getActivity().getApplicationContext())));

        // A null entity casts to a null Weight without error, which selects the default branch
        // below.
        final Weight weight = (Weight) entity;

        // Defaults are scaled by 10 and truncated with an int cast, while stored values below are
        // rounded.
        if (weight == null) {
            if (PreferencesUtils.isWeightUnitLb(getActivity().getApplicationContext())) {
                weightWheelView.setCurrentItem((int) (UnitConverser.getWeightInLb(Constants.DEFAULT_WEIGHT) * WHEEL_FACTOR));
            } else {
                weightWheelView.setCurrentItem((int) (Constants.DEFAULT_WEIGHT * WHEEL_FACTOR));
            }

            if (prefs.getBoolean(getString(R.string.preferences_add_waist_enabled_key), false)) {
                if (PreferencesUtils.isLengthUnitIn(getActivity().getApplicationContext())) {
                    waistWheelView.setCurrentItem((int) (UnitConverser.getLengthInIn(Constants.DEFAULT_WAIST * WHEEL_FACTOR)));
                } else {
                    waistWheelView.setCurrentItem((int) (Constants.DEFAULT_WAIST * WHEEL_FACTOR));
                }
            }
            if (prefs.getBoolean(getString(R.string.preferences_add_hip_enabled_key), false)) {
                if (PreferencesUtils.isLengthUnitIn(getActivity().getApplicationContext())) {
                    hipWheelView.setCurrentItem((int) (UnitConverser.getLengthInIn(Constants.DEFAULT_HIP * WHEEL_FACTOR)));
                } else {
                    hipWheelView.setCurrentItem((int) (Constants.DEFAULT_HIP * WHEEL_FACTOR));
                }
            }
        } else {
            // Rounded to the nearest tenth, so 80.38 becomes item 804, which is 80.4, not 80.3.
            weightWheelView.setCurrentItem(Math.round(weight.getLocalizedWeight(context) * WHEEL_FACTOR));

            // A waist of zero or less counts as not recorded and moves the wheel to the default
            // instead of item 0.
            if (prefs.getBoolean(getString(R.string.preferences_add_waist_enabled_key), false)) {
                if (weight.getWaist() > 0) {
                    waistWheelView.setCurrentItem(Math.round(weight.getLocalizedWaist(context) * WHEEL_FACTOR));
                } else {
                    if (PreferencesUtils.isLengthUnitIn(getActivity().getApplicationContext())) {
                        waistWheelView.setCurrentItem((int) (UnitConverser.getLengthInIn(Constants.DEFAULT_WAIST) * WHEEL_FACTOR));
                    } else {
                        waistWheelView.setCurrentItem((int) (Constants.DEFAULT_WAIST * WHEEL_FACTOR));
                    }
                }
            }
            if (prefs.getBoolean(getString(R.string.preferences_add_hip_enabled_key), false)) {
                // A hip of zero or less falls back to the default position in the same way.
                if (weight.getHip() > 0) {
                    hipWheelView.setCurrentItem(Math.round(weight.getLocalizedHip(context) * WHEEL_FACTOR));
                } else {
                    if (PreferencesUtils.isLengthUnitIn(getActivity().getApplicationContext())) {
                        hipWheelView.setCurrentItem((int) (UnitConverser.getLengthInIn(Constants.DEFAULT_HIP) * WHEEL_FACTOR));
                    } else {
                        hipWheelView.setCurrentItem((int) (Constants.DEFAULT_HIP * WHEEL_FACTOR));
                    }
                }
            }
        }

        // Waist and hip labels are set only when enabled, since other layouts lack those labels.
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
    }

    @Override
    public Measurement updateMeasurement(Measurement entity) {

        final Weight weight = (Weight) entity;
        // The item index is divided by 10, so item 804 stores 80.4 in the selected unit; the value
        // is handed over with the context that carries the unit setting.
        weight.setLocalizedWeight(Float.valueOf(weightWheelView.getCurrentItem()) / WHEEL_FACTOR, context);

        // Waist and hip are read only when enabled, because their wheel fields are null otherwise.
        if (prefs.getBoolean(getString(R.string.preferences_add_waist_enabled_key), false)) {
            weight.setLocalizedWaist(Float.valueOf(waistWheelView.getCurrentItem()) / WHEEL_FACTOR, context);
        }

        if (prefs.getBoolean(getString(R.string.preferences_add_hip_enabled_key), false)) {
            weight.setLocalizedHip(Float.valueOf(hipWheelView.getCurrentItem()) / WHEEL_FACTOR, context);
        }

        return weight;
    }

}
