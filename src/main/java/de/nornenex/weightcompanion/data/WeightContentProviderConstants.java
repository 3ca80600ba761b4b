package de.nornenex.weightcompanion.data;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Constants for the content provider.
 * 
 */
public final class WeightContentProviderConstants {

	/**
	 * Must match the authority the content provider declares; clients build their URIs from it.
	 */
	public static final String AUTHORITY = "de.nornenex.weightcompanion.contentprovider";

	/**
	 * Match codes for URI matching; the two values must stay distinct.
	 */
	public static final int LATEST_WEIGHT_ITEM = 10;
	public static final int WEIGHTS = 1;

	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

	/**
	 * Column names exposed to clients, independent of the database's own column names.
	 */
	private static final String COLUMN_TIMESTAMP = "TIMESTAMP";
	private static final String COLUMN_WEIGHT = "WEIGHT";

	/**
	 * Don't allow to instantiate this class
	 */
	private WeightContentProviderConstants() {

	}

	/**
	 * Content provider weight columns.
	 * 
	 */
	public static final class WeightColumns implements BaseColumns {

		/**
		 * The content URI for this table.
		 */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, "weights");

		/**
		 * The mime type of a directory of items.
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.de.nornenex.weight";

		/**
		 * The mime type of a single item.
		 */
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.de.nornenex.weight";

		/**
		 * Predefined array of projection columns.
		 */
		public static final String[] COLUMN_NAMES = { COLUMN_TIMESTAMP, COLUMN_WEIGHT };

		/**
		 * The path of the weights directory.
		 * 
		 * @see AUTHORITY
		 */
		public static final String CONTENT_PATH_WEIGHTS = "weights";

		/**
		 * The path of the latest detail item.
		 * 
		 * @see AUTHORITY
		 */
		public static final String CONTENT_PATH_LATEST_WEIGHT = "weights/latest";

	}

}
