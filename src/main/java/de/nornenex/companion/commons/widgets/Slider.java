package de.nornenex.companion.commons.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * SeekBar the slider input screens drive; its progress counts hundredths above the slider's
 * offset.
 */
public class Slider extends SeekBar {

	/**
	 * These mirror SeekBar's constructors, so the widget can be made in code and inflated from
	 * layout XML.
	 */
	public Slider(Context context) {
		super(context);
	}

	public Slider(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Slider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
