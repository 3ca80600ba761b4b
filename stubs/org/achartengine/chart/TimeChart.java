// Small stand-in for AChartEngine's TimeChart, written from this app's calls: time-based line chart with
// date labels on the X axis.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class TimeChart extends AbstractChart {

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final String format;

    public TimeChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
        this.dataset = dataset;
        this.renderer = renderer;
        this.format = format;
    }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        paint.setAntiAlias(true);
        int[] margins = renderer.getMargins(); // top, left, bottom, right
        float left = x + margins[1];
        float top = y + margins[0];
        float right = x + width - margins[3];
        float bottom = y + height - margins[2];

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getMarginsColor());
        canvas.drawRect(x, y, x + width, y + height, paint);
        drawBackground(renderer, canvas, left, top, right, bottom, paint);
        drawTitle(renderer, canvas, x, y, width, paint);
        if (right <= left || bottom <= top) {
            return;
        }

        // [minX, maxX, minY, maxY]: what was set, else the range of the data
        double[] range = {renderer.getXAxisMin(), renderer.getXAxisMax(), renderer.getYAxisMin(), renderer.getYAxisMax()};
        double[] data = {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            TimeSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                data[0] = Math.min(data[0], series.getX(i));
                data[1] = Math.max(data[1], series.getX(i));
                data[2] = Math.min(data[2], series.getY(i));
                data[3] = Math.max(data[3], series.getY(i));
            }
        }
        for (int i = 0; i < 4; i += 2) {
            range[i] = Double.isNaN(range[i]) ? (data[i] == Double.MAX_VALUE ? 0 : data[i]) : range[i];
            range[i + 1] = Double.isNaN(range[i + 1]) ? data[i + 1] : range[i + 1];
            range[i + 1] = range[i + 1] <= range[i] ? range[i] + 1 : range[i + 1];
        }
        double xScale = (right - left) / (range[1] - range[0]);
        double yScale = (bottom - top) / (range[3] - range[2]);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);

        // Y labels, with the grid lines across the plot when asked for
        float textSize = renderer.getLabelsTextSize();
        paint.setTextSize(textSize);
        paint.setTextAlign(renderer.getYLabelsAlign());
        float yTextX = renderer.getYLabelsAlign() == Paint.Align.LEFT ? left + 4 : left - 4;
        int yLabels = renderer.getYLabels();
        for (int i = 0; i < yLabels; i++) {
            // This stub spreads the labels evenly from the minimum to the maximum, whereas
            // AChartEngine rounds them to tidy steps, so the numbers shown can differ.
            double value = yLabels == 1 ? range[2] : range[2] + (range[3] - range[2]) * i / (yLabels - 1);
            drawYLabel(canvas, formatLabel(value), (float) (bottom - (value - range[2]) * yScale), left, right, yTextX, paint);
        }
        for (Map.Entry<Double, String> label : renderer.getYTextLabels().entrySet()) {
            double value = label.getKey();
            if (value >= range[2] && value <= range[3]) {
                drawYLabel(canvas, label.getValue(), (float) (bottom - (value - range[2]) * yScale), left, right, yTextX, paint);
            }
        }

        // X labels as dates
        DateFormat dateFormat = getDateFormat();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getXLabelsColor());
        paint.setTextAlign(Paint.Align.CENTER);
        int xLabels = renderer.getXLabels();
        for (int i = 0; i < xLabels; i++) {
            double value = xLabels == 1 ? range[0] : range[0] + (range[1] - range[0]) * i / (xLabels - 1);
            canvas.drawText(dateFormat.format(new Date((long) value)), (float) (left + (value - range[0]) * xScale),
                    bottom + textSize + 4, paint);
        }

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        // Series past the last renderer are silently skipped here; AChartEngine instead rejects
        // unequal counts when the chart view is created.
        for (int s = 0; s < dataset.getSeriesCount() && s < renderer.getSeriesRendererCount(); s++) {
            TimeSeries series = dataset.getSeriesAt(s);
            SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
            XYSeriesRenderer xyRenderer = seriesRenderer instanceof XYSeriesRenderer ? (XYSeriesRenderer) seriesRenderer : null;
            paint.setColor(seriesRenderer.getColor());
            paint.setStyle(Paint.Style.STROKE);
            if (series.getItemCount() > 1 && (xyRenderer == null || xyRenderer.getStroke() != null)) {
                Path path = new Path();
                for (int i = 0; i < series.getItemCount(); i++) {
                    float px = (float) (left + (series.getX(i) - range[0]) * xScale);
                    float py = (float) (bottom - (series.getY(i) - range[2]) * yScale);
                    if (i == 0) path.moveTo(px, py); else path.lineTo(px, py);
                }
                float[] intervals = xyRenderer == null ? null : xyRenderer.getStroke().getIntervals();
                paint.setPathEffect(intervals == null ? null : new DashPathEffect(intervals, 0));
                paint.setStrokeWidth(2f);
                canvas.drawPath(path, paint);
                paint.setPathEffect(null);
            }
            // Values are never written beside the points, even after setDisplayChartValues(true),
            // which AChartEngine would honour.
            if (xyRenderer != null && xyRenderer.getPointStyle() != null) {
                paint.setStrokeWidth(renderer.getPointSize());
                paint.setStrokeCap(Paint.Cap.ROUND);
                for (int i = 0; i < series.getItemCount(); i++) {
                    canvas.drawPoint((float) (left + (series.getX(i) - range[0]) * xScale),
                            (float) (bottom - (series.getY(i) - range[2]) * yScale), paint);
                }
                paint.setStrokeCap(Paint.Cap.BUTT);
            }
        }
        // No legend is drawn in this stub, while AChartEngine's XY charts draw one when the
        // renderer's show-legend setting is on.
        canvas.restore();
    }

    private void drawYLabel(Canvas canvas, String text, float py, float left, float right, float textX, Paint paint) {
        if (renderer.isShowGridX()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1f);
            paint.setColor(renderer.getGridColor());
            canvas.drawLine(left, py, right, py, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getYLabelsColor());
        canvas.drawText(text, textX, py + paint.getTextSize() / 3, paint);
    }

    /** The given pattern when it is a valid date pattern, else the short date format. */
    private DateFormat getDateFormat() {
        if (format != null) {
            try {
                return new SimpleDateFormat(format);
            } catch (IllegalArgumentException e) {
                // not a pattern; fall through
            }
        }
        return DateFormat.getDateInstance(DateFormat.SHORT);
    }
}
