package de.nornenex.weightcompanion.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.data.WeightStatisticsManager;
import de.nornenex.weightcompanion.preferences.PreferencesUtils;

/**
 * Table of latest, minimum and maximum weight and BMI.
 */
public class LatestMinMaxWeightTable extends FrameLayout {
	
	private TextView unitLabel;
    private TextView latestWeightLabel;
    private TextView minWeightLabel;
    private TextView maxWeightLabel;
    private TextView latestBmiLabel;
    private TextView minBmiLabel;
    private TextView maxBmiLabel;


	public LatestMinMaxWeightTable(Context context, AttributeSet attrs) {
		super(context, attrs);

        inflate(getContext(), R.layout.table_weight_latest_min_max_bmi, this);

        unitLabel = (TextView) findViewById(R.id.variancetable_unit);
        // The unit is read when the view is built, and again in setData with the numbers, which
        // come in the unit of the current preference.
        unitLabel.setText(PreferencesUtils.getWeightUnit(context));

        latestWeightLabel = (TextView) findViewById(R.id.variancetable_latest);
        minWeightLabel = (TextView) findViewById(R.id.variancetable_min);
        maxWeightLabel = (TextView) findViewById(R.id.variancetable_max);
        latestBmiLabel = (TextView) findViewById(R.id.variancetable_bmi_latest);
        minBmiLabel = (TextView) findViewById(R.id.variancetable_bmi_min);
        maxBmiLabel = (TextView) findViewById(R.id.variancetable_bmi_max);
	}

	public void setData(StatisticsManager stats) {
        // Any StatisticsManager that is not a WeightStatisticsManager throws ClassCastException
        // here.
        WeightStatisticsManager statsManager = (WeightStatisticsManager) stats;
        unitLabel.setText(PreferencesUtils.getWeightUnit(getContext()));
        latestWeightLabel.setText(convertFloatToString(statsManager.getLatestWeight()));
        minWeightLabel.setText(convertFloatToString(statsManager.getMinWeight()));
        maxWeightLabel.setText(convertFloatToString(statsManager.getMaxWeight()));
        latestBmiLabel.setText(convertFloatToString(statsManager.getLatestBmi()));
        minBmiLabel.setText(convertFloatToString(statsManager.getMinBmi()));
        maxBmiLabel.setText(convertFloatToString(statsManager.getMaxBmi()));
    }

    protected String convertFloatToString(final float x) {
        // NaN, infinite (BMI without a body height) and 0 all show as "-", so a true zero cannot be
        // told apart from no data. Other values keep one decimal in the default locale, e.g. 72.46
        // becomes "72.5", or "72,5" in a comma locale.
        return (!Double.isNaN(x) && !Double.isInfinite(x) && x != 0f) ? String.format("%.1f", x) : "-";
    }

}
