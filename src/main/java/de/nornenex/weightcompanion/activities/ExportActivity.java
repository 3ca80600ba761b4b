/*
 * Weight-specific export screen on top of the shared export base class. It supplies this app's
 * Database, a MeasurementsExporter for the chosen options and document type, the in-app product
 * key for export and import, and the plain-text file extension from CsvDocumentBuilder. Menu items
 * go to ActivityUtils first and to the base class otherwise.
 */
package de.nornenex.weightcompanion.activities;

import android.content.Intent;
import android.view.MenuItem;

import de.nornenex.companion.commons.activities.AbstractExportActivity;
import de.nornenex.companion.commons.data.AbstractDatabase;
import de.nornenex.companion.commons.data.export.AbstractMeasurementsExporter;
import de.nornenex.companion.commons.data.export.ExportOptions;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.data.Database;
import de.nornenex.weightcompanion.data.export.CsvDocumentBuilder;
import de.nornenex.weightcompanion.data.export.MeasurementsExporter;

/**
 * Activity to export the data.
 */
public class ExportActivity extends AbstractExportActivity {

  private ActivityUtils activityUtils = new ActivityUtils(this);

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = activityUtils.onOptionsItemSelected(item);
    if (!handled) {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @Override
  protected AbstractDatabase createDatabase() {
    return new Database(this);
  }

  @Override
  protected void startPurchaseActivity() {
    // Opens the purchase screen with the export/import product id as an extra under the commons
    // purchase product-id key.
    Intent shareIntent = new Intent(this, PurchaseActivity.class);
    shareIntent.putExtra("de.nornenex.companion.commons.purchase.productid", getInAppExImportKey());
    startActivity(shareIntent);
  }

  @Override
  protected AbstractMeasurementsExporter createtMeasurementsExporter(ExportOptions exportOptions,
      AbstractMeasurementsExporter.DocumentType type) {
    return new MeasurementsExporter(this, exportOptions, type);
  }

  @Override
  protected String getInAppExImportKey() {
    // ImportActivity returns the same resource string, so both screens use one product key.
    return getString(R.string.inapp_eximport);
  }

  @Override
  public String getFileExtensionForPlainText() {
    return CsvDocumentBuilder.FILE_EXTENSION_WEC;
  }
}
