package de.nornenex.weightcompanion.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import de.nornenex.companion.commons.activities.AbstractMeasurementListActivity;
import de.nornenex.companion.commons.data.AbstractDatabase;
import de.nornenex.companion.commons.data.MeasurementOrder;
import de.nornenex.companion.commons.data.model.Measurement;
import de.nornenex.companion.commons.widgets.list.AbstractExpandableMeasurementListView;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.activities.preferences.UserDataPreferencesActivity;
import de.nornenex.weightcompanion.data.Database;
import de.nornenex.weightcompanion.preferences.PreferencesUtils;
import de.nornenex.weightcompanion.widgets.list.ExpandableWeightListView;

import java.util.List;

/**
 * List of all weights, newest first, that also walks the user through setting up the chosen rating
 * criteria.
 */
public class WeightListActivity extends AbstractMeasurementListActivity {

	
	/**
	 * Defaults to true, so the hint shows until one of its buttons stores false.
	 */
	private static final String PREFS_LIST_FIRSTIMESHOWN = "de.nornenex.weightcompanion.activities.list.firsttimeshown";
	
	/**
	 * Dialog ids for showDialog; they must differ from any id the base class handles in
	 * onCreateDialog.
	 */
	private static final int 	DIALOG_LIST_FIRSTIMESHOWN = 4;
	private static final int 	DIALOG_BMI_PREFS_MISSING = 5;
	private static final int 	DIALOG_DESIREDWEIGHT_PREFS_MISSING = 6;
	
	private SharedPreferences prefs;
	private ActivityUtils activityUtils = new ActivityUtils(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * With no measurements no dialog is shown. The rating checks run before the layout is set and
	 * before super.onResume.
	 */
	@Override
	protected void onResume() {
		// get preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// check amount of measurements
		if (getAllMeasurements(db).size() > 0) {
			// get the configured rating criteria
			String ratingCriteria = PreferencesUtils.getRatingCriteria(prefs, getApplicationContext());
			// only show the dialog, if criteria is not "none"
			if (prefs.getBoolean(PREFS_LIST_FIRSTIMESHOWN, true) 
					&& !ratingCriteria.equals(getString(R.string.preferences_ratingcriteria_none_key))) {
				// popup dialog to show rating criteria settings hint to the user
				showDialog(DIALOG_LIST_FIRSTIMESHOWN);
			} else {
				// hint already shown or no rating criteria -> check for missing preferences
				checkForMissingPreferences(ratingCriteria);
			}
		}
		// inflate the View 
		setContentView(R.layout.activity_weightlist);
		// call super's onResume()
		super.onResume();
	}
	
	/**
	 * Check for missing preferences and start a dialog if necessary.
	 * @param ratingCriteria the configured rating criteria
	 */
	private void checkForMissingPreferences(String ratingCriteria) {
		// Criteria other than BMI or desired weight, including none, need no further check.
		if (ratingCriteria.equals(getString(R.string.preferences_ratingcriteria_bmi_key))) {
			if (!PreferencesUtils.isBmiRatingCriteriaConfiguredCorrectly(prefs, getApplicationContext())) {
				showDialog(DIALOG_BMI_PREFS_MISSING);
			}
		} else if (ratingCriteria.equals(getString(R.string.preferences_ratingcriteria_desiredweight_key))) {
			if (!PreferencesUtils.isDesiredWeightRatingCriteriaConfiguredCorrectly(prefs, getApplicationContext())) {
				showDialog(DIALOG_DESIREDWEIGHT_PREFS_MISSING);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// The dialogs are built once per id and reused by showDialog, so each message reflects the
		// criteria when first built.
		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case DIALOG_LIST_FIRSTIMESHOWN:
			builder.setIcon(android.R.drawable.ic_menu_delete);
			builder.setTitle(R.string.dialog_title_firsttimelistshown);
			// the message depends on the chosen rating criteria
			final String ratingCriteria = PreferencesUtils.getRatingCriteria(prefs, getApplicationContext());
			// Every criterion other than BMI gets the desired weight text; none is excluded by the
			// caller.
			if (ratingCriteria.equals(getString(R.string.preferences_ratingcriteria_bmi_key))) {
				builder.setMessage(R.string.dialog_message_firsttimelistshown_bmi);
			} else {
				builder.setMessage(R.string.dialog_message_firsttimelistshown_desiredweight);
			}
			
			// Stores that the hint was shown, then continues with the same missing-preferences
			// check onResume would have made.
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// remember, that we already showed the dialog
					prefs.edit().putBoolean(PREFS_LIST_FIRSTIMESHOWN, false).commit();
					dialog.dismiss();
					// now show the missing-preferences dialog, if necessary
					checkForMissingPreferences(ratingCriteria);
				}
			});
			// Stores that the hint was shown and also sets the rating criteria to none, which
			// skips the missing-preferences check.
			builder.setNegativeButton(R.string.disable, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// remember, that we already showed the dialog
					prefs.edit().putBoolean(PREFS_LIST_FIRSTIMESHOWN, false).commit();
					// also disable in general
					prefs.edit().putString(getString(R.string.preferences_ratingcriteria_key),
							getString(R.string.preferences_ratingcriteria_none_key)).commit();
					dialog.dismiss();
				}
			});
			// user has to press a button to close the dialog
			builder.setCancelable(false);
			dialog = builder.create();
			break;
		case DIALOG_BMI_PREFS_MISSING:
			builder.setIcon(android.R.drawable.ic_menu_delete);
			builder.setTitle(R.string.dialog_title_missing);
			builder.setMessage(R.string.dialog_message_missing_bmi);
			// Sends the user to enter the missing body data; the check runs again when this list
			// resumes.
			builder.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					startActivity(new Intent(getApplicationContext(), UserDataPreferencesActivity.class));
				}
			});
			// Sets the rating criteria to none, so neither hint nor check appears again until
			// criteria are chosen.
			builder.setNegativeButton(R.string.disable, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// don't show this thing again in general -> switch to no rating criteria
					prefs.edit().putString(getString(R.string.preferences_ratingcriteria_key),
							getString(R.string.preferences_ratingcriteria_none_key)).commit();
					dialog.dismiss();
				}
			});
			// user has to press a button to close the dialog
			builder.setCancelable(false);
			dialog = builder.create();
			break;
		case DIALOG_DESIREDWEIGHT_PREFS_MISSING:
			builder.setIcon(android.R.drawable.ic_menu_delete);
			builder.setTitle(R.string.dialog_title_missing);
			builder.setMessage(R.string.dialog_message_missing_desiredweight);
			// Same flow as the BMI case, for the desired weight settings.
			builder.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					startActivity(new Intent(getApplicationContext(), UserDataPreferencesActivity.class));
				}
			});
			// Turns rating off, as in the BMI case.
			builder.setNegativeButton(R.string.disable, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// don't show this thing again in general -> switch to no rating criteria
					prefs.edit().putString(getString(R.string.preferences_ratingcriteria_key),
							getString(R.string.preferences_ratingcriteria_none_key)).commit();
					dialog.dismiss();
				}
			});
			// user has to press a button to close the dialog
			builder.setCancelable(false);
			dialog = builder.create();
			break;
		// Ids not defined here go to the base class.
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// inflate the corresponding menu
		getMenuInflater().inflate(R.menu.activity_list, menu);
        return true;    
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays false for the add item, so a caller may still handle it although this method
		// opened the add screen.
		boolean result = false;
		// handle all menu clicks that can not be handled by the utils
		switch (item.getItemId()) {
		case R.id.menu_activity_add:
			// open add weight activity
		    startActivity(new Intent(WeightListActivity.this, AddWeightActivity.class));
			break;
		default:
			// let's pass it on to our activity utils
			result = activityUtils.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	@Override
	protected void updateAppWidgets() {
		new ActivityUtils(this).updateAppWidgets();
	}

	@Override
	protected de.nornenex.companion.commons.data.AbstractDatabase createDatabase() {
		return new Database(getApplicationContext());
	}

	@Override
	protected List<? extends Measurement> getAllMeasurements(
			AbstractDatabase db) {
		// Newest measurement first.
		return ((Database)db).getAllWeightMeasurements(MeasurementOrder.DESC);
	}

	@Override
	protected void deleteMeasurement(AbstractDatabase db, Measurement measurement) {
		db.deleteMeasurement(measurement);
	}

	@Override
	protected AbstractExpandableMeasurementListView getListView() {
		// The list is looked up in the layout that onResume sets just before super.onResume.
		return (ExpandableWeightListView) findViewById(R.id.listview_bp);
	}

	@Override
	protected void handleEditAction(Measurement measurement) {
		Intent intent = new Intent(this, AddWeightActivity.class);
		// put the measurement to be edited in the extras
		intent.putExtra(AddWeightActivity.INTENT_EXTRA_MEASUREMENT_TO_EDIT, measurement);
		startActivity(intent);
	}

	@Override
	protected void handleShareAction(Measurement measurement) {
		Intent intent = new Intent(this, ShareActivity.class);
		// put the measurement to share in the extras
		intent.putExtra(ShareActivity.INTENT_EXTRA_MEASUREMENT_TO_SHARE, measurement);
		startActivity(intent);
	}

	@Override
	public void startAddMeasurementActivity(View button) {
		startActivity(new Intent(getApplicationContext(), AddWeightActivity.class));
	}
}
