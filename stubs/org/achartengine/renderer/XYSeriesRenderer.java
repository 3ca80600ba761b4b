// Small stand-in for AChartEngine's XYSeriesRenderer, written from this app's calls.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {

    private PointStyle pointStyle;
    private BasicStroke stroke = BasicStroke.SOLID;

    public PointStyle getPointStyle() { return pointStyle; }
    public void setPointStyle(PointStyle style) { this.pointStyle = style; }
    public BasicStroke getStroke() { return stroke; }
    public void setStroke(BasicStroke stroke) { this.stroke = stroke; }
}
