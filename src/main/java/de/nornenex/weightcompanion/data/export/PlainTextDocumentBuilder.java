/*
 * Writes the weight-specific body of a plain-text report. There is an optional variation block
 * filled from a MiniTemplator template, and an optional list of measurements that starts with a
 * template header and can include detail lines. The pounds-or-kilograms preference is read once
 * per document and passed down to pick the template variants and the weight column. Missing
 * resources and I/O errors are wrapped in DocumentException.
 */
package de.nornenex.weightcompanion.data.export;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import biz.source_code.miniTemplator.MiniTemplator;

import de.nornenex.companion.commons.data.export.AbstractPlainTextDocumentBuilder;
import de.nornenex.companion.commons.data.export.DocumentException;
import de.nornenex.companion.commons.data.export.PlainTextExportOptions;
import de.nornenex.companion.commons.data.model.Measurement;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.data.WeightStatisticsManager;
import de.nornenex.weightcompanion.data.model.IndexesCalculator;
import de.nornenex.weightcompanion.data.model.Weight;
import de.nornenex.weightcompanion.preferences.PreferencesUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

public class PlainTextDocumentBuilder extends AbstractPlainTextDocumentBuilder {

  public PlainTextDocumentBuilder(final Context context) {
    super(context);
  }


  @Override
  protected void createMeasurementSpecificDocumentPart(final StatisticsManager statisticsManager, final PlainTextExportOptions exportOptions, final OutputStreamWriter outputStreamWriter) throws DocumentException {

    // Read once here so every section of one document uses the same unit choice.
    final boolean isWeightUnitLb = PreferencesUtils.isWeightUnitLb(context);
    try {

      if (exportOptions.isTextVariationExported())
        appendVariation(statisticsManager, outputStreamWriter, isWeightUnitLb);

      // The details option has an effect only when values are exported; on its own it writes
      // nothing.
      if (exportOptions.isTextValuesExported()) {
        if (exportOptions.isTextValuesDateilsExported())
          appendValueOverview(statisticsManager, outputStreamWriter, true, isWeightUnitLb);
        else
          appendValueOverview(statisticsManager, outputStreamWriter, false, isWeightUnitLb);
      }

    } catch (Resources.NotFoundException nfe) {
      throw new DocumentException(nfe);
    } catch (IOException ioe) {
      throw new DocumentException(ioe);
    }
  }

  @Override
  protected String createDocumentHeadline() {
    return context.getString(R.string.export_plaintext_report);
  }


  private void appendVariation(final StatisticsManager statisticsManager, final OutputStreamWriter output, final boolean isWeightUnitLb) throws DocumentException, IOException {

    // The cast requires a WeightStatisticsManager, since the variation getters exist only there.
    final WeightStatisticsManager manager = (WeightStatisticsManager) statisticsManager;

    try {
      MiniTemplator.TemplateSpecification tempSpec = new MiniTemplator.TemplateSpecification();
      // Only the template text changes with the unit; the same six variables are filled for both
      // variants.
      if (isWeightUnitLb)
        tempSpec.templateText = readTemplate(R.raw.report_variation_lb);
      else
        tempSpec.templateText = readTemplate(R.raw.report_variation);
      MiniTemplator template = new MiniTemplator(tempSpec);

      // One decimal place for all six weight and BMI values.
      final String format = "%.1f";
      template.setVariable("latest_weight", Measurement.fromFloatToString(manager.getLatestWeight(), format));
      template.setVariable("min_weight", Measurement.fromFloatToString(manager.getMinWeight(), format));
      template.setVariable("max_weight", Measurement.fromFloatToString(manager.getMaxWeight(), format));

      template.setVariable("latest_bmi", Measurement.fromFloatToString(manager.getLatestBmi(), format));
      template.setVariable("min_bmi", Measurement.fromFloatToString(manager.getMinBmi(), format));
      template.setVariable("max_bmi", Measurement.fromFloatToString(manager.getMaxBmi(), format));

      // write result to output stream
      template.generateOutput(output);
      // Flushed right away so the variation block is fully written before the value list follows
      // on the same writer.
      output.flush();

    } catch (Resources.NotFoundException nfe) {
      throw new DocumentException(nfe);
    } catch (IOException ioe) {
      throw new DocumentException(ioe);
    }
  }


  private void appendValueOverview(final StatisticsManager statisticsManager, final OutputStreamWriter output, final boolean createWithDetails, final boolean isWeightUnitLb) throws MiniTemplator.TemplateSyntaxException, IOException {

    MiniTemplator.TemplateSpecification tempSpec = new MiniTemplator.TemplateSpecification();
    if (isWeightUnitLb)
      tempSpec.templateText = readTemplate(R.raw.report_values_lb);
    else
      tempSpec.templateText = readTemplate(R.raw.report_values);
    // No variables are set on this template, so its text is written as it stands to head the value
    // list.
    MiniTemplator template = new MiniTemplator(tempSpec);
    // write result to output stream
    template.generateOutput(output);

    @SuppressWarnings("unchecked")
    List<Weight> weights = (List<Weight>) statisticsManager.getDataList();
    for (int i = 0; i < weights.size(); i++) {
      Weight weight = weights.get(i);

      // Example: a weight of 80 prints the formatted date, ten spaces, then 80.0, using the
      // default locale's decimal separator.
      if (isWeightUnitLb)
        output.append(String.format("%s          %.1f", weight.getFormattedDateTime(), weight.getWeightInLb()));
      else {
        output.append(String.format("%s          %.1f", weight.getFormattedDateTime(), weight.getWeight()));
      }

      if (createWithDetails) {
        // The comment goes on its own line after the weight; %s prints a null comment as the text
        // null.
        output.append(String.format("\n%s", weight.getComment()));


        // The body height preference is read again for every measurement; BMI and the
        // waist-to-height ratio are derived from it.
        final int bodyHeight = PreferencesUtils.getBodyHeight(PreferenceManager.getDefaultSharedPreferences(context), context);
        output.append("\n" + "---" + "\n");
        output.append(context.getString(R.string.scale_list) + " " + weight.getDevice() + "\n");
        // getString with arguments formats the export_details_line resource with waist, hip and
        // the three ratios, each ratio to one decimal place.
        output.append(context.getString(R.string.export_details_line,
                weight.getFormattedLocalizedWaist(context),
                weight.getFormattedLocalizedHip(context),
                Measurement.fromFloatToString(IndexesCalculator.calculateBmi(weight.getWeight(), bodyHeight), "%.1f"),
                Measurement.fromFloatToString(IndexesCalculator.calculateWhr(weight.getWaist(), weight.getHip()), "%.1f"),
                Measurement.fromFloatToString(IndexesCalculator.calculateWtHr(weight.getWaist(), bodyHeight), "%.1f")));
      }

      // A dashed line closes every entry, whether or not details were written.
      output.append("\n-----------------------------------------------------------\n");
    }
    output.flush();
  }

}
