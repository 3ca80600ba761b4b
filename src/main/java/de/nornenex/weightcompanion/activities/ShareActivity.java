package de.nornenex.weightcompanion.activities;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import de.nornenex.companion.commons.activities.AbstractShareActivity;
import de.nornenex.companion.commons.data.AbstractDatabase;
import de.nornenex.companion.commons.data.model.Measurement;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.data.Database;
import de.nornenex.weightcompanion.data.model.Weight;

/**
 * Share screen for a single Weight: shares the weight passed by intent, or the latest stored one
 * if none was passed, using one of three message templates.
 */
public class ShareActivity extends AbstractShareActivity {

	private ActivityUtils activityUtils = new ActivityUtils(this);;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = activityUtils.onOptionsItemSelected(item);
		if (!result) {
			// call the super if we did not handle the menu item
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected AbstractDatabase createDatabase() {
		return new Database(getApplicationContext());
	}

	@Override
	protected Measurement getMeasurement() {
		// This extra key must match the one WeightListActivity.handleShareAction puts; the cast
		// requires the extra to be a Weight.
		Weight weight = (Weight) getIntent().getSerializableExtra(INTENT_EXTRA_MEASUREMENT_TO_SHARE);
		// use the latest measurement if no measurement was given by intent
		if (weight == null) {
			// May still yield null when the database holds no weight; setShareMessage handles that
			// case.
			weight = ((Database)db).getLatestWeightMeasurement();
		}
		return weight;
	}

	@Override
	protected void setShareMessage() {
		// Reads the field filled from getMeasurement; a null here means there is nothing to share.
		Weight latestWeight = (Weight) measurment;
		// check if there is no single weight in the database, then set empty message
		if (latestWeight == null) {
			// no weight in database, set empty message
			messageEditText.setText(R.string.share_message_template_empty);
		} else {
			// Template values other than 0, 1 and 2 leave the message text unchanged.
			switch(template) {
			case TEMPLATE_ONE:
				messageEditText.setText(String.format(getString(R.string.share_message_template_one), 
						latestWeight.getFormattedWeight()));
				break;
			case TEMPLATE_TWO:
				messageEditText.setText(String.format(getString(R.string.share_message_template_two), 
						latestWeight.getFormattedDateTime(),
						latestWeight.getFormattedWeight()));
				break;
			case TEMPLATE_THREE:
				StringBuilder message = new StringBuilder(String.format(getString(R.string.share_message_template_three),
						latestWeight.getFormattedDateTime(),
						latestWeight.getFormattedWeight()));
				// append the comment unless it is empty or the empty placeholder
				if (!latestWeight.getComment().equals("-") && !latestWeight.getComment().equals("")) {
					message.append("\n\n");
					message.append(latestWeight.getComment());
				}
				messageEditText.setText(message.toString());
				break;
			}
		}
	}

	@Override
	public void onShareAnotherClicked(View button) {
		// Opens the list so the user can pick a different weight, whose share action comes back
		// here with that weight.
		startActivity(new Intent(this, WeightListActivity.class));
	}
}
