/*
 * Tests the weight list screen. Stored weights are grouped by period in an expandable list with
 * the current group expanded, and each row shows its weight and comment or a placeholder. The test
 * stores three weights in the database and builds a visible activity. It deletes the newest entry
 * through its context menu and a confirmation dialog. It then checks the database, the toast and
 * the rebuilt list.
 */
package de.nornenex.weightcompanion.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import de.nornenex.companion.commons.data.MeasurementOrder;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.data.Database;
import de.nornenex.weightcompanion.data.model.Weight;

@RunWith(RobolectricTestRunner.class)
public class WeightListActivityTest {

    /**
     * One day in milliseconds, for placing a weight far back in time.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Builds a weight with time, value and comment only; no device is set.
     */
    private static Weight weight(long time, float kg, String comment) {
        Weight weight = new Weight();
        weight.setDateTime(new Date(time));
        weight.setWeight(kg);
        weight.setComment(comment);
        return weight;
    }

    @Test
    public void showsStoredWeightsInPeriodGroupsAndDeletesOneThroughTheContextMenu() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        Database db = new Database(context);
        // Two weights from minutes ago land in the current period, and one from 800 days back
        // lands in an older one.
        db.storeOrUpdatWeightMeasurement(weight(now - 60000, 80f, "after run"), false);
        db.storeOrUpdatWeightMeasurement(weight(now - 120000, 80.5f, ""), false);
        db.storeOrUpdatWeightMeasurement(weight(now - 800 * DAY, 95f, "old"), false);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.preferences_ratingcriteria_key),
                        context.getString(R.string.preferences_ratingcriteria_none_key)).commit();

        // visible() attaches the window, so the list lays out its rows and getChildAt can return
        // them.
        WeightListActivity activity = Robolectric.buildActivity(WeightListActivity.class).setup().visible().get();
        ExpandableListView list = activity.findViewById(R.id.listview_bp);
        // Group 0 holds both recent weights. The 800-day-old one sits alone in group 5, so the
        // adapter has at least six groups.
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(5));
        // current week is expanded: its group row, then the newest weight
        View firstRow = list.getChildAt(1);
        // Within a group the newest weight comes first, shown with one decimal and its unit.
        assertEquals("80.0 kg", ((TextView) firstRow.findViewById(R.id.textview_weight)).getText().toString());
        assertEquals("after run", ((TextView) firstRow.findViewById(R.id.textview_comment)).getText().toString());
        // An empty comment is shown as the nocomment text.
        assertEquals(context.getString(R.string.nocomment),
                ((TextView) list.getChildAt(2).findViewById(R.id.textview_comment)).getText().toString());

        // long-press the newest row, pick Delete, confirm
        list.showContextMenuForChild(firstRow);
        // The context menu appears as an AlertDialog list, and Delete is its third entry (index
        // 2).
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(context.getString(R.string.context_list_item_delete_item), menu.getAdapter().getItem(2).toString());
        shadowOf(menu).performItemClick(2);
        // Idling lets the confirmation dialog opened by the item click appear before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, db.getAllWeightMeasurements(MeasurementOrder.DESC).size());
        assertEquals(80.5f, db.getLatestWeightMeasurement().getWeight(), 0.001f);
        // The expected text comes from a new weight with the same time and value but an empty
        // comment, so it relies on toString matching the deleted entry's.
        assertEquals(String.format(context.getString(R.string.toast_measurementdeleted),
                weight(now - 60000, 80f, "").toString()), ShadowToast.getTextOfLatestToast());
        // The list is looked up again so the adapter read reflects the refreshed data.
        list = activity.findViewById(R.id.listview_bp);
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        // The database stays open through the test so it can be queried after the deletion.
        db.close();
    }
}
