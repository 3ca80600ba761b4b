package de.nornenex.companion.commons.widgets.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import de.nornenex.companion.commons.R;
import de.nornenex.companion.commons.data.model.Measurement;
import de.nornenex.companion.commons.preferences.PreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Abstract class for an ExpandableListAdapter for use with Measurements. Abstract because used
 * ListItemViews are not known here. Split up into several groups for WeeksThisMonth, etc.
 * 
 */
public abstract class AbstractExpandableMeasurementListAdapter extends BaseExpandableListAdapter {

	public List<Measurement> thisWeeksMeasurements = new ArrayList<Measurement>();
	public List<Measurement> lastWeeksMeasurements = new ArrayList<Measurement>();
	public List<Measurement> thisMonthsMeasurements = new ArrayList<Measurement>();
	public List<Measurement> lastMonthsMeasurements = new ArrayList<Measurement>();
	public List<Measurement> thisYearsMeasurements = new ArrayList<Measurement>();
	public List<Measurement> olderMeasurements = new ArrayList<Measurement>();
	protected List<Boolean> thisWeeksExtendedMeasurements = new ArrayList<Boolean>();
	protected List<Boolean> lastWeeksExtendedMeasurements = new ArrayList<Boolean>();
	protected List<Boolean> thisMonthsExtendedMeasurements = new ArrayList<Boolean>();
	protected List<Boolean> lastMonthsExtendedMeasurements = new ArrayList<Boolean>();
	protected List<Boolean> thisYearsExtendedMeasurements = new ArrayList<Boolean>();
	protected List<Boolean> olderExtendedMeasurements = new ArrayList<Boolean>();
	/**
	 * Group titles, childrenLists and extendedChildrenLists share one index order: this week, last
	 * week, this month, last month, this year, older.
	 */
	protected final List<String> groups = new ArrayList<String>();
	/**
	 * These arrays alias the named lists above, so clearing or filling a named list changes what
	 * the adapter shows.
	 */
	protected List[] childrenLists = { thisWeeksMeasurements, lastWeeksMeasurements, thisMonthsMeasurements,
			lastMonthsMeasurements, thisYearsMeasurements, olderMeasurements };
	/**
	 * Each extended list keeps one flag per child at the same index as its measurement list, so
	 * both lists must grow and shrink together.
	 */
	protected List[] extendedChildrenLists = { thisWeeksExtendedMeasurements, lastWeeksExtendedMeasurements,
			thisMonthsExtendedMeasurements, lastMonthsExtendedMeasurements, thisYearsExtendedMeasurements,
			olderExtendedMeasurements };
	protected Context context;

	public AbstractExpandableMeasurementListAdapter(Context context) {
		this.context = context;

		groups.add(context.getString(R.string.currentweek));
		groups.add(context.getString(R.string.lastweek));
		groups.add(context.getString(R.string.currentmonth));
		groups.add(context.getString(R.string.lastmonth));
		groups.add(context.getString(R.string.currentyear));
		groups.add(context.getString(R.string.older));
	}

	/**
	 * Set new data from a list of Measurements
	 * 
	 * @param newData
	 */
	public void setData(List<? extends Measurement> newData) {
		// All twelve lists are cleared, so repeated calls never leave measurements from earlier
		// data.
		thisWeeksMeasurements.clear();
		thisMonthsMeasurements.clear();
		lastMonthsMeasurements.clear();
		lastWeeksMeasurements.clear();
		thisYearsMeasurements.clear();
		olderMeasurements.clear();
		thisMonthsExtendedMeasurements.clear();
		thisWeeksExtendedMeasurements.clear();
		lastMonthsExtendedMeasurements.clear();
		lastWeeksExtendedMeasurements.clear();
		thisYearsExtendedMeasurements.clear();
		olderExtendedMeasurements.clear();

		sortMeasurementsIntoLists(newData);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childrenLists[groupPosition].get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions, so they shift when a child is removed; hasStableIds reports
		// false.
		return childPosition;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int getChildrenCount(int groupPosition) {
		return childrenLists[groupPosition].size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Reuse or create view

		if (convertView == null) {
			// Group views are reused across groups, so the name is reset on every call.
			convertView = new MeasurementListGroupItem(context, groups.get(groupPosition));
		} else {
			((MeasurementListGroupItem) convertView).setGroupName(groups
					.get(groupPosition));
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Remove child from list. The list positions of the other children will be updated.
	 * 
	 * @param group
	 * @param child
	 */
	public void removeChild(int group, int child) {
		// The matching extended flag goes too, so later flags stay in step with their children.
		childrenLists[group].remove(child);
		extendedChildrenLists[group].remove(child);
		notifyDataSetChanged();
	}

	/**
	 * Remove all children from one group.
	 * 
	 * @param group
	 */
	public void removeChildrenOfGroup(int group) {
		childrenLists[group].clear();
		extendedChildrenLists[group].clear();
		notifyDataSetChanged();
	}

	public void toggleExtended(int groupPosition, int childPosition) {
		// The flag is replaced at the same index, keeping the list's length and order.
		Boolean wasExtended = (Boolean) extendedChildrenLists[groupPosition].get(childPosition);
		extendedChildrenLists[groupPosition].remove(childPosition);
		extendedChildrenLists[groupPosition].add(childPosition, !wasExtended);

		notifyDataSetChanged();
	}

	/**
	 * Does the sorting of the Measurements, needed for the next calculations and the splitting into
	 * groups
	 * 
	 * @param data
	 */
	protected void sortMeasurementsIntoLists(List<? extends Measurement> data) {
		// Get current date for comparison
		Calendar nowCalendar = SimpleDateFormat.getInstance().getCalendar();
		// The first day of the week from the preferences decides where weeks split, so it must be
		// set on both calendars before WEEK_OF_YEAR is read.
		nowCalendar.setFirstDayOfWeek(PreferencesUtils.getFirstDayOfWeek(context));
		nowCalendar.setTimeInMillis(new Date().getTime());

		// Sort Measurements into lists
		Calendar measurementCalendar = SimpleDateFormat.getInstance().getCalendar();
		measurementCalendar.setFirstDayOfWeek(PreferencesUtils.getFirstDayOfWeek(context));
		measurementCalendar.get(Calendar.DAY_OF_WEEK);

		for (Measurement m : data) {
			measurementCalendar.setTimeInMillis(m.getDateTime().getTime());

			// Matches the same week in the same year, or the same week number when now is in
			// January and the measurement is in the previous December, since the week at the turn
			// of the year can belong to both years.
			if (measurementCalendar.get(Calendar.WEEK_OF_YEAR) == nowCalendar.get(Calendar.WEEK_OF_YEAR) &&
					measurementCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR) || // Current
																								// week
					(nowCalendar.get(Calendar.WEEK_OF_YEAR) == measurementCalendar.get(Calendar.WEEK_OF_YEAR))
					&& (nowCalendar.get(Calendar.YEAR) == measurementCalendar.get(Calendar.YEAR) + 1) &&
					(nowCalendar.get(Calendar.MONTH) == Calendar.JANUARY) &&
					(measurementCalendar.get(Calendar.MONTH) == Calendar.DECEMBER) // Compare
																					// between
																					// the weeks
																					// of the
																					// years
			) {
				thisWeeksMeasurements.add(m);
				thisWeeksExtendedMeasurements.add(false);
				continue; // Next Measurement
			}

			// At the turn of the year, week 1 is paired with the last week of the previous year,
			// numbered 52 or 53.
			if (measurementCalendar.get(Calendar.WEEK_OF_YEAR) == nowCalendar.get(Calendar.WEEK_OF_YEAR) - 1 &&
					measurementCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR) || // Last
																								// week
					(nowCalendar.get(Calendar.YEAR) == measurementCalendar.get(Calendar.YEAR) + 1) &&
					(nowCalendar.get(Calendar.WEEK_OF_YEAR) == 1) && // Rollover
																// week of year
					(measurementCalendar.get(Calendar.WEEK_OF_YEAR) == measurementCalendar.getActualMaximum(Calendar.WEEK_OF_YEAR))
			) {
				lastWeeksMeasurements.add(m);
				lastWeeksExtendedMeasurements.add(false);
				continue; // Next Measurement
			}

			if (measurementCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH) &&
					measurementCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) {
				thisMonthsMeasurements.add(m);
				thisMonthsExtendedMeasurements.add(false);
				continue; // Next Measurement
			}

			// In January, MONTH - 1 gives -1 and never matches, so the second clause handles the
			// previous December.
			if (measurementCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH) - 1 &&
					measurementCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR) || // Last
																								// month
					(nowCalendar.get(Calendar.YEAR) == measurementCalendar.get(Calendar.YEAR) + 1) &&
					(nowCalendar.get(Calendar.MONTH) == Calendar.JANUARY) && // Rollover
																			// month of
																			// year
					(measurementCalendar.get(Calendar.MONTH) == Calendar.DECEMBER)) {
				lastMonthsMeasurements.add(m);
				lastMonthsExtendedMeasurements.add(false);
				continue;
			}

			if (measurementCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) {
				thisYearsMeasurements.add(m);
				thisYearsExtendedMeasurements.add(false);
				continue;
			}

			// Everything not matched above, including dates in the future of later years, ends up
			// here.
			olderMeasurements.add(m);
			olderExtendedMeasurements.add(false);
		}
	}
}
