/*
 * Writes a one-test PDF execution report with iText. The constructor creates the parent folders
 * and opens the document. addContent then adds a title, a summary table, the logged steps and
 * every image in <user.dir>/images before closing it. Steps come from the static list that
 * LogBuilder fills.
 */
package com.evbemex.utilities;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;

/**
 * steps and evidencesPdf are static. addContent clears steps once its report is written, so each
 * report lists the steps logged since the previous one.
 */
public class ReportGenerator implements IConstantes {

	private String FILE;

	public static ArrayList<String> steps = new ArrayList<String>();
	public static ArrayList<String> evidencesPdf = new ArrayList<String>();

	/**
	 * Opened by the constructor and closed by addContent, so each instance can write only one
	 * report.
	 */
	Document document = new Document();

	public ReportGenerator(String file) throws FileNotFoundException, DocumentException {
		FILE = file;
		// The path needs a parent folder, since getParentFile returns null for a bare file name.
		new File(FILE).getParentFile().mkdirs();
		PdfWriter.getInstance(document, new FileOutputStream(FILE));
		document.open();
	}

	public void addContent(String testCaseName, Date date, String status)
			throws DocumentException, MalformedURLException, IOException {

		// Two columns, so cells are added in label and value pairs, giving one row each.
		PdfPTable table = new PdfPTable(2);

		Font font = FontFactory.getFont(FontFactory.HELVETICA, 12, Font.BOLD);
		Font fontHeader = FontFactory.getFont(FontFactory.HELVETICA, 22, Font.BOLD);

		document.add(new Paragraph("Execution Report:", fontHeader));
		document.add(new Paragraph("\n\n"));

		table.addCell(new PdfPCell(new Phrase("Test Case:", font)));
		table.addCell(new PdfPCell(new Phrase(testCaseName, font)));

		table.addCell(new PdfPCell(new Phrase("Execution date:", font)));
		table.addCell(new PdfPCell(new Phrase(date.toString(), font)));

		table.addCell(new PdfPCell(new Phrase("Browser:", font)));
		table.addCell(new PdfPCell(new Phrase(CONFIG_BROWSER, font)));

		table.addCell(new PdfPCell(new Phrase("Status:", font)));

		// Compared ignoring case and colored green, red or cyan; any other status adds no value
		// cell and leaves the Status row incomplete.
		if (status.toUpperCase().equals("PASSED")) {
			PdfPCell passed = new PdfPCell(new Phrase(status, font));
			passed.setBackgroundColor(BaseColor.GREEN);
			table.addCell(passed);
		} else if (status.toUpperCase().equals("FAILED")) {
			PdfPCell failed = new PdfPCell(new Phrase(status, font));
			failed.setBackgroundColor(BaseColor.RED);
			table.addCell(failed);
		} else if (status.toUpperCase().equals("BLOCKED")) {
			PdfPCell blocked = new PdfPCell(new Phrase(status, font));
			blocked.setBackgroundColor(BaseColor.CYAN);
			table.addCell(blocked);
		}

		document.add(table);
		document.add(new Paragraph("\n\n"));

		for (int i = 0; i < steps.size(); i++) {
			String step = steps.get(i);
			Paragraph stepText = new Paragraph(step);
			document.add(stepText);
			document.add(new Paragraph("\n"));
		}

		// The images start on a new page after the steps.
		document.newPage();

		// Embeds every file in the images folder, not only this run's; none when it does not exist.
		File imgs = new File(System.getProperty("user.dir") + "/images/");
		// File.list gives no guaranteed order, so images may not appear in capture order.
		String[] files = imgs.exists() ? imgs.list() : new String[0];
		for (int i = 0; i < files.length; i++) {
			// Every file there must be an image iText can read, or getInstance throws before the
			// document is closed and the steps are cleared.
			Image put = Image.getInstance(imgs + "//" + files[i]);
			// Each image is shrunk to fit within A5 size, and the A4 page size applies to pages
			// begun after this call.
			put.scaleToFit(PageSize.A5);
			document.setPageSize(PageSize.A4);
			put.setAlignment(Image.MIDDLE);
			document.add(put);
		}

		document.close();
		steps.clear();

	}
}
