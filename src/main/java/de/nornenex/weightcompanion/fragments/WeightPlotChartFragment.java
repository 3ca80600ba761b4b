/*
 * Displays the weight plot chart for a statistics manager held in the inherited field. init needs
 * both the inflated layout and a stored manager. So onCreateView calls it only when a manager is
 * already set, and setData calls it only when the view already exists. A later setData builds the
 * chart again from the new manager.
 */
package de.nornenex.weightcompanion.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;
import de.nornenex.companion.commons.fragments.ChartFragment;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.widgets.charts.WeightPlotChart;

public class WeightPlotChartFragment extends ChartFragment {

	private static final long serialVersionUID = -1853053727537232882L;

    private WeightPlotChart plotChart;

	/**
	 * The framework needs a public no-argument constructor to re-create the fragment.
	 */
	public WeightPlotChartFragment () {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_analysis_plotchart, container, false);
        if(statsManager != null) {
            init(view);
        }
        return view;
	}

    @Override
    public void setData(StatisticsManager statsManager) {
        this.statsManager = statsManager;
        if(getView() != null) {
            init(getView());
        }
    }

    private void init(View view) {
        plotChart = (WeightPlotChart) view.findViewById(R.id.analysis_plotchart);
        plotChart.createChartView(statsManager);
    }

}
