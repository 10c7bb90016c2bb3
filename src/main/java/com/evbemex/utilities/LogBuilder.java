/*
 * Records test steps to the console, the shared ReportGenerator.steps list and an appended
 * log.txt. For web runs built with the "ExtentReport" option, steps also go to an Extent report.
 * The constructor sets a context of WEB, ANDROID or IOS, and that context decides which driver the
 * screenshot methods use. Saved captures go under <user.dir>/images, named by a millisecond
 * timestamp, and the JPEG ones are also added to ReportGenerator.evidencesPdf. The no-argument
 * constructor leaves context null, so saveScreenshot, TakeFullScreenshot and saveWindowScreenshot
 * then throw NullPointerException from their switch.
 */
package com.evbemex.utilities;

import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;

import ru.yandex.qatools.ashot.AShot;
import ru.yandex.qatools.ashot.Screenshot;
import ru.yandex.qatools.ashot.shooting.ShootingStrategies;

public class LogBuilder implements IConstantes {

	private String report;
	private WebDriver driver;
	private ExtentReportsUtil ext;
	private AndroidDriver<?> androidDriver;
	private IOSDriver<?> iosDriver;
	private String context;

	/**
	 * Only a report value of exactly "ExtentReport" gives an Extent helper; any other leaves ext
	 * null, and steps then skip that report.
	 */
	public LogBuilder(WebDriver driver, String report) {
		this.report = report;
		this.driver = driver;
		context = "WEB";
		ext = useReport(this.report);
	}

	public LogBuilder(WebDriver driver) {
		this.driver = driver;
		// The text "null", not a null reference, because switching on a null string throws
		// NullPointerException; the text falls to the default branch.
		this.report = "null";
		context = "WEB";
		ext = useReport(report);
	}

	/**
	 * Mobile builders never set ext or driver, so saida writes no Extent steps.
	 */
	public LogBuilder(AndroidDriver<?> androidDriver) {
		this.androidDriver = androidDriver;
		context = "ANDROID";
	}

	public LogBuilder(IOSDriver<?> iosDriver) {
		this.iosDriver = iosDriver;
		context = "IOS";
	}

	public LogBuilder() {

	}

	/**
	 * Screenshot failures are printed and swallowed, and the finally block still writes the log
	 * line and the Extent step; only an IOException from opening log.txt leaves the method.
	 */
	public void saida(String desc, String status) throws IOException {
		System.out.println("[" + status + "] " + desc);
		ReportGenerator.steps.add("[" + status + "] " + desc);
		try {
			// No screenshot for error, info and warning steps
			if (!status.equals("ERROR") && !status.equals("INFO") && !status.equals("WARNING")
					&& CONFIG_AUTOSCREENSHOT != null && CONFIG_AUTOSCREENSHOT.toUpperCase().contentEquals("ON")) {
				saveScreenshot();
			}
		} catch (Exception e) {
			System.out.println("Exception: " + e.getMessage());
		} finally {
			// Opened in append mode relative to the working directory, so lines from earlier runs
			// stay.
			FileWriter fileWriter = new FileWriter(new File("log.txt"), true);
			PrintWriter writer = new PrintWriter(fileWriter);
			writer.println("[" + status + "] " + desc);
			writer.close();
			// Takes a second capture through getScreenshot for the Extent report, separate from
			// the file saved above.
			addStep(desc, status);
		}
	}

	/**
	 * Same as saida without any screenshot or Extent step.
	 */
	public void logWithoutScreenshot(String desc, String status) throws IOException {
		System.out.println("[" + status + "] " + desc);
		ReportGenerator.steps.add("[" + status + "] " + desc);
		FileWriter fileWriter = new FileWriter(new File("log.txt"), true);
		PrintWriter writer = new PrintWriter(fileWriter);
		writer.println("[" + status + "] " + desc);
		writer.close();
	}
	
	public void takeScreenshot() {
		try {
			saveScreenshot();
		} catch (Exception e) {
			System.out.println(e.getMessage());

		}
	}

	private ExtentReportsUtil useReport(String report) {
		switch (report) {
		case "ExtentReport":
			return new ExtentReportsUtil();
		default:
			break;
		}
		return null;
	}

	private void addStep(String desc, String status) {
		if (ext != null) {
			// getScreenshot always uses the web driver, which matches the only context in which
			// ext is set.
			ext.addStep(desc, status, getScreenshot());
		}
	}
	
	public String getScreenshot() {
		File file = null;
		try {
			// Selenium writes the capture to a temporary file; a failure is printed and leaves
			// file null.
			file = ((TakesScreenshot) driver).getScreenshotAs(OutputType.FILE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without a screenshot the path is empty.
		return file == null ? "" : file.getAbsolutePath();
	}
	
	public void saveScreenshot() throws Exception {

		switch (context) {
		case "WEB":
			File src = ((TakesScreenshot) driver).getScreenshotAs(OutputType.FILE);
			try {
				// Names use System.currentTimeMillis, so two captures within the same millisecond
				// overwrite each other.
				String fileName = System.getProperty("user.dir") + "/images/" + System.currentTimeMillis() + ".jpg";
				FileUtils.copyFile(src, new File(fileName));
				ReportGenerator.evidencesPdf.add(fileName);
			} catch (IOException e) {
				throw new Exception(e);
			}
			break;
		case "ANDROID":
			File srcAndroid = androidDriver.getScreenshotAs(OutputType.FILE);
			try {
				String fileName = System.getProperty("user.dir") + "/images/" + System.currentTimeMillis() + ".jpg";
				FileUtils.copyFile(srcAndroid, new File(fileName));
				ReportGenerator.evidencesPdf.add(fileName);
			} catch (IOException e) {
				throw new Exception(e);
			}
			break;
		case "IOS":
			File srcIOS = iosDriver.getScreenshotAs(OutputType.FILE);
			try {
				String fileName = System.getProperty("user.dir") + "/images/" + System.currentTimeMillis() + ".jpg";
				FileUtils.copyFile(srcIOS, new File(fileName));
				ReportGenerator.evidencesPdf.add(fileName);
			} catch (IOException e) {
				throw new Exception(e);
			}
			break;
		}
	}

	public void TakeFullScreenshot() throws IOException {
		switch (context) {
		case "WEB":
			// viewportPasting(100) scrolls the page and stitches viewport captures, waiting 100 ms
			// between scrolls, to cover the whole page; these PNG files are not added to
			// evidencesPdf.
			Screenshot print = new AShot().shootingStrategy(ShootingStrategies.viewportPasting(100))
					.takeScreenshot(driver);
			File images = new File(System.getProperty("user.dir") + "/images");
			if (!images.exists())
				images.mkdir();
			ImageIO.write(print.getImage(), "PNG",
					new File(System.getProperty("user.dir") + "/images/" + System.currentTimeMillis() + ".png"));
			break;
		case "ANDROID":
			Screenshot printAndroid = new AShot().shootingStrategy(ShootingStrategies.viewportPasting(100))
					.takeScreenshot(androidDriver);
			new File(System.getProperty("user.dir") + "/images").mkdir();
			ImageIO.write(printAndroid.getImage(), "PNG",
					new File(System.getProperty("user.dir") + "/images/" + System.currentTimeMillis() + ".png"));
			break;
		case "IOS":
			Screenshot printIos = new AShot().shootingStrategy(ShootingStrategies.viewportPasting(100))
					.takeScreenshot(iosDriver);
			new File(System.getProperty("user.dir") + "/images").mkdir();
			ImageIO.write(printIos.getImage(), "PNG",
					new File(System.getProperty("user.dir") + "/images/" + System.currentTimeMillis() + ".png"));
			break;

		}
	}

	public void saveWindowScreenshot() throws Exception {

		switch (context) {
		case "WEB":
			try {
				// The AWT Robot captures the whole primary screen, not only the browser window;
				// contexts other than WEB save nothing.
				BufferedImage image = new Robot()
						.createScreenCapture(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()));
				File images = new File(System.getProperty("user.dir") + "/images");
				if (!images.exists())
					images.mkdir();
				String fileName = System.getProperty("user.dir") + "/images/" + System.currentTimeMillis() + ".jpg";
				ImageIO.write(image, "jpg", new File(fileName));
				ReportGenerator.evidencesPdf.add(fileName);
			} catch (Exception e) {
				throw e;
			}
			break;
		}
	}
}
