package de.nornenex.weightcompanion.widgets;

import android.content.Context;
import android.util.AttributeSet;

import de.nornenex.companion.commons.widgets.AbstractSeekbarSpectrumDialog;
import de.nornenex.weightcompanion.R;

/**
 * The key, label and the numbers 90 and 60 go unchanged to the superclass, which defines what they
 * mean.
 */
public class WeightSliderRangeDialog extends AbstractSeekbarSpectrumDialog {

	public WeightSliderRangeDialog(Context context, AttributeSet attrs) {
		super(context, attrs, context
				.getString(R.string.preferences_add_sliders_weight_key),
				context.getString(R.string.weight), 90, 60);
	}
}
