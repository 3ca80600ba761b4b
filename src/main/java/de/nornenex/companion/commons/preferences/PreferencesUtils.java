package de.nornenex.companion.commons.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.google.gson.Gson;

import de.nornenex.companion.commons.R;
import de.nornenex.companion.commons.widgets.AddNewDevicePreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public final class PreferencesUtils {
    private PreferencesUtils() {}

    /**
     * Sets up the first day of week preference to the given preference, taking care of the
     * localization of the strings as well as the entry values.
     *
     * @param context        the context to use to get the localized strings from.
     * @param firstDayOfWeek the ListPreference to be set up for the first day of week.
     * @return the ListPreference with all strings and values set.
     */
    public static android.preference.ListPreference setupFirstDayOfWeekListPreference(Context context, android.preference.ListPreference firstDayOfWeek) {
        final CharSequence[] entriesFirstDayOfWeek = new CharSequence[] {
                String.format(context.getString(R.string.preferences_firstdayofweek_entry_default), DateUtils.getDayOfWeekString(Calendar.getInstance().getFirstDayOfWeek(), DateUtils.LENGTH_LONG)),
                context.getString(R.string.monday),
                context.getString(R.string.sunday)
        };
        firstDayOfWeek.setEntries(entriesFirstDayOfWeek);
        // Entry values line up by index with the entries above: "default" defers to the locale,
        // the other two store Calendar constants as strings, e.g. "2" for Monday.
        // getFirstDayOfWeek parses these back, so they must stay numeric apart from "default".
        final CharSequence[] entryValuesFirstDayOfWeek = new CharSequence[] { "default", String.valueOf(Calendar.MONDAY), String.valueOf(Calendar.SUNDAY) };
        firstDayOfWeek.setEntryValues(entryValuesFirstDayOfWeek);
        // Index 0 is both the default value and the summary, so the locale-based entry must remain
        // first in both arrays.
        firstDayOfWeek.setDefaultValue(entryValuesFirstDayOfWeek[0]);
        firstDayOfWeek.setSummary(entriesFirstDayOfWeek[0]);
        return firstDayOfWeek;
    }

    /**
     * Retrieves the stored first day of week, falling back to the locale's first day of week.
     *
     * @param context the context to be used to read out the preferences.
     * @return the first day of week as a Calendar day constant.
     */
    public static int getFirstDayOfWeek(Context context) {
        int firstDayOfWeek;
        try {
            // The fallback default is the locale's day number, so an unset key parses cleanly;
            // only the stored "default" entry value reaches the catch. The result is a Calendar
            // day constant such as Calendar.MONDAY (2) or Calendar.SUNDAY (1).
            firstDayOfWeek = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.preferences_firstdayofweek_key), String.valueOf(Calendar.getInstance().getFirstDayOfWeek())));
        } catch (NumberFormatException e) {
            //
            // The stored value is not a number (e.g. "default"), so use the locale's first day of week.
            //
            firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
        }
        return firstDayOfWeek;
    }

    /**
     * Evaluates if the current shared preferences select sliders as input method.
     *
     * @param currentPreferences the current preferences to check the state in.
     * @param activity           the activity to be used as context for retrieving localized
     *                           strings.
     * @return true if sliders are the input method, false otherwise.
     */
    public static boolean isInputMethodSliders(SharedPreferences currentPreferences, Context activity) {
        //
        // Sliders are the default if no input method has been stored; both the key and the localized name are accepted.
        //
        return currentPreferences.getString(activity.getString(R.string.preferences_add_inputmethod_key), activity.getString(R.string.preferences_add_inputmethod_sliders_key)).equals(activity.getString(R.string.preferences_add_inputmethod_sliders_key)) || currentPreferences.getString(activity.getString(R.string.preferences_add_inputmethod_key), activity.getString(R.string.preferences_add_inputmethod_sliders_key)).equals(activity.getString(R.string.preferences_add_inputmethod_sliders));
    }

    /**
     * Evaluates if the current shared preferences select wheels as input method.
     *
     * @param currentPreferences the current preferences to check the state in.
     * @param activity           the activity to be used as context for retrieving localized
     *                           strings.
     * @return true if wheels are the input method, false otherwise.
     */
    public static boolean isInputMethodWheels(SharedPreferences currentPreferences, Context activity) {
        //
        // Sliders are the default if no input method has been stored; both the key and the localized name are accepted.
        //
        return (currentPreferences.getString(activity.getString(R.string.preferences_add_inputmethod_key), activity.getString(R.string.preferences_add_inputmethod_sliders_key)).equals(activity.getString(R.string.preferences_add_inputmethod_wheels_key)) || currentPreferences.getString(activity.getString(R.string.preferences_add_inputmethod_key), activity.getString(R.string.preferences_add_inputmethod_sliders_key)).equals(activity.getString(R.string.preferences_add_inputmethod_wheels)));
    }


    /**
     * Refreshes all devices on given screen.
     *
     * @param devicesPrefCat   the devices preference category to fill with device preferences.
     * @param addNewDevicePref the preference for adding a new device, appended at the end.
     * @param context          the context to be used for some of the strings.
     */
    public static void refreshDevicesInList(final PreferenceCategory devicesPrefCat, final AddNewDevicePreference addNewDevicePref, final Context context) {
        // Let's retrieve all devices in question ...
        final String[] storedDevices;
        // Device names come back sorted, so the preferences appear in alphabetical order.
        storedDevices = getStoredDevices(context);

        // ... remove them and either add all stored devices ...
        devicesPrefCat.removeAll();
        // With no stored devices a single untitled-looking "-" entry keeps the category from
        // appearing empty; it has no click listener, so it cannot be deleted.
        if (storedDevices.length == 0) {
            final Preference deviceInPreferences = new Preference(context);
            deviceInPreferences.setTitle("-");
            devicesPrefCat.addPreference(deviceInPreferences);
        } else {
            for (final String deviceName : storedDevices) {
                final Preference deviceInPreferences = new Preference(context);
                deviceInPreferences.setTitle(deviceName);
                deviceInPreferences.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(android.preference.Preference pref) {
                        onDeviceClicked();
                        return true;
                    }

                    private void onDeviceClicked() {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // The message is built by concatenation, so the two body strings must
                        // carry their own spacing around the device name.
                        builder.setTitle(R.string.dialog_preferences_add_deletedevice_title).setMessage(context.getString(R.string.dialog_preferences_add_deletedevice_body_one) + deviceName + context.getString(R.string.dialog_preferences_add_deletedevice_body_two))
                                .setIcon(android.R.drawable.ic_menu_delete)
                                // If the user decides to negate his decision ...
                                .setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                    }
                                })
                                // or really wants to get rid of the device ...
                                .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        // The dialog is closed before the category is rebuilt.
                                        dialog.cancel();
                                        // ... remove the device from the preferences shared store and ...
                                        removeDevice(context, deviceName);
                                        // ... recreate the list of devices.
                                        refreshDevicesInList(devicesPrefCat, addNewDevicePref, context);
                                    }

                                    private void removeDevice(final Context context, final String deviceName) {
                                        String[] devices = getStoredDevices(context);

                                        // String -> List -> ArrayList is because of the limitations of removing entries on Lists.
                                        final ArrayList<String> tempList = new ArrayList<>(Arrays.asList(devices));
                                        // ArrayList.remove(Object) drops only the first matching
                                        // name; if the same name was stored twice, one copy
                                        // survives.
                                        tempList.remove(deviceName);
                                        devices = tempList.toArray(new String[] {});

                                        // The stored list is replaced wholesale with the remaining
                                        // devices, sorted, because getStoredDevices sorted them on
                                        // read.
                                        PreferencesUtils.store(context, devices);
                                    }
                                });
                        // Finally, let's show the dialog and await the user's answer.
                        final AlertDialog deletingDialog = builder.create();
                        deletingDialog.show();
                    }
                });
                devicesPrefCat.addPreference(deviceInPreferences);
            }
        }
        // Set the preference "new devices" to the devices category so that the user can see at a glance that he may add some new devices.
        addNewDevicePref.setOrder(100);
        // Order 100 places the add-device entry after the device entries, whose order values are
        // assigned from their insertion sequence.
        devicesPrefCat.addPreference(addNewDevicePref);
    }

    /**
     * Gets all stored devices from the preferences.
     *
     * @param context the context to be used for some of the strings.
     * @return a sorted array with all devices.
     */
    public static String[] getStoredDevices(final Context context) {
        // Let's retrieve the list of all stored devices first ...
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String JSONDevicesString = preferences.getString(context.getString(R.string.preferences_add_devices_key), "[]");

        // ... and transform it to a string array.
        String[] devices;
        final Gson gson = new Gson();
        // A stored value of "[]" or an unset key yields an empty array. Arrays.sort below assumes
        // the stored JSON is an array of strings.
        devices = gson.fromJson(JSONDevicesString, String[].class);

        // Sorting happens on every read, so callers always see devices alphabetically regardless
        // of the order they were stored in.
        Arrays.sort(devices);
        return devices;
    }

    /**
     * Stores the list in the shared preferences.
     *
     * @param context the context to store the list on.
     * @param devices the list of devices to be stored.
     */
    public static void store(Context context, final String[] devices) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final Gson gson = new Gson();
        String updatedAsJSON = gson.toJson(devices);
        // commit() writes synchronously, so the refresh that follows a deletion rereads the
        // updated list.
        preferences.edit().putString(context.getString(R.string.preferences_add_devices_key), updatedAsJSON).commit();
    }
}
