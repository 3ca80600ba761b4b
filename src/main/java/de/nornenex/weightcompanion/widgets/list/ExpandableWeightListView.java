/*
 * Builds the child rows of an expandable list of weight measurements. An inner adapter reads each
 * child's weight and its expanded flag from arrays inherited from the base adapter. It then looks
 * up the preceding weight in the database and returns either a compact or an extended row, reusing
 * the recycled view when its type fits. The database object is created once per list view and
 * shared by every row request.
 */
package de.nornenex.weightcompanion.widgets.list;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import de.nornenex.companion.commons.widgets.list.AbstractExpandableMeasurementListAdapter;
import de.nornenex.companion.commons.widgets.list.AbstractExpandableMeasurementListView;
import de.nornenex.weightcompanion.data.Database;
import de.nornenex.weightcompanion.data.model.Weight;

public class ExpandableWeightListView extends AbstractExpandableMeasurementListView {

	/**
	 * Created in the constructor with the view's context; the inner adapter reaches it through the
	 * enclosing instance on every getChildView call.
	 */
	private Database db;
	
	public ExpandableWeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		db = new Database(context);
	}

	/* (non-Javadoc)
	 * @see de.nornenex.companion.commons.widgets.list.AbstractExpandableMeasurementListView#getListAdapter()
	 */
	@Override
	protected AbstractExpandableMeasurementListAdapter getListAdapter() {
		// A fresh adapter is returned on each call; as a non-static inner class it can use the
		// enclosing view's db.
		return new ExpandableBPListAdapter(getContext());
	}

	public class ExpandableBPListAdapter extends AbstractExpandableMeasurementListAdapter {

		public ExpandableBPListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View returnView = convertView;
			// Both inherited arrays are indexed by group position and then by child position, so
			// their entries for the same indexes describe the same row.
			Boolean extended = (Boolean)extendedChildrenLists[groupPosition].get(childPosition);
			Weight weight = (Weight)childrenLists[groupPosition].get(childPosition);
			// This lookup runs on every call, including when a recycled view is rebound, so each
			// bound row costs one database query.
			Weight previousWeight = db.getPreviousWeightMeasurement(weight); 
			// The extended checks come before the compact ones because ExtendedWeightListChildItem
			// is a subclass of WeightListChildItem and would also match the compact tests; a
			// recycled view is only rebound when its type equals the one the flag asks for,
			// otherwise it is replaced.
			if (returnView == null) {
				
				if (extended) {
					Log.e("contexttt", String.valueOf(context));
					returnView = new ExtendedWeightListChildItem(context, weight, previousWeight);
				} else {
					returnView = new WeightListChildItem(context, weight, previousWeight);
				}
				// When returnView is not null then it might be reused.
			} else if (returnView instanceof ExtendedWeightListChildItem && extended) {
				((ExtendedWeightListChildItem)returnView).setMeasurements(weight, previousWeight);
			} else if (returnView instanceof ExtendedWeightListChildItem && !extended) {
				returnView = new WeightListChildItem(context, weight, previousWeight);
			} else if (returnView instanceof WeightListChildItem && !extended) {
				((WeightListChildItem)returnView).setMeasurements(weight, previousWeight);
			} else if (returnView instanceof WeightListChildItem && extended) {
				returnView = new ExtendedWeightListChildItem(context, weight, previousWeight);
			}
			// If a recycled view is of neither row type, no branch matches and it is returned as
			// it was.
			return returnView;
		}
	}
}
