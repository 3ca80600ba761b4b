package de.nornenex.companion.commons.activities;

import de.nornenex.companion.commons.data.AbstractDatabase;

/**
 * Provides basic features to import/export data from the database.
 *
 */
public abstract class AbstractExImportActivity extends AbstractActivity {


	/**
	 * @return The file extension for a plain text file.
	 */
	protected abstract String getFileExtensionForPlainText();

	/**
	 * @return The key of the in-app purchase for export/import.
	 */
	protected abstract String getInAppExImportKey();

	/**
	 * Starts the purchase activity.
	 */
	protected abstract void startPurchaseActivity();

	/**
	 * @return The database instance.
	 */
	protected abstract AbstractDatabase createDatabase();


}
