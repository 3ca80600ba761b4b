/*
 * Caches measurements in a local SQLite table and gives subclasses helpers to build SQL where and
 * order clauses, insert rows with generated ids and update rows while tracking local changes. Each
 * row carries a modified flag (0 unchanged, 1 updated, 2 deleted) and a conflict flag. Every
 * count, range and min/max query leaves out rows flagged 2. storeOrUpdateMeasurement is the
 * central write path: it inserts new measurements, updates known ones, or, when the stored row is
 * already modified locally, keeps both versions by marking the old row and inserting a second row
 * with the same id. Deletion removes rows outright instead of flagging them.
 */
package de.nornenex.companion.commons.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import de.nornenex.companion.commons.data.model.Measurement;

import java.util.Date;

/**
 * Basic database on an Android device to cache measurements data.
 */
public abstract class AbstractDatabase extends SQLiteOpenHelper {

	public static final String TABLE_NAME = "measurement";
	
	protected static final String COLUMN_CLIENT = "client";
	
	protected static final String COLUMN_ID = "id";
	
	protected static final String COLUMN_CONFLICT = "conflict";
	
	protected static final String COLUMN_MODIFIED = "modified";

	protected static final String COLUMN_TIMESTAMP = "timestamp";
   
	protected static final String AND = " AND ";
	
	/**
	 * Values of the modified column; the queries below write the deleted value 2 as a literal, so
	 * changing MODIFIED_DELETED also means changing those strings.
	 */
	protected static final int MODIFIED_NOT = 0;
	
	protected static final int MODIFIED_UPDATED = 1;
	
	protected static final int MODIFIED_DELETED = 2;
	
	/**
	 * Conflict value of an ordinary row; handleConflict uses 1 for the stored row and 2 for the
	 * newly inserted rival row.
	 */
	protected static final int CONFLICT_NOONE = 0;
	
	protected SharedPreferences prefs;
	
	/**
	 * Compiled on the first count and reused afterwards, so its SQL keeps the table name from that
	 * first call whatever tableName later calls pass.
	 */
	private SQLiteStatement getNumberOfMeasurementStatement = null;
	
	public AbstractDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public void deleteMeasurement(Measurement deleteMeasurement) {
		deleteMeasurement(TABLE_NAME, deleteMeasurement);
	}

	public long getNumberOfMeasurements() {
		return getNumberOfMeasurements(TABLE_NAME);
	}
	
	public long getEarliestMeasurementTimestamp() {
		return getEarliestMeasurementTimestamp(TABLE_NAME);
	}

	/**
	 * Returns the smallest timestamp among rows not flagged deleted, or 0 when the query doesn't
	 * yield exactly one row.
	 */
	public long getEarliestMeasurementTimestamp(String tableName) {
		SQLiteDatabase db = getReadableDatabase();

		Cursor cursor = db.rawQuery("SELECT MIN(timestamp) FROM " + tableName
				+ " WHERE modified<>2", null);

		long result = 0;
		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			result = cursor.getLong(0);
			cursor.close();
		}
		return result;
	}

	protected long getNumberOfMeasurements(String tableName) {
		if (getNumberOfMeasurementStatement == null) {
			SQLiteDatabase db = getReadableDatabase();
			getNumberOfMeasurementStatement = db.compileStatement("SELECT count(*) from " + tableName + " WHERE modified<>2");
		}
		return getNumberOfMeasurementStatement.simpleQueryForLong();
	}
	
	/**
	 * Selects rows whose timestamp lies in the inclusive range of both dates in milliseconds,
	 * leaves out deleted rows and sorts by timestamp in the given order. For bounds 1000 and 2000
	 * the clause reads timestamp >= 1000 AND timestamp <= 2000 AND modified<>2. The cursor is
	 * returned open, so the caller has to close it.
	 */
	protected Cursor requestsMeasurementsFromTo(String tableName, Date startDate,
			Date endDate, MeasurementOrder order) {
		SQLiteDatabase db = getReadableDatabase();
		StringBuilder whereClauseBuilder = new StringBuilder();
		whereClauseBuilder.append(String.format("timestamp >= %d" + AND + "timestamp <= %d", startDate.getTime(), endDate.getTime())).append(AND);
		whereClauseBuilder.append(createWhereNotClause(COLUMN_MODIFIED, MODIFIED_DELETED));
		Cursor cursor = db
				.query(tableName, null, whereClauseBuilder.toString(), null,
						null, null, createOrderClause(order));
		return cursor;
	}
	
	protected void deleteMeasurement(String tableName, Measurement deleteMeasurement) {
		// delete immediately from local storage without check for updates or conflicts
		deleteMeasurementFinally(tableName, deleteMeasurement);
	}

	/**
	 * Writes a measurement in one of three ways: no database id means a new row; an existing id
	 * whose stored row (same id and client) is already modified locally counts as a conflict
	 * unless conflictFree is set; otherwise the row is updated in place.
	 */
	protected void storeOrUpdateMeasurement(String tableName, Measurement measurement, ContentValues dataToStore, boolean conflictFree) {
		
		SQLiteDatabase db = getWritableDatabase();
		
		if (measurement.getDatabaseId() == null) {
			// A missing id together with a set client or conflict is rejected before anything is
			// written.
			if (measurement.getClient() != null || measurement.getConflict() != null) {
				throw new IllegalArgumentException("id, client and conflict must be null if at least one of them is null");
			}
			insert(tableName, dataToStore);
		} else if (!conflictFree && isMeasurementModified(tableName, measurement)) {
			handleConflict(tableName, measurement, dataToStore);
		} else {
			// An update marks the row as locally updated unless the caller already put a modified
			// value, such as 0 to leave the row unmarked.
			if (!dataToStore.containsKey(COLUMN_MODIFIED)) {
				dataToStore.put(COLUMN_MODIFIED, new Integer(MODIFIED_UPDATED));
			}
			// The update matches by id alone, so every row sharing that id, conflict copies
			// included, receives the values.
			db.update(tableName, dataToStore, createMeasurementWhereClause(measurement.getDatabaseId()), null);
		}
	}

	/**
	 * Largest timestamp among rows not flagged deleted, read with getLong; 0 when the cursor has
	 * no row.
	 */
	public long getLatestTimestamp(String tableName) {
		long latestTimestamp = 0;
		SQLiteDatabase db = getReadableDatabase();
		
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT MAX(").append(COLUMN_TIMESTAMP).append(") FROM ").append(tableName)
			.append(" WHERE ").append(COLUMN_MODIFIED).append("<>2");
		
		Cursor cursor = db.rawQuery(sql.toString(), null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			latestTimestamp = cursor.getLong(0);
		}
		cursor.close();
		return latestTimestamp;
	}

	/**
	 * String.valueOf keeps the decimal form, so 1.5 gives field=1.5 and a whole number gives
	 * field=1.0.
	 */
	protected String createWhereClause(String field, double value) {
		return String.format("%s=%s", field, String.valueOf(value));
	}
	
	protected String createWhereClause(String field, long id) {
		return String.format("%s=%d", field, id);
	}
	
	/**
	 * For the value it's the clause reads field='it''s'; a null value yields the quoted text
	 * 'null', not an SQL NULL test.
	 */
	protected String createWhereClause(String field, String value) {
		// escape single quotes so the value stays a string literal
		return String.format("%s='%s'", field, value == null ? null : value.replace("'", "''"));
	}
	
	/**
	 * Placeholder form for queries that pass values as selection arguments, e.g. client=?.
	 */
	protected String createQuestionMarkWhereClause(String field) {
		return String.format("%s=?", field);
	}
	
	protected String createWhereNotClause(String field, long value) {
		return String.format("%s<>%d", field, value);
	}
	
	protected String createOrderClause(MeasurementOrder order) {
		return COLUMN_TIMESTAMP + " " + order.toString();
	}
	
	/**
	 * The Integer id unboxes and picks the long overload, giving id=5 for 5; a null id throws a
	 * NullPointerException on unboxing.
	 */
	protected String createMeasurementWhereClause(Integer id) {
		StringBuilder result = new StringBuilder();
		result.append(createWhereClause(COLUMN_ID, id));
		return result.toString();
	}
	
	/**
	 * Identifies a measurement by id and client together, e.g. id=5 AND client='x'.
	 */
	protected String createMeasurementWhereClause(Integer id, String client) {
		StringBuilder result = new StringBuilder();
		result.append(createWhereClause(COLUMN_ID, id)).append(AND);
		result.append(createWhereClause(COLUMN_CLIENT, client));
		return result.toString();
	}
	
	/**
	 * A null conflict stands for a row without a conflict, CONFLICT_NOONE.
	 */
	protected String createMeasurementWhereClause(Integer id, String client, Integer conflict) {
		StringBuilder result = new StringBuilder(createMeasurementWhereClause(id, client));
		// The conditional yields an int, so the long overload writes conflict=0 for a null
		// conflict.
		result.append(AND).append(createWhereClause(COLUMN_CONFLICT, conflict == null ? CONFLICT_NOONE : conflict));
		return result.toString();
	}

	/**
	 * Inserts a row, taking the id from dataToStore when present; otherwise the id is one above
	 * the current maximum, e.g. 8 when the largest id is 7. insertOrThrow raises an SQLException
	 * on failure instead of returning -1.
	 */
	protected void insert(String tableName, ContentValues dataToStore) {
		SQLiteDatabase db = getWritableDatabase();
		
		if (!dataToStore.containsKey(COLUMN_ID)) {
			Cursor cursor = db.query(tableName, new String[] { "max(" + COLUMN_ID + ") as maxid" }, null, null, null, null, null);
			cursor.moveToFirst();
			// If the max query returns no row at all, numbering starts at 1.
			if (cursor.isAfterLast()) {
				dataToStore.put(COLUMN_ID, 1);
			} else {
				dataToStore.put(COLUMN_ID, cursor.getInt(cursor.getColumnIndex("maxid")) + 1);
			}
			cursor.close();
		}

		db.insertOrThrow(tableName, null, dataToStore);
	}
	
	/**
	 * True when at least one row matches the clause with its ? arguments.
	 */
	protected boolean hasDuplicate(String tableName, String whereClause, String[] whereClauseArgs) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(tableName, null, whereClause, whereClauseArgs, null, null, null);
		boolean result = cursor.moveToFirst();
		cursor.close();
		return result;
	}

	/**
	 * Keeps both versions of a conflicting measurement: the stored row matched by id, client and
	 * conflict is flagged 1, then the incoming values are inserted as a second row with the same
	 * id and conflict 2.
	 */
	private void handleConflict(String tableName, Measurement requestedMeasurement, ContentValues dataToStore) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues updateValues = new ContentValues();
		updateValues.put(COLUMN_CONFLICT, 1);
		db.update(tableName, updateValues, createMeasurementWhereClause(
				requestedMeasurement.getDatabaseId(),
				requestedMeasurement.getClient(),
				requestedMeasurement.getConflict()), null);

		// Putting the id here stops insert from generating a fresh one, so both versions share the
		// database id.
		dataToStore.put(COLUMN_ID, requestedMeasurement.getDatabaseId());
		dataToStore.put(COLUMN_CONFLICT, 2);
		insert(tableName, dataToStore);
	}

	/**
	 * True when any row with the measurement's id and client has a modified value other than 0,
	 * meaning it was updated or deleted locally.
	 */
	private boolean isMeasurementModified(String tableName, Measurement measurement) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(tableName, null,
				createIsMeasurementModifiedWhereClause(measurement.getDatabaseId(), measurement.getClient()),
				null, null, null, createOrderClause(MeasurementOrder.ASC));
		boolean result = cursor.getCount() > 0;
		cursor.close();
		return result;
	}

	@SuppressWarnings("unused")
	private boolean isMeasurementUpdated(String tableName, Measurement measurement) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(
				tableName,
				null,
				createIsMeasurementUpdatedWhereClause(
						measurement.getDatabaseId(), measurement.getClient()),
				null, null, null, createOrderClause(MeasurementOrder.ASC));
		boolean result = cursor.getCount() > 0;
		cursor.close();
		return result;
	}

	private String createIsMeasurementModifiedWhereClause(Integer id,
			String client) {
		StringBuilder result = new StringBuilder(createMeasurementWhereClause(
				id, client));
		result.append(AND).append(
				createWhereNotClause(COLUMN_MODIFIED, MODIFIED_NOT));
		return result.toString();
	}
	
	private String createIsMeasurementUpdatedWhereClause(Integer id,
			String client) {
		StringBuilder result = new StringBuilder(createMeasurementWhereClause(id, client));
		result.append(" AND ").append(COLUMN_MODIFIED).append("=")
				.append(MODIFIED_UPDATED);
		return result.toString();
	}

	/**
	 * Removes every row with the measurement's id and client, whatever their modified and conflict
	 * values.
	 */
	private void deleteMeasurementFinally(String tableName, Measurement deleteMeasurement) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(tableName,
				createMeasurementWhereClause(deleteMeasurement.getDatabaseId(),
						deleteMeasurement.getClient()), null);
	}

}
