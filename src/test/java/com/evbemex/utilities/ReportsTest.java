/*
 * Writes a PDF report through ReportGenerator and an HTML report through ExtentReportsUtil, then
 * reads the files back to check test names, steps, statuses and the screenshot. A blank PNG
 * written to images/1.png before all tests serves as the screenshot. The test without screenshots
 * deletes that folder and writes the image again in finally, so the tests that follow still find
 * it.
 */
package com.evbemex.utilities;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The PDF report and the Extent HTML report, each with a screenshot taken before. */
class ReportsTest {

	static File images = new File(System.getProperty("user.dir"), "images");
	static File screenshot = new File(images, "1.png");

	@BeforeAll
	static void takeScreenshot() throws Exception {
		// Deleting first leaves 1.png as the only file in the folder.
		FileUtils.deleteDirectory(images);
		images.mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", screenshot);
	}

	@Test
	void writesThePdfReport() throws Exception {
		String file = System.getProperty("user.dir") + "/Reports/ReportsTest.pdf";
		// The old report is removed so the reads below see only this run's output.
		new File(file).delete();
		new File(file).getParentFile().delete();
		// steps is a static list; the step added here must appear in the first report, but the
		// last assertion expects it not to appear in the second.
		ReportGenerator.steps.add("[PASSED] Open the login page");

		new ReportGenerator(file).addContent("CT01_Login", new Date(), "PASSED");
		// A status the report does not know gets no value cell
		new ReportGenerator(file.replace(".pdf", "2.pdf")).addContent("CT02_Login", new Date(), "SKIPPED");

		PdfReader pdf = new PdfReader(file);
		String text = PdfTextExtractor.getTextFromPage(pdf, 1);
		assertTrue(text.contains("CT01_Login") && text.contains("PASSED"), text);
		assertTrue(text.contains("[PASSED] Open the login page"), text);
		// A second page is expected to hold the screenshot from images.
		assertTrue(pdf.getNumberOfPages() >= 2, "the screenshot page");
		String unknown = PdfTextExtractor.getTextFromPage(new PdfReader(file.replace(".pdf", "2.pdf")), 1);
		assertFalse(unknown.contains("SKIPPED"), unknown);
		// The first report's steps are not listed again
		assertFalse(unknown.contains("Open the login page"), unknown);
	}

	@Test
	void writesThePdfReportWithoutScreenshots() throws Exception {
		String file = System.getProperty("user.dir") + "/Reports/NoImages.pdf";
		FileUtils.deleteDirectory(images);
		ReportGenerator.steps.add("[PASSED] Open the cart");
		try {
			// With the images folder gone, the report must still be written with its steps.
			new ReportGenerator(file).addContent("CT03_Cart", new Date(), "PASSED");
		} finally {
			takeScreenshot();
		}

		assertTrue(PdfTextExtractor.getTextFromPage(new PdfReader(file), 1).contains("[PASSED] Open the cart"));
	}

	@Test
	void writesTheExtentReport() throws Exception {
		// The expected file name is built from the three arguments given to configureReport, under
		// Report/.
		File html = new File(System.getProperty("user.dir"), "Report/ReportExecution_Unit_7_a.html");
		html.delete();

		ExtentReportsUtil.configureReport("Unit", "7", "a");
		ExtentReportsUtil.addTest("Checkout");
		new ExtentReportsUtil().addStep("Open the cart", "PASSED", screenshot.getPath());
		new ExtentReportsUtil().addStep("Pay the order", "FAILED", screenshot.getPath());
		// The file is read only after closeReport, and the assertions expect the report to be on
		// disk by then.
		ExtentReportsUtil.closeReport();

		String report = new String(Files.readAllBytes(html.toPath()));
		assertTrue(report.contains("Checkout") && report.contains("Open the cart") && report.contains("Pay the order"));
		assertTrue(report.contains("base64,"), "the screenshot is embedded");
		// The FAILED step is expected as status='fail' and the PASSED one as status='pass'.
		assertTrue(report.contains("status='fail'") && report.contains("status='pass'"), "a passed and a failed step");
	}
}
