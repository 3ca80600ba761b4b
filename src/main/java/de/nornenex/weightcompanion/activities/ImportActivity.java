/*
 * Import screen for backup files of weight data, built on the shared import base class. It
 * supplies the Database, the product key passed to the purchase screen and the plain-text file
 * extension, and imports the chosen files through MeasurementsImporter. After each import the app
 * widgets are refreshed.
 */
package de.nornenex.weightcompanion.activities;

import android.content.Intent;
import android.view.MenuItem;

import de.nornenex.companion.commons.activities.AbstractImportActivity;
import de.nornenex.companion.commons.data.AbstractDatabase;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.data.Database;
import de.nornenex.weightcompanion.data.export.CsvDocumentBuilder;
import de.nornenex.weightcompanion.data.export.MeasurementsImporter;

import java.io.File;
import java.util.List;

/**
 * Activity used to import backup files of weight data.
 */
public class ImportActivity extends AbstractImportActivity {

  private ActivityUtils activityUtils = new ActivityUtils(this);

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;

    // The refresh item runs onRefreshClicked but leaves handled false, so the item is still passed
    // to the parent class's onOptionsItemSelected.
    if (item.getItemId() == R.id.menu_activity_refresh) {
      onRefreshClicked();
    } else {
      handled = activityUtils.onOptionsItemSelected(item);
    }

    if (!handled) {
      handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }

  @Override
  protected List<Integer> importMeasurements(List<File> files) {
    // The importer's list of integers is returned unchanged to the base class.
    List<Integer> result = new MeasurementsImporter(getApplicationContext()).importMeasurements(files);
    // The widgets show the latest weight, which an import may have changed.
    activityUtils.updateAppWidgets();
    return result;
  }

  @Override
  protected AbstractDatabase createDatabase() {
    return new Database(this);
  }

  @Override
  protected void startPurchaseActivity() {
    Intent shareIntent = new Intent(this, PurchaseActivity.class);
    shareIntent.putExtra("de.nornenex.companion.commons.purchase.productid", getInAppExImportKey());
    startActivity(shareIntent);
  }

  @Override
  protected String getInAppExImportKey() {
    return getString(R.string.inapp_eximport);
  }

  @Override
  public String getFileExtensionForPlainText() {
    return CsvDocumentBuilder.FILE_EXTENSION_WEC;
  }
}
