package de.nornenex.companion.commons.data.export;

import java.io.File;

/**
 * Outcome of an export: the written file and, on failure, the message to show (null on success).
 */
public class ExportResult {

	/**
	 * The written file, handed back to the caller as it was passed in.
	 */
	private final File file;
	private final String text;

	/**
	 * Neither argument is checked: pass null text for a successful export.
	 */
	public ExportResult(File file, String text) {
		this.file = file;
		this.text = text;
	}

	public File getFile() {
		return file;
	}

	public String getText() {
		return text;
	}

}
