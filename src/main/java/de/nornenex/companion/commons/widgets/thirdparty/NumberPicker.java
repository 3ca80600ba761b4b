package de.nornenex.companion.commons.widgets.thirdparty;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.nornenex.companion.commons.R;

/**
 * Number picker for platforms below API 11, which have no android.widget.NumberPicker: an edit
 * text between an increment and a decrement button, holding a value from 0 to 300.
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener {

	private static final int MIN = 0;
	private static final int MAX = 300;

	private final EditText text;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		Button increment = new Button(context);
		increment.setId(R.id.increment);
		increment.setText("+");
		increment.setOnClickListener(this);
		text = new EditText(context);
		text.setId(R.id.edittext_timepicker);
		text.setInputType(InputType.TYPE_CLASS_NUMBER);
		Button decrement = new Button(context);
		decrement.setId(R.id.decrement);
		decrement.setText("-");
		decrement.setOnClickListener(this);
		addView(increment);
		addView(text);
		addView(decrement);
		// The picker shows 0 until setCurrent is called.
		setCurrent(MIN);
	}

	public void setCurrent(int current) {
		// Values are clamped before they are shown: -5 shows 0 and 301 shows 300.
		text.setText(String.valueOf(Math.max(MIN, Math.min(MAX, current))));
	}

	/** Typed text outside the range is clamped; text that is no number counts as the minimum. */
	public int getCurrent() {
		try {
			// "450" gives 300. An empty text, or digits beyond int range, make parseInt fail and
			// give 0.
			return Math.max(MIN, Math.min(MAX, Integer.parseInt(text.getText().toString())));
		} catch (NumberFormatException e) {
			return MIN;
		}
	}

	@Override
	public void onClick(View v) {
		// Any view other than the increment button steps down. At the bounds the step is clamped
		// away, so 300 + 1 stays 300 and 0 - 1 stays 0.
		setCurrent(getCurrent() + (v.getId() == R.id.increment ? 1 : -1));
	}

}
