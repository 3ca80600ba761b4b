/*
 * Writes the measurements held by a statistics manager to a stream as comma-separated text: a
 * header row, then one record per measurement with the timestamp in epoch milliseconds, weight,
 * comment, waist, hip and device. Comment and device go through the commons-lang CSV escaper, and
 * the numbers go through Float.toString. Each record ends with a ",$$$" marker before its line
 * break. At the end the writer is flushed and closed, which also closes the stream the caller
 * passed in.
 */
package de.nornenex.weightcompanion.data.export;

import de.nornenex.companion.commons.data.export.AbstractExportDocumentBuilder;
import de.nornenex.companion.commons.data.export.DocumentException;
import de.nornenex.companion.commons.data.export.ExportOptions;
import de.nornenex.companion.commons.data.model.Measurement;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;
import de.nornenex.weightcompanion.data.model.Weight;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class CsvDocumentBuilder extends AbstractExportDocumentBuilder {

    /**
     * Extension that MeasurementsExporter reports for plain-text exports.
     */
    public static final String FILE_EXTENSION_WEC = "wec";

    @Override
    public void createDocument(OutputStream stream, StatisticsManager statisticsManager, ExportOptions exportOptions) throws DocumentException {

        List<? extends Measurement> dataList = statisticsManager.getDataList();

        try {
            // Because of erasure this cast is not checked here; a list holding another Measurement
            // type would fail with ClassCastException only inside the loop.
            @SuppressWarnings("unchecked")
            List<Weight> weightDataList = (List<Weight>) dataList;

            // No charset is given, so the platform default encoding is used for the output.
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.append("Timestamp").append(",");
            writer.append("Weight").append(",");
            writer.append("Comment").append(",");
            writer.append("Waist").append(",");
            writer.append("Hip").append(",");
            writer.append("Device").append(",");
            writer.append("\n");

            for (Weight weight : weightDataList) {

                try {
                    // getTime() gives epoch milliseconds, which MeasurementsImporter reads back
                    // with Long.valueOf.
                    addCell(String.valueOf(weight.getDateTime().getTime()), writer);
                    addCell(Float.toString(weight.getWeight()), writer);
                    addCell(StringEscapeUtils.escapeCsv(weight.getComment()), writer);
                    addCell(Float.toString(weight.getWaist()), writer);
                    addCell(Float.toString(weight.getHip()), writer);
                    // The device value is appended directly rather than through addCell; the comma
                    // before the marker on the next line separates it from "$$$".
                    writer.append(StringEscapeUtils.escapeCsv(weight.getDevice()));
                    // end-of-record marker followed by the line break
                    writer.append(",$$$");
                    writer.append("\n");

                } catch (IOException ioe) {
                    // Wrapping here stops the export at the first failed record instead of
                    // skipping it.
                    throw new DocumentException(ioe);
                }

            }

            // Flushing pushes buffered characters out of the writer before close releases it.
            writer.flush();
            writer.close();

        } catch (IOException ioe) {
            throw new DocumentException(ioe);
        }

    }

}
