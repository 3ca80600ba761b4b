/*
 * Shows one weight measurement as a compact list row with date, comment, formatted weight and a
 * rating band image. The constructor stores the previous weight and fills the row at once, and
 * setMeasurements swaps both measurements when a recycled row is rebound. The band image comes
 * from a rating-criterion preference. The row uses either a BMI category from the stored body
 * height or a desired-weight category that weighs the current, previous, initial and desired
 * weights. Subclasses pass their own layout through the four-argument constructor and extend
 * initView and updateView.
 */
package de.nornenex.weightcompanion.widgets.list;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import de.nornenex.companion.commons.data.model.Measurement;
import de.nornenex.companion.commons.widgets.list.AbstractMeasurementListChildItem;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.data.model.BmiCategoryCalculator;
import de.nornenex.weightcompanion.data.model.DesiredWeightCategoryCalculator;
import de.nornenex.weightcompanion.data.model.Weight;
import de.nornenex.weightcompanion.preferences.PreferencesUtils;

public class WeightListChildItem extends AbstractMeasurementListChildItem {

	private TextView dateTextView;
	private TextView commentTextView;
	private TextView weightTextView;
	private ImageView ratingImageView;
	/**
	 * Only the desired-weight rating reads this; updateView replaces a null value with the current
	 * weight and keeps that replacement in the field.
	 */
	private Weight previousWeight;
	
	public WeightListChildItem(Context context, Weight weight, Weight previousWeight) {
		// The compact layout is the default; the extended subclass calls the four-argument
		// constructor instead.
		this(context, weight, previousWeight, R.layout.listitem_weight_child);
	}

	public WeightListChildItem(Context context, Weight weight, Weight previousWeight, int layoutResourceId) {
		super(context, weight, layoutResourceId);
		this.previousWeight = previousWeight;
		// Fills the row as soon as it is built; for an extended row the overriding updateView runs
		// here, so its extra views are filled too.
		updateView();
	}
	
	public void setMeasurements(Measurement measurement, Measurement previousMeasurement) {
		// The previous weight is assigned before setMeasurement, so any redraw that setMeasurement
		// triggers reads the matching previous value; a non-null measurement that is not a Weight
		// fails this cast.
		previousWeight = (Weight)previousMeasurement;
		setMeasurement(measurement);
	}
	
	/* (non-Javadoc)
	 * @see de.nornenex.companion.commons.widgets.list.AbstractMeasurementListChildItem#initView()
	 */
	@Override
	protected void initView() {
		// These ids are looked up in whichever layout the constructor received, so every layout
		// used with this class must define them.
		dateTextView = (TextView)findViewById(R.id.textview_date);
		commentTextView = (TextView)findViewById(R.id.textview_comment);
		weightTextView = (TextView)findViewById(R.id.textview_weight);
		ratingImageView = (ImageView)findViewById(R.id.imageview_rating);
	}

	/* (non-Javadoc)
	 * @see de.nornenex.companion.commons.widgets.list.AbstractMeasurementListChildItem#updateView()
	 */
	@Override
	protected void updateView() {
		Weight weight = (Weight)measurement;
		// With no earlier measurement, the current weight is used as its own previous weight in
		// the desired-weight rating.
		if (previousWeight == null) {
			previousWeight = weight;
		}
		dateTextView.setText(weight.getFormattedDateTime());
		// getComment must not return null here; an empty comment shows the "no comment" string
		// resource instead.
		if (!weight.getComment().equals("")) {
			commentTextView.setText(weight.getComment());
		} else {
			commentTextView.setText(R.string.nocomment);
		}
		weightTextView.setText(weight.getFormattedLocalizedWeight(getContext()));
		// The preference value is compared with two resource keys; a value matching neither leaves
		// the rating image as it already was, including on a recycled row.
		String ratingCriteria = PreferencesUtils.getRatingCriteria(prefs, getContext());
		if (ratingCriteria.equals(getContext().getString(R.string.preferences_ratingcriteria_bmi_key))) {
			setRatingBandBasedOnBMI(weight);
		} else if (ratingCriteria.equals(getContext().getString(R.string.preferences_ratingcriteria_desiredweight_key))) {
			setRatingBandBasedOnDesiredWeight(weight);
		}
	}

	private void setRatingBandBasedOnBMI(Weight weight) {
		int bodyHeight;
		try {
			// The height is stored as a string in centimetres, e.g. "175" gives 175; a missing
			// preference yields "", which makes Integer.valueOf throw, so the method logs and
			// returns without touching the image.
			bodyHeight = Integer.valueOf(prefs.getString(getContext().getString(R.string.preferences_ratingcriteriabmibodyheight_cm_key), ""));
		} catch (NumberFormatException e) {
			Log.e(getClass().getSimpleName(), "Could not set rating band because body height was not stored correctly");
			return;
		}
		// Each BMI category has its own band drawable; a category not listed leaves the image
		// unchanged.
		switch (BmiCategoryCalculator.calculateBmiCategory(weight.getWeight(), bodyHeight)) {
		case VERY_SEVERELY_UNDERWEIGHT:
			ratingImageView.setImageDrawable(getResources().getDrawable(R.drawable.ratingband_weightveryseverelyunderweight));
			break;
		case SEVERELY_UNDERWEIGHT:
			ratingImageView.setImageDrawable(getResources().getDrawable(R.drawable.ratingband_weightseverelyunderweight));
			break;
		case UNDERWEIGHT:
			ratingImageView.setImageDrawable(getResources().getDrawable(R.drawable.ratingband_weightunderweight));
			break;
		case NORMAL:
			ratingImageView.setImageDrawable(getResources().getDrawable(R.drawable.ratingband_weightnormal));
			break;
		case OVERWEIGHT:
			ratingImageView.setImageDrawable(getResources().getDrawable(R.drawable.ratingband_weightoverweight));
			break;
		case OBESE_CLASS_I:
			ratingImageView.setImageDrawable(getResources().getDrawable(R.drawable.ratingband_weightobeseclassi));
			break;
		case OBESE_CLASS_II:
			ratingImageView.setImageDrawable(getResources().getDrawable(R.drawable.ratingband_weightobeseclassii));
			break;
		case OBESE_CLASS_III:
			ratingImageView.setImageDrawable(getResources().getDrawable(R.drawable.ratingband_weightobeseclassiii));
			break;
		default:
			break;
		}
	}

	private void setRatingBandBasedOnDesiredWeight(Weight weight) {
		float initialWeight;
		try {
			// Either preference read may throw NumberFormatException; the first failure logs and
			// returns before any image is set.
			initialWeight = PreferencesUtils.getInitialWeight(prefs, getContext());
		} catch (NumberFormatException e) {
			Log.e(getClass().getSimpleName(), "Could not set rating band because initial weight was not stored correctly");
			return;
		}
		float desiredWeight;
		try {
			desiredWeight = PreferencesUtils.getDesiredWeight(prefs, getContext());
		} catch (NumberFormatException e) {
			Log.e(getClass().getSimpleName(), "Could not set rating band because desired weight was not stored correctly");
			return;
		}
		// The desired-weight categories reuse the BMI band drawables in rising order: NORMAL gets
		// the normal band, FAST gets overweight, WRONG gets obese class I, TOO_FAST gets class II
		// and TOO_WRONG gets class III.
		switch (DesiredWeightCategoryCalculator.calculateDesiredWeightCategory(weight, previousWeight, initialWeight, desiredWeight)) {
		case TOO_WRONG:
			ratingImageView.setImageDrawable(getResources().getDrawable(R.drawable.ratingband_weightobeseclassiii));
			break;
		case TOO_FAST:
			ratingImageView.setImageDrawable(getResources().getDrawable(R.drawable.ratingband_weightobeseclassii));
			break;
		case WRONG:
			ratingImageView.setImageDrawable(getResources().getDrawable(R.drawable.ratingband_weightobeseclassi));
			break;
		case FAST:
			ratingImageView.setImageDrawable(getResources().getDrawable(R.drawable.ratingband_weightoverweight));
			break;
		case NORMAL:
			ratingImageView.setImageDrawable(getResources().getDrawable(R.drawable.ratingband_weightnormal));
			break;
		default:
			break;
		}
	}
}
