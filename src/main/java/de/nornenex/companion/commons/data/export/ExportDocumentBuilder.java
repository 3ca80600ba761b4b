package de.nornenex.companion.commons.data.export;

import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;

import java.io.OutputStream;

/**
 * The interface for document builder
 */
public interface ExportDocumentBuilder {

	/**
	 * Creates the document and writes it to the given stream.
	 * 
	 * @param outStream				the output stream to write the document to
	 * @param stats					the measure statistics object to read the measures from
	 * @param options				the options for the exported document
	 * 
	 * @throws DocumentException	on errors during document creation
	 */
	public void createDocument(final OutputStream outStream, final StatisticsManager stats, final ExportOptions options) 
		throws DocumentException;
		
}
