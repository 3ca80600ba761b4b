/*
 * Supplies the weight-specific pieces of the shared exporter: it maps a requested document type to
 * one of the three builders in this package and loads the weight measurements in the export's date
 * range into a WeightStatisticsManager. Each builder takes a StatisticsManager and reads its rows
 * from it. Plain-text exports use the wec extension defined on CsvDocumentBuilder.
 */
package de.nornenex.weightcompanion.data.export;

import android.content.Context;

import de.nornenex.companion.commons.data.MeasurementOrder;
import de.nornenex.companion.commons.data.export.AbstractMeasurementsExporter;
import de.nornenex.companion.commons.data.export.ExportDocumentBuilder;
import de.nornenex.companion.commons.data.export.ExportOptions;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;
import de.nornenex.weightcompanion.data.Database;
import de.nornenex.weightcompanion.data.WeightStatisticsManager;
import de.nornenex.weightcompanion.data.model.Weight;

import java.util.List;

public class MeasurementsExporter extends AbstractMeasurementsExporter {

  public MeasurementsExporter(final Context context, final ExportOptions exportOptions, final DocumentType documentType) {
    super(context, exportOptions, documentType);
  }


@Override
protected ExportDocumentBuilder createExportDocumentBuilder(final DocumentType documentType) {

    // Stays null, and null is returned, for any document type other than CSV, PLAINTEXT or PDF.
    ExportDocumentBuilder exporter = null;
    if (documentType == DocumentType.CSV)
      exporter = new CsvDocumentBuilder();
    else if (documentType == DocumentType.PLAINTEXT)
      exporter = new PlainTextDocumentBuilder(context);
    else if (documentType == DocumentType.PDF)
      exporter = new PdfDocumentBuilder(context);
    return exporter;
}


  @Override
  protected StatisticsManager createStatisticsManager(final ExportOptions exportOptions) {

    // The database is opened for this single query and closed before the manager is built, so the
    // manager works only on the returned list.
    final Database db = new Database(context);

    // Both bounds come from the export options, and rows arrive in ascending order, so later
    // tables list the oldest measurement first.
    final List<Weight> resultSet = db.getWeightMeasurementsFromTo(exportOptions.getStartDate(), exportOptions.getEndDate(), MeasurementOrder.ASC);

    db.close();

    return new WeightStatisticsManager(context, resultSet);
  }


  @Override
  public String getFileExtensionForPlainText() {
    // Plain text gets the same extension the CSV builder declares.
    return CsvDocumentBuilder.FILE_EXTENSION_WEC;
  }


}
