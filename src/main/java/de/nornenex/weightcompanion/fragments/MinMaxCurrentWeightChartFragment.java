/*
 * Shows a dial chart of minimum, maximum and current weight built from a statistics manager.
 * Inflating the layout in onCreateView and storing the manager in setData can happen in either
 * order. Whichever finds the other already done calls init, which looks up the dial chart and
 * builds its chart view from the stored manager.
 */
package de.nornenex.weightcompanion.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;
import de.nornenex.companion.commons.fragments.ChartFragment;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.widgets.charts.MinMaxCurrentWeightDialChart;

public class MinMaxCurrentWeightChartFragment extends ChartFragment {

    private static final long serialVersionUID = -1853053727537232882L;

    private MinMaxCurrentWeightDialChart dialChart;

    public MinMaxCurrentWeightChartFragment () {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_analysis_dialchart, container, false);
        if(statsManager != null) {
            init(view);
        }
        return view;
    }

    @Override
    public void setData(StatisticsManager statsManager) {
        this.statsManager = statsManager;
        // Before onCreateView has run, getView() is null, so the chart is built later from
        // onCreateView instead.
        if(getView() != null) {
            init(getView());
        }
    }

    private void init(View view) {
        dialChart = (MinMaxCurrentWeightDialChart) view.findViewById(R.id.analysis_dialchart);
        dialChart.createChartView(statsManager);
    }

}
