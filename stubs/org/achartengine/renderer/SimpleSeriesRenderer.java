// Small stand-in for AChartEngine's SimpleSeriesRenderer, written from this app's calls.
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {

    private int color = Color.BLUE;
    private boolean displayChartValues;

    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    /**
     * Never drawn, unlike in the library.
     */
    public void setDisplayChartValues(boolean display) { this.displayChartValues = display; }
}
