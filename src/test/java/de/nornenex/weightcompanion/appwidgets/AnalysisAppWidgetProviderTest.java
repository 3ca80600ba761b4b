/*
 * Tests the analysis widget. With no stored weight it shows "-". After a weight is stored and
 * ActivityUtils.updateAppWidgets runs, it shows the latest weight with its unit. The widget's text
 * is read through the manager shadow's current view for that widget id.
 */
package de.nornenex.weightcompanion.appwidgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.widget.TextView;

import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.activities.ActivityUtils;
import de.nornenex.weightcompanion.data.Database;
import de.nornenex.weightcompanion.data.model.Weight;

@RunWith(RobolectricTestRunner.class)
public class AnalysisAppWidgetProviderTest {

    @Test
    public void showsADashUntilAWeightIsStoredThenTheLatestWeight() {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int widget = shadowOf(manager).createWidget(AnalysisAppWidgetProvider.class, R.layout.appwidget_analysis);
        assertEquals("-", measurement(manager, widget));

        Weight weight = new Weight();
        weight.setDateTime(new Date());
        weight.setWeight(75f);
        // Device and comment are set so every field of the stored weight is filled, as in
        // DatabaseTest.weight.
        weight.setDevice("-");
        weight.setComment("");
        Database db = new Database(app);
        db.storeOrUpdatWeightMeasurement(weight, false);
        db.close();
        // ActivityUtils is built around a bare Activity set up only for this purpose, and the
        // widget refresh is triggered explicitly after the store.
        new ActivityUtils(Robolectric.buildActivity(Activity.class).setup().get()).updateAppWidgets();
        shadowOf(Looper.getMainLooper()).idle();

        // The latest weight is expected with one decimal and "kg".
        assertEquals("75.0 kg", measurement(manager, widget));
    }

    private static String measurement(AppWidgetManager manager, int widget) {
        return ((TextView) shadowOf(manager).getViewFor(widget).findViewById(R.id.textView_addappwidget_measurement))
                .getText().toString();
    }
}
