package de.nornenex.companion.commons.widgets.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.nornenex.companion.commons.R;

/**
 * Used in a Measurement ListView for better separation of groups of
 * Measurements.
 * 
 */
public class MeasurementListGroupItem extends RelativeLayout {

	/**
	 * Data
	 */
	private String groupName;

	/**
	 * Layout
	 */
	private TextView groupNameTextView;

	public MeasurementListGroupItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MeasurementListGroupItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		inflate(context, R.layout.listitem_measurement_goup, this);

		// UI references
		groupNameTextView = (TextView) findViewById(R.id.textview_bplistgroup);
	}

	/**
	 * Creates a new group item showing the given group name
	 * 
	 * @param context
	 * @param groupName
	 */
	public MeasurementListGroupItem(Context context, String groupName) {
		// The chained constructor inflates the layout and finds the text view before the name is
		// set.
		this(context, null, 0);

		this.groupName = groupName;

		updateView();
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;

		updateView();
	}

	/**
	 * groupName may be null when the attribute constructor is used; the text view is then given
	 * null.
	 */
	private void updateView() {
		groupNameTextView.setText(groupName);
	}
}
