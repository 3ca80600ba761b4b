package de.nornenex.companion.commons.data.export;

import java.util.Date;

/**
 * Adds text-export flags and the user details that are printed in headers. Both the name and the
 * birthday may be null.
 */
public class PlainTextExportOptions extends ExportOptions {

	/** generated serial UID */
	private static final long serialVersionUID = -4901352749652480393L;
	
	/**
	 * The values are tested as bit masks, one bit for each option.
	 */
	public static final int EXPORT_TEXT_MEANS = 0x01;
	public static final int EXPORT_TEXT_DISTRIBUTION = 0x02;
	public static final int EXPORT_TEXT_VALUES = 0x08;
	public static final int EXPORT_TEXT_VALUES_DETAILS = 0x04;
	public static final int EXPORT_TEXT_VARIATION = 0x10;
	
	private int textExports;
	
	private String username;
	
	private String dayOfBirth;
	
	public PlainTextExportOptions(final Date startDate, final Date endDate, final int target, final String sdCardPath, final int textExports, final String username, final String usersDayOfBirth) {
		super(startDate, endDate, target, sdCardPath);
		this.textExports = textExports;
		this.username = username;
		this.dayOfBirth = usersDayOfBirth;
	}
	
	
	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}


	/**
	 * @return the dayOfBirth
	 */
	public String getDayOfBirth() {
		return dayOfBirth;
	}


	/**
	 * @return whether the export of means as text is activated or not
	 */
	public boolean isTextMeansExported() {
		return (this.textExports & EXPORT_TEXT_MEANS) == EXPORT_TEXT_MEANS;
	}
	
	/**
	 * @return whether the export of distribution as text is activated or not
	 */
	public boolean isTextDistributionExported() {
		return (this.textExports & EXPORT_TEXT_DISTRIBUTION) == EXPORT_TEXT_DISTRIBUTION;
	}
	
	/**
	 * @return whether the export of variation as text is activated or not
	 */
	public boolean isTextVariationExported() {
		return (this.textExports & EXPORT_TEXT_VARIATION) == EXPORT_TEXT_VARIATION;
	}

	/**
	 * @return whether the export of values as text is activated or not
	 */
	public boolean isTextValuesExported() {
		return (this.textExports & EXPORT_TEXT_VALUES) == EXPORT_TEXT_VALUES;
	}

	/**
	 * @return whether the export of values details as text is activated or not
	 */
	public boolean isTextValuesDateilsExported() {
		return (this.textExports & EXPORT_TEXT_VALUES_DETAILS) == EXPORT_TEXT_VALUES_DETAILS;
	}

}
