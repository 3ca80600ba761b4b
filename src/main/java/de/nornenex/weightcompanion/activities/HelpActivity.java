/*
 * Help screen from the shared help base class that only adds this app's menu navigation, passing
 * menu items to ActivityUtils before the base class.
 */
package de.nornenex.weightcompanion.activities;

import android.view.MenuItem;

import de.nornenex.companion.commons.activities.AbstractHelpActivity;

/**
 * Activity showing the help pages.
 */
public class HelpActivity extends AbstractHelpActivity {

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
