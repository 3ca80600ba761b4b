/*
 * Checks that the plain-text and PDF export builders render one measurement in pounds, with its
 * device and body sizes each under their own label. setUp commits pounds as the weight unit and a
 * 180 cm body height to the default shared preferences. It then wraps a single 81 kg measurement
 * in the WeightStatisticsManager that both builders read. The plain-text test decodes the
 * builder's bytes. The PDF test parses them back with iText and also scans the raw page content
 * stream.
 */
package de.nornenex.weightcompanion.data.export;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import android.app.Application;
import android.preference.PreferenceManager;

import de.nornenex.companion.commons.data.export.PdfExportOptions;
import de.nornenex.companion.commons.data.export.PlainTextExportOptions;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.data.WeightStatisticsManager;
import de.nornenex.weightcompanion.data.model.Weight;

@RunWith(RobolectricTestRunner.class)
public class ExportDocumentBuildersTest {

    private Application app;
    private WeightStatisticsManager weights;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The builders read these preferences, so they must be committed before any builder runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.preferences_weightunit_key), app.getString(R.string.unit_lb))
                .putString(app.getString(R.string.preferences_ratingcriteriabmibodyheight_cm_key), "180")
                .commit();
        Weight weight = new Weight();
        // A fixed instant, so the measurement always falls inside the export range that starts at
        // epoch zero.
        weight.setDateTime(new Date(1500000000000L));
        // 81 kg is about 178.6 lb. With 180 cm, the BMI is 81 / 1.8² = 25.0 and the
        // waist-to-height ratio is 90 / 180 = 0.5, which are the figures the tests expect. No hip
        // is set, so hip and WHR show as "-".
        weight.setWeight(81f);
        weight.setWaist(90f);
        weight.setDevice("Bath");
        weights = new WeightStatisticsManager(app, Arrays.asList(weight));
    }

    private String plainText(String name, String birthday) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new PlainTextDocumentBuilder(app).createDocument(out, weights,
                new PlainTextExportOptions(new Date(0), new Date(), 1, "/", 31, name, birthday));
        // ISO-8859-1 maps every byte to exactly one char, so decoding never fails whatever bytes
        // the builder wrote.
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void plainTextInPoundsUsesThePoundTemplatesAndLabelsEachDetail() throws Exception {
        String text = plainText("Anna", "1.2.1980");

        assertTrue(text, text.contains("Weight report for Anna, born 1.2.1980\n"));
        assertTrue(text, text.contains("Weight (lb)"));
        // The summary row pads the converted weight and the BMI into fixed-width columns.
        assertTrue(text, text.contains("Latest           178.6             25.0"));
        assertTrue(text, text.contains("          178.6\n"));
        assertTrue(text, text.contains("Scale: Bath\nWaist: 90.0 cm Hip: - BMI: 25.0 WHR: - WtHR: 0.5\n"));
    }

    @Test
    public void birthdayIsPrintedOnlyAfterAName() throws Exception {
        // An empty name leaves the header as plain "Weight report", and the birthday is dropped
        // even though it is given.
        String text = plainText("", "1.2.1980");

        assertTrue(text, text.startsWith("\n\n\nWeight report\n"));
        assertFalse(text, text.contains("1.2.1980"));
    }

    @Test
    public void pdfInPoundsShowsPoundsAndTheDeviceUnderItsOwnLabel() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new PdfDocumentBuilder(app).createDocument(out, weights,
                new PdfExportOptions(new Date(0), new Date(), 1, "/", 31, 0, "Anna", null));

        PdfReader reader = new PdfReader(out.toByteArray());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        assertTrue(text, text.contains("Born: -"));
        assertTrue(text, text.contains("178.6"));
        // The kilogram value must not appear anywhere, only its pound conversion.
        assertFalse(text, text.contains("81.0"));
        assertTrue(text, text.contains("Scale: Bath"));
        assertTrue(text, text.contains("Waist: 90.0 cm Hip: - BMI: 25.0 WHR: - WtHR: 0.5"));
        assertTrue(textOnlyInTextObjects(reader.getPageContent(1)));
    }

    /** Whether every text operator of a page's content stands inside a BT ... ET text object. */
    private static boolean textOnlyInTextObjects(byte[] content) {
        boolean inText = false;
        // Works line by line, so it only sees operators that end a line of the content stream.
        // Empty content yields true.
        for (String line : new String(content, StandardCharsets.ISO_8859_1).split("\n")) {
            if (line.equals("BT") || line.equals("ET")) {
                // BT opens a text object and ET closes it.
                inText = line.equals("BT");
            } else if (!inText && (line.endsWith("Tj") || line.endsWith("Tf"))) {
                return false;
            }
        }
        return true;
    }
}
