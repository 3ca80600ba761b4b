/*
 * Shows the table of latest, minimum and maximum weight for a statistics manager that may arrive
 * before or after the view exists. onCreateView inflates the layout and setData stores the manager
 * in the inherited field. Whichever of the two comes second calls init, which finds the table and
 * hands it the manager.
 */
package de.nornenex.weightcompanion.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;
import de.nornenex.companion.commons.fragments.ChartFragment;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.widgets.LatestMinMaxWeightTable;

public class LatestMinMaxTableFragment extends ChartFragment {

    private static final long serialVersionUID = -1853053727537232882L;

    private LatestMinMaxWeightTable table;

    /**
     * The Android framework needs this public no-argument constructor to re-create the fragment.
     */
    public LatestMinMaxTableFragment () {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_analysis_table, container, false);
        if(statsManager != null) {
            init(view);
        }
        return view;
    }

    @Override
    public void setData(StatisticsManager statsManager) {
        this.statsManager = statsManager;
        if(getView() != null) {
            init(getView());
        }
    }

    private void init(View view) {
        table = (LatestMinMaxWeightTable) view.findViewById(R.id.analysis_latestminmax_table);
        table.setData(statsManager);
    }
}
