/*
 * Screen for entering a new weight measurement or editing an existing one, with optional waist and
 * hip fields, a device spinner, a comment and date and time details. onCreate builds the views,
 * onStart picks the input fragment (sliders, wheels or text fields) from the preferences, and
 * onResume fills that fragment from saved state, an intent extra or the latest stored measurement,
 * in that priority. The weight field holds the measurement being worked on; onAddClicked copies
 * the fragment's values into it and handleMeasurement stores it, updates counters and widgets,
 * then either shows the rating dialog or finishes.
 */
package de.nornenex.weightcompanion.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;

import de.nornenex.companion.commons.OnEmptyTextEditListener;
import de.nornenex.companion.commons.Utils;
import de.nornenex.companion.commons.activities.AbstractAddMeasurementActivity;
import de.nornenex.companion.commons.fragments.AbstractAddMeasurementFragment;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.data.Database;
import de.nornenex.weightcompanion.data.model.Weight;
import de.nornenex.weightcompanion.fragments.AddWeightSlidersFragment;
import de.nornenex.weightcompanion.fragments.AddWeightTextsFragment;
import de.nornenex.weightcompanion.fragments.AddWeightWheelsFragment;
import de.nornenex.weightcompanion.preferences.PreferencesUtils;

import java.text.DateFormat;

/**
 * Activity used to add new body weight measurements or edit an existing one.
 */
public class AddWeightActivity extends AbstractAddMeasurementActivity {

  // drawable
  private Spinner deviceSpinner;
  private EditText commentEditText;

  private EditText waistEditText;
  private EditText hipEditText;

  /**
   * Adapter returned by updateDeviceSpinner in onResume; setViewsFromWeight uses it to find the
   * spinner position of the stored device name, which works because it runs after that update.
   */
  private ArrayAdapter<CharSequence> deviceNameAdapter;

  // logic
  private Database db;
  /**
   * Measurement being built or edited; onResume replaces it with the measurement to edit, and
   * onAddClicked and handleMeasurement fill and store this same object.
   */
  private Weight weight = new Weight();
  /**
   * Measurement restored from the saved instance state in onCreate; onResume applies it once and
   * resets it to null, so a later resume falls through to the intent or database path.
   */
  private Weight currentWeight = null;

  private ActivityUtils activityUtils = new ActivityUtils(this);

  private Button detailsDateButton;
  private Button detailsTimeButton;

  private Button addButton;

  private SlidingDrawer slidingDrawer;

  /**
   * Created anew in each onStart, so setMeasurement in onResume targets the fragment of the
   * currently chosen input method.
   */
  private AbstractAddMeasurementFragment addMeasurementFragment;

  @Override
  protected Button getDetailsDateButton() {
    return detailsDateButton;
  }

  @Override
  protected Button getDetailsTimeButton() {
    return detailsTimeButton;
  }

  @Override
  protected Button getAddButton() {
    return addButton;
  }

  @Override
  protected SlidingDrawer getSlidingDrawer() {
    return slidingDrawer;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Only read here; the restored values reach the views later in onResume, after onStart has
    // created the fragment.
    if (savedInstanceState != null) {
      currentWeight = (Weight) savedInstanceState.getSerializable(KEY_MEASUREMENT_TO_SAVE);
    }

    // drawable
    setContentView(R.layout.activity_addweight);
    slidingDrawer = Utils.setupSlidingDrawer(this, R.id.slidingdrawer_details,
        getString(R.string.details));
    Utils.setScreenDependentMargin(this, (RelativeLayout) findViewById(R.id.root));
    addButton = (Button) findViewById(R.id.button_addbp);
    addButton.setText(R.string.add);
    // logic
    db = new Database(getApplicationContext());

    detailsTimeButton = (Button) findViewById(R.id.button_detailstime);
    detailsDateButton = (Button) findViewById(R.id.button_detailsdate);
    deviceSpinner = (Spinner) findViewById(R.id.spinner_devices);
    commentEditText = (EditText) findViewById(R.id.edittext_comment);

    // optional waist
    if (prefs.getBoolean(getString(R.string.preferences_add_waist_enabled_key), false)) {
      // When this preference is true the waist row is removed from the layout and waistEditText
      // stays null; handleMeasurement and setViewsFromWeight check the same preference before
      // touching the field.
      View tablerow = findViewById(R.id.tablerow_waist);
      ViewGroup parent = (ViewGroup) tablerow.getParent();
      parent.removeView(tablerow);
    } else {
      ((TextView) this.findViewById(R.id.textview_details_waist))
          .setText(String.format(getString(R.string.waist) + " (%s)",
              PreferencesUtils.getLengthUnit(this)));
      waistEditText = (EditText) findViewById(R.id.edittext_details_waist);
      // Only a positive waist is shown, formatted with one decimal in the default locale, e.g. 85
      // becomes 85.0 (or 85,0 under a comma locale).
      if (weight.getWaist() > 0) {
        waistEditText.setText(String.format("%.1f", weight.getWaist()));
      }
    }

    // optional hip
    if (prefs.getBoolean(getString(R.string.preferences_add_hip_enabled_key), false)) {
      // Same rule as for waist: a true preference removes the hip row and leaves hipEditText null.
      View tablerow = findViewById(R.id.tablerow_hip);
      ViewGroup parent = (ViewGroup) tablerow.getParent();
      parent.removeView(tablerow);
    } else {
      ((TextView) this.findViewById(R.id.textview_details_hip))
          .setText(String.format(getString(R.string.hip) + " (%s)",
              PreferencesUtils.getLengthUnit(this)));
      hipEditText = (EditText) findViewById(R.id.edittext_details_hip);
      if (weight.getHip() > 0) {
        hipEditText.setText(String.format("%.1f", weight.getHip()));
      }
    }

  }

  @Override
  protected void onStart() {
    super.onStart();
    // A new fragment starts with filled fields, so the button is enabled again even if the last
    // text fragment had left it disabled.
    addButton.setEnabled(true);

    // Sliders take precedence over wheels; text fields are the fallback, and only they get the
    // listener tied to the add button.
    if (de.nornenex.companion.commons.preferences.PreferencesUtils.isInputMethodSliders(prefs, this)) {
      addMeasurementFragment = new AddWeightSlidersFragment();
    } else if (de.nornenex.companion.commons.preferences.PreferencesUtils.isInputMethodWheels(prefs, this)) {
      addMeasurementFragment = new AddWeightWheelsFragment();
    } else {
      addMeasurementFragment = new AddWeightTextsFragment();
      ((AddWeightTextsFragment) addMeasurementFragment).setListener(
          new OnEmptyTextEditListener(addButton));
    }
    FragmentManager fragManager = getSupportFragmentManager();
    FragmentTransaction fragTransaction = fragManager.beginTransaction();
    fragTransaction.replace(R.id.framelayout_slider, addMeasurementFragment);
    // commitAllowingStateLoss lets the replace run even after the state has been saved; the
    // fragment is rebuilt on each start, so losing this transaction from saved state costs
    // nothing.
    fragTransaction.commitAllowingStateLoss();
  }


  @Override
  protected void onResume() {
    super.onResume();

    // Reloads the device list on each resume and keeps the returned adapter for later position
    // lookups.
    deviceNameAdapter = updateDeviceSpinner(deviceSpinner, deviceNameAdapter);

    // Priority: restored state first, then an intent extra to edit, then the latest stored
    // measurement as a starting value, otherwise no starting measurement.
    if (currentWeight != null) {
      addMeasurementFragment.setMeasurement(currentWeight);
      // A restored edit keeps the row's id and date, so saving still updates that row.
      if (currentWeight.getDatabaseId() != null) {
        weight = currentWeight;
        setViewsFromWeight(weight);
        addButton.setText(R.string.edit);
      }
      // Cleared so the restored values are applied only on this resume.
      currentWeight = null;
    } else {
      Weight weightToEdit = (Weight) getIntent().getSerializableExtra(
          INTENT_EXTRA_MEASUREMENT_TO_EDIT);
      if (weightToEdit != null) {
        // There's a weight-value to edit -> edit this one
        weight = weightToEdit;
        addMeasurementFragment.setMeasurement(weight);
        setViewsFromWeight(weight);
        addButton.setText(R.string.edit);
        addButton.refreshDrawableState();
      } else {
        // For a new entry the latest stored weight becomes the start value; waist and hip are
        // copied only when their preferences are true.
        Weight latestMeasurement = db.getLatestWeightMeasurement();
        if (latestMeasurement != null) {
          weight.setWeight(latestMeasurement.getWeight());
          if (prefs.getBoolean(getString(R.string.preferences_add_waist_enabled_key), false)) {
            weight.setWaist(latestMeasurement.getWaist());
          }
          if (prefs.getBoolean(getString(R.string.preferences_add_hip_enabled_key), false)) {
            weight.setHip(latestMeasurement.getHip());
          }
          addMeasurementFragment.setMeasurement(weight);
        } else {
          // With no stored measurement the fragment gets null and keeps its own start values.
          addMeasurementFragment.setMeasurement(null);
        }
      }
    }
  }

  @Override
  protected void onStop() {
    db.close();
    super.onStop();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    try {
      // Saves the fragment's current values, copied into weight, so onCreate can hand them back
      // after a rotation or restore.
      outState.putSerializable(KEY_MEASUREMENT_TO_SAVE,
          addMeasurementFragment.updateMeasurement(weight));
    } catch (NumberFormatException e) {
      // An empty or non-numeric text field: nothing is kept and the fields are refilled on restore.
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = activityUtils.onOptionsItemSelected(item);
    if (!handled) {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  public void onAddClicked(View view) {
    // Takes the fragment's values into weight, then adds the date and time from the details drawer
    // before saving.
    weight = (Weight) addMeasurementFragment.updateMeasurement(weight);

    weight.setDateTime(detailDateTime);

    handleMeasurement(weight);
  }

  /**
   * Saves a Weight measurement in the database.
   *
   * @param incWeight A Weight measurement to store
   */
  private void handleMeasurement(Weight incWeight) {
    // comment
    incWeight.setComment(commentEditText.getText().toString());

    // waist
    if (!prefs.getBoolean(getString(R.string.preferences_add_waist_enabled_key), false)) {
      // An empty field leaves the stored waist unchanged; otherwise the text is parsed with a
      // comma accepted as decimal separator and passed with this context to setLocalizedWaist.
      if (!waistEditText.getText().toString().equals("")) {
        incWeight.setLocalizedWaist(getFloatFromEditText(waistEditText), this);
      }
    }

    // hip
    if (!prefs.getBoolean(getString(R.string.preferences_add_hip_enabled_key), false)) {
      if (!hipEditText.getText().toString().equals("")) {
        incWeight.setLocalizedHip(getFloatFromEditText(hipEditText), this);
      }
    }

    // device name
    weight.setDevice(deviceSpinner.getSelectedItem().toString());
    // save weight
    db.storeOrUpdatWeightMeasurement(incWeight, true);

    // count entries; every 10th entry -> rating
    if (prefs.getBoolean(PREFS_KEY_ASKAGAIN_RATING, true)) {
      // Counts saves only while the rating question is still enabled; the check further down uses
      // this count.
      prefs.edit().putInt(PREFS_KEY_ADDCOUNT,
          prefs.getInt(PREFS_KEY_ADDCOUNT, 0) + 1)
          .commit();
    }

    // set initialweight
    if (prefs.getString(getString(R.string.initialweight_key), "").equals("")) {
      // The first saved weight becomes the initial weight, stored as a string, and only while no
      // initial weight has been set yet.
      prefs.edit().putString(getString(R.string.initialweight_key), String.valueOf(incWeight
          .getWeight())).commit();
    }

    // Remembers the chosen device for the next entry; "-" is stored when the spinner has no items.
    if (deviceSpinner.getCount() > 0) {
      prefs.edit().putString(SELECTED_DEVICE, deviceSpinner.getSelectedItem()
          .toString()).commit();
    } else {
      prefs.edit().putString(SELECTED_DEVICE, "-").commit();
    }

    // Widgets are refreshed before the screen closes or the dialog opens, so they show the new
    // value.
    new ActivityUtils(this).updateAppWidgets();
    // With the rating question enabled and the count a multiple of RATING_ADD_COUNT, the dialog is
    // shown instead of finishing; otherwise the activity closes.
    if (prefs.getBoolean(PREFS_KEY_ASKAGAIN_RATING, true)
        && prefs.getInt(PREFS_KEY_ADDCOUNT, 0) % RATING_ADD_COUNT == 0) {
      showDialog(RATING_DIALOG);
    } else {
      finish();
    }
  }

  private void setViewsFromWeight(Weight incWeight) {
    // Fills the detail views from the measurement: fragment values, date and time buttons
    // formatted with the device's locale settings, spinner, waist, hip and comment.
    addMeasurementFragment.setMeasurement(incWeight);

    // detailDateTime is updated too, so a later save keeps this measurement's date and time unless
    // the user changes them.
    detailDateTime = incWeight.getDateTime();
    DateFormat localTimeFormat = android.text.format.DateFormat.getTimeFormat(this);
    detailsTimeButton.setText(localTimeFormat.format(detailDateTime));
    DateFormat localDateFormat = android.text.format.DateFormat.getDateFormat(this);
    detailsDateButton.setText(localDateFormat.format(detailDateTime));

    // Reads the device from weight, which both callers set to this same measurement just before.
    deviceSpinner.setSelection(deviceNameAdapter.getPosition(weight.getDevice()));
    if (!prefs.getBoolean(getString(R.string.preferences_add_waist_enabled_key), false)) {
      if (incWeight.getWaist() > 0) {
        waistEditText.setText(String.valueOf(incWeight.getLocalizedWaist(this)));
      }
    }
    if (!prefs.getBoolean(getString(R.string.preferences_add_hip_enabled_key), false)) {
      if (incWeight.getHip() > 0) {
        hipEditText.setText(String.valueOf(incWeight.getLocalizedHip(this)));
      }
    }
    // A comment of "-" is left out, so the field stays empty.
    if (!incWeight.getComment().equals("-")) {
      commentEditText.setText(incWeight.getComment());
    }
  }

  /**
   * Replaces commas with dots, so "72,5" parses as 72.5; empty or non-numeric text throws
   * NumberFormatException.
   */
  private float getFloatFromEditText(EditText editText) {
    return Float.valueOf(editText.getText().toString().replaceAll(",", "."));
  }
}
