package de.nornenex.companion.commons.data.export;

import java.util.Date;

/**
 * This class contains options for the exporting measurement statistics as pdf document.
 */
public class PdfExportOptions extends PlainTextExportOptions {
	
	/** generated serial UID */
	private static final long serialVersionUID = -7099724172170607155L;
	
	/**
	 * These are flags tested with bit masks, one bit for each graphic.
	 */
	public static final int EXPORT_GRAPHICS_READINGS = 0x01;
	public static final int EXPORT_GRAPHICS_DISTRIBUTION = 0x02;
	public static final int EXPORT_GRAPHICS_VARIATION = 0x04;
	
	private int graphicsExport;
	
	public PdfExportOptions(final Date startDate, final Date endDate,
			final int target, final String sdCardPath, int textExports, int graphicsExport, String username, String usersDayOfBirth) {
		super(startDate, endDate, target, sdCardPath, textExports, username,
				usersDayOfBirth);
		this.graphicsExport = graphicsExport;
	}

	/**
	 * @return whether the export of readings as graphic is activated or not
	 */
	public boolean isGraphicsReadingsExported() {
		return (this.graphicsExport & EXPORT_GRAPHICS_READINGS) == EXPORT_GRAPHICS_READINGS;
	}

	/**
	 * @return whether the export of distribution as graphic is activated or not
	 */
	public boolean isGraphicsDistributionExported() {
		return (this.graphicsExport & EXPORT_GRAPHICS_DISTRIBUTION) == EXPORT_GRAPHICS_DISTRIBUTION;
	}

	/**
	 * @return whether the export of variation as graphic is activated or not
	 */
	public boolean isGraphicsVariationExported() {
		return (this.graphicsExport & EXPORT_GRAPHICS_VARIATION) == EXPORT_GRAPHICS_VARIATION;
	}
}
