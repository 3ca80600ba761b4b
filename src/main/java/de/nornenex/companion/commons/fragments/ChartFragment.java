/*
 * Base chart fragment that keeps its StatisticsManager across saved instance state. It puts the
 * manager into the saved bundle when one is set and reads it back in onCreate. Subclasses receive
 * new data through setData.
 */
package de.nornenex.companion.commons.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;

import java.io.Serializable;

public abstract class ChartFragment extends Fragment implements Serializable {

	private static final long serialVersionUID = 5913942884886330640L;
	protected static final String BUNDLE_STAT_MANAGER = "STAT_MANAGER";

    protected StatisticsManager statsManager;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (statsManager != null) { 
			outState.putSerializable(BUNDLE_STAT_MANAGER, statsManager);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null 
                && savedInstanceState.containsKey(BUNDLE_STAT_MANAGER)) {
			// The restored manager has a null context, because that field is transient.
			statsManager = (StatisticsManager) savedInstanceState
					.getSerializable(BUNDLE_STAT_MANAGER);
		}
	}
	
	public abstract void setData(StatisticsManager manager);

}
