package de.nornenex.companion.commons.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.viewpagerindicator.LinePageIndicator;

import de.nornenex.companion.commons.R;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;
import de.nornenex.companion.commons.data.model.statistics.TimeInterval;
import de.nornenex.companion.commons.data.model.statistics.TimeIntervalUtils;
import de.nornenex.companion.commons.fragments.ChartFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Basic functionality for the activity to analyze measurements. To implement
 * this class {@code #createFragementsList} and
 * {@code #createStatisticsLoader(Context, long, long)} must be implemented.
 * 
 * 
 */
public abstract class AbstractAnalysisActivity extends AbstractFragmentActivity
		implements LoaderManager.LoaderCallbacks<StatisticsManager> {

	/**
	 * Loader that creates a {@link StatisticsManager} for the time interval
	 * given in the arguments.
	 * 
	 * 
	 */
	public static abstract class StatisticsLoader extends
			AsyncTaskLoader<StatisticsManager> {

		/**
		 * Special key to fetch <b>all</b> measurements.
		 */
		public static final int ALL = -1;

		protected long startTime;
		protected long endTime;

		/**
		 * New instance.
		 * 
		 * @param context
		 *            The context of the loader.
		 * @param startTime
		 *            Start of the time interval to load.
		 * @param endTime
		 *            End of the time interval to load.
		 */
		public StatisticsLoader(Context context, long startTime, long endTime) {
			super(context);
			this.startTime = startTime;
			this.endTime = endTime;
		}

		@Override
		protected void onStartLoading() {
			// Loading is forced on every start, so results are never reused from a cache.
			forceLoad();
		}

		@Override
		public abstract StatisticsManager loadInBackground();
	}


	private static final String PREFERENCE_ACTIVE_TIMEFRAME = "de.nornenex.bloodpressurecompanion.preferences.analyze.active_timeframe";
	private static final String PREFERENCE_ACTIVE_FRAGMENT = "de.nornenex.bloodpressurecompanion.preferences.analyze.active_fragment";

	/**
	 * Loader ids and spinner item positions share the same order, which keeps each loader matched
	 * to its time interval.
	 */
	private static final int TODAY_LOADER = 0;
	private static final int CURRENT_WEEK_LOADER = TODAY_LOADER + 1;
	private static final int LAST_SEVEN_DAYS_LOADER = CURRENT_WEEK_LOADER + 1;
	private static final int CURRENT_MONTH_LOADER = LAST_SEVEN_DAYS_LOADER + 1;
	private static final int LAST_THIRTY_DAYS_LOADER = CURRENT_MONTH_LOADER
			+ 1;
	private static final int CURRENT_YEAR_LOADER = LAST_THIRTY_DAYS_LOADER + 1;
	private static final int ALL_LOADER = CURRENT_YEAR_LOADER + 1;

	/**
	 * These positions must match the order of entries in the time interval spinner.
	 */
	private static final int ITEM_TODAY = 0;
	private static final int ITEM_CURRENT_WEEK = ITEM_TODAY + 1;
	private static final int ITEM_LAST_SEVEN_DAYS = ITEM_CURRENT_WEEK + 1;
	private static final int ITEM_CURRENT_MONTH = ITEM_LAST_SEVEN_DAYS + 1;
	private static final int ITEM_LAST_THIRTY_DAYS = ITEM_CURRENT_MONTH + 1;
	private static final int ITEM_CURRENT_YEAR = ITEM_LAST_THIRTY_DAYS + 1;
	private static final int ITEM_ALL = ITEM_CURRENT_YEAR + 1;

	/**
	 * List to hold all fragments.
	 */
	private List<ChartFragment> fragmentsForData = new ArrayList<ChartFragment>();

	private StatisticsManager currentMeasurements;

	private StatisticsManager todaysMeasurements;

	private StatisticsManager currentWeeksMeasurements;

	private StatisticsManager lastSevenDaysMeasurements;

	private StatisticsManager currentMonthsMeasurements;

	private StatisticsManager lastThirtyDaysMeasurements;

	private StatisticsManager currentYearsMeasurements;

	private StatisticsManager allMeasurements;

	private List<ChartFragment> fragments;

	private ViewPager fragmentPager;

	private Spinner timeIntervalSpinner;

	private int loaderCount = 0;

	/**
	 * Creates the content view and setups all members ...
	 * 
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched here, so that a loader manager kept over a configuration change is started again
		// in onStart.
		getSupportLoaderManager();

		setContentView(R.layout.activity_analysis);
		// Override the default background:
		findViewById(R.id.root).setBackgroundColor(Color.WHITE);

		fragmentPager = (ViewPager) findViewById(R.id.fragment_container_analysis);
		// The subclass owns the fragment list, and the pager adapter reads it directly on each
		// call.
		fragments = createFragementsList();

		fragmentPager.setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int item) {
				return fragments.get(item);
			}
		});

		LinePageIndicator pageIndicator = (LinePageIndicator) findViewById(R.id.page_indicator);
		pageIndicator.setViewPager(fragmentPager);

		timeIntervalSpinner = (Spinner) findViewById(R.id.spinner_analysis_timeintervals);

		timeIntervalSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						switch (pos) {
						case ITEM_TODAY:
							// A selection whose data has not yet loaded is ignored here;
							// onLoadFinished shows it once that loader reports.
							if (todaysMeasurements != null) {
								currentMeasurements = todaysMeasurements;
								updateChartAndTableWidgets(todaysMeasurements);
							}
							break;
						case ITEM_CURRENT_WEEK:
							if (currentWeeksMeasurements != null) {
								currentMeasurements = currentWeeksMeasurements;
								updateChartAndTableWidgets(currentWeeksMeasurements);
							}
							break;
						case ITEM_LAST_SEVEN_DAYS:
							if (lastSevenDaysMeasurements != null) {
								currentMeasurements = lastSevenDaysMeasurements;
								updateChartAndTableWidgets(lastSevenDaysMeasurements);
							}
							break;
						case ITEM_CURRENT_MONTH:
							if (currentMonthsMeasurements != null) {
								currentMeasurements = currentMonthsMeasurements;
								updateChartAndTableWidgets(currentMonthsMeasurements);
							}
							break;
						case ITEM_LAST_THIRTY_DAYS:
							if (lastThirtyDaysMeasurements != null) {
								currentMeasurements = lastThirtyDaysMeasurements;
								updateChartAndTableWidgets(lastThirtyDaysMeasurements);
							}
							break;
						case ITEM_CURRENT_YEAR:
							if (currentYearsMeasurements != null) {
								currentMeasurements = currentYearsMeasurements;
								updateChartAndTableWidgets(currentYearsMeasurements);
							}
							break;
						case ITEM_ALL:
							if (allMeasurements != null) {
								currentMeasurements = allMeasurements;
								updateChartAndTableWidgets(allMeasurements);
							}
							break;
						default:
							// not supported!
						}

					}

					public void onNothingSelected(AdapterView<?> parent) {
						// Do nothing.
					}
				});

		// Disable the spinner until all loaders have finished.
		timeIntervalSpinner.setEnabled(false);
		
	} // --> onCreate


	@Override
	protected void onStart() {
		super.onStart();
		LoaderManager loadManager = getSupportLoaderManager();
		// Restart all connected loaders, and count their results from zero again.
		loaderCount = 0;

		loadManager.restartLoader(TODAY_LOADER, null, this);

		loadManager.restartLoader(CURRENT_WEEK_LOADER, null, this);

		loadManager.restartLoader(LAST_SEVEN_DAYS_LOADER, null, this);

		loadManager.restartLoader(CURRENT_MONTH_LOADER, null, this);

		loadManager.restartLoader(LAST_THIRTY_DAYS_LOADER, null, this);

		loadManager.restartLoader(CURRENT_YEAR_LOADER, null, this);

		loadManager.restartLoader(ALL_LOADER, null, this);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Initialize the spinner according to prefs.
		timeIntervalSpinner.setSelection(prefs.getInt(
				PREFERENCE_ACTIVE_TIMEFRAME, ITEM_LAST_SEVEN_DAYS));
		fragmentPager.setCurrentItem(
				prefs.getInt(PREFERENCE_ACTIVE_FRAGMENT, 0), true);

	}

	/**
	 * Stores some interesting preference on pause.
	 */
	@Override
	protected void onPause() {
		final SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(this).edit();

		// Store values between instances here
		editor.putInt(PREFERENCE_ACTIVE_TIMEFRAME,
				timeIntervalSpinner.getSelectedItemPosition());
		editor.putInt(PREFERENCE_ACTIVE_FRAGMENT,
				fragmentPager.getCurrentItem());

		// The spinner position and pager page are written on pause and read back in onStart.
		editor.commit();

		super.onPause();
	}

	/**
	 * Called if a fragment is attached to the activity. We want to keep these
	 * fragments and update them later if the data has changed. The passed
	 * {@code fragment} is kept in a list while this activity is alive.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Fragment should always be of ChartFragment type in this activity.
		if (!fragmentsForData.contains(fragment)) {
			fragmentsForData.add((ChartFragment) fragment);
		}

		// A fragment attached after data arrived gets the current selection at once.
		if (currentMeasurements != null) {
			updateChartAndTableWidgets(currentMeasurements);
		}
	}

	/**
	 * Updates all registered fragments. The new {@link StatisticsManager} is
	 * provided by the given loader. It contains all relevant data.
	 */
	private void updateChartAndTableWidgets(StatisticsManager statsManager) {
		for (ChartFragment fragment : fragmentsForData) {
			fragment.setData(statsManager);
		}

	}

	/**
	 * Requests a new loader for the {@link StatisticsManager}.
	 */
	public Loader<StatisticsManager> onCreateLoader(int id, Bundle args) {

		TimeInterval timeIntervalToLoad;

		switch (id) {
		case TODAY_LOADER:
			timeIntervalToLoad = TimeIntervalUtils
					.getTimeIntervalOfToday(getApplicationContext());
			break;

		case CURRENT_WEEK_LOADER:
			timeIntervalToLoad = TimeIntervalUtils
					.getTimeIntervalOfCurrentWeek(getApplicationContext());
			break;

		case LAST_SEVEN_DAYS_LOADER:
			timeIntervalToLoad = TimeIntervalUtils
					.getTimeIntervalOfLastSevenDays(getApplicationContext());
			break;

		case CURRENT_MONTH_LOADER:
			timeIntervalToLoad = TimeIntervalUtils
					.getTimeIntervalOfCurrentMonth(getApplicationContext());
			break;

		case LAST_THIRTY_DAYS_LOADER:
			timeIntervalToLoad = TimeIntervalUtils
					.getTimeIntervalOfLastThirtyDays(getApplicationContext());
			break;

		case CURRENT_YEAR_LOADER:
			timeIntervalToLoad = TimeIntervalUtils
					.getTimeIntervalOfCurrentYear(getApplicationContext());
			break;
		case ALL_LOADER:
			// ALL passed as both start and end asks the loader for every measurement, with no time
			// bounds.
			return createStatisticsLoader(getApplicationContext(),
					StatisticsLoader.ALL, StatisticsLoader.ALL);
		default:
			// Fall back to today.
			timeIntervalToLoad = TimeIntervalUtils
					.getTimeIntervalOfToday(getApplicationContext());

		}

		return createStatisticsLoader(getApplicationContext(),
				timeIntervalToLoad.getStartTime(),
				timeIntervalToLoad.getEndTime());
	}

	public void onLoadFinished(Loader<StatisticsManager> loader,
			StatisticsManager data) {

		// As soon as all loaders are finished we activate the interface to
		// switch between charts.
		switch (loader.getId()) {
		case TODAY_LOADER:
			todaysMeasurements = data;

			if (timeIntervalSpinner.getSelectedItemPosition() == ITEM_TODAY) {

				currentMeasurements = todaysMeasurements;
				updateChartAndTableWidgets(data);
			}
			// The count starts from zero on each onStart, which restarts all loaders.
			loaderCount++;
			break;
		case CURRENT_WEEK_LOADER:
			currentWeeksMeasurements = data;

			if (timeIntervalSpinner.getSelectedItemPosition() == ITEM_CURRENT_WEEK) {
				currentMeasurements = currentWeeksMeasurements;
				updateChartAndTableWidgets(data);
			}

			loaderCount++;
			break;
		case LAST_SEVEN_DAYS_LOADER:
			lastSevenDaysMeasurements = data;

			if (timeIntervalSpinner.getSelectedItemPosition() == ITEM_LAST_SEVEN_DAYS) {
				currentMeasurements = lastSevenDaysMeasurements;
				updateChartAndTableWidgets(data);
			}

			loaderCount++;
			break;
		case CURRENT_MONTH_LOADER:
			currentMonthsMeasurements = data;

			if (timeIntervalSpinner.getSelectedItemPosition() == ITEM_CURRENT_MONTH) {
				currentMeasurements = currentMonthsMeasurements;
				updateChartAndTableWidgets(data);
			}

			loaderCount++;
			break;
		case LAST_THIRTY_DAYS_LOADER:
			lastThirtyDaysMeasurements = data;

			if (timeIntervalSpinner.getSelectedItemPosition() == ITEM_LAST_THIRTY_DAYS) {
				currentMeasurements = lastThirtyDaysMeasurements;
				updateChartAndTableWidgets(data);
			}

			loaderCount++;
			break;
		case CURRENT_YEAR_LOADER:
			currentYearsMeasurements = data;

			if (timeIntervalSpinner.getSelectedItemPosition() == ITEM_CURRENT_YEAR) {
				currentMeasurements = currentYearsMeasurements;
				updateChartAndTableWidgets(data);
			}

			loaderCount++;
			break;
		case ALL_LOADER:
			allMeasurements = data;

			if (timeIntervalSpinner.getSelectedItemPosition() == ITEM_ALL) {
				currentMeasurements = allMeasurements;
				updateChartAndTableWidgets(data);
			}

			loaderCount++;
			break;
		}

		/*
		 * Enough loaders have finished; enable the interaction for the
		 * spinner.
		 */
		if (loaderCount == 6) {
			timeIntervalSpinner.setEnabled(true);
		}

	}

	/**
	 * Releases the data of the reset loader and disables the spinner.
	 */
	public void onLoaderReset(Loader<StatisticsManager> loader) {

		switch (loader.getId()) {
		case TODAY_LOADER:
			todaysMeasurements = null;
			break;
		case CURRENT_WEEK_LOADER:
			currentWeeksMeasurements = null;
			break;
		case LAST_SEVEN_DAYS_LOADER:
			lastSevenDaysMeasurements = null;
			break;
		case CURRENT_MONTH_LOADER:
			currentMonthsMeasurements = null;
			break;
		case LAST_THIRTY_DAYS_LOADER:
			lastThirtyDaysMeasurements = null;
			break;
		case CURRENT_YEAR_LOADER:
			currentYearsMeasurements = null;
			break;
		case ALL_LOADER:
			allMeasurements = null;
			break;
		}

		// Any reset disables the spinner, whichever loader it was.
		timeIntervalSpinner.setEnabled(false);

	}

	/**
	 * Should return the {@link List} with all fragments to be shown in the
	 * {@link ViewPager}.
	 * 
	 * @return A List of instantiated {@link Fragment}.
	 */
	protected abstract List<ChartFragment> createFragementsList();

	/**
	 * Should return the database dependent {@link StatisticsLoader}.
	 * 
	 * @param context
	 *            The context of the loader.
	 * @param startTimestamp
	 *            Start of the time interval to load.
	 * @param endTimestamp
	 *            End of the time interval to load.
	 * @return A loader that builds up the data model with all measurements.
	 */
	protected abstract StatisticsLoader createStatisticsLoader(
			Context context, long startTimestamp, long endTimestamp);
}
