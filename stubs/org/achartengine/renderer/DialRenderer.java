// Small stand-in for AChartEngine's DialRenderer, written from this app's calls.
package org.achartengine.renderer;

public class DialRenderer extends DefaultRenderer {

    public enum Type {
        ARROW, NEEDLE
    }

    private double minValue = Double.NaN;
    private double maxValue = Double.NaN;
    private Type[] visualTypes = {Type.NEEDLE};

    public double getMinValue() { return minValue; }
    public void setMinValue(double minValue) { this.minValue = minValue; }
    public double getMaxValue() { return maxValue; }
    public void setMaxValue(double maxValue) { this.maxValue = maxValue; }
    public void setVisualTypes(Type[] types) { this.visualTypes = types; }

    /** The type at that index, or null when the index is outside the array that was set. */
    public Type getVisualTypeForIndex(int index) { return index >= 0 && index < visualTypes.length ? visualTypes[index] : null; }
}
