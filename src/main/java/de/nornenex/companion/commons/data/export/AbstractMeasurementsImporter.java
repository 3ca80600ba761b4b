/*
 * Reads exported text files line by line, rebuilds records that span several lines and stores each
 * parsed measurement in the database unless it already exists there. Subclasses supply the
 * database, the parser and the existence and storage checks. importMeasurements counts imported,
 * ignored and failed records in a three-element list indexed by the RESULT constants and closes
 * the database before returning.
 */
package de.nornenex.companion.commons.data.export;

import android.content.Context;
import android.util.Log;

import de.nornenex.companion.commons.data.AbstractDatabase;
import de.nornenex.companion.commons.data.model.Measurement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Allows import of measurements from different formats into the local database.
 */
public abstract class AbstractMeasurementsImporter {

	public static final int RESULT_IMPORTED = 0;

	public static final int RESULT_IGNORED = 1;

	public static final int RESULT_FAILED = 2;

	private AbstractDatabase db;

	public AbstractMeasurementsImporter(Context context) {
		this.db = createDatabase(context);
	}

	protected abstract AbstractDatabase createDatabase(Context context);

	protected abstract Measurement parseMeasurement(String line);

	protected abstract void storeMeasurement(AbstractDatabase db, Measurement measurement);

	protected abstract boolean measurementExists(AbstractDatabase db, Measurement measurement);

	/**
	 * Returns null when a file can't be opened or read, dropping the counts of earlier files while
	 * measurements already stored stay in the database. The database is closed on each of the
	 * three returns.
	 */
	public List<Integer> importMeasurements(List<File> files) {
		// count of successfully imported, ignored and failed measurements
		List<Integer> result = new ArrayList<Integer>();
		// length of this list == 3
		result.add(RESULT_IMPORTED, 0);
		result.add(RESULT_IGNORED, 0);
		result.add(RESULT_FAILED, 0);

		BufferedReader reader = null;

		for (File file : files) {

			try {
				reader = new BufferedReader(new FileReader(file));
			} catch (FileNotFoundException e) {
				Log.e(getClass().getSimpleName(), "given file to import not found: " + file.getAbsolutePath());
				db.close();
				return null;
			}

			try {

				String currentLine = reader.readLine();

				int index = 0;

				while (currentLine != null) {

					String nextLine = reader.readLine();
					// The first line of each file is skipped, since index restarts at 0 for every
					// file.
					if (index++ > 0) { // skip first line

						 // combine multiline values to one line
						while (!currentLine.endsWith(AbstractExportDocumentBuilder.END_OF_LINE)
								&& nextLine != null) {
							// Continuation lines are joined with newlines until the marker
							// appears, e.g. a and b,$$$ become one record with a line break
							// between them; nextLine then holds the line after the record.
							currentLine += "\n" + nextLine;
							nextLine = reader.readLine();
						}

						// Reaching the end of the file inside an unfinished record aborts the
						// whole import.
						if (!currentLine.endsWith(AbstractExportDocumentBuilder.END_OF_LINE)) {
							Log.e(getClass().getSimpleName(), "line doesn't end as expected");
							throw new IOException();
						}

						Measurement measurement = parseMeasurement(currentLine);

						// A null parse result counts as failed, a measurement already present as
						// ignored.
						if (measurement != null) {
							if (!measurementExists(db, measurement)) {
								storeMeasurement(db, measurement);

								Integer imported = result.get(RESULT_IMPORTED);
								// RESULT_IMPORTED is an int, so remove drops by index, and
								// re-adding at the same index keeps the list at three entries in
								// order.
								result.remove(RESULT_IMPORTED);
								result.add(RESULT_IMPORTED, imported + 1);
							} else {
								Integer ignored = result.get(RESULT_IGNORED);
								result.remove(RESULT_IGNORED);
								result.add(RESULT_IGNORED, ignored + 1);
							}
						} else {
							Integer failed = result.get(RESULT_FAILED);
							result.remove(RESULT_FAILED);
							result.add(RESULT_FAILED, failed + 1);
						}
					}
					currentLine = nextLine;
				}

				reader.close();
			} catch (IOException e) {
				Log.e(getClass().getSimpleName(), "reading file to import failed");
				try {
					reader.close();
				} catch (IOException closeFailed) {
					// the file is given up anyway
				}
				db.close();
				return null;
			}
		}

		db.close();
		return result;
	}
}
