package de.nornenex.companion.commons.data.export;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;

import biz.source_code.miniTemplator.MiniTemplator;

import de.nornenex.companion.commons.R;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * The abstract base class for document builder which creates plain text documents
 */
public abstract class AbstractPlainTextDocumentBuilder extends
		AbstractExportDocumentBuilder {

	/** the context to read resources */
	protected Context context;
	
	/**
	 * Base for plain text exports. It writes the headline, fills the report template with the
	 * dates, and hands the same writer to subclasses.
	 */
	public AbstractPlainTextDocumentBuilder(final Context context) {
		// initialize context object
		this.context = context;
	}
	
	@Override
	public void createDocument(final OutputStream outStream, final StatisticsManager stats, final ExportOptions options) throws DocumentException {
		// check if expected options object was given
		PlainTextExportOptions localOptions;
		// A wrong options type is a caller error, so it is raised as IllegalArgumentException.
		try {
		
			// cast object to plain text export options
			localOptions = (PlainTextExportOptions)options;
			
		} catch (ClassCastException ex) {
			throw new IllegalArgumentException("given options object is not of type " + PlainTextExportOptions.class.getSimpleName(), ex);
		}
		
		// create stream writer
		OutputStreamWriter streamWriter = new OutputStreamWriter(outStream, Charset.forName("ISO-8859-1"));
		
		StringBuilder firstLineBuilder = new StringBuilder();
				
		// create the first line of the document
		firstLineBuilder.append("\n\n\n");
		firstLineBuilder.append(createDocumentHeadline());
		
		// The "born" part is added only when a name is present, even if a day of birth is set.
		if (localOptions.getUsername() != null && localOptions.getUsername().length() > 0) {
			firstLineBuilder.append(" ");
			firstLineBuilder.append(this.context.getString(R.string.export_plaintext_for));
			firstLineBuilder.append(" ");
			firstLineBuilder.append(localOptions.getUsername());
			
			if (localOptions.getDayOfBirth() != null && localOptions.getDayOfBirth().length() > 0) {
				// No space is inserted before the "born" text, so any separator must come from the
				// resource string.
				firstLineBuilder.append(this.context.getString(R.string.export_plaintext_born));
				firstLineBuilder.append(" ");
				firstLineBuilder.append(localOptions.getDayOfBirth());
			}
		}
		
		firstLineBuilder.append("\n");
		
		try {
			streamWriter.append(firstLineBuilder.toString());
			
			// create the report template
			MiniTemplator.TemplateSpecification tempSpec = new MiniTemplator.TemplateSpecification();
			tempSpec.templateText = readTemplate(R.raw.report);
			MiniTemplator t = new MiniTemplator(tempSpec);
			
			// get date format
			java.text.DateFormat format = DateFormat.getDateFormat(this.context);
			
			// add start date to the header
			String startDateString = format.format(localOptions.getStartDate());
			// add end date
			String endDateString = format.format(localOptions.getEndDate());
			
			t.setVariable("startDate", startDateString);
			t.setVariable("endDate", endDateString);
			
			t.generateOutput(streamWriter);
			// The header is flushed before subclasses write, so the header and their content stay
			// in order on the stream.
			streamWriter.flush();
			
		} catch (Resources.NotFoundException ex) {
			throw new DocumentException(ex);
		} catch (IOException ex) {
			throw new DocumentException(ex);
		} 
	
		createMeasurementSpecificDocumentPart(stats, localOptions, streamWriter);
		
		try {
			// Closing the writer also closes the caller's outStream.
			streamWriter.close();
		} catch (IOException ex) {
			throw new DocumentException(ex);
		}
	}
	
	/** 
	 * creates the headline for the concrete document
	 * @return		headline
	 */
	protected abstract String createDocumentHeadline();
	
	/**
	 * add measurement specific content to the document
	 * @param stats		the statistics object to read data from
	 * @param options	the options for the export
	 * @param streamWriter		the writer object to write the document content
	 * @throws DocumentException 
	 */
	protected abstract void createMeasurementSpecificDocumentPart(final StatisticsManager stats, final PlainTextExportOptions options, final OutputStreamWriter streamWriter) 
			throws DocumentException;

	/**
	 * Reads template text from resources.
	 * @param resourceID		the id of the resource to read
	 */
	protected String readTemplate(int resourceID) {
		InputStream inputStream = this.context.getResources().openRawResource(resourceID);

		BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
	    StringBuilder templateString = new StringBuilder();
	    String line;
	    
	    try {
			do {
			    line = r.readLine();
			    if (line != null) {
			    	templateString.append(line).append("\n");
			    }
			} while (line != null);
			r.close();
			
		} catch (IOException e) {
			// ignore
		}
	    
	    return templateString.toString();
	}
	
}
