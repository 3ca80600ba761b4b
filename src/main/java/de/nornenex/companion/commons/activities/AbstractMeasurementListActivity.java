package de.nornenex.companion.commons.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.RelativeLayout;
import android.widget.Toast;

import de.nornenex.companion.commons.R;
import de.nornenex.companion.commons.Utils;
import de.nornenex.companion.commons.data.AbstractDatabase;
import de.nornenex.companion.commons.data.model.Measurement;
import de.nornenex.companion.commons.widgets.list.AbstractExpandableMeasurementListAdapter;
import de.nornenex.companion.commons.widgets.list.AbstractExpandableMeasurementListView;

import java.util.List;

/**
 * {@link Activity} that shows a list of all measurements stored in the
 * database.
 */
public abstract class AbstractMeasurementListActivity extends AbstractActivity {
	/**
	 * Key for saving the selected measurement to delete.
	 */
	private static final String SAVED_INSTANCE_KEY_BPTODELETE = "de.nornenex.bloodpressurecompanion.bptodelete";
	/**
	 * Key for saving the selected group to clear.
	 */
	private static final String SAVED_INSTANCE_KEY_GROUPTODELETE = "de.nornenex.bloodpressurecompanion.grouptodelete";
	/**
	 * Key for saving the name of the selected group to clear.
	 */
	private static final String SAVED_INSTANCE_KEY_GROUPNAMETODELETE = "de.nornenex.bloodpressurecompanion.groupnametodelete";

	private static final int DIALOG_DELETE = 1;
	private static final int DIALOG_DELETE_GROUP = 2;

	/**
	 * Marks that no group is waiting to be cleared. It is -1 because valid group positions start
	 * at 0, and setDeleteDialogMessage skips the group message while this value is set.
	 */
	private static final int NO_GROUP = -1;

	private AbstractExpandableMeasurementListView listView;
	private AbstractExpandableMeasurementListAdapter listAdapter;

	protected AbstractDatabase db;

	private Measurement measurementToDelete;
	private int groupToClear = NO_GROUP;
	private String groupNameToClear;

	/**
	 * Restores the pending delete target so that a delete dialog rebuilt after a configuration
	 * change still knows its measurement or group. When there is no saved state, groupToClear
	 * stays NO_GROUP.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			measurementToDelete = (Measurement) savedInstanceState.getSerializable(SAVED_INSTANCE_KEY_BPTODELETE);
			groupToClear = savedInstanceState.getInt(SAVED_INSTANCE_KEY_GROUPTODELETE);
			groupNameToClear = savedInstanceState.getString(SAVED_INSTANCE_KEY_GROUPNAMETODELETE);
		}
	}

	/**
	 * The database is opened here and closed in onStop, so it is reopened every time the activity
	 * becomes visible again. Anything that reads db must run after this point.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Open database connection
		db = createDatabase();
	}

	/**
	 * Saves the view state through super, and the pending delete target for onCreate to
	 * restore. Measurement has to be Serializable
	 * for putSerializable to accept it.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(SAVED_INSTANCE_KEY_BPTODELETE, measurementToDelete);
		outState.putInt(SAVED_INSTANCE_KEY_GROUPTODELETE, groupToClear);
		outState.putString(SAVED_INSTANCE_KEY_GROUPNAMETODELETE, groupNameToClear);
	}

	/**
	 * Rebuilds the list from the database on each resume. The delete confirmations call this
	 * method directly to refresh the view after deleting.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		Utils.setScreenDependentMargin(this, (RelativeLayout) findViewById(R.id.root));

		listView = getListView();
		registerForContextMenu(listView);
		// The list view keeps its group expand and collapse states in a private preferences file,
		// so they survive restarts.
		listView.setSharedPreferences(getSharedPreferences("list_activity_group_states", Context.MODE_PRIVATE));

		// Show all measurements
		listView.setData(getAllMeasurements(db));

		// Expand first group
		listView.expandGroup(0);

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			/* (non-Javadoc)
			 * @see android.widget.ExpandableListView.OnChildClickListener#onChildClick(android.widget.ExpandableListView, android.view.View, int, int, long)
			 */
			@Override
			public boolean onChildClick(ExpandableListView parent, View childView, int groupPosition, int childPosition,
					long id) {
				listAdapter.toggleExtended(groupPosition, childPosition);
				return true;
			}
		});

		// The adapter is fetched only after setData. Click and dialog handlers read this field, so
		// it is first set on the first resume.
		listAdapter = (AbstractExpandableMeasurementListAdapter) listView.getExpandableListAdapter();
	}

	/**
	 * A child long-press shows the item menu, titled with that measurement. A group long-press
	 * shows the group menu, and its first item is disabled when the group is empty. Nothing is
	 * added for any other view.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v instanceof AbstractExpandableMeasurementListView) {
			AbstractExpandableMeasurementListView expandableListView = (AbstractExpandableMeasurementListView) v;
			ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) menuInfo;
			if (AbstractExpandableMeasurementListView.getPackedPositionType(info.packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
				MenuInflater inflater = getMenuInflater();
				int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
				int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
				AbstractExpandableMeasurementListAdapter adapter = (AbstractExpandableMeasurementListAdapter) expandableListView.getExpandableListAdapter();
				Measurement bp = (Measurement) adapter.getChild(groupPos, childPos);
				inflater.inflate(R.menu.context_measurementlist_item, menu);
				menu.setHeaderTitle(bp.toString());
			} else if (AbstractExpandableMeasurementListView.getPackedPositionType(info.packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
				MenuInflater inflater = getMenuInflater();
				int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
				AbstractExpandableMeasurementListAdapter adapter = (AbstractExpandableMeasurementListAdapter) expandableListView.getExpandableListAdapter();
				String groupName = (String) adapter.getGroup(groupPos);
				inflater.inflate(R.menu.context_measurementlist_group, menu);
				if (listAdapter.getChildrenCount(ExpandableListView.getPackedPositionGroup(info.packedPosition)) == 0) {
					menu.getItem(0).setEnabled(false);
				}
				menu.setHeaderTitle(String.format(getString(R.string.context_title_list_group_delete_all_items_in_group),
						groupName));
			}
		}
	}

	/**
	 * The packed position holds both a group and a child index. For a group row the child index is
	 * not valid, so bloodPressure stays null and only the group action uses the group index.
	 * Selections that are not from the expandable list return false.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		if (item.getMenuInfo() instanceof ExpandableListContextMenuInfo) {
			ExpandableListContextMenuInfo menuInfo = (ExpandableListContextMenuInfo) item.getMenuInfo();
			Measurement bloodPressure = null;
			int child = ExpandableListView.getPackedPositionChild(menuInfo.packedPosition);
			int group = ExpandableListView.getPackedPositionGroup(menuInfo.packedPosition);
			if (ExpandableListView.getPackedPositionType(menuInfo.packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
				bloodPressure = (Measurement) listAdapter.getChild(group, child);
			}
			if (item.getItemId() == R.id.edit_item) {
				handleEditAction(bloodPressure);
				handled = true;
			} else if (item.getItemId() == R.id.share_item) {
				handleShareAction(bloodPressure);
				handled = true;
			} else if (item.getItemId() == R.id.delete_item) {
				// Delete bloodpressure entry
				measurementToDelete = bloodPressure;
				showDialog(DIALOG_DELETE);
				handled = true;
			} else if (item.getItemId() == R.id.delete_all_items_in_group) {
				// Delete all entries in group
				groupToClear = group;
				groupNameToClear = listAdapter.getGroup(group).toString();
				showDialog(DIALOG_DELETE_GROUP);
				handled = true;
			} else {
				handled = super.onContextItemSelected(item);
			}
		}

		return handled;
	}

	/**
	 * This pairs with the database opened in onStart.
	 */
	@Override
	protected void onStop() {
		db.close();
		super.onStop();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog;
		switch (id) {
		case DIALOG_DELETE:
			// Delete bloodpressure entry
			builder.setIcon(android.R.drawable.ic_menu_delete);
			builder.setTitle(R.string.dialog_title_deletemeasurment);
			// The measurement is deleted first and then named in the toast. The field is cleared
			// only after the toast, because the toast still needs it.
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// Delete item from database
					deleteMeasurement(db, measurementToDelete);

					// Show toast notification
					Toast.makeText(
							getApplicationContext(),
							String.format(getString(R.string.toast_measurementdeleted),
									measurementToDelete.toString()),
							Toast.LENGTH_LONG).show();
					measurementToDelete = null;
					updateAppWidgets();
					// Calling onResume again reloads the list and widgets so the deleted entry
					// disappears.
					onResume();
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			dialog = builder.create();
			setDeleteDialogMessage(DIALOG_DELETE, dialog);
			return dialog;
		case DIALOG_DELETE_GROUP:
			// Delete all bloodpressure entries in group
			builder.setIcon(android.R.drawable.ic_menu_delete);
			builder.setTitle(R.string.dialog_title_deletemeasurments);
			builder.setMessage(String.format(getString(R.string.dialog_body_deletemeasurements), groupNameToClear));
			// Each child of the group is deleted from the database one at a time. After that the
			// adapter drops them and the group collapses, so the view matches without waiting for
			// the reload.
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// Delete all items from database
					for (int i = 0; i < listAdapter.getChildrenCount(groupToClear); i++) {
						Measurement bp = (Measurement) listAdapter.getChild(groupToClear, i);
						deleteMeasurement(db, bp);
					}
					// Update adapter and view
					listAdapter.removeChildrenOfGroup(groupToClear);
					listView.collapseGroup(groupToClear);

					// Show toast notification
					Toast.makeText(
							getApplicationContext(),
							String.format(getString(R.string.toast_measurementdeleted),
									listAdapter.getGroup(groupToClear).toString()),
									Toast.LENGTH_LONG).show();
					// The group is reset to NO_GROUP only after the toast has read it through
					// groupToClear.
					groupToClear = NO_GROUP;
					updateAppWidgets();
					onResume();
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			dialog = builder.create();
			setDeleteDialogMessage(DIALOG_DELETE_GROUP, dialog);
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Dialogs created by showDialog are reused. The message is set again here so that a second
	 * delete shows the current target instead of the first one.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_DELETE:
			setDeleteDialogMessage(DIALOG_DELETE, (AlertDialog) dialog);
			break;
		case DIALOG_DELETE_GROUP:
			setDeleteDialogMessage(DIALOG_DELETE_GROUP, (AlertDialog) dialog);
			break;
		default:
			super.onPrepareDialog(id, dialog);
		}
	}

	/**
	 * Sets the message of the given delete dialog according to the given
	 * dialog id.
	 * 
	 * @param id
	 *            id of the dialog
	 * @param dialog
	 *            current dialog
	 */
	private void setDeleteDialogMessage(int id, AlertDialog dialog) {
		// The message is left unchanged when nothing is pending, for example on first creation
		// before a target is chosen.
		switch (id) {
		case DIALOG_DELETE:
			if (measurementToDelete != null) {
				dialog.setMessage(String.format(getString(R.string.dialog_body_deletemeasurement),
						measurementToDelete.toString()));
			}
			break;
		case DIALOG_DELETE_GROUP:
			if (groupToClear != NO_GROUP) {
				dialog.setMessage(String.format(getString(R.string.dialog_body_deletemeasurements), groupNameToClear));
			}
			break;
		}
	}

	/**
	 * Used database should be created in this method and returned.
	 * 
	 * @return the used {@link AbstractDatabase}
	 */
	protected abstract AbstractDatabase createDatabase();

	/**
	 * The {@link AbstractExpandableMeasurementListView} that is supposed to
	 * display the measurements.
	 * 
	 * @return the list view displaying all data
	 */
	protected abstract AbstractExpandableMeasurementListView getListView();

	/**
	 * Deletes the specified {@link Measurement} from the database.
	 * 
	 * @param database
	 *            the database
	 * @param measurement
	 *            the measurement
	 */
	protected abstract void deleteMeasurement(AbstractDatabase database, Measurement measurement);

	/**
	 * Updates all app widgets.
	 */
	protected abstract void updateAppWidgets();

	/**
	 * Returns all {@link Measurement}s from the database.
	 * 
	 * @param database
	 *            the database
	 * @return all the {@link Measurement} stored in the database
	 */
	protected abstract List<? extends Measurement> getAllMeasurements(AbstractDatabase database);

	/**
	 * Handles the share action for the given measurement.
	 * 
	 * @param measurement
	 *            the {@link Measurement} to be shared
	 */
	protected abstract void handleShareAction(Measurement measurement);

	/**
	 * Handles the edit action for the given measurement.
	 * 
	 * @param measurement
	 *            the {@link Measurement} to be edited
	 */
	protected abstract void handleEditAction(Measurement measurement);

	/**
	 * Click handler for adding a new measurement.
	 * 
	 * @param view
	 *            the button view
	 */
	public abstract void startAddMeasurementActivity(View view);
}
