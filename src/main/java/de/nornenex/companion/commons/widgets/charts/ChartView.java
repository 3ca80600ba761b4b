package de.nornenex.companion.commons.widgets.charts;

import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;

import org.achartengine.GraphicalView;

/**
 * Provides a method to create and get a view displaying a statistic. Based on an environment
 * created from a StatisticsManager.
 * 
 */
public interface ChartView {

	/**
	 * Creates a new View
	 * 
	 * @param sm
	 * @return the view
	 */
	public GraphicalView createChartView(final StatisticsManager sm);

}
