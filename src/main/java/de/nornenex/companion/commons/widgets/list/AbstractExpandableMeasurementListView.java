/*
 * Shows measurements in an expandable list whose adapter comes from the subclass through
 * getListAdapter. It remembers each group's expanded state in SharedPreferences under
 * "expanded_state_group_" plus the group index. setSharedPreferences must be called before
 * setData, because prefs starts out null and both the restore step and the listeners use it.
 */
package de.nornenex.companion.commons.widgets.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import de.nornenex.companion.commons.data.model.Measurement;

import java.util.List;

/**
 * Customized ExpandableMeasurementListView to have a custom Adapter
 * 
 */
public abstract class AbstractExpandableMeasurementListView extends ExpandableListView {

	/**
	 * Data
	 */
	protected AbstractExpandableMeasurementListAdapter listAdapter;

	/**
	 * Save the expanded-states of the groups here
	 */
	protected SharedPreferences prefs = null;
	private final static String PREF_EXPANDED_STATE_GROUP = "expanded_state_group_";

	public AbstractExpandableMeasurementListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSharedPreferences(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	/**
	 * Provide Measurements to build listAdapter from. Updates expanded-states of groups too.
	 * 
	 * @param data
	 */
	public void setData(List<? extends Measurement> data) {
		listAdapter = getListAdapter();
		listAdapter.setData(data);

		// The adapter has to be set before updateGroupStates, because the group count is read from
		// getExpandableListAdapter.
		setAdapter(listAdapter);

		updateGroupStates();
		// Listeners are attached after the restore, so on the first call restoring the states
		// writes nothing back.
		createGroupStateListener();
	}

	public void saveGroupStates() {
		// store in prefs
		SharedPreferences.Editor editor = prefs.edit();
		// With the measurement adapter's six groups this writes the keys expanded_state_group_0
		// through expanded_state_group_5.
		for (int groupIndex = 0; groupIndex < getExpandableListAdapter().getGroupCount(); groupIndex++) {
			String key = PREF_EXPANDED_STATE_GROUP + groupIndex;
			boolean value = isGroupExpanded(groupIndex);
			editor.putBoolean(key, value);
		}
		editor.commit();
	}

	protected void updateGroupStates() {
		// Update Group extended-states
		for (int groupIndex = 0; groupIndex < getExpandableListAdapter().getGroupCount(); groupIndex++) {
			// A group with no stored state defaults to collapsed.
			boolean expandState = prefs.getBoolean(PREF_EXPANDED_STATE_GROUP + groupIndex, false);

			if (expandState) {
				expandGroup(groupIndex);
			} else {
				collapseGroup(groupIndex);
			}
		}
	}

	protected void createGroupStateListener() {
		// Create group state listener to store current expanded/collapsed state of each group
		setOnGroupCollapseListener(new OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(PREF_EXPANDED_STATE_GROUP + groupPosition, false);
				editor.commit();
			}
		});
		setOnGroupExpandListener(new OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(PREF_EXPANDED_STATE_GROUP + groupPosition, true);
				editor.commit();
			}
		});
	}

	/**
	 * Called on every setData; the returned adapter is filled with the data and then attached to
	 * the list.
	 */
	protected abstract AbstractExpandableMeasurementListAdapter getListAdapter();
}
