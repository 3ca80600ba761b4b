package de.nornenex.companion.commons.data.export;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPageEvent;
import com.lowagie.text.pdf.PdfWriter;

import de.nornenex.companion.commons.R;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;

import harmony.java.awt.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.Calendar;
import java.util.Date;

import org.achartengine.GraphicalView;

/**
 * Base for PDF exports. It sets up the font, page format and writer, draws the fixed header, logo
 * and footer, and leaves the measurement content to subclasses. The yStart fields change per call,
 * so each instance should build only one document.
 */
public abstract class AbstractPdfDocumentBuilder extends AbstractExportDocumentBuilder {

	protected Color fontColor;
	
	/**
	 * Point size shared by table cells, the header details and the footer text.
	 */
	protected static final int FONT_SIZE_NORMAL = 11;
	
	/** offset from left page border */
	protected static final int MARGIN_LEFT	= 87;
	
	/** usable width */
	protected static final int WIDTH_CONTENT = 413;
	
	/** start position of content for the first page in points */
	protected int yStartFirstPage = Y_START_FIRST_PAGE_A4;
	
	/** start position of content for follow up pages in points */
	protected int yStartFollowPages = Y_START_FOLLOW_PAGES_A4;
	
	/** used font */
	protected BaseFont font;
	
	/** context object */
	protected Context context;

	/**
	 * Only the A4 values are declared here. The Letter values are derived from them by subtracting
	 * Y_OFFSET_LETTER.
	 */
	private static final int Y_START_FIRST_PAGE_A4 = 540;

	private static final int Y_START_FOLLOW_PAGES_A4 = 760;

	/** offset for US Letter format */
	protected static final int Y_OFFSET_LETTER = 50;
	
	/** current offset for content positions */
	private int yOffset = 0;
	
	public AbstractPdfDocumentBuilder(final Context context) {
		// initialize context object
		this.context = context;
	}
	
	/**
	 * Drawing order matters. The font and the offset must be set before anything is drawn, and the
	 * first page's footer is drawn here because that page opens before the page listener can see
	 * it.
	 */
	@Override
	public void createDocument(final OutputStream outStream, final StatisticsManager stats, final ExportOptions options) throws DocumentException {
		// check if expected options object was given
		PdfExportOptions localOptions;
		// A wrong options type is a caller error, so it is raised as IllegalArgumentException and
		// not as DocumentException.
		try {
		
			// cast object to PDF export options
			localOptions = (PdfExportOptions)options;
			
		} catch (ClassCastException ex) {
			throw new IllegalArgumentException("given options object is not of type " + PdfExportOptions.class.getSimpleName(), ex);
		}
		
		// load font
		try {
			// loadFont falls back to a built-in font first, so an exception here means both fonts
			// failed.
			font = loadFont();
		} catch (com.lowagie.text.DocumentException ex) {
			throw new DocumentException(ex);
		} catch (IOException ex) {
			throw new DocumentException(ex);
		}
		
		// create font color
		fontColor = new Color(this.context.getResources().getColor(R.color.text_pdf));
		
		// check PDF format setting
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Rectangle pageSize;
		// Any stored value other than the A4 string, including an unknown one, selects Letter.
		if (prefs.getString(
				this.context.getString(R.string.preferences_export_pdf_format_key), 
				this.context.getString(R.string.preferences_export_pdf_format_a4))
				.equals(context.getString(R.string.preferences_export_pdf_format_a4))) {
			
			// set A4 format
			pageSize = PageSize.A4;
		} else {
			// set LETTER format
			pageSize = PageSize.LETTER;
			// Letter is shorter than A4, so every y coordinate moves down by 50 points. For
			// example, the first page starts at 540 - 50 = 490 and follow-up pages start at 760 -
			// 50 = 710.
			this.yOffset = Y_OFFSET_LETTER;
			this.yStartFirstPage -= this.yOffset;
			this.yStartFollowPages -= this.yOffset;
		}
		
		// create document object
		Document document = new Document(pageSize);
		PdfWriter writer;
		try {
			writer = PdfWriter.getInstance(document, outStream);
		} catch (com.lowagie.text.DocumentException ex) {
			throw new DocumentException(ex);
		}
		// Registered before open() so that page events fire for every page after the first.
		writer.setPageEvent(new NewPageEventListener());
		
		// open document
		document.open();
		
		// create one direct content byte for adding content independent object like the logo
		PdfContentByte cb = writer.getDirectContent();
		
		// Metadata is added after open(), once the writer is attached.
		addDocumentProperties(document);
		
		// add logo
		addLogo(cb);
		
		// add header
		addHeader(writer, localOptions);
		
		// add content independent text
		cb.beginText();
		addContentIndependentText(writer, cb);
		cb.endText();
		
		// create the content 
		float y = createMeasurementSpecificDocumentPart(stats, localOptions, document, writer);
		
		// add end 
		addEnd(writer, cb, y);
		
		// close document
		document.close();
	}

	/**
	 * creates the content of the document
	 * @param stats				the statistics object to read the measurement from
	 * @param localOptions		the export options
	 * @param document			the document to create
	 * @param writer 			the pdf writer
	 * @return the current y position on the last page
	 * @throws DocumentException
	 */
	protected abstract float createMeasurementSpecificDocumentPart(final StatisticsManager stats, final PdfExportOptions localOptions, final Document document, final PdfWriter writer) 
			throws DocumentException;

	/**
	 * Add a sub header
	 * @param cb the content byte object
	 * @param header the sub header
	 * @param y y position
	 */
	protected void addSubHeader(PdfContentByte cb, String header, float y) {
		// draw header
		cb.beginText();
		cb.setColorFill(fontColor);
		cb.setFontAndSize(this.font, 16);
		cb.showTextAligned(Element.ALIGN_LEFT, header, MARGIN_LEFT, y, 0);
		cb.endText();
		
		// draw line
		cb.setRGBColorFill(203, 20, 23);
		// A 3 point bar whose top sits 4 points below the text baseline.
		cb.rectangle(MARGIN_LEFT, y - 7, WIDTH_CONTENT, 3);
		cb.fill();
	}
	
	/**
	 * Draws the text centred at x = 300, near the middle of the page width.
	 */
	protected void addTableHeader(PdfContentByte cb, String header, float y) {
		// draw header
		cb.beginText();
		cb.setColorFill(fontColor);
		cb.setFontAndSize(this.font, FONT_SIZE_NORMAL);
		cb.showTextAligned(Element.ALIGN_CENTER, header, 300, y, 0);
		cb.endText();
	}
	
	/**
	 * creates a cell without a border for the left and right side and which is center aligned with the mediated font
	 * @param text text content
	 * @return	the cell
	 */
	protected PdfPCell createValueCell(String text) {
		return createValueCell(text, Font.UNDEFINED);
	}
	
	/**
	 * Keeps the top border in the font colour and removes the bottom border, so stacked rows share
	 * a single rule.
	 */
	protected PdfPCell createValueCell(String text, int fontStyle) {
		
		PdfPCell cell = createCell(text, FONT_SIZE_NORMAL, fontStyle);
		
		// set alignment 
		cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		cell.setBorderColorTop(this.fontColor);
		cell.setBorderWidthBottom(0);
		
		return cell;
	}
	
	/**
	 * creates a cell without a border for top and bottom and which is left aligned with the mediated font
	 * @param text the cell content
	 * @return the cell
	 */
	protected PdfPCell createDetailsCell(String text) {
		PdfPCell cell = createCell(text);
		
		// set alignment 
		cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		cell.setBorderWidthTop(0);
		cell.setBorderWidthBottom(0);
		
		return cell;
	}
	
	/**
	 * creates a cell without a border for top and bottom and which is center aligned with the mediated font
	 * @param text the cell content
	 * @return the cell
	 */
	protected PdfPCell createHeaderCell(String text) {
		PdfPCell cell = createCell(text);
		
		// set alignment 
		cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		cell.setBorderWidthTop(0);
		cell.setBorderWidthBottom(0);
		
		return cell;
	}
	
	protected PdfPCell createSubHeaderCell(String text) {
		// Uses a 9 point font, smaller than the normal cell font.
		PdfPCell cell = createCell(text, 9, Font.UNDEFINED);
		
		// set alignment 
		cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		cell.setBorderWidthTop(0);
		cell.setBorderWidthBottom(0);
		cell.setUseBorderPadding(true);
		cell.setPadding(3f);
		
		return cell;
	}
	
	/**
	 * creates a left aligned cell with padding and without a border on the left and the right side
	 * @param text the cell content
	 * @return the cell
	 */
	protected PdfPCell createFirstColumnCell(String text) {
		return createFirstColumnCell(text, Font.UNDEFINED);
	}
	
	protected PdfPCell createFirstColumnCell(String text, int fontStyle) {
		PdfPCell cell = createCell(text, FONT_SIZE_NORMAL, fontStyle);
		
		// set alignment 
		cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		cell.setBorderColorTop(this.fontColor);
		cell.setBorderWidthBottom(0);
		cell.setUseBorderPadding(true);
		cell.setPadding(3f);
		
		return cell;
	}
	

	
	/**
	 * The chart is scaled to width by height, and y is taken as the top edge. The image is placed
	 * with its bottom-left corner at y - height.
	 */
	protected void addChart(final PdfContentByte cb, final Bitmap bitmap, final float width, final float height, final float x, final float y) throws DocumentException {
		// create a temporary stream
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		// compress bitmap into stream
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		
		// create image from byte array
		try {
			Image chart = Image.getInstance(stream.toByteArray());
			
			cb.addImage(chart, width, 0, 0, height, x, y - height);
			
		} catch (BadElementException ex) {
			throw new DocumentException(ex);
		} catch (MalformedURLException ex) {
			throw new DocumentException(ex);
		} catch (IOException ex) {
			throw new DocumentException(ex);
		} catch (com.lowagie.text.DocumentException ex) {
			throw new DocumentException(ex);
		}
	}
	
    /**
     * Renders the view offscreen to a fixed-size bitmap. The view is laid out explicitly, so it
     * does not need to be on screen.
     */
    protected Bitmap createBitmapFromView(final GraphicalView view) {
    	// set white background color on the view
    	view.setBackgroundColor(android.graphics.Color.WHITE);
    	
		// enable cache drawing
		view.setDrawingCacheEnabled(true);

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowMan = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
		windowMan.getDefaultDisplay().getMetrics(metrics);
		
		int width = 800;
		int height = 600;
				
		// Below API 11 and on displays narrower than 800 pixels, the size follows the screen width
		// at a 1.3 ratio. For example, a width of 480 gives a height of 369.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && metrics.widthPixels < 800) { 
			// limit width and height to the screen width on older devices
			width = metrics.widthPixels;
			height = Double.valueOf(metrics.widthPixels / 1.3).intValue();
		}
		
		// set the dimension of the layout
		view.layout(0, 0, width, height);
		
		// set cache quality
		view.setDrawingCacheQuality(GraphicalView.DRAWING_CACHE_QUALITY_HIGH);
		// The drawing cache is copied with createBitmap before it is destroyed, so the returned
		// bitmap outlives the cache.
		view.buildDrawingCache(true);

		// create the bitmap of the view
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		
		// disable cache drawing
		view.setDrawingCacheEnabled(false);
		view.destroyDrawingCache();
		
		return bitmap;
    }

	/**
	 * creates a vertically centered cell without left and right borders with the mediated font
	 * @param text the cell content
	 * @return the new cell
	 */
	private PdfPCell createCell(final String text) {
		return createCell(text, FONT_SIZE_NORMAL, Font.UNDEFINED);
	}

	/**
	 * creates a vertically centered cell without left and right borders with the mediated font
	 * @param text the cell content
	 * @return the new cell
	 */
	private PdfPCell createCell(final String text, final int size, final int style) {
		// All cells use the loaded font and the document font colour.
		Paragraph p = new Paragraph(text, new Font(this.font, size, style, this.fontColor));
		
		PdfPCell cell = new PdfPCell(p);
		cell.setVerticalAlignment(PdfPCell.ALIGN_CENTER);
		
		// border settings - set right and left borders to 0
		cell.setBorderWidthLeft(0);
		cell.setBorderWidthRight(0);
		
		return cell;
	}
	
	/**
	 * tries to load a ttf font from assets
	 * @return		font object
	 * @throws DocumentException 
	 * @throws IOException 
	 */
	private BaseFont loadFont() throws com.lowagie.text.DocumentException, IOException {
		BaseFont bf;
		
		try {
			// try to load font
			InputStream fontStream = this.context.getAssets().open("FRAMD.TTF");
			// The buffer is sized from available(), and the whole font is read into memory.
			byte[]		arr = new byte[fontStream.available()];
			fontStream.read(arr);
			fontStream.close();
			
			// The font is embedded with Cp1252 encoding.
			bf = BaseFont.createFont("FRAMD.TTF", "Cp1252", true, false, arr, null);
			
		} catch (IOException ex) {
			
			// catch exception and try a backup font
			Log.w(this.getClass().getSimpleName(), "failed to load font: 'Franklin Gothic Medium'", ex);
			// On an asset or font error the method logs a warning and falls back, so only a
			// failure of the backup font reaches the caller.
			bf = loadBackupFont();
			
		} catch (com.lowagie.text.DocumentException ex) {
			
			// catch exception and try a backup font
			Log.w(this.getClass().getSimpleName(), "failed to load font: 'Franklin Gothic Medium'", ex);
			bf = loadBackupFont();
		}

		return bf;
	}
	
	private BaseFont loadBackupFont() throws com.lowagie.text.DocumentException, IOException {
		try {
		
			// This is the backup font. Its errors are logged and rethrown to the caller.
			return BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
	
		} catch (com.lowagie.text.DocumentException ex) {

			Log.e(this.getClass().getSimpleName(), "failed to load font: 'Droid Sans'", ex);

			// throw exception
			throw ex;

		} catch (IOException ex) {

			Log.e(this.getClass().getSimpleName(), "failed to load font: 'Droid Sans'", ex);

			// throw exception
			throw ex;
		}
	}

	/**
	 * adds general document properties to the document
	 * @param document the document
	 */
	private void addDocumentProperties(Document document) {
		// set creation date
		document.addCreationDate();
		
		// set author, creator and title 
		document.addAuthor(this.context.getResources().getString(R.string.company));
		document.addCreator(this.context.getResources().getString(R.string.app_name));
		// The PDF title is the same text as the headline on the first page.
		document.addTitle(createDocumentHeader());
	}
		
	/**
	 * creates a text which can be used as document headline
	 * @return	the text
	 */
	protected abstract String createDocumentHeader();
	
	/**
	 * add the logo
	 * @param cb the content byte object
	 */
	private void addLogo(final PdfContentByte cb) throws DocumentException {
		// create a temporary stream
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		// load and compress image
		Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.logo);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		
		// create image from byte array
		try {
			Image logo = Image.getInstance(stream.toByteArray());
			
			// The logo is drawn 217 by 35 points with its bottom-left corner at (45, 780), shifted
			// down by the Letter offset.
			cb.addImage(logo, 217, 0, 0, 35, 45, 780 - this.yOffset, true);
			
		} catch (BadElementException ex) {
			throw new DocumentException(ex);
		} catch (MalformedURLException ex) {
			throw new DocumentException(ex);
		} catch (IOException ex) {
			throw new DocumentException(ex);
		} catch (com.lowagie.text.DocumentException ex) {
			throw new DocumentException(ex);
		}
	}
	
	/**
	 * Adds the mainHeader of the document.
	 * @param writer the pdf writer of the document to add the header on
	 * @param options the options of the document
	 */
	private void addHeader(final PdfWriter writer, final PdfExportOptions options) {
		
		// create one direct content byte for adding content independent object like the logo
		PdfContentByte cb = writer.getDirectContent();
		
		// create start and end date values
		String startDateString;
		String endDateString;
		String userName;
		String dayOfBirth;
		
		// get date format
		java.text.DateFormat format = DateFormat.getDateFormat(this.context);
		
		// draw header
		cb.beginText();
		cb.setColorFill(fontColor);
		cb.setFontAndSize(this.font, 20);
		// The headline and its details are positioned relative to yOffset, so they move together
		// on Letter pages.
		cb.showTextAligned(Element.ALIGN_CENTER, createDocumentHeader(),
				300, 700 - this.yOffset, 0);

		// set smaller font for additional info
		cb.setFontAndSize(this.font, FONT_SIZE_NORMAL);
		
		// add creation date
		String creationDate = format.format(new Date());
		cb.showTextAligned(Element.ALIGN_CENTER, String.format(this.context.getResources().getString(R.string.export_pdf_createdat), creationDate), 300, 680 - this.yOffset, 0);
		
		// add name 
		userName = options.getUsername();
		// A missing or empty name is shown as "-" so the label never appears blank. The birthday
		// below is handled the same way.
		if (userName == null || userName.length() <= 0) {
			userName = "-";
		}
		cb.showTextAligned(Element.ALIGN_LEFT, String.format(this.context.getResources().getString(R.string.export_pdf_name), userName), MARGIN_LEFT, 635 - this.yOffset, 0);
		
		// add birthday
		dayOfBirth = options.getDayOfBirth();
		if (dayOfBirth == null || dayOfBirth.length() <= 0) {
			dayOfBirth = "-";
		}
		cb.showTextAligned(Element.ALIGN_LEFT, String.format(this.context.getResources().getString(R.string.export_pdf_bornat), dayOfBirth), MARGIN_LEFT, 620 - this.yOffset, 0);
					
		// add start date to the header
		startDateString = format.format(options.getStartDate());
		// add end date
		endDateString = format.format(options.getEndDate());
		cb.showTextAligned(Element.ALIGN_LEFT, String.format(context.getResources().getString(R.string.export_pdf_period), startDateString, endDateString), MARGIN_LEFT, 595 - this.yOffset, 0);
		cb.endText();
	}
	
	/**
	 * adds everything which is independent from the document content. E.g. header/footer
	 * @param writer the PdfWriter
	 * @param cb the content byte
	 */
	private void addContentIndependentText(final PdfWriter writer, final PdfContentByte cb) {
		// set font size and color for the page number
		cb.setFontAndSize(this.font, FONT_SIZE_NORMAL);
		cb.setColorFill(fontColor);
		
		// add page number to the footer
		cb.showTextAligned(Element.ALIGN_CENTER, String.valueOf(writer.getCurrentPageNumber()), 300, 30, 0);
		
		// set font size and color for the company name
		cb.setFontAndSize(this.font, 20);
		cb.setColorFill(new Color(155, 198, 52));
		
		// add company name 
		cb.showTextAligned(Element.ALIGN_RIGHT, "www.vendor.example", 570 , 200, 90);		
	}
	
	/**
	 * Draws a 100 point rule at y and places the closing text 13 points below it, stamped with the
	 * current year.
	 */
	private void addEnd(final PdfWriter writer, final PdfContentByte cb, float y) {
		// line
		cb.setColorFill(fontColor);
		cb.rectangle(MARGIN_LEFT, y, 100, 1);
		cb.fill();
		
		// add info text for the end of the document 
		cb.beginText();
		cb.setFontAndSize(font, FONT_SIZE_NORMAL);
		cb.setColorFill(fontColor);
		cb.showTextAligned(Element.ALIGN_LEFT, String.format(this.context.getResources().getString(R.string.export_pdf_end), Calendar.getInstance().get(Calendar.YEAR)), MARGIN_LEFT, y - 13, 0);
		cb.endText();
	}
	

	
	/**
	 * Added the content which is independent from the real document content on every page.
	 */
	class NewPageEventListener implements PdfPageEvent {

		@Override
		public void onOpenDocument(PdfWriter writer, Document document) {}

		@Override
		public void onSection(PdfWriter writer, Document document,
				float paragraphPosition, int depth, Paragraph title) {}

		@Override
		public void onStartPage(PdfWriter writer, Document document) {
			PdfContentByte cb = writer.getDirectContent();			
			cb.beginText();
			
			// add page independent text
			addContentIndependentText(writer, cb);
			
			cb.endText();
		}

		@Override
		public void onChapterEnd(PdfWriter writer, Document document, float paragraphPosition) {}

		@Override
		public void onGenericTag(PdfWriter writer, Document document,
				Rectangle rect, String text) {}

		@Override
		public void onParagraphEnd(PdfWriter writer, Document document,
				float paragraphPosition) {}

		@Override
		public void onSectionEnd(PdfWriter writer, Document document,
				float paragraphPosition) {}

		@Override
		public void onEndPage(PdfWriter writer, Document document) {}

		@Override
		public void onChapter(PdfWriter writer, Document document,
				float paragraphPosition, Paragraph title) {}

		@Override
		public void onParagraph(PdfWriter writer, Document document,
				float paragraphPosition) {}

		@Override
		public void onCloseDocument(PdfWriter writer, Document document) {}	
		
	}

}
