package de.nornenex.weightcompanion.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import de.nornenex.companion.commons.data.AbstractDatabase;
import de.nornenex.companion.commons.data.MeasurementOrder;
import de.nornenex.weightcompanion.data.model.Weight;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Data Source class to read and write weight measurements.
 * 
 */
public class Database extends AbstractDatabase {

	/* DATABASE FIELDS */
	protected static final String DATABASE_NAME = "de.nornenex.wc.db";
	/**
	 * Raising this runs onUpgrade on existing installs, so each new version needs a matching case
	 * there.
	 */
	protected static final int DATABASE_VERSION = 3;

	/* Column names */
	private static final String COLUMN_COMMENT = "comment";
	private static final String COLUMN_HIP = "hip";
	private static final String COLUMN_WAIST = "waist";
	private static final String COLUMN_WEIGHT = "weight";
	private static final String COLUMN_DEVICE = "device";

	/**
	 * Constructor for Database
	 * 
	 * @param context
	 */
	public Database(Context context) {
		// The cursor factory is null, so the default cursor is used.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Runs only on a fresh install and must build the schema of the latest version directly,
	 * including every column the upgrades add.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Rows are keyed by id, client and comment together, so the same id may exist once per
		// client and comment.
		StringBuffer createStatement = new StringBuffer();
		// create the table
		createStatement.append("CREATE TABLE ").append(TABLE_NAME)
				.append(" (")
				.append(COLUMN_ID)
				.append(" INTEGER NOT NULL,")
				.append(COLUMN_CLIENT)
				.append(" varchar(255) NOT NULL default '")
				.append("ickes client")
				.append("',")
				.append(COLUMN_CONFLICT)
				.append(" INTEGER NOT NULL default 0,")
				.append(COLUMN_TIMESTAMP)
				.append(" INTEGER NOT NULL,")
				.append(COLUMN_WEIGHT)
				.append(" FLOAT NOT NULL,")
				.append(COLUMN_WAIST)
				.append(" FLOAT,")
				.append(COLUMN_HIP)
				.append(" FLOAT,")
				.append(COLUMN_DEVICE)
				.append(" VARCHAR(255) NOT NULL DEFAULT '-',")
				.append(COLUMN_COMMENT)
				.append(" TEXT NOT NULL default '-',")
				.append(COLUMN_MODIFIED)
				.append(" INTEGER NOT NULL default 0,")
				// make client part of the primary key
				.append("PRIMARY KEY (").append(COLUMN_ID).append(", ")
				.append(COLUMN_CLIENT).append(", ").append(COLUMN_COMMENT)
				.append("));");
		// The timestamp index backs the latest, previous and range lookups, which all filter or
		// sort on timestamp.
		db.execSQL(createStatement.toString());

		// create timestamp index
		db.execSQL(String.format("CREATE INDEX weight_timestamp on %s(%s);",
				TABLE_NAME, COLUMN_TIMESTAMP));

	}

	/**
	 * The cases deliberately fall through: a version 1 database gets the version 2 changes and
	 * then the version 3 change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// apply each upgrade, start with the old db version
		switch (oldVersion) {
		// Version 1 lacked waist and hip; both are nullable so existing rows need no value.
		case 1:
			StringBuffer createStatement = new StringBuffer();
			createStatement.append("ALTER TABLE ")
					.append(TABLE_NAME).append(" ADD COLUMN ")
					.append(COLUMN_WAIST).append(" FLOAT;");
			db.execSQL(createStatement.toString());
			createStatement = new StringBuffer();
			createStatement.append("ALTER TABLE ")
					.append(TABLE_NAME).append(" ADD COLUMN ")
					.append(COLUMN_HIP).append(" FLOAT;");
			db.execSQL(createStatement.toString());
		// The device column needs a default because it is NOT NULL and existing rows have no value
		// for it.
		case 2:
			createStatement = new StringBuffer();
			createStatement.append("ALTER TABLE ")
					.append(TABLE_NAME).append(" ADD COLUMN ")
					.append(COLUMN_DEVICE)
					.append(" VARCHAR(255) NOT NULL DEFAULT '-';");
			db.execSQL(createStatement.toString());
			break;

		}
	}

	/* CONCRETE METHODS */

	/**
	 * Method to return a list of all weight measurements.
	 * 
	 * @param order
	 * @return a list of all weight measurements; could be empty
	 */
	public List<Weight> getAllWeightMeasurements(MeasurementOrder order) {

		// Rows with modified set to 2 are left out here and in the other reads below.
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null,
				createWhereNotClause(COLUMN_MODIFIED, MODIFIED_DELETED), null,
				null, null, createOrderClause(order));

		return createWeightMeasurementsFromCursor(cursor);

	}

	/**
	 * Queries for the latest weight measurement, using the latest timestamp.
	 * 
	 * @return latest weight measurement; null if no entries exist
	 */
	public Weight getLatestWeightMeasurement() {

		// Looks up by timestamp, so when two rows share the latest timestamp either one may be
		// returned.
		long timestamp = getLatestTimestamp();

		return getWeightMeasurement(timestamp);

	}

	public long getLatestTimestamp() {
		return super.getLatestTimestamp(TABLE_NAME);
	}

	/**
	 * Queries for the previous weight measurement of the given one, using the
	 * given timestamp.
	 * 
	 * @param weight
	 *            the current weight measurement
	 * @return previous weight measurement, or the given param weight if no
	 *         other one exists
	 */
	public Weight getPreviousWeightMeasurement(Weight weight) {

		// Falls back to the given weight, so callers comparing with the previous value see no
		// change for the first entry.
		long timestamp = getPreviousTimestamp(weight.getDateTime().getTime());
		Weight pre = getWeightMeasurement(timestamp);
		if (pre == null) {
			// no previous value exists, keep the current weight
			pre = weight;
		}
		return pre;

	}

	/**
	 * Returns a detached Weight object by finding him with the given timestamp.
	 * 
	 * @param timestamp
	 *            the associated timestamp
	 * @return detached Weight object with all values from db; null if the given
	 *         timestamp is 0L
	 */
	private Weight getWeightMeasurement(long timestamp) {

		Weight weight = null;
		// A timestamp of 0 means no row was found and yields null.
		if (timestamp != 0L) {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME, null,
					createWhereClause(COLUMN_TIMESTAMP, timestamp), null, null,
					null, null);
			cursor.moveToFirst();
			weight = createWeightMeasurementFromCursor(cursor);
			cursor.close();
		}
		return weight;

	}

	/**
	 * @param timestamp
	 * @return the timestamp of the weight measurement having a smaller
	 *         timestamp; if no weight measurement can be found, 0L is
	 *         returned
	 */
	private long getPreviousTimestamp(long timestamp) {

		long preTimestamp = 0L;

		SQLiteDatabase db = getReadableDatabase();

		// MAX always returns exactly one row; when nothing matches the value is NULL, which
		// getLong reads as 0, the no-result marker.
		Cursor cursor = db.rawQuery("SELECT MAX(" + COLUMN_TIMESTAMP + ") FROM "
				+ TABLE_NAME + " WHERE " + COLUMN_TIMESTAMP + "<"
				+ timestamp + " AND " + COLUMN_MODIFIED + "<>"
				+ MODIFIED_DELETED, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			preTimestamp = cursor.getLong(0);
		}
		cursor.close();

		return preTimestamp;

	}

	/**
	 * Method to return weight measurements from one time to another.
	 * 
	 * @param from
	 *            if this is null, the first timestamp is used
	 * @param to
	 *            if this is null, the last timestamp is used
	 * @param order
	 * @return a list weight measurements between two time; could be empty
	 */
	public List<Weight> getWeightMeasurementsFromTo(Date from, Date to,
			MeasurementOrder order) {

		// Range rules for null bounds are left to requestsMeasurementsFromTo; this only converts
		// rows.
		List<Weight> returnList = new ArrayList<Weight>();

		Cursor cursor = requestsMeasurementsFromTo(TABLE_NAME,
				from, to, order);
		// iterate through cursor
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Weight weight = createWeightMeasurementFromCursor(cursor);
			returnList.add(weight);
			cursor.moveToNext();
		}
		cursor.close();

		return returnList;

	}

	/**
	 * Retrieves the weight measurements from the given cursor.
	 * 
	 * @param cursor
	 * @return a list of weight measurements; could be empty
	 */
	private List<Weight> createWeightMeasurementsFromCursor(Cursor cursor) {

		List<Weight> weightsList = new ArrayList<Weight>();

		// iterate through cursor
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Weight bp = createWeightMeasurementFromCursor(cursor);
			weightsList.add(bp);
			cursor.moveToNext();
		}
		cursor.close();

		return weightsList;

	}

	/**
	 * Converts a cursor item from a query to a weight object.
	 * 
	 * @param cursor
	 * @return the weight object
	 */
	private Weight createWeightMeasurementFromCursor(Cursor cursor) {

		Weight weight = new Weight();
		// Waist and hip may be NULL in the table; getFloat then returns 0.
		weight.setWeight(cursor.getFloat(cursor.getColumnIndex(COLUMN_WEIGHT)));
		weight.setWaist(cursor.getFloat(cursor.getColumnIndex(COLUMN_WAIST)));
		weight.setHip(cursor.getFloat(cursor.getColumnIndex(COLUMN_HIP)));
		weight.setDevice(cursor.getString(cursor.getColumnIndex(COLUMN_DEVICE)));
		weight.setComment(cursor.getString(cursor
				.getColumnIndex(COLUMN_COMMENT)));
		weight.setDateTime(new Date(cursor.getLong(cursor
				.getColumnIndex(COLUMN_TIMESTAMP))));
		weight.setDatabaseId(cursor.getInt(cursor
				.getColumnIndex(COLUMN_ID)));
		weight.setClient(cursor.getString(cursor
				.getColumnIndex(COLUMN_CLIENT)));
		weight.setModified(cursor.getInt(cursor
				.getColumnIndex(COLUMN_MODIFIED)));
		weight.setConflict(cursor.getInt(cursor
				.getColumnIndex(COLUMN_CONFLICT)));

		return weight;

	}

	/**
	 * Inserts a weight measurement in database. For updating, be sure to have
	 * the id field set.
	 * 
	 * @param weight
	 *            the weight entry to update / create
	 */
	public void storeOrUpdatWeightMeasurement(Weight weight, boolean force) {

		ContentValues values = new ContentValues();
		// The timestamp is stored as milliseconds since the epoch and read back with new
		// Date(long).
		values.put(COLUMN_TIMESTAMP, weight.getDateTime().getTime());
		values.put(COLUMN_WEIGHT, weight.getWeight());
		values.put(COLUMN_WAIST, weight.getWaist());
		values.put(COLUMN_HIP, weight.getHip());
		values.put(COLUMN_DEVICE, weight.getDevice());
		values.put(COLUMN_COMMENT, weight.getComment());

		storeOrUpdateMeasurement(TABLE_NAME, weight, values, force);

	}

	/**
	 * Device and comment are passed as bound arguments in the order their clauses are appended;
	 * changing the order of clauses breaks the match.
	 */
	public boolean hasDuplicate(Weight weight) {

		StringBuilder whereClause = new StringBuilder();
		whereClause.append(createWhereClause(COLUMN_TIMESTAMP,
				weight.getDateTime().getTime())).append(" AND ");
		whereClause.append(createWhereClause(COLUMN_WEIGHT, weight.getWeight()))
				.append(" AND ");
		whereClause.append(createWhereClause(COLUMN_WAIST, weight.getWaist()))
				.append(" AND ");
		whereClause.append(createWhereClause(COLUMN_HIP, weight.getHip()))
				.append(" AND ");
		whereClause.append(createQuestionMarkWhereClause(COLUMN_DEVICE))
				.append(" AND ");
		whereClause.append(createQuestionMarkWhereClause(COLUMN_COMMENT))
				.append(" AND ");
		// Rows marked modified 2 do not count as duplicates.
		whereClause.append(createWhereNotClause(COLUMN_MODIFIED, MODIFIED_DELETED));

		return hasDuplicate(TABLE_NAME, whereClause.toString(),
				new String[] { weight.getDevice(), weight.getComment() });

	}

}
