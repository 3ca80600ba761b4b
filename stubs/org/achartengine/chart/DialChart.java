// Small stand-in for AChartEngine's DialChart, written from this app's calls: a scale arc with one needle or
// arrow per category value, a title and a legend of the category names.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DialRenderer;

public class DialChart extends AbstractChart {

    /**
     * The start angle and sweep are fixed in this stub, whereas AChartEngine's DialRenderer lets
     * the dial's angles be set.
     */
    private static final float START_ANGLE = 150f;
    private static final float SWEEP_ANGLE = 240f;
    /**
     * This stub always draws five evenly spaced scale labels; AChartEngine's DialRenderer takes
     * minor and major tick spacing instead.
     */
    private static final int SCALE_LABELS = 5;
    private static final int NO_VALUE = Integer.MIN_VALUE;

    private final CategorySeries dataset;
    private final DialRenderer renderer;
    private int centerX = NO_VALUE;
    private int centerY = NO_VALUE;

    public DialChart(CategorySeries dataset, DialRenderer renderer) {
        this.dataset = dataset;
        this.renderer = renderer;
    }
    public void setCenterX(int centerX) { this.centerX = centerX; }
    public void setCenterY(int centerY) { this.centerY = centerY; }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        paint.setAntiAlias(true);
        drawBackground(renderer, canvas, x, y, x + width, y + height, paint);
        drawTitle(renderer, canvas, x, y, width, paint);

        float cx = centerX == NO_VALUE ? x + width / 2f : centerX;
        float cy = centerY == NO_VALUE ? y + height / 2f : centerY;
        float radius = Math.min(width, height) * 0.35f;

        double min = Double.isNaN(renderer.getMinValue()) ? 0 : renderer.getMinValue();
        double max = renderer.getMaxValue() > min ? renderer.getMaxValue() : min + 1;

        paint.setTextSize(renderer.getLabelsTextSize());
        if (renderer.isShowAxes()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2f);
            paint.setColor(renderer.getAxesColor());
            canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), START_ANGLE, SWEEP_ANGLE, false, paint);
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < SCALE_LABELS; i++) {
                double value = min + (max - min) * i / (SCALE_LABELS - 1);
                double angle = angleFor(value, min, max);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(renderer.getAxesColor());
                canvas.drawLine(pointX(cx, radius, angle), pointY(cy, radius, angle),
                        pointX(cx, radius * 0.92f, angle), pointY(cy, radius * 0.92f, angle), paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(renderer.getLabelsColor());
                canvas.drawText(formatLabel(value), pointX(cx, radius * 0.78f, angle),
                        pointY(cy, radius * 0.78f, angle) + paint.getTextSize() / 3, paint);
            }
        }

        for (int i = 0; i < dataset.getItemCount(); i++) {
            double angle = angleFor(Math.max(min, Math.min(max, dataset.getValue(i))), min, max);
            float tipX = pointX(cx, radius * 0.9f, angle);
            float tipY = pointY(cy, radius * 0.9f, angle);
            paint.setColor(colorFor(i));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3f);
            canvas.drawLine(cx, cy, tipX, tipY, paint);
            if (renderer.getVisualTypeForIndex(i) == DialRenderer.Type.ARROW) {
                Path head = new Path();
                head.moveTo(tipX, tipY);
                head.lineTo(pointX(cx, radius * 0.75f, angle - 0.08), pointY(cy, radius * 0.75f, angle - 0.08));
                head.lineTo(pointX(cx, radius * 0.75f, angle + 0.08), pointY(cy, radius * 0.75f, angle + 0.08));
                head.close();
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(head, paint);
            }
        }

        // This stub always draws the legend; AChartEngine draws it only when the renderer's
        // show-legend setting is on.
        drawLegend(canvas, x, y, width, height, paint);
    }

    private void drawLegend(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        float size = renderer.getLegendTextSize();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.LEFT);
        float left = x + size;
        float baseline = y + height - size;
        for (int i = 0; i < dataset.getItemCount(); i++) {
            String name = dataset.getCategory(i);
            float itemWidth = size * 1.5f + paint.measureText(name) + size;
            if (left + itemWidth > x + width && left > x + size) {
                left = x + size;
                baseline -= size * 1.5f;
            }
            paint.setColor(colorFor(i));
            canvas.drawRect(left, baseline - size * 0.8f, left + size * 0.8f, baseline, paint);
            paint.setColor(renderer.getLabelsColor());
            canvas.drawText(name, left + size * 1.2f, baseline, paint);
            left += itemWidth;
        }
    }

    private int colorFor(int index) {
        return index < renderer.getSeriesRendererCount()
                ? renderer.getSeriesRendererAt(index).getColor() : renderer.getAxesColor();
    }

    /** Angle in radians, canvas orientation (clockwise from 3 o'clock). */
    private static double angleFor(double value, double min, double max) {
        return Math.toRadians(START_ANGLE + SWEEP_ANGLE * (value - min) / (max - min));
    }
    private static float pointX(float cx, float r, double angle) { return cx + (float) (r * Math.cos(angle)); }
    private static float pointY(float cy, float r, double angle) { return cy + (float) (r * Math.sin(angle)); }
}
