// Small stand-in for AChartEngine's DefaultRenderer, written from this app's calls: settings shared by the
// dial and the XY renderer.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {

    private String chartTitle;
    private float chartTitleTextSize = 15;
    private float labelsTextSize = 10;
    private float legendTextSize = 12;
    private int axesColor = Color.LTGRAY;
    private int labelsColor = Color.LTGRAY;
    private int backgroundColor = Color.BLACK;
    private boolean applyBackgroundColor;
    private boolean showAxes = true;
    private boolean panEnabled = true;
    private boolean zoomButtonsVisible;
    private int[] margins = {20, 30, 10, 20};
    private final List<SimpleSeriesRenderer> renderers = new ArrayList<>();

    public String getChartTitle() { return chartTitle; }
    public void setChartTitle(String title) { this.chartTitle = title; }
    public float getChartTitleTextSize() { return chartTitleTextSize; }
    public void setChartTitleTextSize(float size) { this.chartTitleTextSize = size; }
    public float getLabelsTextSize() { return labelsTextSize; }
    public void setLabelsTextSize(float size) { this.labelsTextSize = size; }
    public float getLegendTextSize() { return legendTextSize; }
    public void setLegendTextSize(float size) { this.legendTextSize = size; }
    public int getAxesColor() { return axesColor; }
    public void setAxesColor(int color) { this.axesColor = color; }
    public int getLabelsColor() { return labelsColor; }
    public void setLabelsColor(int color) { this.labelsColor = color; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int color) { this.backgroundColor = color; }
    public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
    public void setApplyBackgroundColor(boolean apply) { this.applyBackgroundColor = apply; }
    public boolean isShowAxes() { return showAxes; }
    public void setShowAxes(boolean showAxes) { this.showAxes = showAxes; }
    /**
     * This stub only stores the pan and zoom-button flags and nothing reads them, so the chart
     * neither pans nor shows zoom buttons, unlike AChartEngine.
     */
    public void setPanEnabled(boolean enabled) { this.panEnabled = enabled; }
    public void setZoomButtonsVisible(boolean visible) { this.zoomButtonsVisible = visible; }

    /** Margins in the order top, left, bottom, right. */
    public int[] getMargins() { return margins; }
    public void setMargins(int[] margins) { this.margins = margins; }
    public void addSeriesRenderer(SimpleSeriesRenderer renderer) { renderers.add(renderer); }
    public int getSeriesRendererCount() { return renderers.size(); }
    public SimpleSeriesRenderer getSeriesRendererAt(int index) { return renderers.get(index); }
}
