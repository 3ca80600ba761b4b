/*
 * Robolectric tests of the import screen. setUp writes two .wec backups, one in a Backup subfolder
 * and one at the storage root, plus a .txt file that must not be listed. The activity searches
 * storage in the background and lists the two backups. startAndCheckAllFiles waits for that list
 * and ticks every entry, which enables the import button. The tests then cover a purchased import
 * with its result dialog, a recreation while the first search is pending, and the purchase prompt
 * when the product is missing.
 */
package de.nornenex.weightcompanion.activities;

import static de.nornenex.weightcompanion.activities.ExportActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import de.nornenex.companion.commons.data.MeasurementOrder;
import de.nornenex.companion.commons.purchase.PurchaseTestSupport;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.data.Database;
import de.nornenex.weightcompanion.data.model.Weight;

@RunWith(RobolectricTestRunner.class)
public class ImportActivityTest {

    /**
     * The same header line the CSV export writes.
     */
    private static final String HEADER = "Timestamp,Weight,Comment,Waist,Hip,Device,\n";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PurchaseTestSupport.reset();
        File storage = Environment.getExternalStorageDirectory();
        new File(storage, "Backup").mkdirs();
        // one.wec sits in a subfolder, so listing it shows the search descends into folders.
        Files.write(new File(storage, "Backup/one.wec").toPath(),
                (HEADER + "1500000000000,80.5,\"after run, ok\",85.0,100.0,Bath,$$$\n").getBytes());
        // two.wec repeats one.wec's row and adds a second one. Importing both gives 2 new weights
        // and 1 ignored duplicate.
        Files.write(new File(storage, "two.wec").toPath(), (HEADER + "1500000000000,80.5,\"after run, ok\",85.0,100.0,Bath,$$$\n"
                + "1600000000000,79.0,,0.0,0.0,,$$$\n").getBytes());
        // A non-.wec file, so the list holds only the two backups.
        Files.write(new File(storage, "notes.txt").toPath(), "not a backup".getBytes());
    }

    private ImportActivity startAndCheckAllFiles() throws Exception {
        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview_import);
        // The adapter is set only once the background search has finished.
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Import stays disabled until at least one file is ticked.
        assertFalse(activity.findViewById(R.id.button_import).isEnabled());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each click ticks the row at position i, using the adapter's own view and the
            // position as id.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        assertTrue(activity.findViewById(R.id.button_import).isEnabled());
        return activity;
    }

    @Test
    public void purchasedImportStoresTheWeightsOfTheCheckedFiles() throws Exception {
        PurchaseTestSupport.store(app, app.getString(R.string.inapp_eximport));
        ImportActivity activity = startAndCheckAllFiles();
        ListView list = (ListView) activity.findViewById(R.id.listview_import);
        // The search order is not fixed, so only the set of names is compared.
        assertTrue(Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1)).containsAll(Arrays.asList("one.wec", "two.wec")));

        activity.findViewById(R.id.button_import).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestDialog() != null
                && app.getString(R.string.import_result_dialog_title).equals(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle()));

        assertEquals("Imported: 2\nIgnored: 1\nFailed: 0", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        Database db = new Database(app);
        // In ascending order the 1500000000000 row comes first with its comment and device, and
        // the 1600000000000 row with 79.0 comes second.
        List<Weight> stored = db.getAllWeightMeasurements(MeasurementOrder.ASC);
        db.close();
        assertEquals(2, stored.size());
        assertEquals("after run, ok", stored.get(0).getComment());
        assertEquals("Bath", stored.get(0).getDevice());
        assertEquals(79.0f, stored.get(1).getWeight(), 0.001f);
        // After the import the button is disabled again.
        assertFalse(activity.findViewById(R.id.button_import).isEnabled());
        // The import also sends an app-widget update broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                intent -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())));
    }

    @Test
    public void aRotationDuringTheFirstSearchSearchesAgain() throws Exception {
        List<Runnable> searches = new ArrayList<>();
        // Tasks are collected instead of run, so the first search is still pending when the
        // activity is recreated.
        ShadowPausedAsyncTask.overrideExecutor(searches::add);
        ActivityController<ImportActivity> controller = Robolectric.buildActivity(ImportActivity.class).setup();

        controller.recreate();
        // Running the collected tasks after recreation must still fill the new activity's list.
        for (Runnable search : searches) {
            search.run();
        }
        ListView list = (ListView) controller.get().findViewById(R.id.listview_import);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void notPurchasedImportOffersThePurchase() throws Exception {
        ImportActivity activity = startAndCheckAllFiles();

        activity.findViewById(R.id.button_import).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.import_dialog_notpurchased_message), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(app.getString(R.string.inapp_eximport), next.getStringExtra("de.nornenex.companion.commons.purchase.productid"));
        Database db = new Database(app);
        // The unpurchased import stored nothing.
        assertEquals(0L, db.getNumberOfMeasurements());
        db.close();
    }
}
