package de.nornenex.weightcompanion.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import de.nornenex.weightcompanion.R;

/**
 * Shows the add button and the latest weight measurement in the analysis-add layout.
 * 
 */
public class AnalysisAddAppWidgetProvider extends AnalysisAppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		// This reuses the inherited update and only swaps in the analysis-add layout.
		onUpdate(context, appWidgetManager, appWidgetIds,
				R.layout.appwidget_analysis_add);

	}

}
