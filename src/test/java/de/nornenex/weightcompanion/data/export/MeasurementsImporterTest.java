/*
 * Writes CSV records under a fixed header to a temp file, imports them with MeasurementsImporter,
 * and checks both the returned list and the rows then stored in the app's Database. Each record
 * ends with a "$$$" field, and a quoted comment may span lines.
 */
package de.nornenex.weightcompanion.data.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;

import de.nornenex.companion.commons.data.MeasurementOrder;
import de.nornenex.weightcompanion.data.Database;
import de.nornenex.weightcompanion.data.model.Weight;

@RunWith(RobolectricTestRunner.class)
public class MeasurementsImporterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private List<Integer> importLines(String lines) throws Exception {
        File file = File.createTempFile("import", ".wec");
        // The header row is prepended so each test passes only the data records.
        Files.write(file.toPath(), ("Timestamp,Weight,Comment,Waist,Hip,Device,\n" + lines).getBytes());
        return new MeasurementsImporter(app).importMeasurements(Collections.singletonList(file));
    }

    @Test
    public void duplicatesAreIgnoredAndMalformedLinesFail() throws Exception {
        // In order: a valid record whose quoted comment holds a newline, an exact duplicate of it,
        // one with a non-numeric weight, one with a field missing, and a second valid record.
        List<Integer> result = importLines("1500000000000,80.5,\"two\nlines\",0.0,0.0,Bath,$$$\n"
                + "1500000000000,80.5,\"two\nlines\",0.0,0.0,Bath,$$$\n"
                + "1500000000000,eighty,,0.0,0.0,,$$$\n"
                + "1500000000000,80.5,0.0,0.0,$$$\n"
                + "1600000000000,79.0,,0.0,0.0,,$$$\n");

        assertEquals(Arrays.asList(2, 1, 2), result);
        Database db = new Database(app);
        // Ascending order puts the earlier timestamp first.
        List<Weight> stored = db.getAllWeightMeasurements(MeasurementOrder.ASC);
        db.close();
        assertEquals(2, stored.size());
        assertEquals("two\nlines", stored.get(0).getComment());
        assertEquals(79.0f, stored.get(1).getWeight(), 0.001f);
    }

    @Test
    public void anUnterminatedLastRecordFailsTheWholeImport() throws Exception {
        // The last record lacks its "$$$" terminator, and the result is null even though the first
        // record is well formed.
        assertNull(importLines("1500000000000,80.5,,0.0,0.0,Bath,$$$\n1600000000000,79.0,,0.0,0.0,Bath\n"));
    }
}
