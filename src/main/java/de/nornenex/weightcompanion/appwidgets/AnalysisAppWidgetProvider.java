package de.nornenex.weightcompanion.appwidgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.activities.AddWeightActivity;
import de.nornenex.weightcompanion.data.Database;
import de.nornenex.weightcompanion.data.model.Weight;

/**
 * Shows the add button and the latest weight measurement.
 * 
 */
public class AnalysisAppWidgetProvider extends AppWidgetProvider {

	/**
	 * Delegates with the default layout so subclasses can reuse the update logic with another
	 * layout resource.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		onUpdate(context, appWidgetManager, appWidgetIds,
				R.layout.appwidget_analysis);

	}

	/**
	 * Opens one database for the whole batch and closes it after the loop, so configureViews must
	 * not close the db it is given.
	 */
	protected void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds, int appWidgetLayoutResource) {

		// single db shared by all widgets
		Database db = new Database(context);

		// update all widgets
		for (int widgetId : appWidgetIds) {
			// Each widget queries the latest measurement separately, so widgets updated in one
			// batch could show different values if data changes in between.
			configureViews(context, appWidgetManager, widgetId, db,
					appWidgetLayoutResource);
		}

		// close db
		db.close();

	}

	/**
	 * Updates and configures views by assigning text and ratingband drawable,
	 * and applying the pending intent to the add button.
	 * 
	 * @param context
	 * @param appWidgetManager
	 * @param appWidgetId
	 * @param db
	 *            shared db instance
	 */
	public void configureViews(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId, Database db, int appWidgetLayoutResource) {

		// new remote views with app widget layout
		RemoteViews views = new RemoteViews(context.getPackageName(),
				appWidgetLayoutResource);

		// add button pending intent to be executed on click event
		Intent intent = new Intent(context, AddWeightActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		views.setOnClickPendingIntent(R.id.imageButton_appwidgetadd,
				pendingIntent);

		// latest weight measurement
		Weight weight = db.getLatestWeightMeasurement();
		// With no stored measurement a dash is shown so the widget never displays stale or empty
		// text.
		if (weight == null) {
			views.setTextViewText(R.id.textView_addappwidget_measurement, "-");
			views.setImageViewResource(R.id.imageView_appwidget_rating,
					R.drawable.ratingband_weightnormal);

		} else {
			// Shown text comes from the Weight's own formatting, not from the stored float
			// directly.
			views.setTextViewText(R.id.textView_addappwidget_measurement,
					weight.getFormattedWeight());
			views.setImageViewResource(R.id.imageView_appwidget_rating,
					R.drawable.ratingband_weightnormal);
		}

		// Pushes the finished view in one call; changes made after this are not shown.
		appWidgetManager.updateAppWidget(appWidgetId, views);

	}

}
