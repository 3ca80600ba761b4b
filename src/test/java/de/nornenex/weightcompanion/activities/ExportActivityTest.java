/*
 * Robolectric tests of the export screen. The format spinner's positions 0, 1 and 2 produce .pdf,
 * .txt and .wec files, and the tests check what each file holds. They also cover leaving out
 * unticked options, keeping a hand-picked start date, a failed export and the purchase prompt.
 * setUp stores two weights, and exportToStorage drives the screen, waits for the toast that the
 * background export posts, and returns the single file in the app's storage folder. pdfText and
 * imageCount inspect the PDF through the com.lowagie reader, and idleUntil is reused by
 * ImportActivityTest.
 */
package de.nornenex.weightcompanion.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import de.nornenex.companion.commons.purchase.PurchaseTestSupport;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.data.Database;
import de.nornenex.weightcompanion.data.model.Weight;

@RunWith(RobolectricTestRunner.class)
public class ExportActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears purchase state so each test starts unpurchased; exports that must succeed call
        // PurchaseTestSupport.store first.
        PurchaseTestSupport.reset();
        Database db = new Database(app);
        // 86,400,000 ms is one day and 3,600,000 ms is one hour, so the 80.5 row is the latest.
        // Its comment holds a comma and quotes to exercise CSV quoting.
        db.storeOrUpdatWeightMeasurement(weight(new Date().getTime() - 86400000L, 81.5f, 0f, 0f, "", ""), true);
        db.storeOrUpdatWeightMeasurement(weight(new Date().getTime() - 3600000L, 80.5f, 85f, 100f, "Bath", "after run, \"tired\""), true);
        db.close();
    }

    static Weight weight(long time, float kg, float waist, float hip, String device, String comment) {
        Weight weight = new Weight();
        weight.setDateTime(new Date(time));
        weight.setWeight(kg);
        weight.setWaist(waist);
        weight.setHip(hip);
        weight.setDevice(device);
        weight.setComment(comment);
        return weight;
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Tries at most 200 rounds of 50 ms, about ten seconds. Each round idles before sleeping
        // so that already posted results are seen at once.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle processes anything posted during the final sleep; the assertion then fails
        // if the condition never held.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** Chooses the format in the spinner, unticks the given options and exports to the storage folder; returns the file. */
    private File exportToStorage(int spinnerPosition, int... untickedOptions) throws Exception {
        // A mounted external storage lets the storage-folder option write its file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Marks the export product as bought; otherwise the click only opens the purchase dialog,
        // as notPurchasedExportOffersThePurchase shows.
        PurchaseTestSupport.store(app, app.getString(R.string.inapp_eximport));
        ExportActivity activity = Robolectric.buildActivity(ExportActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.spinner_formats)).setSelection(spinnerPosition);
        shadowOf(Looper.getMainLooper()).idle();
        // The text and PDF reports show this name ("Anna" is asserted there); the CSV export at
        // position 2 gets none.
        if (spinnerPosition != 2) {
            ((EditText) activity.findViewById(R.id.edittext_username)).setText("Anna");
        }
        for (int option : untickedOptions) {
            ((CheckBox) activity.findViewById(option)).setChecked(false);
        }
        activity.findViewById(R.id.radio_sdcard).performClick();
        Button export = (Button) activity.findViewById(R.id.button_export);
        // Index 2 is the right-hand drawable. It stays empty once the product is bought and is
        // present otherwise.
        assertNull(export.getCompoundDrawables()[2]);
        // Clears earlier toasts so the wait below sees only this export's result, which matters
        // when one test exports several times.
        ShadowToast.reset();
        export.performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        File folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
        File[] files = folder.listFiles();
        // Exactly one file is expected, which is why tests that export repeatedly delete each file
        // first.
        assertEquals(1, files.length);
        assertEquals(app.getString(R.string.export_successful_sdcard, files[0].getAbsolutePath()),
                ShadowToast.getTextOfLatestToast());
        return files[0];
    }

    @Test
    public void csvExportWritesOneRowPerWeight() throws Exception {
        File file = exportToStorage(2);

        assertTrue(file.getName().endsWith(".wec"));
        List<String> lines = Files.readAllLines(file.toPath());
        // One header line plus one line per stored weight gives 3.
        assertEquals(3, lines.size());
        assertEquals("Timestamp,Weight,Comment,Waist,Hip,Device,", lines.get(0));
        // The empty comment and device become empty fields, and every row ends with $$$.
        assertTrue(lines.get(1).matches("\\d+,81\\.5,,0\\.0,0\\.0,,\\$\\$\\$"));
        // The comment with a comma is wrapped in quotes and its inner quotes are doubled, the
        // usual CSV escaping.
        assertTrue(lines.get(2).matches("\\d+,80\\.5,\"after run, \"\"tired\"\"\",85\\.0,100\\.0,Bath,\\$\\$\\$"));
    }

    @Test
    public void plainTextExportFillsTheTemplates() throws Exception {
        File file = exportToStorage(1);

        assertTrue(file.getName().endsWith(".txt"));
        // ISO-8859-1 maps every byte to one char, so any byte sequence decodes without error.
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text, text.contains("Weight report for Anna\n"));
        assertTrue(text, text.contains("Period: "));
        assertTrue(text, text.contains("Weight (kg)"));
        // The latest weight (one hour old) is also the minimum, 80.5; the day-old 81.5 is the
        // maximum.
        assertTrue(text, text.contains("Latest           80.5"));
        assertTrue(text, text.contains("Minimum          80.5"));
        assertTrue(text, text.contains("Maximum          81.5"));
        assertTrue(text, text.contains("Scale: Bath\nWaist: 85.0 cm Hip: 100.0 cm BMI: "));
        // No "${" remains, so every template placeholder was filled.
        assertFalse(text, text.contains("${"));
    }

    @Test
    public void pdfExportHoldsHeaderValuesAndDetails() throws Exception {
        File file = exportToStorage(0);

        assertTrue(file.getName().endsWith(".pdf"));
        String all = pdfText(file);
        // With every option ticked, two chart images are expected.
        assertEquals(2, imageCount(file));
        assertTrue(all, all.contains("Weight report"));
        assertTrue(all, all.contains("Name: Anna"));
        assertTrue(all, all.contains("Variation"));
        assertTrue(all, all.contains("81.5"));
        assertTrue(all, all.contains("Scale: Bath"));
    }

    /** Text of every page of the PDF. */
    private static String pdfText(File file) throws Exception {
        PdfReader reader = new PdfReader(file.getAbsolutePath());
        PdfTextExtractor extractor = new PdfTextExtractor(reader);
        StringBuilder text = new StringBuilder();
        // PdfReader numbers pages from 1, so the loop runs up to and including getNumberOfPages.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(extractor.getTextFromPage(page)).append('\n');
        }
        return text.toString();
    }

    /** Number of images (the charts) in the PDF. */
    private static int imageCount(File file) throws Exception {
        PdfReader reader = new PdfReader(file.getAbsolutePath());
        int images = 0;
        // Walks every object in the cross-reference table. Free entries come back null and are
        // skipped, and only streams whose Subtype is Image count.
        for (int i = 0; i < reader.getXrefSize(); i++) {
            PdfObject object = reader.getPdfObject(i);
            if (object != null && object.isStream() && PdfName.IMAGE.equals(((PdfDictionary) object).get(PdfName.SUBTYPE))) {
                images++;
            }
        }
        return images;
    }

    /** Text of an exported plain-text file, which is then deleted, so that the next export is the folder's only file. */
    private static String readAndDelete(File file) throws Exception {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(file.delete());
        return text;
    }

    @Test
    public void untickedOptionsAreLeftOut() throws Exception {
        // Unticking the values option drops the details such as the scale line but keeps the
        // latest value.
        String text = readAndDelete(exportToStorage(1, R.id.checkbox_text_values));
        assertTrue(text, text.contains("Latest           80.5"));
        assertFalse(text, text.contains("Scale: Bath"));
        // Unticking variation drops the "VARIATION" section while the details return.
        text = readAndDelete(exportToStorage(1, R.id.checkbox_text_variation));
        assertTrue(text, text.contains("Scale: Bath"));
        assertFalse(text, text.contains("VARIATION"));

        // With values and the variation chart unticked, the variation text remains, the scale line
        // goes and one image is left.
        File pdfFile = exportToStorage(0, R.id.checkbox_text_values, R.id.checkbox_graphic_variation);
        String pdf = pdfText(pdfFile);
        assertTrue(pdf, pdf.contains("Variation"));
        assertFalse(pdf, pdf.contains("Scale: Bath"));
        assertEquals(1, imageCount(pdfFile));
        // Deleting the file keeps the next export the folder's only file.
        assertTrue(pdfFile.delete());
        // Unticking the timeline chart also leaves a single image.
        assertEquals(1, imageCount(exportToStorage(0, R.id.checkbox_graphic_timeline)));
    }

    @Test
    public void aStartDatePickedByHandIsKeptForTheNextVisit() {
        ActivityController<ExportActivity> controller = Robolectric.buildActivity(ExportActivity.class).setup();
        Button begin = (Button) controller.get().findViewById(R.id.button_begininterval);
        String preset = begin.getText().toString();
        controller.get().onBeginIntervalClicked(null);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so this is 15 January 2020.
        picker.updateDate(2020, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String picked = begin.getText().toString();
        assertNotEquals(preset, picked);
        // Destroying the activity means the next one is a fresh instance, so the date it shows
        // must come from stored state.
        controller.pause().stop().destroy();

        ExportActivity again = Robolectric.buildActivity(ExportActivity.class).setup().get();
        assertEquals(picked, ((Button) again.findViewById(R.id.button_begininterval)).getText().toString());
    }

    @Test
    public void failedExportShowsItsMessageAndSharesNothing() throws Exception {
        // Removed storage together with the share-via-Android option makes the export fail.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        PurchaseTestSupport.store(app, app.getString(R.string.inapp_eximport));
        ExportActivity activity = Robolectric.buildActivity(ExportActivity.class).setup().get();
        activity.findViewById(R.id.radio_viaandroid).performClick();

        activity.findViewById(R.id.button_export).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals(app.getString(R.string.export_failed), ShadowToast.getTextOfLatestToast());
        // No share intent is started after the failure.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void notPurchasedExportOffersThePurchase() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ExportActivity activity = Robolectric.buildActivity(ExportActivity.class).setup().get();
        Button export = (Button) activity.findViewById(R.id.button_export);
        // Unpurchased, the export button carries the right-hand drawable.
        assertNotNull(export.getCompoundDrawables()[2]);

        export.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.export_dialog_notpurchased_message), shadowOf(dialog).getMessage());
        // Confirming the dialog starts PurchaseActivity with the export product id as an extra.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(app.getString(R.string.inapp_eximport), next.getStringExtra("de.nornenex.companion.commons.purchase.productid"));
        // Nothing was exported, so the app's storage folder was never created.
        assertFalse(new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name)).exists());
    }
}
