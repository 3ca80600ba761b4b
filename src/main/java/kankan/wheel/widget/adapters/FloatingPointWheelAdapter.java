package kankan.wheel.widget.adapters;

import android.content.Context;

import kankan.wheel.R;

/**
 * Floating point wheel adapter.
 */
public class FloatingPointWheelAdapter extends NumericWheelAdapter {
    
    public FloatingPointWheelAdapter(Context context) {
    	// Defaults to indices 0 to 9, shown as 0.0 to 0.9.
    	this(context, 0, 9);
    }
    
    /**
     * Constructor
     * 
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public FloatingPointWheelAdapter(Context context, int minValue, int maxValue) {
        // With a null format, getItemText falls back to Float.toString.
        this(context, minValue, maxValue, null);
    }

    /**
     * Constructor
     * 
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param format the format string
     */
    public FloatingPointWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
        
		// Text colour and size are fixed here for every wheel built from this adapter.
		setTextColor(context.getResources().getColor(R.color.text));
		setTextSize(24);
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // Items are tenths of the integer range
            float value = (minValue + index) / 10f;
            return format != null ? String.format(format, value) : Float.toString(value);
        }
        // Out-of-range indices yield null rather than throwing.
        return null;
    }
}
