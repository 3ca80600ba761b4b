// Small stand-in for AChartEngine's XYMultipleSeriesRenderer, written from this app's calls.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer extends DefaultRenderer {

    private float pointSize = 3;
    private int marginsColor = Color.TRANSPARENT;
    private double xAxisMin = Double.NaN;
    private double xAxisMax = Double.NaN;
    private double yAxisMin = Double.NaN;
    private double yAxisMax = Double.NaN;
    private int xLabelsColor = Color.LTGRAY;
    private int yLabelsColor = Color.LTGRAY;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;
    private boolean showGridX;
    private int gridColor = Color.argb(75, 200, 200, 200);
    private int xLabels = 5;
    private int yLabels = 5;
    private final Map<Double, String> yTextLabels = new TreeMap<>();

    public float getPointSize() { return pointSize; }
    public void setPointSize(float size) { this.pointSize = size; }
    public int getMarginsColor() { return marginsColor; }
    public void setMarginsColor(int color) { this.marginsColor = color; }
    public double getXAxisMin() { return xAxisMin; }
    public void setXAxisMin(double min) { this.xAxisMin = min; }
    public double getXAxisMax() { return xAxisMax; }
    public void setXAxisMax(double max) { this.xAxisMax = max; }
    public double getYAxisMin() { return yAxisMin; }
    public void setYAxisMin(double min) { this.yAxisMin = min; }
    public double getYAxisMax() { return yAxisMax; }
    public void setYAxisMax(double max) { this.yAxisMax = max; }
    public int getXLabelsColor() { return xLabelsColor; }
    public void setXLabelsColor(int color) { this.xLabelsColor = color; }
    public int getYLabelsColor() { return yLabelsColor; }

    /** Only one Y scale is drawn; the scale index is not kept. */
    public void setYLabelsColor(int scale, int color) { this.yLabelsColor = color; }
    public Paint.Align getYLabelsAlign() { return yLabelsAlign; }
    public void setYLabelsAlign(Paint.Align align) { this.yLabelsAlign = align; }
    public boolean isShowGridX() { return showGridX; }
    public void setShowGridX(boolean showGrid) { this.showGridX = showGrid; }
    public int getGridColor() { return gridColor; }
    public void setGridColor(int color) { this.gridColor = color; }
    public int getXLabels() { return xLabels; }
    public void setXLabels(int xLabels) { this.xLabels = xLabels; }
    public int getYLabels() { return yLabels; }
    public void setYLabels(int yLabels) { this.yLabels = yLabels; }
    public void addYTextLabel(double y, String text) { yTextLabels.put(y, text); }
    public Map<Double, String> getYTextLabels() { return yTextLabels; }
}
