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
public class WaistSliderRangeDialog extends AbstractSeekbarSpectrumDialog {

	public WaistSliderRangeDialog(Context context, AttributeSet attrs) {
		super(context, attrs, context
				.getString(R.string.preferences_add_sliders_waist_key),
				context.getString(R.string.waist), Constants.DEFAULT_MAX_WAIST, Constants.DEFAULT_MIN_WAIST);
	}
}
