/*
 * Builds the start screen's buttons and routes their clicks. getDrawablesResourceIds and getTexts
 * return two arrays of seven entries whose index order matches the position constants, and
 * onButtonClick maps a clicked position through those constants to the activity it starts. Menu
 * selections go first to a new ActivityUtils and reach the superclass only when that returns
 * false.
 */
package de.nornenex.weightcompanion.activities;

import android.content.Intent;
import android.view.MenuItem;

import de.nornenex.companion.commons.activities.AbstractStartActivity;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.activities.preferences.PreferencesActivity;

public class StartActivity extends AbstractStartActivity {

	// constants for button positions
	private static final int ADD = 0;
	/**
	 * Each constant is the index of its entry in both arrays below, so reordering an array without
	 * renumbering these makes a click open another button's screen.
	 */
	private static final int LIST = 1;
	private static final int ANALYZE = 2;
	private static final int SHARE = 3;
	private static final int EXPORT = 4;
	private static final int HELP =5;
	private static final int EXTENSIONS =6;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// pass into local util first
		boolean result = new ActivityUtils(this).onOptionsItemSelected(item);
		if (!result) {
			// call the super if we did not handle the menu item
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public int[] getDrawablesResourceIds() {
		return new int[] {
				R.drawable.btn_sb_add,
				R.drawable.btn_sb_list,
				R.drawable.btn_sb_analysis,
				R.drawable.btn_sb_share,
				R.drawable.btn_sb_export,
				R.drawable.btn_sb_help,
				R.drawable.btn_sb_extensions,
			};
	}

	@Override
	public String[] getTexts() {
		return new String[] {
				getString(R.string.add),
				getString(R.string.list),
				getString(R.string.analysis),
				getString(R.string.share),
				getString(R.string.export),
				getString(R.string.help),
				getString(R.string.extensions),
			 };
	}

	@Override
	public void onButtonClick(int position) {
		// A position outside 0 to 6 matches no case, so nothing is started.
		switch (position) {
		case ADD:
			startActivity(new Intent(this, AddWeightActivity.class));
			break;
		case LIST:
			startActivity(new Intent(this, WeightListActivity.class));
			break;
		case ANALYZE:
			startActivity(new Intent(this, AnalysisActivity.class));
			break;
		case SHARE:
			startActivity(new Intent(this, ShareActivity.class));
			break;
		case EXPORT:
			startActivity(new Intent(this, ExportActivity.class));
			break;
		case HELP:
			startActivity(new Intent(this, HelpActivity.class));
			break;
		case EXTENSIONS:
			// The extensions button opens PurchaseActivity rather than an activity named after
			// extensions.
			startActivity(new Intent(this, PurchaseActivity.class));
			break;
		}
	}

	/* (non-Javadoc)
	 * @see de.nornenex.companion.commons.activities.AbstractStartActivity#startPreferencesActivity()
	 */
	@Override
	public void startPreferencesActivity() {
		startActivity(new Intent(getApplicationContext(), PreferencesActivity.class));
	}
}
