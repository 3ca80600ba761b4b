/*
 * Lays out the weight-specific part of a PDF report on top of the shared PDF builder. There is an
 * optional variation section, with a table of latest, minimum and maximum weight and BMI plus a
 * dial chart. There is also an optional values section, with a plot chart and a table of one row
 * per measurement that can include detail rows. A running y coordinate starts at yStartFirstPage
 * and is lowered by fixed amounts as each block is drawn at absolute positions. When too little
 * room is left, a new page is started and y resets to yStartFollowPages. The final y is returned.
 */
package de.nornenex.weightcompanion.data.export;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import de.nornenex.companion.commons.data.export.AbstractPdfDocumentBuilder;
import de.nornenex.companion.commons.data.export.DocumentException;
import de.nornenex.companion.commons.data.export.PdfExportOptions;
import de.nornenex.companion.commons.data.model.Measurement;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.data.WeightStatisticsManager;
import de.nornenex.weightcompanion.data.model.IndexesCalculator;
import de.nornenex.weightcompanion.data.model.Weight;
import de.nornenex.weightcompanion.preferences.PreferencesUtils;
import de.nornenex.weightcompanion.widgets.charts.MinMaxCurrentWeightDialChart;
import de.nornenex.weightcompanion.widgets.charts.WeightPlotChart;

import java.util.List;

public class PdfDocumentBuilder extends AbstractPdfDocumentBuilder {

  public PdfDocumentBuilder(final Context context) {
    super(context);
  }

  @Override
  protected String createDocumentHeader() {
    return context.getString(R.string.export_plaintext_report);
  }


  @Override
  protected float createMeasurementSpecificDocumentPart(final StatisticsManager statisticsManager, final PdfExportOptions pdfExportOptions, final Document document, final PdfWriter pdfWriter) throws DocumentException {
    // The cast requires the exporter to pass a WeightStatisticsManager; the weight-specific
    // getters below exist only on it.
    WeightStatisticsManager manager = (WeightStatisticsManager) statisticsManager;

    // PDF y grows upward, so each block placed further down the page subtracts from y.
    float y = yStartFirstPage;

    final PdfContentByte cb = pdfWriter.getDirectContent();

    // Stays null when neither graphics option is set; addChart is called only under the same
    // options that create it.
    Bitmap bitmapDialChart = null;
    Bitmap bitmapPlotChart = null;

    // create the charts for this
    if (pdfExportOptions.isGraphicsVariationExported() || pdfExportOptions.isGraphicsReadingsExported()) {
      try {
        // Looper.prepare throws a RuntimeException if this thread already has a Looper, so that
        // case is logged and ignored.
        Looper.prepare();
      } catch (RuntimeException rte) {
        // ignore
        Log.w(getClass().getSimpleName(), "preparing Looper failed", rte);
      }

      // create the image from chart views
      bitmapDialChart = createBitmapFromView(new MinMaxCurrentWeightDialChart(context).createChartView(manager));
      // Both bitmaps are created whenever either graphics option is set, even if only one chart is
      // drawn later.
      bitmapPlotChart = createBitmapFromView(new WeightPlotChart(context).createChartView(manager));

      // Quits the current thread's Looper once both chart bitmaps have been drawn.
      Looper.myLooper().quit(); // stopping Handler
    }

    // VARIATION HEADER and Table

    if (pdfExportOptions.isTextVariationExported() || pdfExportOptions.isGraphicsVariationExported()) {
      final Resources res = context.getResources();
      // TODO: coordinates of header...
      addSubHeader(cb, res.getString(R.string.export_variation), y);
      // Reserves a fixed 50 points below a sub-header; the same step follows the values header.
      y -= 50;
    }

    if (pdfExportOptions.isTextVariationExported()) {
      addVariationTable(manager, pdfWriter, y);
      // The variation table's real height is not measured; 130 points are reserved for its five
      // rows.
      y -= 130;
    }

    // Chart of GraphicsVariation
    if (pdfExportOptions.isGraphicsVariationExported()) {
      addChart(pdfWriter.getDirectContent(),
              bitmapDialChart,
              363.63635F,
              272.72726F,
              107.0F,
              y);
      // Moves y below the dial chart by a fixed 280 points.
      y -= 280;
    }

    // VALUES HEADER, Chart and Table
    if (pdfExportOptions.isTextValuesExported() || pdfExportOptions.isGraphicsReadingsExported()) {
      // Minimum y the values section needs on the current page; 300 without the readings chart and
      // 400 with it.
      int spaceToRemain = 300;
      if (pdfExportOptions.isGraphicsReadingsExported())
        spaceToRemain = 400; // room for the readings chart and a few table lines

      // new page and new header if the last header if there isn't enough space for header, chart and a few lines
      if (y < spaceToRemain) {
        // Example: with the readings chart requested and y at 350 after the variation block, 350 <
        // 400, so the values section starts at the top of a new page.
        document.newPage();
        y = yStartFollowPages;
      }

      final Resources res = context.getResources();
      // TODO: coordinates of value header...
      addSubHeader(cb, res.getString(R.string.export_values), y);
      y -= 50;

      // Chart of GraphicsReadings
      if (pdfExportOptions.isGraphicsReadingsExported()) {
        addChart(pdfWriter.getDirectContent(),
                bitmapPlotChart,
                400.0F,
                300.0F,
                87.0F,
                y);

        y -= 300;
      }

      if (pdfExportOptions.isTextValuesExported()) {
        // addValuesTable returns the y below the last table part, and 70 more points are left as a
        // gap.
        y = addValuesTable(
                manager,
                pdfExportOptions.isTextValuesDateilsExported(),
                document,
                pdfWriter,
                y) - 70;
      }
    }

    return y;
  }


  /**
   * Builds a three-column table with a header row, a unit row and rows for latest, minimum and
   * maximum, each showing weight and BMI. The table is drawn with its top edge at y, at x 87, and
   * nothing is returned, so the caller must reserve the space itself.
   */
  private void addVariationTable(final WeightStatisticsManager statisticsManager, final PdfWriter pdfWriter, final float y) {

    // Column count
    final int columns = 3;

    PdfPTable table = new PdfPTable(columns);

    // writeSelectedRows needs an absolute total width. 413 matches the values table so both tables
    // line up.
    table.setTotalWidth(413); // width of valueTable

    final Resources res = context.getResources();

    // Row 1

    PdfPCell cell = createHeaderCell("");
    table.addCell(cell);
    cell = createHeaderCell(res.getString(R.string.weight));
    table.addCell(cell);
    cell = createHeaderCell(res.getString(R.string.bmi));
    table.addCell(cell);

    // Row 2

    cell = createSubHeaderCell("");
    table.addCell(cell);
    cell = createSubHeaderCell(" " + PreferencesUtils.getWeightUnit(context));
    table.addCell(cell);
    cell = createSubHeaderCell("");
    table.addCell(cell);

    // Row 3

    cell = createFirstColumnCell(res.getString(R.string.latest));
    table.addCell(cell);
    cell = createValueCell(Measurement.fromFloatToString(statisticsManager.getLatestWeight(), "%.1f"));
    table.addCell(cell);
    cell = createValueCell(Measurement.fromFloatToString(statisticsManager.getLatestBmi(), "%.1f"));
    table.addCell(cell);

    // Row 4

    cell = createFirstColumnCell(res.getString(R.string.minimum));
    table.addCell(cell);
    cell = createValueCell(Measurement.fromFloatToString(statisticsManager.getMinWeight(), "%.1f"));
    table.addCell(cell);
    cell = createValueCell(Measurement.fromFloatToString(statisticsManager.getMinBmi(), "%.1f"));
    table.addCell(cell);

    // Row 5

    cell = createFirstColumnCell(res.getString(R.string.maximum));
    table.addCell(cell);
    cell = createValueCell(Measurement.fromFloatToString(statisticsManager.getMaxWeight(), "%.1f"));
    table.addCell(cell);
    cell = createValueCell(Measurement.fromFloatToString(statisticsManager.getMaxBmi(), "%.1f"));
    table.addCell(cell);

    // Rows 0 to -1 means all rows, and column range 0 to -1 means all columns.
    table.writeSelectedRows(0, -1, 0, -1, 87, y, pdfWriter.getDirectContent());


  }

  /**
   * Adds rows one by one to a two-column table. When the table's height exceeds the room above the
   * bottom margin (y - spaceToRemain), it draws the table, starts a new page and continues with a
   * fresh table that has its own header rows. The margin is 120 with details and 80 without. The
   * limit is checked after each row is added, so a drawn part includes the row that crossed it.
   * Returns the y below the last drawn part, or the top of a new page.
   */
  private float addValuesTable(final WeightStatisticsManager statisticsManager, final boolean detailedReport, final Document document, final PdfWriter pdfWriter, final float yStart) throws DocumentException {
    int spaceToRemain = 120;
    if (!detailedReport)
      spaceToRemain = 80;
    float y = yStart;

    PdfPTable table = createTable();
    @SuppressWarnings("unchecked")
    List<Weight> weights = (List<Weight>) statisticsManager.getDataList();

    // True while the current table holds only header rows that have not been drawn; with an empty
    // list no table is drawn at all.
    boolean firstBlock = true;
    for (int i = 0; i < weights.size(); i++) {
      addRowToValuesTable(table, weights.get(i), detailedReport);

      firstBlock = false;

      // new page for next table if the table height is higher than the remaining space
      if (table.getTotalHeight() > (y - spaceToRemain)) {
        table.writeSelectedRows(0, -1, 0, -1, 87, y, pdfWriter.getDirectContent());
        firstBlock = true;
        document.newPage();
        y = yStartFollowPages;
        table = createTable();
      }
    }

    // last table as write the rest of elements
    if (!firstBlock) {
      table.writeSelectedRows(0, -1, 0, -1, 87, y, pdfWriter.getDirectContent());
      // Only this last part lowers y by its height. Parts drawn earlier were followed by a page
      // break that reset y.
      y -= table.getTotalHeight();
    }

    // Forces a new page when 20 points or less remain above the margin. Example: y 100 with margin
    // 80 gives 100 > 100, which is false, so a new page is started.
    if (!(y > (spaceToRemain + 20))) {
      document.newPage();
      y = yStartFollowPages;
    }

    return y;
  }


  /**
   * Adds a date cell and a weight cell. In a detailed report it also adds two full-width cells,
   * spanning both columns: the comment, then the device followed by a line with waist, hip, BMI,
   * waist-to-hip and waist-to-height ratios.
   */
  private void addRowToValuesTable(final PdfPTable table, final Weight weight, final boolean detailedReport) {
    PdfPCell cell = createFirstColumnCell(weight.getFormattedDateTime());
    table.addCell(cell);

    // Weight
    cell = createValueCell(String.valueOf(weight.getLocalizedWeight(context)));
    table.addCell(cell);

    // Additional Report
    if (detailedReport) {

      // comment for this weight
      cell = createDetailsCell(weight.getComment());
      cell.setColspan(2);
      table.addCell(cell);

      // The body height preference is read again for every row; BMI and the waist-to-height ratio
      // depend on it.
      final int bodyHeight = PreferencesUtils.getBodyHeight(PreferenceManager.getDefaultSharedPreferences(context), context);
      cell = createDetailsCell(context.getString(R.string.scale_list) + " " + weight.getDevice() + "\n" + String.format(context.getResources().getString(R.string.export_details_line),
              weight.getFormattedLocalizedWaist(context),
              weight.getFormattedLocalizedHip(context),
              Measurement.fromFloatToString(IndexesCalculator.calculateBmi(weight.getWeight(), bodyHeight), "%.1f"),
              Measurement.fromFloatToString(IndexesCalculator.calculateWhr(weight.getWaist(), weight.getHip()), "%.1f"),
              Measurement.fromFloatToString(IndexesCalculator.calculateWtHr(weight.getWaist(), bodyHeight), "%.1f")
      ));
      cell.setColspan(2);
      table.addCell(cell);
    }
  }


  /* for two column: first timestamp, second all other */
  private PdfPTable createTable() {
    final int columns = 2;

    PdfPTable table = new PdfPTable(columns);

    // The first two rows, the title and the unit, are marked as header rows; drawing with
    // writeSelectedRows(0, -1) includes them in every part.
    table.setHeaderRows(2);
    table.setTotalWidth(413); // width of valueTable

    PdfPCell cell;
    final Resources res = context.getResources();

    // Row 1

    cell = createHeaderCell("");
    table.addCell(cell);
    cell = createHeaderCell(res.getString(R.string.weight));
    table.addCell(cell);

    // Row 2
    cell = createSubHeaderCell("");
    table.addCell(cell);
    cell = createSubHeaderCell(" " + PreferencesUtils.getWeightUnit(context));
    table.addCell(cell);

    return table;
  }

}
