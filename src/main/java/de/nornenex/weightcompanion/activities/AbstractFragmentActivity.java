/*
 * Fragment-capable base activity that routes menu selections through ActivityUtils before the
 * parent class, and lets subclasses refresh the app widgets through the same helper.
 */
package de.nornenex.weightcompanion.activities;

import android.view.MenuItem;

public class AbstractFragmentActivity
    extends de.nornenex.companion.commons.activities.AbstractFragmentActivity {

  private ActivityUtils activityUtils = new ActivityUtils(this);

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = activityUtils.onOptionsItemSelected(item);
    if (!handled) {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  protected void updateAppWidgets() {
    activityUtils.updateAppWidgets();
  }

}
