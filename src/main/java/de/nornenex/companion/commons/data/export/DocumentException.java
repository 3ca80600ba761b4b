package de.nornenex.companion.commons.data.export;

/**
 * An exception that can wrap every kind of exceptions which can 
 * be thrown by all document builders.
 */
public class DocumentException extends Exception {

	/** generated serial UID */
	private static final long serialVersionUID = 7040501427805136012L;

	public DocumentException(final Throwable ex) {
		super(ex);
	}
	
}
