/*
 * Base activity that hands dialog creation, options-menu setup, layout choice and background
 * styling to one ActivityUtils bound to this activity; dialogs the helper does not supply (null)
 * fall back to the platform default.
 */
package de.nornenex.companion.commons.activities;

import android.app.Activity;
import android.app.Dialog;
import android.view.Menu;

/**
 * Parent class for all activities.
 *
 */
public abstract class AbstractActivity extends Activity {


	private ActivityUtils activityUtils = new ActivityUtils(this);


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = activityUtils.onCreateDialog(id);

		if (dialog == null) {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		activityUtils.onCreateOptionsMenu(menu);

		// Returning true tells the platform to show the menu.
		return true;
	}

	protected void setContentViewWithAd(int contentAdv, int content) {
		activityUtils.setContentViewWithAd(contentAdv, content);
	}

	protected void setContentView(int content, int contentLefties) {
		activityUtils.setContentView(content, contentLefties);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Runs after inflation so the background applies to the newly set layout.
		activityUtils.setBackground();
	}
}
