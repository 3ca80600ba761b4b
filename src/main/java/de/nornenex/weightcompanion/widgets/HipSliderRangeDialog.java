/*
 * A slider range dialog for hip values. It passes the hip preference key, the hip label and the
 * hip default maximum and minimum, in that order, unchanged to the superclass, which defines what
 * they mean.
 */
package de.nornenex.weightcompanion.widgets;

import android.content.Context;
import android.util.AttributeSet;

import de.nornenex.companion.commons.widgets.AbstractSeekbarSpectrumDialog;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.activities.Constants;

public class HipSliderRangeDialog extends
		AbstractSeekbarSpectrumDialog {

	public HipSliderRangeDialog(Context context, AttributeSet attrs) {
		super(context, attrs, context
                        .getString(R.string.preferences_add_sliders_hip_key), 
                        context.getString(R.string.hip), Constants.DEFAULT_MAX_HIP, Constants.DEFAULT_MIN_HIP);
	}
}
