/*
 * Shows the latest, minimum and maximum weight as pointers on a dial chart inside this layout,
 * adding the desired and initial weight when they are configured. createChartView builds the
 * renderer, the range and the category values, creates the chart and swaps a fresh GraphicalView
 * in as the only child. Category values and series renderers must be added in the same order,
 * because the renderer at each index styles the value at that index. onSizeChanged keeps the dial
 * centred and moves an existing chart when the size changes.
 */
package de.nornenex.weightcompanion.widgets.charts;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.FrameLayout;

import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;
import de.nornenex.companion.commons.widgets.charts.ChartView;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.data.WeightStatisticsManager;
import de.nornenex.weightcompanion.preferences.PreferencesUtils;

import org.achartengine.GraphicalView;
import org.achartengine.chart.DialChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DialRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class MinMaxCurrentWeightDialChart extends FrameLayout implements ChartView {

    private Context context;
    private DialChart dialChart;
    private GraphicalView view;
    private SharedPreferences prefs;

    /**
     * Centre of the dial in pixels. Because centerY starts at -1, a createChartView call made
     * before any size change falls back to default centres; onSizeChanged then replaces both
     * values.
     */
    private int centerX = 1;
    private int centerY = -1;

    public MinMaxCurrentWeightDialChart(Context context) {
        super(context);

        this.context = context;
    }

    public MinMaxCurrentWeightDialChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    @Override
    public GraphicalView createChartView(StatisticsManager statsManager) {
        // Only a WeightStatisticsManager is accepted; any other manager fails this cast.
        WeightStatisticsManager wStatsManager = (WeightStatisticsManager) statsManager;

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        DialRenderer dialRenderer = new DialRenderer();

        dialRenderer.setChartTitle(getContext().getString(R.string.charttitle_variation));

        float textSize = getContext().getResources().getDimension(R.dimen.text_size);
        dialRenderer.setChartTitleTextSize(textSize);
        dialRenderer.setLabelsTextSize(textSize);
        dialRenderer.setLegendTextSize(textSize);
        int textColor = getContext().getResources().getColor(R.color.text);
        dialRenderer.setAxesColor(textColor);
        dialRenderer.setLabelsColor(textColor);

        dialRenderer.setPanEnabled(false);
        // The dial takes its range from ChartUtils, as the plot chart does.
        dialRenderer.setMinValue(ChartUtils.getMinValue(prefs, getContext(), wStatsManager));
        dialRenderer.setMaxValue(ChartUtils.getMaxValue(prefs, getContext(), wStatsManager));

        CategorySeries categorySeries = new CategorySeries("");
        // Categories go in the order latest, minimum, maximum, desired, initial, matching the
        // renderers added in configureRendererForNonEmptyChart.
        if (wStatsManager.getCount() > 0) {
            dialRenderer = configureRendererForNonEmptyChart(dialRenderer);

            categorySeries.add(getContext().getString(R.string.latest), wStatsManager.getLatestWeight());
            categorySeries.add(getContext().getString(R.string.minimum), wStatsManager.getMinWeight());
            categorySeries.add(getContext().getString(R.string.maximum), wStatsManager.getMaxWeight());

            if (PreferencesUtils.isDesiredWeightConfigured(prefs, getContext())) {
                float desiredWeight = ChartUtils.getDesiredWeight(prefs, getContext());
                categorySeries.add(getContext().getString(R.string.desired), desiredWeight);
            }

            if (PreferencesUtils.isInitialWeightConfigured(prefs, getContext())) {
                float initialWeight = ChartUtils.getInitialWeight(prefs, getContext());
                categorySeries.add(getContext().getString(R.string.initial), initialWeight);
            }
        } else {
            // With no readings the series stays empty and only the axes are hidden.
            dialRenderer = configureRendererForEmptyChart(dialRenderer);
        }

        dialChart = new DialChart(categorySeries, dialRenderer);

        if (centerX == -1 || centerY == -1) {
            //not ready yet, use defaults
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displayMetrics);

            // Fixed fallback centre of 400 by 300 pixels, used until onSizeChanged reports the
            // real size.
            centerX = 400;
            centerY = 300;

            // Applies only before Honeycomb and only when half the screen width is under 400
            // pixels: a 480-pixel-wide screen gives centerX 240 and centerY 480 / 1.3 / 2 = 184.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && displayMetrics.widthPixels / 2 < 400) {
                //if device's screen is small, set centerX and centerY right
                centerX = displayMetrics.widthPixels / 2;
                centerY = new Double(displayMetrics.widthPixels / 1.3 / 2).intValue();
            }
        }
        dialChart.setCenterX(centerX);
        dialChart.setCenterY(centerY);

        view = new GraphicalView(getContext(), dialChart);
        // Removing the old children first keeps a single chart view when createChartView is called
        // again.
        removeAllViews();
        addView(view);
        invalidate();

        return view;
    }

    /**
     * Adds series renderers in the same order as the categories in createChartView, with the
     * desired weight in orange and the initial weight in dark gray.
     */
    private DialRenderer configureRendererForNonEmptyChart(DialRenderer renderer) {
        renderer.setBackgroundColor(Color.TRANSPARENT);

        //the first value (latest weight) is shown as an arrow, the others as needles
        SimpleSeriesRenderer r = new SimpleSeriesRenderer();
        r.setColor(getContext().getResources().getColor(R.color.dialchart_current));
        renderer.addSeriesRenderer(r);

        r = new SimpleSeriesRenderer();
        r.setColor(getContext().getResources().getColor(R.color.dialchart_min));
        renderer.addSeriesRenderer(r);

        r = new SimpleSeriesRenderer();
        r.setColor(getContext().getResources().getColor(R.color.dialchart_max));
        renderer.addSeriesRenderer(r);

        renderer.setVisualTypes(new DialRenderer.Type[]{DialRenderer.Type.ARROW, DialRenderer.Type.NEEDLE, DialRenderer.Type.NEEDLE});

        // Replaces the three-entry type array with four entries so the desired weight gets its own
        // needle type.
        if (PreferencesUtils.isDesiredWeightConfigured(prefs, getContext())) {
            r = new SimpleSeriesRenderer();
            r.setColor(getContext().getResources().getColor(android.R.color.holo_orange_light));
            renderer.addSeriesRenderer(r);

            renderer.setVisualTypes(new DialRenderer.Type[]{DialRenderer.Type.ARROW, DialRenderer.Type.NEEDLE, DialRenderer.Type.NEEDLE, DialRenderer.Type.NEEDLE});
        }

        if (PreferencesUtils.isInitialWeightConfigured(prefs, getContext())) {
            r = new SimpleSeriesRenderer();
            r.setColor(getContext().getResources().getColor(R.color.darkgray));
            renderer.addSeriesRenderer(r);

            // The initial weight's renderer is added in every case. The five-entry type array is
            // set only when the renderer reports a type at index 3, which the four-entry array
            // from the desired-weight branch supplies.
            if (renderer.getVisualTypeForIndex(3) != null) {
                renderer.setVisualTypes(new DialRenderer.Type[]{DialRenderer.Type.ARROW, DialRenderer.Type.NEEDLE,
                        DialRenderer.Type.NEEDLE, DialRenderer.Type.NEEDLE, DialRenderer.Type.NEEDLE});
            }
        }

        return renderer;
    }

    private DialRenderer configureRendererForEmptyChart(DialRenderer renderer) {
        // Hiding the axes leaves no scale drawn when there is nothing to point at.
        renderer.setShowAxes(false);

        return renderer;
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);

        // Centres the dial in the new size, so later createChartView calls skip the fallback. An
        // existing chart is moved, and both the chart view and this layout are redrawn.
        centerX = xNew / 2;
        centerY = yNew / 2;

        if (dialChart != null) {
            dialChart.setCenterX(centerX);
            dialChart.setCenterY(centerY);
            view.invalidate();
            invalidate();
        }
    }
}
