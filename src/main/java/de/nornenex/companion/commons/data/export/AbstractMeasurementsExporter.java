/*
 * Writes an export file of one document type onto external storage. The constructor fixes the file
 * extension and asks the subclass for a document builder; export then builds a file name from a
 * prefix and the current date and time, creates the target directory and lets the builder write
 * content taken from a subclass-made statistics manager. Failures are logged and reported through
 * the returned ExportResult rather than thrown. Static helpers translate between format constants
 * and list positions.
 */
package de.nornenex.companion.commons.data.export;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import de.nornenex.companion.commons.R;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;

/**
 * Responsible for the creation of (PDF) reports of measurement datasets.
 */
public abstract class AbstractMeasurementsExporter {

	public static final int FORMAT_PDF = 1;

	public static final int FORMAT_CSV = 2;

	public static final int FORMAT_PLAINTEXT = 0;

	public static final String PDF_OPTIONS_EXTRA = "options_extra_pdf";

	public static final String CSV_OPTIONS_EXTRA = "options_extra_csv";

	public static final String PLAIN_TEXT_OPTIONS_EXTRA = "options_extra_plain";

	/**
	 * Maps format constants to positions, PDF to 0, plain text to 1 and CSV to 2; its inverse view
	 * answers lookups by position.
	 */
	private static BidiMap formatsMap = createSupportedFormatsAsMap();

	public enum DocumentType {

		PDF, CSV, PLAINTEXT
	}

	private static final String REPORT_GENERATION_FAILED = "report generation failed";

	protected Context context;

	private DocumentType docType;

	private String fileExtension;

	private ExportOptions options;

	private ExportDocumentBuilder documentBuilder;

	/**
	 * The document type is compared with the three enum values and null falls through to the
	 * exception. Both abstract calls run before the subclass constructor body, so their overrides
	 * can't rely on fields set there.
	 */
	protected AbstractMeasurementsExporter(Context context, ExportOptions options, DocumentType docType) {

		this.context = context;
		this.options = options;

		formatsMap = createSupportedFormatsAsMap();

		if (docType == DocumentType.CSV) {
			fileExtension = getFileExtensionForPlainText();
			this.docType = DocumentType.CSV;
		} else if (docType == DocumentType.PLAINTEXT) {
			fileExtension = "txt";
			this.docType = DocumentType.PLAINTEXT;
		} else if (docType == DocumentType.PDF) {
			fileExtension = "pdf";
			this.docType = DocumentType.PDF;
		} else {
			throw new IllegalArgumentException("Given document type not supported: " + docType);
		}

		documentBuilder = createExportDocumentBuilder(this.docType);
	}

	protected static BidiMap createSupportedFormatsAsMap() {
		BidiMap result = new DualHashBidiMap();
		result.put(FORMAT_PDF, 0);
		result.put(FORMAT_PLAINTEXT, 1);
		result.put(FORMAT_CSV, 2);
		return result;
	}

	/**
	 * Position 1 gives FORMAT_PLAINTEXT (0), while an unknown position such as 5 falls back to
	 * FORMAT_PDF.
	 */
	public static int getFormatByPosition(int position) {
		BidiMap inverseMap = formatsMap.inverseBidiMap();
		return inverseMap.containsKey(position) ? (int) inverseMap.get(position) : FORMAT_PDF;
	}

	/**
	 * An unknown format maps to position 0, the PDF entry.
	 */
	public static int getPositionByFormat(int format) {
		return formatsMap.containsKey(format) ? (int) formatsMap.get(format) : 0;
	}

	protected abstract ExportDocumentBuilder createExportDocumentBuilder(DocumentType docType);

	protected abstract String getFileExtensionForPlainText();

	protected abstract StatisticsManager createStatisticsManager(ExportOptions options);

	public ExportResult export() {

		DateFormat shortDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
		DateFormat mediumTimeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
		Date now = new Date();
		StringBuilder sb = new StringBuilder();
		sb.append(context.getString(R.string.export_plaintext_filenameprefix)).append(
				String.format("-%s-%s.%s", shortDateFormat.format(now), mediumTimeFormat.format(now),
						fileExtension));

		// Characters unfit for file names are replaced: a time like 10:15:30 becomes 10.15.30,
		// spaces are dropped and path separators inside the date turn into hyphens.
		String exportFileName = sb.toString().replace(":", ".").replace(" ", "");
		exportFileName = exportFileName.replace(File.separator, "-");

		File resultFile = null;
		String failedMessage = null;

		try {

			// Without mounted external storage the export ends through the IOException branch.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				throw new IOException("external storage not mounted");
			}

			File externalFilesDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ options.getSdCardPath());

			externalFilesDir.mkdirs();

			// resultFile is assigned before writing, so a failed result can still carry a path
			// whose file is missing or only partly written.
			resultFile = new File(externalFilesDir, exportFileName);
			// The stream is closed on success and when building fails.
			try (FileOutputStream output = new FileOutputStream(resultFile)) {
				documentBuilder.createDocument(output, createStatisticsManager(options), options);

				output.flush();
			}

		} catch (FileNotFoundException e) {
			// FileNotFoundException has to be caught before its superclass IOException; every
			// branch yields the same failure message.
			Log.e(getClass().getSimpleName(), REPORT_GENERATION_FAILED, e);
			failedMessage = String.format(context.getString(R.string.export_failed));
		} catch (IOException e) {
			Log.e(getClass().getSimpleName(), REPORT_GENERATION_FAILED, e);
			failedMessage = String.format(context.getString(R.string.export_failed));
		} catch (DocumentException e) {
			Log.e(getClass().getSimpleName(), REPORT_GENERATION_FAILED, e);
			failedMessage = String.format(context.getString(R.string.export_failed));
		}

		return new ExportResult(resultFile, failedMessage);
	}

}
