/*
 * Drives one Chrome session through the demo page, using names that Framework looks up in the
 * dictionary. The PER_CLASS lifecycle lets the non-static @BeforeAll and @AfterAll open and close
 * the single browser that every test shares. Each test starts from a fresh load of the page.
 * Together the tests cover typing, clicks, text and styles, combos, frames, tabs, waits,
 * screenshots, the page source, a download and errors for unknown names.
 */
package com.evbemex.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbemex.core.Framework;
import com.evbemex.exceptions.ElementNotFoundException;
import com.evbemex.utilities.Wait;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestInstance.Lifecycle;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;

/** One local Chrome, opened by Framework from the shipped settings, on the page src/test/resources/pages/demo.html. */
@TestInstance(Lifecycle.PER_CLASS)
class WebLocalTest {

	/**
	 * A file URI lets the browser load the page from disk with no server.
	 */
	static final String PAGE = new File("src/test/resources/pages/demo.html").toURI().toString();
	static final File ROOT = new File(System.getProperty("user.dir"));

	Framework fw;

	@BeforeAll
	void openBrowser() throws Exception {
		// Clearing the download folder before the browser opens makes the download check wait for
		// a new report.txt instead of finding an old one.
		FileUtils.deleteDirectory(new File(ROOT, "filesdownloaded"));
		fw = new Framework();
	}

	@AfterAll
	void closeBrowser() {
		fw.endTest();
	}

	@BeforeEach
	void openPage() throws Exception {
		// Reloading before each test resets the fields, checkbox and selection left by the
		// previous test, since all tests share one browser.
		fw.navigateTo(PAGE);
		fw.waitForLoadPage();
	}

	@Test
	void drivesThePageByDictionaryNames() throws Exception {
		fw.clearText("name");
		fw.sendText("name", "Ana");
		// Expected greeting traced: clear, then "Ana", then " Maria" appended gives "Ana Maria";
		// one BACK_SPACE drops the last letter, so the greeting reads "Hello, Ana Mari".
		fw.clickAndSendText("name", " Maria");
		fw.sendKeys("name", Keys.BACK_SPACE);
		fw.clickElement("greet");
		fw.assertText("greeting", "Hello, Ana Mari");
		assertEquals("Hello, Ana Mari", fw.getText("greeting"));
		// Chrome returns computed colours in rgba form, so the check compares against that form
		// rather than a colour name.
		assertEquals("rgba(0, 128, 0, 1)", fw.getCssValue("greeting", "color"));
		assertEquals("text", fw.getElementAttribute("name", "type"));

		fw.mouseOver("hover");
		assertEquals("hovered", fw.getText("hover"));
		fw.scrollUntilElementByXpath("bottom");
		assertTrue(fw.isTextPresent("Demo page"));
		assertTrue(fw.getCurrentDOM().contains("id=\"greet\""));
		fw.assertTrue(true);

		fw.clickElement("download");
		File download = new File(ROOT, "filesdownloaded/report.txt");
		// Polls up to 50 times, 100 ms apart, for about 5 seconds, until the download lands before
		// reading it.
		for (int i = 0; i < 50 && !download.exists(); i++) {
			Thread.sleep(100);
		}
		assertEquals("report content", new String(Files.readAllBytes(download.toPath())));
	}

	@Test
	void findsAnElementThatAppearsAfterTheLoad() throws Exception {
		assertTrue(fw.isElementPresent("late"));
		assertEquals("Loaded later", fw.getText("late"));

		fw.navigateTo(PAGE);
		// Wait is a Runnable; running it on its own thread lets join(10000) bound how long the
		// test waits for "late" to appear.
		Thread waiting = new Thread(new Wait(fw.getWebDriver(), "late"));
		waiting.start();
		waiting.join(10000);
		// A thread still alive after 10 seconds means the wait never found the element.
		assertFalse(waiting.isAlive());
		assertEquals("Loaded later", fw.getElement("late").getText());
		// A wait for what never comes goes on, pausing between lookups, until it is interrupted
		Thread endless = new Thread(new Wait(fw.getWebDriver(), "nothing"));
		AtomicReference<Throwable> died = new AtomicReference<>();
		endless.setUncaughtExceptionHandler((thread, error) -> died.set(error));
		endless.start();
		// After 1.5 seconds the thread must still be running. The interrupt then has to end it
		// with no uncaught error, which the handler would have put in died.
		Thread.sleep(1500);
		assertTrue(endless.isAlive());
		endless.interrupt();
		endless.join(10000);
		assertFalse(endless.isAlive());
		assertNull(died.get());

		// Typing waits for a field that comes after the load
		fw.navigateTo(PAGE);
		fw.sendText("lateName", "Ana");
		assertEquals("Ana", fw.getElementAttribute("lateName", "value"));
		fw.navigateTo(PAGE);
		fw.clickAndSendText("lateName", "Bia");
		assertEquals("Bia", fw.getElementAttribute("lateName", "value"));
		fw.navigateTo(PAGE);
		fw.sendKeys("lateName", Keys.SPACE);
		// SPACE sent to the empty field leaves a single space as its value.
		assertEquals(" ", fw.getElementAttribute("lateName", "value"));
	}

	@Test
	void usesCombosCheckboxesAndDates() throws Exception {
		fw.selectItemInCombo("color", "Blue");
		assertEquals("Blue", fw.getTextCombo("color"));
		// Nothing is thrown for an option the combo lacks; for one it has, "Red", the test expects
		// an exception.
		fw.isElementNotPresentInCombo("color", "Green");
		assertThrows(Exception.class, () -> fw.isElementNotPresentInCombo("color", "Red"));
		assertTrue(fw.isComboBoxEnable("color"));
		assertFalse(fw.isComboBoxEnable("locked"));

		assertFalse(fw.getCheckboxStatus("agree"));
		fw.clickElement("agree");
		assertTrue(fw.getCheckboxStatus("agree"));
		// Other locator types than id
		assertTrue(fw.getCheckboxStatus("agreeByXpath"));
		assertEquals("Blue", fw.getTextCombo("colorByCss"));
		// A disabled button is not clicked, and the step fails
		assertThrows(Exception.class, () -> fw.clickElement(By.id("off")));

		fw.sendTextDatePickerById("date", "17/12/2026");
		// The value attribute is expected to hold the date string exactly as it was sent.
		assertEquals("17/12/2026", fw.getElementAttribute("date", "value"));
	}

	@Test
	void switchesFramesAndTabs() throws Exception {
		fw.switchFrame("frame");
		assertEquals("Inside the frame", fw.getText("inner"));
		// Returns to the top document so later lookups are not made inside the frame.
		fw.getWebDriver().switchTo().defaultContent();

		fw.openNewTab();
		// The handles are copied to a list to take them by index; the test expects the original
		// tab first and the new one second.
		List<String> tabs = new ArrayList<>(fw.getWebDriver().getWindowHandles());
		assertEquals(2, tabs.size());
		assertEquals(tabs.get(1), fw.getWebDriver().getWindowHandle());
		// With two tabs open, the focus goes to the third, new one
		fw.openNewTab();
		String third = fw.getWebDriver().getWindowHandle();
		assertEquals(3, fw.getWebDriver().getWindowHandles().size());
		assertFalse(tabs.contains(third));
		// Closing the third tab leaves the driver on a closed window, so it switches back to the
		// second tab explicitly.
		fw.getWebDriver().close();
		fw.getWebDriver().switchTo().window(tabs.get(1));

		// Started from the second tab, the search for "greet" is expected to end on the first tab,
		// the one showing the demo page.
		fw.navigateToTabUntilElementIsFound("greet");
		assertEquals(tabs.get(0), fw.getWebDriver().getWindowHandle());
		// Closes the second tab and returns to the first, so later tests run on the original page.
		fw.getWebDriver().switchTo().window(tabs.get(1)).close();
		fw.getWebDriver().switchTo().window(tabs.get(0));
	}

	@Test
	void savesScreenshotsAndThePageSource() throws Exception {
		File images = new File(ROOT, "images");
		// Deleting images first means the counts below include only the three captures made here.
		FileUtils.deleteDirectory(images);

		fw.getScreenshot();
		fw.getFullScreenshot();
		fw.getWindowScreenshot();

		String[] shots = images.list();
		// The three calls are expected to leave three files, and the next check expects only one
		// of them to end in .png.
		assertEquals(3, shots.length, String.join(",", shots));
		assertEquals(1, new File(ROOT, "images").list((dir, name) -> name.endsWith(".png")).length);

		// getHtmlSource is given only the file name; the test expects the file under "HTML
		// Sources" in the working directory.
		File source = new File(ROOT, "HTML Sources/demo-source.html");
		source.delete();
		fw.getHtmlSource("demo-source.html");
		assertTrue(new String(Files.readAllBytes(source.toPath())).contains("Demo page"));
	}

	@Test
	void reportsUnknownNamesAndWrongTexts() throws Exception {
		// For an unknown name, isElementPresent returns false while getElement throws
		// ElementNotFoundException.
		assertFalse(fw.isElementPresent("nothing"));
		assertThrows(ElementNotFoundException.class, () -> fw.getElement("nothing"));
		assertThrows(AssertionError.class, () -> fw.assertText("name", "Bye"));
		assertThrows(AssertionError.class, () -> fw.assertTrue(false));
	}
}
