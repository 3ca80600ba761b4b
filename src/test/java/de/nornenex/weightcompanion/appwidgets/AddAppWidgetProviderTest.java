/*
 * Tests the add widget: clicking the image button on a widget built from the appwidget_add layout
 * starts AddWeightActivity. Robolectric's AppWidgetManager shadow creates the widget for
 * AddAppWidgetProvider and inflates its view, so the button can be clicked directly.
 */
package de.nornenex.weightcompanion.appwidgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;

import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.activities.AddWeightActivity;

@RunWith(RobolectricTestRunner.class)
public class AddAppWidgetProviderTest {

    @Test
    public void theAddButtonOpensAddWeight() {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int widget = shadowOf(manager).createWidget(AddAppWidgetProvider.class, R.layout.appwidget_add);

        shadowOf(manager).getViewFor(widget).findViewById(R.id.imageButton_appwidgetadd).performClick();
        // Idling runs the work posted by the click before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The intent is taken from the application's shadow, since no activity exists here.
        assertEquals(AddWeightActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
