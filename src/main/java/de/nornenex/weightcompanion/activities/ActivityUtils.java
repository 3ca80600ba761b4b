/*
 * Maps the shared options-menu items to the activities they open and pushes refreshes to both
 * widget providers. Activities call onOptionsItemSelected first and pass the item to their own
 * parent class only when it returns false. updateAppWidgets is called after stored data changes,
 * for example after a measurement is saved or files are imported.
 */
package de.nornenex.weightcompanion.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.MenuItem;

import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.activities.preferences.PreferencesActivity;
import de.nornenex.weightcompanion.appwidgets.AnalysisAddAppWidgetProvider;
import de.nornenex.weightcompanion.appwidgets.AnalysisAppWidgetProvider;

public class ActivityUtils extends de.nornenex.companion.commons.activities.ActivityUtils {

  public ActivityUtils(Activity activity) {
    super(activity);
  }

  /**
   * Returns true only for the start, preferences and import items; any other id leaves handled
   * false so the calling activity can try its own handling.
   */
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
      // menuitem for "start" can either have id menu_activity_start or be android.R.id.home
      case android.R.id.home:
      case R.id.menu_activity_start:
        // Each case builds an explicit intent from the base context to the target activity class.
        activity.startActivity(new Intent(activity.getBaseContext(), StartActivity.class));
        handled = true;
        break;
      case R.id.menu_activity_preferences:
        activity.startActivity(new Intent(activity.getBaseContext(), PreferencesActivity.class));
        handled = true;
        break;
      case R.id.menu_activity_import:
        activity.startActivity(new Intent(activity.getBaseContext(), ImportActivity.class));
        handled = true;
        break;
    }
    return handled;
  }

  /**
   * The app provides several widgets. To update them, this method sends a
   * broadcast-intent to each widget provider.
   */
  public void updateAppWidgets() {
    // ... AnalysisAppWidget
    Intent analysisIntent = new Intent(activity, AnalysisAppWidgetProvider.class);
    analysisIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    // Looks up the ids of each placed instance of this widget; the update broadcast carries them
    // in EXTRA_APPWIDGET_IDS so the provider knows which instances to redraw.
    int[] analysisIds = AppWidgetManager.getInstance(activity.getApplicationContext())
        .getAppWidgetIds(
            new ComponentName(activity, AnalysisAppWidgetProvider.class.getName()));
    analysisIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, analysisIds);
    activity.sendBroadcast(analysisIntent);

    // ... and AnalysisAddAppWidget
    Intent analysisAddIntent = new Intent(activity, AnalysisAddAppWidgetProvider.class);
    analysisAddIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    // Same steps for the second provider, with its own id lookup, so each broadcast names only
    // that provider's widgets.
    int[] analysisAddIds = AppWidgetManager.getInstance(activity.getApplicationContext())
        .getAppWidgetIds(
            new ComponentName(activity, AnalysisAddAppWidgetProvider.class.getName()));
    analysisAddIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, analysisAddIds);
    activity.sendBroadcast(analysisAddIntent);
  }
}
