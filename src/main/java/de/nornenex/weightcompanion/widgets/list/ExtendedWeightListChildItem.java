/*
 * Shows one weight measurement in detail by adding device, waist, hip and three computed indexes
 * (BMI, waist-hip ratio and waist-to-height ratio) to the compact weight row. It hands its own
 * layout to the parent constructor. Both initView and updateView call the parent version first, so
 * the shared date, comment, weight and rating views are handled before the extra ones.
 */
package de.nornenex.weightcompanion.widgets.list;

import android.content.Context;
import android.widget.TextView;

import de.nornenex.companion.commons.data.model.Measurement;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.data.model.IndexesCalculator;
import de.nornenex.weightcompanion.data.model.Weight;
import de.nornenex.weightcompanion.preferences.PreferencesUtils;

public class ExtendedWeightListChildItem extends WeightListChildItem {

	private TextView bmiTextView;
	private TextView wtHrTextView;
	private TextView whrTextView;
	private TextView deviceTextView;
	private TextView waistTextView;
	private TextView hipTextView;
	
	public ExtendedWeightListChildItem(Context context, Weight weight, Weight previousWeight) {
		// The extended layout must also contain the four view ids that the parent's initView looks
		// up.
		super(context, weight, previousWeight, R.layout.listitem_weight_child_extended);
	}
	
	@Override
	protected void initView() {
		super.initView();
		deviceTextView = (TextView)findViewById(R.id.textview_device);
		waistTextView = (TextView)findViewById(R.id.textview_waist);
		hipTextView = (TextView)findViewById(R.id.textview_hip);
		bmiTextView = (TextView)findViewById(R.id.textview_bmi);
		whrTextView = (TextView)findViewById(R.id.textview_whr);
		wtHrTextView = (TextView)findViewById(R.id.textview_wthr);
	}
	
	@Override
	protected void updateView() {
		super.updateView();
		// The cast relies on callers supplying Weight objects, as the list adapter does.
		Weight weight = (Weight)measurement;
		deviceTextView.setText(weight.getDevice());
		// A waist of zero or less is shown as a dash; otherwise the localized value is formatted
		// with one decimal in the default locale, so 82.5 may appear as "82,5", followed by a
		// space and the length unit.
		if (weight.getWaist() > 0) {
			waistTextView.setText(String.format("%.1f", weight.getLocalizedWaist(context)) + " " + PreferencesUtils.getLengthUnit(context));
		} else {
			waistTextView.setText("-");
		}
		// Hip uses the same rule as waist: values of zero or less become a dash.
		if (weight.getHip() > 0) {
			hipTextView.setText(String.format("%.1f", weight.getLocalizedHip(context)) + " " + PreferencesUtils.getLengthUnit(context));
		} else {
			hipTextView.setText("-");
		}
		// The body height is read once here and used by both the BMI and the waist-to-height
		// calculation below.
		int bodyHeightInCm = PreferencesUtils.getBodyHeight(prefs, context);
		// Calculate BMI
		bmiTextView.setText(
				Measurement.fromFloatToString(
						IndexesCalculator.calculateBmi(weight.getWeight(), bodyHeightInCm), 
						"%.1f"
				)
		);
		// Calculate WHR
		if (weight.getWaist() > 0 && weight.getHip() > 0) {
			// WHR is only calculated when both waist and hip exist; otherwise a dash is shown.
			whrTextView.setText(
					Measurement.fromFloatToString(
							IndexesCalculator.calculateWhr(weight.getWaist(), weight.getHip()), 
							"%.1f"
					)
			);
		} else {
			whrTextView.setText("-");
		}
		// Calculate Waist to Height Ratio
		if (weight.getWaist() > 0) {
			// Like WHR, a dash is shown when no waist was recorded.
			wtHrTextView.setText(
					Measurement.fromFloatToString(
							IndexesCalculator.calculateWtHr(weight.getWaist(), bodyHeightInCm), 
							"%.1f"
					)
			);
		} else {
			wtHrTextView.setText("-");
		}
	}
}
