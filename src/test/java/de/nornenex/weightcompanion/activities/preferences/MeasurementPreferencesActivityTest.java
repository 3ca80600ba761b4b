/*
 * Tests the measurement settings screen and provides the static helpers click, dialog and press
 * that the other preference tests in this package reuse. The helpers act as a user would: they
 * find a preference's row in the list adapter, click it, idle the main looper, and then work on
 * the latest dialog. The tests cover four cases. Choosing text input disables the slider range.
 * Checkboxes still tick when the stored input method matches no list entry. The range dialog
 * stores a minimum and a maximum. Devices can be added and deleted.
 */
package de.nornenex.weightcompanion.activities.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.NumberPicker;

import de.nornenex.companion.commons.preferences.PreferencesUtils;
import de.nornenex.weightcompanion.R;

@RunWith(RobolectricTestRunner.class)
public class MeasurementPreferencesActivityTest {

    /** Clicks the preference's row in the screen's list, as a finger would. */
    static void click(PreferenceActivity activity, String key) {
        // Looks the preference up by key and hands it to the overload, which does the search.
        click(activity, activity.findPreference(key));
    }

    /**
     * Matches adapter items by identity, so the preference must be the very object the screen
     * lists. The index serves as both position and id for performItemClick. The looper is idled so
     * any dialog or started activity exists before the caller looks for it. If no row holds the
     * preference, it throws an AssertionError naming the key.
     */
    static void click(PreferenceActivity activity, Preference pref) {
        ListAdapter adapter = activity.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == pref) {
                activity.getListView().performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("not on screen: " + pref.getKey());
    }

    static AlertDialog dialog() {
        // Casts the latest dialog to AlertDialog, so callers can reach its buttons and list view.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Takes a DialogInterface button constant. Idling after the click lets the dialog's listeners
     * finish before the caller asserts.
     */
    static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void choosingTextsDisablesTheSliderRanges() {
        MeasurementPreferencesActivity activity = Robolectric.setupActivity(MeasurementPreferencesActivity.class);
        // The weight slider range is expected to be enabled under the default input method.
        Preference weightRange = activity.findPreference(activity.getString(R.string.preferences_add_sliders_weight_key));
        assertTrue(weightRange.isEnabled());

        click(activity, activity.getString(R.string.preferences_add_inputmethod_key));
        // Picks the first entry of the input method list, which the summary check below expects to
        // be the text method.
        dialog().getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Once texts are chosen, the slider range setting is disabled.
        assertFalse(weightRange.isEnabled());
        assertEquals(activity.getString(R.string.preferences_add_inputmethod_texts),
                activity.findPreference(activity.getString(R.string.preferences_add_inputmethod_key)).getSummary());
    }

    @Test
    public void tickingWaistAndHipWorksWithAnInputMethodOutsideTheList() {
        // an input method stored by its shown name, which the add screen still reads as sliders
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Written before setup, so the screen opens holding a value that matches none of its list
        // entries.
        prefs.edit().putString(RuntimeEnvironment.getApplication().getString(R.string.preferences_add_inputmethod_key),
                RuntimeEnvironment.getApplication().getString(R.string.preferences_add_inputmethod_sliders)).commit();
        MeasurementPreferencesActivity activity = Robolectric.setupActivity(MeasurementPreferencesActivity.class);

        // Clicking the two checkbox rows must still store true for each of them, despite the odd
        // input method value.
        click(activity, activity.getString(R.string.preferences_add_waist_enabled_key));
        click(activity, activity.getString(R.string.preferences_add_hip_enabled_key));

        assertTrue(prefs.getBoolean(activity.getString(R.string.preferences_add_waist_enabled_key), false));
        assertTrue(prefs.getBoolean(activity.getString(R.string.preferences_add_hip_enabled_key), false));
    }

    @Test
    public void rangeDialogStoresMinAndMaxAndShowsThem() {
        MeasurementPreferencesActivity activity = Robolectric.setupActivity(MeasurementPreferencesActivity.class);
        String key = activity.getString(R.string.preferences_add_sliders_weight_key);

        click(activity, key);
        ((NumberPicker) dialog().findViewById(R.id.numberpicker_min)).setValue(50);
        ((NumberPicker) dialog().findViewById(R.id.numberpicker_max)).setValue(110);
        press(DialogInterface.BUTTON_POSITIVE);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Minimum and maximum are stored as ints under the key with ".min" and ".max" suffixes,
        // not under the key itself.
        assertEquals(50, prefs.getInt(key + ".min", 0));
        assertEquals(110, prefs.getInt(key + ".max", 0));
        // The summary joins both bounds as "50 to 110".
        assertEquals("50 to 110", activity.findPreference(key).getSummary());
    }

    @Test
    public void addedDeviceIsListedAndDeletedAfterConfirm() {
        MeasurementPreferencesActivity activity = Robolectric.setupActivity(MeasurementPreferencesActivity.class);
        PreferenceCategory devices = (PreferenceCategory) activity.findPreference(activity.getString(R.string.preferences_add_devices_key));
        String addKey = activity.getString(R.string.preferences_add_adddevice_key);

        // Devices are added as B and then A. The list is expected to put A first, so entries are
        // ordered by name and not by when they were added.
        for (String name : new String[] { "Scale B", "Scale A" }) {
            click(activity, addKey);
            ((EditTextPreference) activity.findPreference(addKey)).getEditText().setText(name);
            press(DialogInterface.BUTTON_POSITIVE);
        }
        // After two additions the category holds three preferences, one more than the device
        // count.
        assertEquals(3, devices.getPreferenceCount());
        assertEquals("Scale A", devices.getPreference(0).getTitle());

        // Clicking a device row opens a dialog, and its positive button confirms the deletion.
        click(activity, devices.getPreference(0));
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, PreferencesUtils.getStoredDevices(activity).length);
        // With A gone, B moves up to the first position.
        assertEquals("Scale B", devices.getPreference(0).getTitle());
    }
}
