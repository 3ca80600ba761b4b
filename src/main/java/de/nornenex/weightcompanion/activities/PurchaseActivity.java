/*
 * Supplies the shared purchase screen with this app's product ids, titles and description paths
 * from three string-array resources, and with the screens to open for start, preferences and
 * splash. Each navigation method starts its activity with an intent built from the application
 * context.
 */
package de.nornenex.weightcompanion.activities;

import android.content.Intent;

import de.nornenex.companion.commons.purchase.AbstractPurchaseActivity;
import de.nornenex.weightcompanion.R;
import de.nornenex.weightcompanion.activities.preferences.PreferencesActivity;

public class PurchaseActivity extends AbstractPurchaseActivity {

  @Override
  protected String[] getProductIds() {
    return getResources().getStringArray(R.array.inappproduct_ids);
  }

  @Override
  protected String[] getProductTitles() {
    return getResources().getStringArray(R.array.inappproduct_title);
  }

  @Override
  protected String[] getProductDescriptionPaths() {
    return getResources().getStringArray(R.array.inappproduct_descs);
  }

  @Override
  protected void startStartActivity() {
    startActivity(new Intent(getApplicationContext(), StartActivity.class));
  }

  @Override
  protected void startPreferencesActivity() {
    startActivity(new Intent(getApplicationContext(), PreferencesActivity.class));
  }

  @Override
  protected void startSplashActivity() {
    startActivity(new Intent(getApplicationContext(), SplashActivity.class));
  }
}
