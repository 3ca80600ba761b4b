package de.nornenex.weightcompanion.appwidgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.activities.AddWeightActivity;

/**
 * A simple click thru appwidget which allows to add a weight measurement.
 * 
 */
public class AddAppWidgetProvider extends AppWidgetProvider {

	/**
	 * Called for every instance of this provider the system asks to refresh; each gets the same
	 * click target and no data.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		// An empty id array leaves every widget untouched.
		for (int widgetId : appWidgetIds) {
			configureViews(context, appWidgetManager, widgetId);
		}

	}

	/**
	 * Configures views by applying the pending intent to the add button.
	 * 
	 * @param context
	 * @param appWidgetManager
	 * @param appWidgetId
	 */
	public void configureViews(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId) {

		// pending intent to be executed on click
		Intent intent = new Intent(context, AddWeightActivity.class);
		// Every widget shares request code 0 and an equal intent, so all add buttons resolve to
		// the same pending intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);

		// apply to views
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.appwidget_add);
		// Only the add button reacts to clicks; the rest of the layout has no click target.
		views.setOnClickPendingIntent(R.id.imageButton_appwidgetadd,
				pendingIntent);
		// Replaces the widget's whole view, so every view setting must be applied before this
		// call.
		appWidgetManager.updateAppWidget(appWidgetId, views);

	}

}
