/*
 * Shared format constants for export builders: addCell writes a value followed by the comma
 * delimiter, and the importer looks for the END_OF_LINE marker to find where a record, possibly
 * spanning several lines, ends.
 */
package de.nornenex.companion.commons.data.export;

import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Base class for exports to different document formats
 */
public abstract class AbstractExportDocumentBuilder implements ExportDocumentBuilder {

    public static final String EMPTY_VALUE = "%";

    public static final String END_OF_LINE = ",$$$";

    public static final String DELIMITER = ",";

    protected static void addCell(String data, OutputStreamWriter writer) throws IOException {
        writer.append(data);
        writer.append(DELIMITER);
    }

}
