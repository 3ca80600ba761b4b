/*
 * Analysis screen showing a plot chart, a min/max/current chart and a latest min/max table of
 * weight data. The parent class gets the chart fragments from createFragementsList and a
 * background loader for a start and end time from createStatisticsLoader. Each loader reads the
 * measurements in its range oldest first and wraps them in a WeightStatisticsManager for the
 * fragments.
 */
package de.nornenex.weightcompanion.activities;

import android.content.Context;
import android.view.MenuItem;

import de.nornenex.companion.commons.activities.AbstractAnalysisActivity;
import de.nornenex.companion.commons.data.MeasurementOrder;
import de.nornenex.companion.commons.fragments.ChartFragment;
import de.nornenex.weightcompanion.data.Database;
import de.nornenex.weightcompanion.data.WeightStatisticsManager;
import de.nornenex.weightcompanion.data.model.Weight;
import de.nornenex.weightcompanion.fragments.LatestMinMaxTableFragment;
import de.nornenex.weightcompanion.fragments.MinMaxCurrentWeightChartFragment;
import de.nornenex.weightcompanion.fragments.WeightPlotChartFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows one or more charts of the weight data.
 */
public class AnalysisActivity extends AbstractAnalysisActivity {

  private ActivityUtils activityUtils = new ActivityUtils(this);

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = activityUtils.onOptionsItemSelected(item);
    if (!handled) {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @Override
  protected List<ChartFragment> createFragementsList() {
    // Fragments are added in a fixed order: plot chart, min/max/current chart, then table.
    List<ChartFragment> fragments = new ArrayList<>();
    WeightPlotChartFragment plotChartFragment = new WeightPlotChartFragment();
    MinMaxCurrentWeightChartFragment dialChartFragment = new MinMaxCurrentWeightChartFragment();
    LatestMinMaxTableFragment tableFragment = new LatestMinMaxTableFragment();
    fragments.add(plotChartFragment);
    fragments.add(dialChartFragment);
    fragments.add(tableFragment);
    return fragments;
  }

  @Override
  protected AbstractAnalysisActivity.StatisticsLoader createStatisticsLoader(Context context,
      long startTime, long endTime) {
    return new BloodPressureStatisticsLoader(context, startTime, endTime);
  }

  public static class BloodPressureStatisticsLoader extends
      AbstractAnalysisActivity.StatisticsLoader {

    public BloodPressureStatisticsLoader(Context context, long startTime, long endTime) {
      super(context, startTime, endTime);
    }

    @Override
    public WeightStatisticsManager loadInBackground() {
      // The seven loaders run side by side; one at a time, so a first open creates the tables once.
      synchronized (BloodPressureStatisticsLoader.class) {
        Database database = new Database(getContext());
        List<Weight> weights;
        // ALL as start time selects all stored measurements; otherwise only those between the two
        // timestamps are read, in both cases oldest first.
        if (startTime == ALL) {
          weights = database.getAllWeightMeasurements(MeasurementOrder.ASC);
        } else {
          weights = database.getWeightMeasurementsFromTo(new Date(startTime), new Date(endTime),
              MeasurementOrder.ASC);
        }
        // The database is closed as soon as the list is read; the statistics are built from that
        // list.
        database.close();
        return new WeightStatisticsManager(getContext(), weights);
      }
    }
  }
}
