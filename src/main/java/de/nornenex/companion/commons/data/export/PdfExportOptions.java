package de.nornenex.companion.commons.data.export;

import java.util.Date;

/**
 * This class contains options for the exporting measurement statistics as pdf document.
 */
public class PdfExportOptions extends PlainTextExportOptions {
	
	/** generated serial UID */
	private static final long serialVersionUID = -7099724172170607155L;
	
	/**
	 * These are flags tested with bit masks. The variation value 0x03 equals the readings and
	 * distribution bits combined.
	 */
	public static final int EXPORT_GRAPHICS_READINGS = 0x01;
	public static final int EXPORT_GRAPHICS_DISTRIBUTION = 0x02;
	public static final int EXPORT_GRAPHICS_VARIATION = 0x03;
	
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
		// True whenever bit 0x01 is set, including inside the combined value 0x03.
		return (this.graphicsExport & 0x01) == 0x01;
	}

	/**
	 * @return whether the export of distribution as graphic is activated or not
	 */
	public boolean isGraphicsDistributionExported() {
		return (this.graphicsExport & 0x02) == 0x02;
	}

	/**
	 * @return whether the export of variation as graphic is activated or not
	 */
	public boolean isGraphicsVariationExported() {
		// True only when both the 0x01 and 0x02 bits are set.
		return (this.graphicsExport & 0x03) == 0x03;
	}
}
