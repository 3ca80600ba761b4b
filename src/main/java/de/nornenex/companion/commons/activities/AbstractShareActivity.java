package de.nornenex.companion.commons.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import de.nornenex.companion.commons.R;
import de.nornenex.companion.commons.Utils;
import de.nornenex.companion.commons.data.AbstractDatabase;
import de.nornenex.companion.commons.data.model.Measurement;

/**
 * {@link Activity} implementation for sharing measurements with other
 * applications.
 */
public abstract class AbstractShareActivity extends AbstractActivity {
	/**
	 * Intent extra key for the {@link Measurement} to share.
	 */
	public static final String INTENT_EXTRA_MEASUREMENT_TO_SHARE = "de.nornenex.companion.commons.measurement.share";

	/**
	 * Key for shared preferences.
	 */
	private static final String PREFS_KEY_TEMPLATE = "de.nornenex.companion.commons.activities.share.template";
	/**
	 * Template constant, stands for first template.
	 */
	protected static final int TEMPLATE_ONE = 0;
	/**
	 * Template constant, stands for second template.
	 */
	protected static final int TEMPLATE_TWO = 1;
	/**
	 * Template constant, stands for third template.
	 */
	protected static final int TEMPLATE_THREE = 2;

	/**
	 * Reference to the {@link EditText} that holds the share message.
	 */
	protected EditText messageEditText;
	/**
	 * Reference to first template {@link ToggleButton}.
	 */
	private ToggleButton toggleButtonOne;
	/**
	 * Reference to second template {@link ToggleButton}.
	 */
	private ToggleButton toggleButtonTwo;
	/**
	 * Reference to third template {@link ToggleButton}.
	 */
	private ToggleButton toggleButtonThree;

	/**
	 * Preferences containing the last used template.
	 */
	private SharedPreferences prefs;

	/**
	 * The {@link AbstractDatabase} used by this activity.
	 */
	protected AbstractDatabase db;

	/**
	 * The {@link Measurement} being shared.
	 */
	protected Measurement measurment;

	/**
	 * Number of the currently-selected template
	 */
	protected int template = TEMPLATE_ONE;

	/**
	 * The last template the user picked is loaded before the views are built, so the first call to
	 * updateViews shows that template.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Load last template
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		template = prefs.getInt(PREFS_KEY_TEMPLATE, TEMPLATE_ONE);

		// This database stays open for the whole lifetime of the activity and is closed only in
		// onDestroy.
		db = this.createDatabase();

		// The layout must be set before the findViewById calls below. Otherwise they return null.
		setContentView(R.layout.activity_share);

		Utils.setScreenDependentMargin(this, (RelativeLayout) findViewById(R.id.root));

		messageEditText = (EditText) findViewById(R.id.edittext_message);
		toggleButtonOne = (ToggleButton) findViewById(R.id.togglebutton_template_one);
		toggleButtonTwo = (ToggleButton) findViewById(R.id.togglebutton_template_two);
		toggleButtonThree = (ToggleButton) findViewById(R.id.togglebutton_template_three);

		// Retrieve measurement to share
		measurment = getMeasurement();

		// Update views
		updateViews();
	}

	/**
	 * The selected template is saved every time the activity stops, so it becomes the default the
	 * next time this screen opens. commit writes it synchronously.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Save used template
		prefs.edit().putInt(PREFS_KEY_TEMPLATE, template).commit();
	}

	@Override
	protected void onDestroy() {
		db.close();
		super.onDestroy();
	}

	/**
	 * Called back when the user clicks the share button.
	 * 
	 * @param view
	 *            the share {@link Button}
	 */
	public void onShareClicked(View view) {
		// Only the current text of the edit field is sent, including any edits the user typed, not
		// the raw template. The chooser lets the user pick the receiving app each time.
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, messageEditText.getText().toString());
		startActivity(Intent.createChooser(share, getString(R.string.share_chooser_title)));
	}

	/**
	 * Called back when the user clicks the share another button. Must be
	 * implemented by subclasses.
	 * 
	 * @param view
	 *            the share another {@link Button}
	 */
	public abstract void onShareAnotherClicked(View view);

	/**
	 * Called back when the user clicks the template one button.
	 * 
	 * @param view
	 *            the template one {@link ToggleButton}
	 */
	public void onTemplateOneClicked(View view) {
		// Use template one
		template = TEMPLATE_ONE;
		updateViews();
	}

	/**
	 * Called back when the user clicks the template two button.
	 * 
	 * @param view
	 *            the template two {@link ToggleButton}
	 */
	public void onTemplateTwoClicked(View view) {
		// Use template two
		template = TEMPLATE_TWO;
		updateViews();
	}

	/**
	 * Called back when the user clicks the template three button.
	 * 
	 * @param view
	 *            the template three {@link ToggleButton}
	 */
	public void onTemplateThreeClicked(View view) {
		// Use template three
		template = TEMPLATE_THREE;
		updateViews();
	}

	/**
	 * Updates the displayed views.
	 */
	private void updateViews() {
		setShareMessage();
		setToggledSate();
	}

	/**
	 * Sets the current toggle state of the template togglebuttons.
	 */
	private void setToggledSate() {
		toggleButtonOne.setChecked(template == TEMPLATE_ONE);
		toggleButtonTwo.setChecked(template == TEMPLATE_TWO);
		toggleButtonThree.setChecked(template == TEMPLATE_THREE);
	}

	/**
	 * Creates the database that should be used.
	 * 
	 * @return the database
	 */
	protected abstract AbstractDatabase createDatabase();

	/**
	 * Gets the {@link Measurement} to share.
	 * 
	 * @return the measurement
	 */
	protected abstract Measurement getMeasurement();

	/**
	 * Sets the share message using the selected template.
	 */
	protected abstract void setShareMessage();
}
