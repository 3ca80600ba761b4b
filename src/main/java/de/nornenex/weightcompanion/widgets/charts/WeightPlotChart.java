/*
 * Plots every weight reading over time as a solid line, and draws the configured initial and
 * desired weights as dashed horizontal lines across the readings' date range. createChartView
 * collects localized weights and dates into parallel lists. It then builds title, color,
 * point-style and stroke arrays whose order must match the y series list (weight, initial,
 * desired), and configures an AChartEngine renderer with the shared ChartUtils range.
 * buildDateDataset turns the lists into the dataset for a time chart that replaces this layout's
 * children. With no readings a single placeholder point is plotted on a gray background without
 * labels.
 */
package de.nornenex.weightcompanion.widgets.charts;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import de.nornenex.companion.commons.data.model.Measurement;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;
import de.nornenex.companion.commons.widgets.charts.ChartView;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.data.WeightStatisticsManager;
import de.nornenex.weightcompanion.data.model.Weight;
import de.nornenex.weightcompanion.preferences.PreferencesUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class WeightPlotChart extends FrameLayout implements ChartView {

    private SharedPreferences prefs;

    public WeightPlotChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeightPlotChart(Context context) {
        super(context);
    }

    @Override
    public GraphicalView createChartView(StatisticsManager statsManager) {
        WeightStatisticsManager wStatsManager = (WeightStatisticsManager) statsManager;

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Parallel lists: the weight at index k was taken at the date at index k, in the data
        // list's order.
        List<Float> yOpen = new ArrayList<>();
        List<Date> xOpen = new ArrayList<>();

        for (Measurement dataBean : wStatsManager.getDataList()) {
            Weight weightBean = (Weight) dataBean;
            yOpen.add(weightBean.getLocalizedWeight(getContext()));
            xOpen.add(weightBean.getDateTime());
        }

        // One list per series; the first holds every weight, and each later one holds a single
        // constant value.
        List<List<Float>> y = new ArrayList<>();
        y.add(yOpen);

        List<Float> yInitial = new ArrayList<>();
        List<Float> yDesired = new ArrayList<>();

        // The placeholder value of 42 gets no labels, because the empty branch below turns off
        // both axis labels and only the weight series is built.
        if (wStatsManager.getCount() == 0) {
            // dummy to show "no readings" chart afterwards
            yOpen.add(42f);
            xOpen.add(new Date());
        } else {
            // Initial is added before desired, the same order the title arrays below use when both
            // are set.
            if (PreferencesUtils.isInitialWeightConfigured(prefs, getContext())) {
                float initialWeight = ChartUtils.getInitialWeight(prefs, getContext());
                yInitial.add(initialWeight);
                y.add(yInitial);
            }
            if (PreferencesUtils.isDesiredWeightConfigured(prefs, getContext())) {
                float desiredWeight = ChartUtils.getDesiredWeight(prefs, getContext());
                yDesired.add(desiredWeight);
                y.add(yDesired);
            }
        }

        Date[] x = xOpen.toArray(new Date[xOpen.size()]);
        // These single-entry defaults describe the weight series alone; they are kept when there
        // are no readings or when neither extra weight is configured.
        String[] titles = new String[]{getContext().getString(R.string.weight)};
        int[] colors = new int[]{getResources().getColor(R.color.plotchart_weight)};
        PointStyle[] styles = new PointStyle[]{PointStyle.POINT};
        BasicStroke[] strokes = new BasicStroke[]{BasicStroke.SOLID};

        if (wStatsManager.getCount() > 0) {
            if (PreferencesUtils.isDesiredWeightConfigured(prefs, getContext()) && PreferencesUtils.isInitialWeightConfigured(prefs, getContext())) {
                titles = new String[]{getContext().getString(R.string.weight), getContext().getString(R.string.initial), getContext().getString(R.string.desired)};
                colors = new int[]{getResources().getColor(R.color.plotchart_weight), getResources().getColor(R.color.plotchart_initial),
                        getResources().getColor(R.color.plotchart_desired)};
                styles = new PointStyle[]{PointStyle.POINT, PointStyle.POINT, PointStyle.POINT};
                strokes = new BasicStroke[]{BasicStroke.SOLID, BasicStroke.DASHED, BasicStroke.DASHED};
            } else if (PreferencesUtils.isDesiredWeightConfigured(prefs, getContext()) || PreferencesUtils.isInitialWeightConfigured(prefs, getContext())) {
                styles = new PointStyle[]{PointStyle.POINT, PointStyle.POINT};
                strokes = new BasicStroke[]{BasicStroke.SOLID, BasicStroke.DASHED};

                if (PreferencesUtils.isDesiredWeightConfigured(prefs, getContext())) {
                    titles = new String[]{getContext().getString(R.string.weight), getContext().getString(R.string.desired)};
                    colors = new int[]{getResources().getColor(R.color.plotchart_weight), getResources().getColor(R.color.plotchart_desired)};
                } else {
                    titles = new String[]{getContext().getString(R.string.weight), getContext().getString(R.string.initial)};
                    colors = new int[]{getResources().getColor(R.color.plotchart_weight), getResources().getColor(R.color.plotchart_initial)};
                }
            }
        }

        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

        float textSize = getContext().getResources().getDimension(R.dimen.text_size);
        renderer.setChartTitleTextSize(textSize);
        renderer.setLegendTextSize(textSize);
        renderer.setLabelsTextSize(textSize);

        // Margins are 50 on every side and are filled white outside the plot area.
        renderer.setMargins(new int[]{50, 50, 50, 50});
        renderer.setMarginsColor(Color.WHITE);

        renderer.setChartTitle(getResources().getString(R.string.charttitle_readings));
        renderer.setPointSize(5f);

        // The Y range comes from ChartUtils, so it matches the dial chart and leaves space for the
        // initial and desired lines.
        renderer.setYAxisMax(ChartUtils.getMaxValue(prefs, getContext(), wStatsManager));
        renderer.setYAxisMin(ChartUtils.getMinValue(prefs, getContext(), wStatsManager));

        int textColor = getContext().getResources().getColor(R.color.text);
        renderer.setAxesColor(textColor);
        renderer.setLabelsColor(textColor);
        renderer.setXLabelsColor(textColor);
        renderer.setYLabelsColor(0, textColor);

        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setShowGridX(true);
        renderer.setGridColor(getResources().getColor(R.color.gray));

        if (wStatsManager.getCount() > 0) {
            renderer.setZoomButtonsVisible(false);

            // Three labels are requested per axis; the initial and desired weights also get their
            // own Y labels at their rounded values.
            renderer.setXLabels(3);

            renderer.setYLabels(3);

            if (PreferencesUtils.isInitialWeightConfigured(prefs, getContext())) {
                int initWeight = ChartUtils.getInitialWeight(prefs, getContext());
                // For example, a value of 72 gets the text 72 at height 72, so the dashed line's
                // value is readable on the axis.
                renderer.addYTextLabel(initWeight, String.valueOf(initWeight));
            }

            if (PreferencesUtils.isDesiredWeightConfigured(prefs, getContext())) {
                int desiredWeight = ChartUtils.getDesiredWeight(prefs, getContext());
                renderer.addYTextLabel(desiredWeight, String.valueOf(desiredWeight));
            }
        } else {
            // The placeholder chart shows no axis labels and a gray background, marking that there
            // are no readings.
            renderer.setZoomButtonsVisible(false);
            renderer.setXLabels(0);
            renderer.setYLabels(0);
            renderer.setBackgroundColor(getResources().getColor(R.color.gray));
            renderer.setApplyBackgroundColor(true);
        }

        // One series renderer per title, so titles, colors, styles and strokes must all have the
        // same length.
        for (int i = 0; i < titles.length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();

            r.setColor(colors[i]);
            r.setPointStyle(styles[i]);
            r.setStroke(strokes[i]);
            renderer.addSeriesRenderer(r);
        }

        // A single date would give an empty X range, so it is widened by 10,000 ms (10 s) each
        // way. With more dates the axis runs from the first to the last date in list order.
        if (x.length == 1) {
            renderer.setXAxisMin(x[0].getTime() - 10000);
            renderer.setXAxisMax(x[0].getTime() + 10000);
        } else if (x.length > 1) {
            renderer.setXAxisMin(x[0].getTime());
            renderer.setXAxisMax(x[xOpen.size() - 1].getTime());
        }

        // Hides the numeric value next to every point in all series.
        for (int i = 0; i < renderer.getSeriesRendererCount(); i++) {
            SimpleSeriesRenderer r = renderer.getSeriesRendererAt(i);
            r.setDisplayChartValues(false);
        }

        // X labels use the pattern of the default locale's short date format; the DateFormat is
        // cast to SimpleDateFormat to read that pattern.
        GraphicalView view = ChartFactory.getTimeChartView(
                getContext(), buildDateDataset(titles, x, y), renderer, ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT)).toPattern());

        removeAllViews();
        addView(view);

        return view;
    }

    /**
     * Builds the weight series point by point from xValues and y list 0, which must hold at least
     * as many values as there are dates. Each further title becomes a two-point series at its one
     * value, running from the first date to the last, which draws as a horizontal line.
     */
    private XYMultipleSeriesDataset buildDateDataset(String[] titles, Date[] xValues, List<List<Float>> yValues) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int length = 1;

        // length is fixed at 1, so this loop builds only the weight series.
        for (int i = 0; i < length; i++) {
            TimeSeries series = new TimeSeries(titles[i]);
            List<Float> yV = yValues.get(i);
            for (int k = 0; k < xValues.length; k++) {
                double value = yV.get(k);
                series.add(xValues[k], value);
            }
            dataset.addSeries(series);
        }

        if (titles.length > 1) {
            for (int i = 1; i < titles.length; i++) {
                TimeSeries series = new TimeSeries(titles[i]);
                List<Float> yV = yValues.get(i);
                // With a single date both points fall on it, as happens with one reading.
                if (xValues.length > 0) {
                    series.add(xValues[0], yV.get(0));
                    series.add(xValues[xValues.length - 1], yV.get(0));
                }
                dataset.addSeries(series);
            }
        }

        return dataset;
    }
}
