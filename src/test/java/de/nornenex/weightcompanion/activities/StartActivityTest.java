/*
 * Tests the start screen's navigation. Each grid cell starts its own activity, and the options
 * menu shows an about dialog and starts the preferences and import screens. Both tests set up the
 * activity and read the started intents from its shadow, one per getNextStartedActivity call.
 */
package de.nornenex.weightcompanion.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;

import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.activities.preferences.PreferencesActivity;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void eachGridButtonOpensItsScreen() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        GridView grid = (GridView) start.findViewById(R.id.gridview_start);
        ListAdapter adapter = grid.getAdapter();
        // The array order must match the adapter positions, so adding or reordering a grid cell
        // means changing this array too.
        Class<?>[] targets = {AddWeightActivity.class, WeightListActivity.class, AnalysisActivity.class,
                ShareActivity.class, ExportActivity.class, HelpActivity.class, PurchaseActivity.class};
        // The count is checked first, so a missing or extra cell fails before the loop.
        assertEquals(targets.length, adapter.getCount());
        for (int i = 0; i < targets.length; i++) {
            // getView with a null convertView builds a fresh view for position i, and clicking it
            // starts that screen. Each intent is consumed by getNextStartedActivity, so the next
            // round sees only its own.
            adapter.getView(i, null, grid).performClick();
            assertEquals(targets[i].getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void optionsMenuShowsAboutAndOpensPreferencesAndImport() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        assertTrue(shadowOf(start).clickMenuItem(R.id.menu_activity_about));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        // The title is expected as "About " followed by the app name.
        assertEquals("About " + start.getString(R.string.app_name), shadowOf(about).getTitle().toString());
        // The dialog's content view is a WebView, expected to have loaded the about_path resource.
        assertEquals(start.getString(R.string.about_path),
                shadowOf((WebView) shadowOf(about).getView()).getLastLoadedUrl());

        // clickMenuItem returns true only when the menu item was handled.
        assertTrue(shadowOf(start).clickMenuItem(R.id.menu_activity_preferences));
        assertEquals(PreferencesActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(start).clickMenuItem(R.id.menu_activity_import));
        assertEquals(ImportActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
