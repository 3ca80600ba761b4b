package de.nornenex.weightcompanion.widgets;

import android.content.Context;
import android.util.AttributeSet;

import de.nornenex.companion.commons.widgets.AbstractSeekbarSpectrumDialog;
import de.nornenex.weightcompanion.R;

/**
 * The key, label and the numbers 105 and 75 go unchanged to the superclass, which defines what
 * they mean.
 */
public class WaistSliderRangeDialog extends AbstractSeekbarSpectrumDialog {

	public WaistSliderRangeDialog(Context context, AttributeSet attrs) {
		super(context, attrs, context
				.getString(R.string.preferences_add_sliders_waist_key),
				context.getString(R.string.waist), 105, 75);
	}
}
