package de.nornenex.companion.commons.data.export;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * This class contains options for the exporting of document.
 */
public class ExportOptions implements Serializable{

	/** generated serial UID */
	private static final long serialVersionUID = 4230608422129327039L;
	
	public static final int TARGET_VIAANDROID = 0;
	public static final int TARGET_SDCARD = 1;
	
	/** the start date */
	private Date startDate;
		
	/** the end date */
	private Date endDate;
	
	/** the export target */
	private int target;
	
	/** if export target is the sd card the path is stored here */
	private String sdCardPath;
	
	
	public ExportOptions(final Date startDate, final Date endDate, final int target, final String sdCardPath) {
		this.startDate = startDate;
		this.endDate = endDate;
		this.target = target;
		// The path must not be null, because the cleanup calls matches on it.
		this.sdCardPath = checkAndCleanupSdCardPath(sdCardPath);
	}

	/**
	 * @return the startDate
	 */
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * @return the endDate
	 */
	public Date getEndDate() {
		return endDate;
	}

	/**
	 * @return the target
	 */
	public int getTarget() {
		return target;
	}
	
	/**
	 * @return the sdCardPath
	 */
	public String getSdCardPath() {
		return sdCardPath;
	}

	/**
	 * check and cleanup the given given path as follows:
	 * path has to start with / and has to end with /
	 * 
	 * @param path		the path to check
	 * @return			checked path
	 */
	private String checkAndCleanupSdCardPath(final String path) {
		String localPath = path;
		
		// check regex for expected pattern /.*/
		if (!localPath.matches(File.separator + ".*" + File.separator)) {
			
			// remove not suiting start slashes
			while (localPath.startsWith(File.separator)) {
				// All leading separators are removed before exactly one is added back.
				localPath = localPath.substring(1, localPath.length());
			}
			
			// add correct start slash
			localPath = File.separator + localPath;
			
			// remove not suiting end slashes 
			while (localPath.endsWith(File.separator)) {
				localPath = localPath.substring(0, localPath.length() - 1);
			}
			
			// add correct end slash
			localPath += File.separator;
		}
		
		return localPath;
	}
	
}
