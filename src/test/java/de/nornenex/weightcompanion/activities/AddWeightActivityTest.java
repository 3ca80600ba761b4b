/*
 * Tests AddWeightActivity end to end under Robolectric. Each test first commits preferences for
 * the input method, units and optional fields, because the activity reads them when it is set up.
 * The test then types into the activity's fields, clicks the add button and reads the result back
 * from Database. The helpers open and close a Database of their own for each write or read, so
 * rows stored before the activity starts are what it shows or edits.
 */
package de.nornenex.weightcompanion.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import de.nornenex.companion.commons.data.MeasurementOrder;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.appwidgets.AnalysisAddAppWidgetProvider;
import de.nornenex.weightcompanion.appwidgets.AnalysisAppWidgetProvider;
import de.nornenex.weightcompanion.data.Database;
import de.nornenex.weightcompanion.data.model.Weight;

@RunWith(RobolectricTestRunner.class)
public class AddWeightActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Returns the editor uncommitted, so a test can chain more settings and commit them all at
     * once.
     */
    private SharedPreferences.Editor textInput() {
        return prefs.edit().putString(app.getString(R.string.preferences_add_inputmethod_key),
                app.getString(R.string.preferences_add_inputmethod_texts_key));
    }

    private SharedPreferences.Editor wheelsInput() {
        return prefs.edit().putString(app.getString(R.string.preferences_add_inputmethod_key),
                app.getString(R.string.preferences_add_inputmethod_wheels_key));
    }

    /**
     * Writes a row directly into the database, outside the activity, to act as an earlier
     * measurement.
     */
    private void store(long time, float kg) {
        Weight weight = new Weight();
        weight.setDateTime(new Date(time));
        weight.setWeight(kg);
        Database db = new Database(app);
        db.storeOrUpdatWeightMeasurement(weight, true);
        db.close();
    }

    /**
     * Rows come back in ascending time order, so index 0 is the earliest row; the edit tests rely
     * on this to find the row they passed in.
     */
    private List<Weight> stored() {
        Database db = new Database(app);
        List<Weight> weights = db.getAllWeightMeasurements(MeasurementOrder.ASC);
        db.close();
        return weights;
    }

    private static ActivityController<AddWeightActivity> start(Intent intent) {
        // setup runs the activity through create, start, post-create, resume and visible, so its
        // views exist and are filled when it returns.
        return Robolectric.buildActivity(AddWeightActivity.class, intent).setup();
    }

    private static void type(AddWeightActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Button addButton(AddWeightActivity activity) {
        return (Button) activity.findViewById(R.id.button_addbp);
    }

    @Test
    public void addStoresTheWeightTellsTheWidgetsAndCloses() {
        textInput().commit();
        AddWeightActivity activity = start(new Intent()).get();
        // With no stored measurement, the weight field starts at 75.0.
        assertEquals("75.0", ((EditText) activity.findViewById(R.id.editext_weight)).getText().toString());

        type(activity, R.id.editext_weight, "82.5");
        addButton(activity).performClick();

        List<Weight> weights = stored();
        assertEquals(1, weights.size());
        assertEquals(82.5f, weights.get(0).getWeight(), 0.001f);
        List<String> told = new ArrayList<>();
        // Only update broadcasts count. Each of the two analysis providers must be addressed by
        // one, so both widgets refresh after an add.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
                told.add(intent.getComponent().getClassName());
            }
        }
        assertTrue(told.contains(AnalysisAppWidgetProvider.class.getName()));
        assertTrue(told.contains(AnalysisAddAppWidgetProvider.class.getName()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editUpdatesTheRowInsteadOfAddingOne() {
        textInput().commit();
        store(1000000L, 80f);
        store(2000000L, 81f);
        // Passing a stored Weight under the edit extra puts the screen into edit mode, which the
        // button shows with its edit label.
        AddWeightActivity activity = start(new Intent()
                .putExtra("de.nornenex.measurement.edit", stored().get(0))).get();
        assertEquals(app.getString(R.string.edit), addButton(activity).getText().toString());

        type(activity, R.id.editext_weight, "79.2");
        addButton(activity).performClick();

        List<Weight> weights = stored();
        // Still two rows: the edited row keeps its time 1000000 and gets the typed weight instead
        // of a new row being added.
        assertEquals(2, weights.size());
        assertEquals(79.2f, weights.get(0).getWeight(), 0.001f);
        assertEquals(1000000L, weights.get(0).getDateTime().getTime());
    }

    @Test
    public void anEditKeepsTypedValuesAndItsRowThroughARotation() {
        textInput().commit();
        store(1000000L, 80f);
        ActivityController<AddWeightActivity> controller = start(new Intent()
                .putExtra("de.nornenex.measurement.edit", stored().get(0)));
        type(controller.get(), R.id.editext_weight, "78.4");

        // recreate destroys the activity and rebuilds it from its saved state. The typed text and
        // edit mode must survive, and the click must still update the original row rather than
        // insert a second one.
        controller.recreate();
        AddWeightActivity activity = controller.get();
        assertEquals("78.4", ((EditText) activity.findViewById(R.id.editext_weight)).getText().toString());
        assertEquals(app.getString(R.string.edit), addButton(activity).getText().toString());
        addButton(activity).performClick();

        List<Weight> weights = stored();
        assertEquals(1, weights.size());
        assertEquals(78.4f, weights.get(0).getWeight(), 0.001f);
        assertEquals(1000000L, weights.get(0).getDateTime().getTime());
    }

    @Test
    public void addIsEnabledOnlyWhileEveryFieldHoldsANumber() {
        // Turning on waist input adds a second field, so add needs both fields to hold a number.
        textInput().putBoolean(app.getString(R.string.preferences_add_waist_enabled_key), true).commit();
        AddWeightActivity activity = start(new Intent()).get();
        Button add = addButton(activity);

        type(activity, R.id.editext_weight, "");
        assertFalse(add.isEnabled());
        // "." is not a number for Float.valueOf, so the waist field counts as empty and add stays
        // disabled even after the weight is filled.
        type(activity, R.id.editext_waist, ".");
        type(activity, R.id.editext_weight, "80");
        assertFalse(add.isEnabled());
        type(activity, R.id.editext_waist, "90.5");
        assertTrue(add.isEnabled());
    }

    @Test
    public void leavingWithAnEmptyFieldAndComingBackRefillsItAndEnablesAdd() {
        textInput().commit();
        store(1000000L, 80f);
        ActivityController<AddWeightActivity> controller = start(new Intent());
        type(controller.get(), R.id.editext_weight, "");

        // Leaves and returns without recreating the activity. The emptied field must be refilled
        // with the stored measurement's 80.0, and add must be enabled again.
        controller.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();
        AddWeightActivity activity = controller.get();
        assertEquals("80.0", ((EditText) activity.findViewById(R.id.editext_weight)).getText().toString());
        assertTrue(addButton(activity).isEnabled());
    }

    @Test
    public void poundsAndInchesAreStoredInKgAndCm() {
        // Input is in pounds and inches, storage in kilograms and centimetres. 165 lb × 0.45359237
        // gives 74.8427 kg, within the 0.001 tolerance of 74.8428; 32 in × 2.54 gives 81.28 cm and
        // 40 in gives 101.6 cm.
        textInput().putString(app.getString(R.string.preferences_weightunit_key), app.getString(R.string.unit_lb))
                .putString(app.getString(R.string.preferences_lengthunit_key), app.getString(R.string.unit_in))
                .putBoolean(app.getString(R.string.preferences_add_waist_enabled_key), true).commit();
        AddWeightActivity activity = start(new Intent()).get();

        type(activity, R.id.editext_weight, "165");
        type(activity, R.id.editext_waist, "32");
        // hip is not an input field here, so it comes from the details drawer
        type(activity, R.id.edittext_details_hip, "40");
        addButton(activity).performClick();

        Weight weight = stored().get(0);
        assertEquals(74.8428f, weight.getWeight(), 0.001f);
        assertEquals(81.28f, weight.getWaist(), 0.001f);
        assertEquals(101.6f, weight.getHip(), 0.001f);
    }

    @Test
    public void withADecimalCommaLocaleTheDefaultTextsSave() {
        Locale locale = Locale.getDefault();
        // Under the German locale, numbers are shown with a decimal comma. The default texts must
        // still count as numbers, so add is enabled at once and saving yields 75 kg and an 85 cm
        // waist.
        Locale.setDefault(Locale.GERMANY);
        try {
            textInput().putBoolean(app.getString(R.string.preferences_add_waist_enabled_key), true)
                    .putBoolean(app.getString(R.string.preferences_add_hip_enabled_key), true).commit();
            AddWeightActivity activity = start(new Intent()).get();
            assertTrue(addButton(activity).isEnabled());
            addButton(activity).performClick();
            assertEquals(75f, stored().get(0).getWeight(), 0.001f);
            assertEquals(85f, stored().get(0).getWaist(), 0.001f);

            // an edited entry without waist and hip gets the same defaults
            store(1000000L, 80f);
            activity = start(new Intent().putExtra("de.nornenex.measurement.edit", stored().get(0))).get();
            assertTrue(addButton(activity).isEnabled());
            addButton(activity).performClick();
            assertEquals(80f, stored().get(0).getWeight(), 0.001f);
            assertEquals(105f, stored().get(0).getHip(), 0.001f);
        } finally {
            // The default locale is shared by the whole JVM, so it is put back in finally even
            // when an assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void wheelsSaveAnUnchangedEditAsItWas() {
        // The wheels hold tenths of a kilogram, so an unchanged edit of 80.38 kg saves 80.4.
        wheelsInput().commit();
        store(1000000L, 80.38f);
        start(new Intent().putExtra("de.nornenex.measurement.edit", stored().get(0))).get().findViewById(R.id.button_addbp).performClick();
        assertEquals(80.4f, stored().get(0).getWeight(), 0.001f); // the nearest tenth

        // in pounds the wheel reaches above 300 lb
        prefs.edit().putString(app.getString(R.string.preferences_weightunit_key), app.getString(R.string.unit_lb)).commit();
        // 150 kg is about 330.69 lb, which the wheel shows as 330.7. Saving that unchanged gives
        // about 150.003 kg, within the 0.01 tolerance, so neither the wheel's range nor its
        // rounding may lose more than that.
        store(2000000L, 150f);
        start(new Intent().putExtra("de.nornenex.measurement.edit", stored().get(1))).get().findViewById(R.id.button_addbp).performClick();
        assertEquals(150f, stored().get(1).getWeight(), 0.01f);
    }

    @Test
    public void everyTenthEntryAsksForARatingInsteadOfClosing() {
        // The counter key is used as it stands. From 9, this add takes it to 10, which must show a
        // dialog and keep the activity open instead of finishing it.
        prefs.edit().putInt("de.nornenex.bloobpressurecompanion.bloodpressure.add.count", 9).commit();
        AddWeightActivity activity = start(new Intent()).get();

        addButton(activity).performClick();

        assertEquals(10, prefs.getInt("de.nornenex.bloobpressurecompanion.bloodpressure.add.count", 0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
