// Small stand-in for AChartEngine's AbstractChart, written from this app's calls: the common type of the charts.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.renderer.DefaultRenderer;

import java.util.Locale;

public abstract class AbstractChart {

    public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);

    /** Fills the area with the renderer's background colour when it is to be applied. */
    protected void drawBackground(DefaultRenderer renderer, Canvas canvas, float left, float top, float right,
            float bottom, Paint paint) {
        if (renderer.isApplyBackgroundColor()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }

    /** Draws the chart title centred at the top of the area. */
    protected void drawTitle(DefaultRenderer renderer, Canvas canvas, int x, int y, int width, Paint paint) {
        if (renderer.getChartTitle() != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(renderer.getLabelsColor());
            paint.setTextSize(renderer.getChartTitleTextSize());
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(renderer.getChartTitle(), x + width / 2f, y + renderer.getChartTitleTextSize() * 1.5f, paint);
        }
    }

    protected static String formatLabel(double value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.getDefault(), "%.1f", value);
    }
}
