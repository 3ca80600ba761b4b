/*
 * Base activity that first offers each options-menu selection to the shared ActivityUtils handler
 * and falls back to the parent class only when that returns false.
 */
package de.nornenex.weightcompanion.activities;

import android.view.MenuItem;

public class AbstractActivity extends de.nornenex.companion.commons.activities.AbstractActivity {

  private ActivityUtils activityUtils = new ActivityUtils(this);

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = activityUtils.onOptionsItemSelected(item);
    if (!handled) {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }
}
