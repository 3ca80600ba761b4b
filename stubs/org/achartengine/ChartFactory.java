// Small stand-in for AChartEngine's ChartFactory, written from this app's calls.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.TimeChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    private ChartFactory() {
    }

    public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String format) {
        // Unlike AChartEngine, this stub does not check that the dataset and renderer have the
        // same number of series.
        return new GraphicalView(context, new TimeChart(dataset, renderer, format));
    }
}
