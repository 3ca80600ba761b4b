package de.nornenex.companion.commons.widgets.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.RelativeLayout;

import de.nornenex.companion.commons.data.model.Measurement;

/**
 * ListItemView for a Measurement. It provides a method in the constructor to inflate its layout
 * 
 */
public abstract class AbstractMeasurementListChildItem extends RelativeLayout {

	protected Context context;
	protected SharedPreferences prefs;
	protected Measurement measurement;

	/**
	 * Basic constructor. Inflates the ListItem-Layout.
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 * @param layoutId
	 */
	public AbstractMeasurementListChildItem(Context context, AttributeSet attrs, int defStyle, int layoutId) {
		super(context, attrs, defStyle);

		this.context = context;

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		inflate(context, layoutId, this);
	}

	/**
	 * Creates a new MeasurementListItemView based on a Measurement
	 * 
	 * @param context
	 * @param measurement
	 * @param layoutId
	 */
	public AbstractMeasurementListChildItem(Context context, Measurement measurement, int layoutId) {
		// The inflation happens in the chained constructor, so the layout's views exist before
		// initView and updateView run.
		this(context, null, 0, layoutId);

		this.measurement = measurement;

		// initView runs once, before the first updateView; setMeasurement only calls updateView
		// again.
		initView();
		updateView();
	}

	public Measurement getMeasurement() {
		return measurement;
	}

	public void setMeasurement(Measurement measurement) {
		this.measurement = measurement;

		updateView();
	}

	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		// A new info object is made per request and carries the current measurement and this view
		// to context menu handlers.
		return new MeasurementListItemViewMenuInfo(measurement, this);
	}

	/**
	 * Class to provide detailed information for a Measurement and the View in ContextMenus
	 * 
	 */
	public class MeasurementListItemViewMenuInfo implements ContextMenu.ContextMenuInfo {
		private Measurement measurement;
		private AbstractMeasurementListChildItem view;

		public MeasurementListItemViewMenuInfo(Measurement measurement, AbstractMeasurementListChildItem view) {
			this.measurement = measurement;
			this.view = view;
		}

		public Measurement getMeasurement() {
			return measurement;
		}

		public View getView() {
			return view;
		}
	}

	/**
	 * This method will be called when the MeasurementListItemView is created
	 */
	protected abstract void initView();

	/**
	 * Here the graphical controls reflect the data
	 */
	protected abstract void updateView();
}
