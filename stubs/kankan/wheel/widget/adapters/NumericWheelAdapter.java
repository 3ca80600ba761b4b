// Stand-in for the kankan.wheel library's NumericWheelAdapter (android-wheel), which is not
// available as a build dependency. It holds only the members this app calls.
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Adapter for a WheelView whose items are the whole numbers minValue to maxValue.
 */
public class NumericWheelAdapter {

    /** First value, shown by item 0. */
    protected int minValue;

    /** Last value, shown by the last item. */
    protected int maxValue;

    /** Format for String.format, or null for plain numbers. */
    protected String format;

    private int textColor = 0xFF101010;

    private int textSize = 24;

    /**
     * Leaves the range 0 to 0, one item; the library's constructor gives 0 to 9.
     */
    public NumericWheelAdapter(Context context) {
    }

    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    /**
     * Returns the text of an item, or null when the index is out of range.
     */
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /** Text colour WheelView draws the items in. */
    public int getTextColor() {
        return textColor;
    }

    /** Sets the item text size in sp. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /** Item text size in sp, read by WheelView when drawing. */
    public int getTextSize() {
        return textSize;
    }
}
