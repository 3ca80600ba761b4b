/*
 * Computes weight and BMI statistics once, while the object is being constructed, from the list
 * passed to the constructor. The constructor hands context and measurements to the superclass,
 * then createStatisticsData reads the weight-unit and body-height preferences and fills the
 * fields. The getters only return those stored results. Weights are shown in pounds when that
 * preference is set, while BMI always uses the getWeight values.
 */
package de.nornenex.weightcompanion.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.nornenex.companion.commons.data.model.Measurement;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;
import de.nornenex.weightcompanion.data.model.IndexesCalculator;
import de.nornenex.weightcompanion.data.model.Weight;
import de.nornenex.weightcompanion.preferences.PreferencesUtils;

import java.util.List;

/**
 * Calculates statistics from a list of weight measurements.
 * 
 */
public class WeightStatisticsManager extends StatisticsManager {

	private static final long serialVersionUID = 5915686862312315601L;

	public WeightStatisticsManager(Context context,
			List<? extends Measurement> measurements) {

		super(context, measurements);

		// generate data
		createStatisticsData();

	}

	private float latestWeight;
	private float minWeight;
	private float maxWeight;
	private float totalWeight;

	private float minWeightInKg;
	private float maxWeightInKg;

	private float latestBMI;
	private float minBMI;
	private float maxBMI;

	/**
	 * Every element must be a Weight because of the casts. When count is below 1 nothing is
	 * assigned, so every getter returns 0.
	 */
	private void createStatisticsData() {

		// get relevant preferences
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean isWeightLb = PreferencesUtils.isWeightUnitLb(context);
		int height = PreferencesUtils.getBodyHeight(prefs, context);

		if (count >= 1) {
			// calculate all values

			//set values that can be the result 
			if (isWeightLb) {
				// The last list element gives the latest value and also seeds min and max, so the
				// loop only has to widen them.
				latestWeight = ((Weight) measurements.get(measurements.size() - 1)).getWeightInLb();
			} else {
				latestWeight = ((Weight) measurements.get(measurements.size() - 1)).getWeight();
			}
			minWeight = latestWeight;
			maxWeight = latestWeight;
			// the loop below adds every measurement, the latest one included
			totalWeight = 0f;
			
			// set bmi incursion starting values
			minWeightInKg = ((Weight) measurements.get(0)).getWeight();
			maxWeightInKg = minWeightInKg;

			// BMI uses getWeight and the stored body height whatever the pound setting is.
			latestBMI = IndexesCalculator.calculateBmi(((Weight) measurements
					.get(measurements.size() - 1)).getWeight(), height);

			// iterate through list
			for (Measurement m : measurements) {

				Weight w = (Weight) m;
				float weight;
				
				// get weight depending on setting
				if (isWeightLb) {
					weight = w.getWeightInLb();
				} else {
					weight = w.getWeight();
				}
				
				// get min/max depending on unit
				minWeight = Math.min(minWeight, weight);
				maxWeight = Math.max(maxWeight, weight);
				totalWeight += weight;
				
				// get min/max kg for bmi
				minWeightInKg = Math.min(minWeightInKg, w.getWeight());
				maxWeightInKg = Math.max(maxWeightInKg, w.getWeight());
				

			}

			// calculate bmi values
			minBMI = IndexesCalculator.calculateBmi(minWeightInKg, height);
			maxBMI = IndexesCalculator.calculateBmi(maxWeightInKg, height);

		}

	}

	/**
	 * The average is in the display unit: weights 70, 72 and 71 give a total of 213 and an average
	 * of 71. An empty list uses divisor 1, so 0 is returned instead of NaN.
	 */
	public float getAverageWeight() {
		int divisor = measurements.size();
		if (divisor == 0) {
			divisor = 1;
		}
		return totalWeight / divisor;
	}

	public float getLatestWeight() {
		return latestWeight;
	}

	public float getMinWeight() {
		return minWeight;
	}

	public float getMaxWeight() {
		return maxWeight;
	}

	public float getLatestBmi() {
		return latestBMI;
	}

	public float getMinBmi() {
		return minBMI;
	}

	public float getMaxBmi() {
		return maxBMI;
	}

}
