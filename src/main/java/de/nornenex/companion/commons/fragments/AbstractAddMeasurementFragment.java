/*
 * Base fragment for screens that enter a measurement. Once attached, it keeps the application
 * context and the default shared preferences. Subclasses receive a measurement through
 * setMeasurement and return one from updateMeasurement.
 */
package de.nornenex.companion.commons.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import de.nornenex.companion.commons.OnEmptyTextEditListener;
import de.nornenex.companion.commons.data.model.Measurement;

public abstract class AbstractAddMeasurementFragment extends Fragment {

    protected Context context;
    protected SharedPreferences prefs;
    protected OnEmptyTextEditListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // context and prefs stay null until onAttach runs.
        context = activity.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public abstract void setMeasurement(Measurement measurement);
    public abstract Measurement updateMeasurement(Measurement measurement);

}
