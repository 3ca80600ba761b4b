package de.nornenex.weightcompanion.widgets;

import android.content.Context;
import android.util.AttributeSet;

import de.nornenex.companion.commons.widgets.AbstractSeekbarSpectrumDialog;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.activities.Constants;

/**
 * The key, label and the default maximum and minimum go unchanged to the superclass, which defines
 * what they mean.
 */
public class WeightSliderRangeDialog extends AbstractSeekbarSpectrumDialog {

	public WeightSliderRangeDialog(Context context, AttributeSet attrs) {
		super(context, attrs, context
				.getString(R.string.preferences_add_sliders_weight_key),
				context.getString(R.string.weight), Constants.DEFAULT_MAX_WEIGHT, Constants.DEFAULT_MIN_WEIGHT);
	}
}
