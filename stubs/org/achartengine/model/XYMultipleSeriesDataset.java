// Small stand-in for AChartEngine's XYMultipleSeriesDataset, written from this app's calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

    private final List<TimeSeries> series = new ArrayList<>();

    /**
     * Takes only TimeSeries, not any XYSeries.
     */
    public void addSeries(TimeSeries s) { series.add(s); }
    public int getSeriesCount() { return series.size(); }
    public TimeSeries getSeriesAt(int index) { return series.get(index); }
}
