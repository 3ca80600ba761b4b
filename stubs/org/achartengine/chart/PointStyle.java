// Small stand-in for AChartEngine's PointStyle, written from this app's calls.
package org.achartengine.chart;

public enum PointStyle {
    /**
     * The library also has other styles.
     */
    POINT
}
