/*
 * Exposes one set of test-automation actions that run either in a browser through WebCore or on a
 * device through MobileCore. A constructor reads the CONFIG_ constants, builds at most one of the
 * two cores and records the choice in context as "WEB" or "MOBILE". Most actions then switch on
 * context and pass their arguments unchanged to the matching core. An action with no counterpart
 * in the current context throws IllegalArgumentException, but a few return without acting instead.
 * A handful of methods call a core directly without checking context, so they work only when that
 * core was built.
 */
package com.evbemex.core;

import com.evbemex.exceptions.ElementNotFoundException;
import com.evbemex.utilities.IConstantes;

import io.appium.java_client.MobileElement;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.android.AndroidElement;
import io.appium.java_client.ios.IOSElement;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * Implementing IConstantes lets the constructors read the CONFIG_ values without qualifying them.
 */
public class Framework implements IConstantes {

	/**
	 * Stays null when no constructor branch matches. A switch on a null String throws
	 * NullPointerException, so every dispatching method below then fails before reaching its
	 * default. An IOException while starting a core leaves the constructor as UncheckedIOException.
	 */
	private String context;
	/**
	 * Set only by the three browser branches of a constructor and null otherwise, so any method
	 * that calls it without checking context needs a browser configuration.
	 */
	private WebCore webCore;
	/**
	 * Set only when no browser is configured and all four mobile values are present, because the
	 * browser branches are tested first.
	 */
	private MobileCore mobileCore;
	public MobileElement mobileElement;

	/**
	 * Constructor; pathDownload is currently not used
	 * @param pathDownload
	 */
	public Framework(String pathDownload) {

		try {

			// The branches are tried in order, so a browser setting always takes priority over the
			// mobile settings, and a report value over a server value. For example, with a browser
			// and a server set and the report empty, the first branch fails and the second one
			// builds a WebCore that points at the server URL.
			if (!CONFIG_BROWSER.equals("") && !CONFIG_REPORT.equals("")) {
				// The browser name is upper-cased first, so a configured "chrome" reaches WebCore
				// as "CHROME".
				webCore = new WebCore(CONFIG_BROWSER.toUpperCase(), CONFIG_REPORT, CONFIG_LANGUAGE);
				context = "WEB";

			} else if (!CONFIG_BROWSER.equals("") && !CONFIG_SELENIUMSERVER.equals("")) {
				// A malformed server string makes new URL throw MalformedURLException, an
				// IOException, which the catch below rethrows unchecked.
				webCore = new WebCore(CONFIG_BROWSER.toUpperCase(), new URL(CONFIG_SELENIUMSERVER), CONFIG_LANGUAGE);
				context = "WEB";

			} else if (!CONFIG_BROWSER.equals("")) {
				// Browser only, with no report and no server: the constructor form that takes just
				// browser and language.
				webCore = new WebCore(CONFIG_BROWSER.toUpperCase(), CONFIG_LANGUAGE);
				context = "WEB";

			} else if (CONFIG_MOBILEOS != null && CONFIG_DEVICEID != null && CONFIG_APPID != null
					&& CONFIG_APPACTIVITY != null) {
				// Unlike the browser checks, which test for empty strings, this branch tests for
				// null, and it needs all four values. The OS name is upper-cased like the browser
				// name.
				mobileCore = new MobileCore(CONFIG_MOBILEOS.toUpperCase(), CONFIG_DEVICEID, CONFIG_APPID,
						CONFIG_APPACTIVITY);
				context = "MOBILE";
			}
		} catch (IOException ie) {
			// Callers see an unchecked exception whose cause is the original IOException, so
			// neither constructor declares throws.
			throw new UncheckedIOException(ie);
		}
	}

	/**
	 * Chooses the same way as the other constructor, except the report test is
	 * "".equals(CONFIG_REPORT); a null report value passes that test and takes the report branch
	 * instead of throwing.
	 */
	public Framework() {
		try {
			if (!CONFIG_BROWSER.equals("") && !"".equals(CONFIG_REPORT)) {
				webCore = new WebCore(CONFIG_BROWSER.toUpperCase(), CONFIG_REPORT, CONFIG_LANGUAGE);
				context = "WEB";
			} else if (!CONFIG_BROWSER.equals("") && !CONFIG_SELENIUMSERVER.equals("")) {
				webCore = new WebCore(CONFIG_BROWSER.toUpperCase(), new URL(CONFIG_SELENIUMSERVER), CONFIG_LANGUAGE);
				context = "WEB";
			} else if (!CONFIG_BROWSER.equals("")) {
				webCore = new WebCore(CONFIG_BROWSER.toUpperCase(), CONFIG_LANGUAGE);
				context = "WEB";
			} else if (CONFIG_MOBILEOS != null && CONFIG_DEVICEID != null && CONFIG_APPID != null
					&& CONFIG_APPACTIVITY != null) {
				mobileCore = new MobileCore(CONFIG_MOBILEOS.toUpperCase(), CONFIG_DEVICEID, CONFIG_APPID,
						CONFIG_APPACTIVITY);
				context = "MOBILE";
			}
		} catch (IOException ie) {
			throw new UncheckedIOException(ie);
		}

	}

	/**
	 * Web only. The explicit MOBILE case throws the same exception as default.
	 */
	public void selectItemInCombo(String locator, String text) throws Exception {
		switch (context) {

		case "WEB":
			webCore.selectItemInCombo(locator, text);
			break;
		case "MOBILE":
			throw new IllegalArgumentException("Enviroment is not available");

		default:
			throw new IllegalArgumentException("Enviroment is not available");

		}
	}

	/**
	 * There is no MOBILE case, so a mobile context falls to default and throws.
	 */
	public void isElementNotPresentInCombo(String locator, String text) throws Exception {
		switch (context) {

		case "WEB":
			webCore.isElementNotPresentInComboBox(locator, text);
			break;
		default:
			throw new IllegalArgumentException("Enviroment is not available");

		}
	}

	/**
	 * clickElement in the Element
	 * 
	 * @param element
	 * @throws ElementNotFoundException 
	 * @throws Exception
	 */
	public void clickElement(String element) throws Exception, ElementNotFoundException {
		// The String locator goes unchanged to whichever core is active, and that core interprets
		// it.
		switch (context) {

		case "WEB":
			webCore.clickElement(element);
			break;
		case "MOBILE":
			mobileCore.clickElement(element);
			break;
		default:
			throw new IllegalArgumentException("Enviroment is not available");

		}
	}

	/**
	 * clickElement in the Element
	 * 
	 * @param element
	 * @throws Exception
	 */
	public void clickElement(By element) throws Exception, ElementNotFoundException {
		// In the mobile context this overload returns without clicking, so a By-based click has no
		// effect on a device.
		switch (context) {

		case "WEB":
			webCore.clickElement(element);
			break;
		case "MOBILE":
			break;
		default:
			throw new IllegalArgumentException("Enviroment is not available");

		}
	}

	/**
	 * setFocus in Element
	 * 
	 * @param element
	 * @throws Exception
	 */
	public void setFocus(String element) throws Exception {
		switch (context) {

		case "WEB":
			webCore.setFocus(element);
			break;
		case "MOBILE":
			mobileCore.setFocus(element);
			break;
		default:
			throw new IllegalArgumentException("Enviroment is not available");

		}
	}

	/**
	 * Switch to IFrame
	 * 
	 * @param element
	 * @throws Exception
	 */
	public void switchFrame(String element) throws Exception, ElementNotFoundException {
		switch (context) {
		case "WEB":
			webCore.switchFrame(element);
			break;
		case "MOBILE":
			throw new IllegalArgumentException("Enviroment is not available");
		default:
			throw new IllegalArgumentException("Enviroment is not available");

		}
	}

	/**
	 * Hide the Keyboard
	 */
	public void hideKeyboard() {
		// The reverse of the web-only actions: a browser context throws and only the mobile core
		// acts.
		switch (context) {
		case "WEB":
			throw new IllegalArgumentException("Enviroment is not available");
		case "MOBILE":
			mobileCore.hideKeyboard();
			break;
		default:
			throw new IllegalArgumentException("Enviroment is not available");

		}
	}

	/**
	 * swipeUp the device.Make the user scroll the app
	 */
	public void swipeUp() {
		// Reads no context; in a browser context mobileCore is null and this call throws
		// NullPointerException.
		mobileCore.swipeUp();
	}

	/**
	 * swipeLeft the device.Make the user scroll the app
	 */
	public void swipeLeft() {
		// Has the same precondition as swipeUp: a mobile core must have been built.
		mobileCore.swipeLeft();
	}

	/**
	 * Assert Text on the Element
	 * 
	 * @throws Exception
	 */
	public void assertEquals(String locator, String expected) throws Exception {
		// On the web this calls assertText, so assertEquals and assertText below behave the same
		// in both contexts.
		switch (context) {
		case "WEB":
			webCore.assertText(locator, expected);
			break;
		case "MOBILE":
			mobileCore.assertEquals(locator, expected);
			break;
		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	/**
	 * Find the the Element inside the List of Elements swiping in the given
	 * direction until the Element is Located or the try reaches his limit
	 * 
	 * @throws Exception
	 */

	public void searchElementUntil(String father, String child, String direction, int tries) throws Exception {
		switch (context) {
		case "WEB":
			throw new IllegalArgumentException("Enviroment is not available");
		case "MOBILE":
			// Mobile only. The parent and child locators, direction and try count go to the core
			// as given.
			mobileCore.buscarElementoAte(father, child, direction, tries);
			break;
		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	/**
	 * find the Mobile Element using AndroidElement Class
	 * 
	 * @throws Exception
	 */
	public AndroidElement findAndroidElement(String locator) throws Exception {
		switch (context) {
		case "MOBILE":
			return mobileCore.getAndroidElement(locator);

		default:
			// Unlike most methods here, a non-mobile context throws ElementNotFoundException
			// rather than IllegalArgumentException.
			throw new ElementNotFoundException("Enviroment is not found");
		}
	}

	/**
	 * find the Element in the current context
	 * 
	 * @throws Exception
	 */
	public WebElement getElement(String locator) throws ElementNotFoundException, Exception {
		switch (context) {
		case "WEB":
			// Both cores return their elements as WebElement, so callers get one type whatever the
			// context.
			return webCore.getElement(locator);

		case "MOBILE":
			return mobileCore.getElement(locator);

		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	/**
	 * No context check: this works only when a mobile core was built.
	 */
	public IOSElement getIosElement(String locator) throws Exception {
		return mobileCore.getIosElement(locator);
	}

	/**
	 * @return the inner HTML of the current page
	 */
	public String getCurrentDOM() {
		// No context check: this works only when a web core was built.
		return webCore.getInnerHtml();
	}

	/**
	 * create the Android Element
	 */
	public AndroidElement createAndroidELement(String elemento, String tipo) {
		switch (context) {
		case "WEB":
			throw new IllegalArgumentException("Enviroment is not available");

		case "MOBILE":
			// Mobile only. elemento and tipo are passed through unchanged.
			return mobileCore.createElement(elemento, tipo);

		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	/**
	 * Return True if the Element is Present
	 * @throws ElementNotFoundException 
	 * 
	 * @throws Exception
	 */
	public boolean isElementPresent(String locator) throws InterruptedException, ElementNotFoundException, Exception {
		switch (context) {
		case "WEB":
			return webCore.isElementPresent(locator);

		case "MOBILE":
			return mobileCore.isElementPresent(locator);

		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	/**
	 * The empty MOBILE case falls through to default, so the timed presence check exists only on
	 * the web.
	 */
	public boolean isElementPresent(String locator, long timeout) throws InterruptedException, ElementNotFoundException, Exception {
		switch (context) {
		case "WEB":
			return webCore.isElementPresent(locator, timeout);

		case "MOBILE":
		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	/**
	 * Makes the same calls as assertEquals above.
	 */
	public void assertText(String locator, String resultado) throws Exception {
		switch (context) {
		case "WEB":
			webCore.assertText(locator, resultado);
			break;

		case "MOBILE":
			mobileCore.assertEquals(locator, resultado);
			break;

		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	/**
	 * Passes an already computed boolean to the active core.
	 */
	public void assertTrue(boolean condition) throws IOException {
		switch (context) {
		case "WEB":
			webCore.assertTrue(condition);
			break;

		case "MOBILE":
			mobileCore.assertTrue(condition);
			break;

		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	/**
	 * Send the text to the Element
	 * 
	 * @param element
	 * @param text
	 * @throws Exception
	 */
	public void sendText(String element, String text) throws Exception {
		switch (context) {
		case "WEB":
			webCore.sendText(element, text);
			break;
		case "MOBILE":
			mobileCore.sendText(element, text);
			break;
		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	/**
	 * Send Key to the Element
	 * 
	 * @param key
	 * @param locator
	 * @throws Exception
	 * @deprecated	
	 * @see #sendKeys(String, CharSequence)
	 */
	@Deprecated
	public void sendKeys(CharSequence key, String locator) throws Exception {
		// Both sendKeys overloads call webCore.sendKeys(key, locator), and only the parameter
		// order differs. In the mobile context both return without sending anything.
		switch (context) {
		case "WEB":
			webCore.sendKeys(key, locator);
			break;
		case "MOBILE":

			break;
		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}
	/**
	 * Send Key to the Element
	 * 
	 * @param locator
	 * @param key
	 * @throws Exception
	 */
	public void sendKeys(String locator, CharSequence key) throws Exception {
		switch (context) {
		case "WEB":
			// The caller gives locator first, so the arguments are swapped back into the order
			// WebCore expects.
			webCore.sendKeys(key, locator);
			break;
		case "MOBILE":

			break;
		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}
	/**
	 * Click the Element and send the text to it
	 * 
	 * @param element
	 * @param text
	 * @throws Exception
	 */
	public void clickAndSendText(String element, String text) throws Exception {
		// In the mobile context this returns without clicking or typing.
		switch (context) {
		case "WEB":
			webCore.clickAndSendText(element, text);
			break;
		case "MOBILE":

			break;
		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	/**
	 * clear the text on a Field
	 * 
	 * @param locator
	 * @throws Exception
	 */
	public boolean clearText(String locator) throws Exception {
		switch (context) {
		case "WEB":
			// On the web the result is true whenever clearText returns without throwing. The
			// mobile path returns whatever MobileCore reports.
			webCore.clearText(locator);
			return true;
		case "MOBILE":
			return mobileCore.clearText(locator);
		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	/**
	 * scroll to the Element
	 * 
	 * @param locator
	 * @throws Exception
	 */
	public void scrollUntilElementByXpath(String locator) throws Exception {
		switch (context) {
		case "WEB":
			// The locator goes to scrollUntilElement unchanged. A mobile context returns without
			// scrolling.
			webCore.scrollUntilElement(locator);
			break;
		case "MOBILE":

			break;
		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	/**
	 * getText from Element
	 * 
	 * @param locator
	 * @throws Exception
	 */
	public String getText(String locator) throws Exception {
		switch (context) {
		case "WEB":
			return webCore.getText(locator);
		case "MOBILE":

			return mobileCore.getText(locator);

		default:
			// Unlike the other methods, this exception carries no message.
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Navigate to a new Page (WEB)
	 * 
	 * @param locator
	 * @throws Exception
	 */
	public void navigateTo(String locator) throws Exception {
		switch (context) {
		case "WEB":
			webCore.navigateTo(locator);
			break;
		case "MOBILE":
			throw new IllegalArgumentException("Enviroment is not available");

		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	/**
	 * finaliza o teste
	 */
	public void endTest() {
		// Ends the test through whichever core is active. A null or unknown context throws as
		// everywhere else.
		switch (context) {
		case "WEB":
			webCore.endTest();
			break;

		case "MOBILE":
			mobileCore.endTest();
			break;
		default:
			throw new IllegalArgumentException("Enviroment is not available");

		}
	}

	/**
	 * Find Elements by Xpath
	 * 
	 * @param locator
	 * @return
	 */

	public List<WebElement> findElementsByXpath(String locator) {

		switch (context) {
		case "WEB":
			// Web and mobile have separate list methods: this one returns WebElements from
			// WebCore, and findAndroidElements below returns AndroidElements from MobileCore's
			// findElementsByXpath.
			return webCore.findElementsByXpath(locator);

		case "MOBILE":
			throw new IllegalArgumentException("Enviroment is not available");

		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	public List<AndroidElement> findAndroidElements(String locator) {
		switch (context) {
		case "WEB":
			throw new IllegalArgumentException("Enviroment is not available");

		case "MOBILE":
			return mobileCore.findElementsByXpath(locator);

		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	/**
	 * Neither driver getter checks context, so each works only when its own core was built.
	 */
	public AndroidDriver<AndroidElement> getAndroidDriver() {
		return mobileCore.getAndroidDriver();
	}

	public WebDriver getWebDriver() {
		return webCore.getDriver();
	}

	/**
	 * @return the class name of the caller of this method
	 */
	public String getClassName() {
		// In the usual frame order, index 0 is Thread.getStackTrace, index 1 is this method and
		// index 2 is its caller. A call made from a test class therefore returns that test class's
		// fully qualified name.
		return Thread.currentThread().getStackTrace()[2].getClassName();
	}

	/**
	 * Open a new tab
	 * 
	 * @throws Exception 
	 */
	public void openNewTab() throws Exception {
		switch (context) {
		case "WEB":
			// Web only, like the tab, hover and page-load actions that follow.
			webCore.openNewTab();
			break;

		case "MOBILE":
			throw new IllegalArgumentException("Enviroment is not available");

		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	/**
	 * @param locator
	 * @throws ElementNotFoundException 
	 * @throws Exception 
	 */
	public void navigateToTabUntilElementIsFound(String locator) throws ElementNotFoundException, Exception {
		switch (context) {
		case "WEB":
			webCore.navigateToTabUntilElementIsFound(locator);
			break;

		case "MOBILE":
			throw new IllegalArgumentException("Enviroment is not available");

		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	public void mouseOver(String element) throws Exception {
		switch (context) {
		case "WEB":
			webCore.mouseOver(element);
			break;

		case "MOBILE":
			throw new IllegalArgumentException("Enviroment is not available");
		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	public void waitForLoadPage() {
		switch (context) {
		case "WEB":
			webCore.waitForLoadPage();
			break;

		case "MOBILE":
			throw new IllegalArgumentException("Enviroment is not available");
		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	/**
	 * Mobile only. The result of MobileCore's wait is returned as is.
	 */
	public boolean waitForPresence(String locator) throws InterruptedException, Exception {

		switch (context) {
		case "WEB":
			throw new IllegalArgumentException("Enviroment is not available");

		case "MOBILE":
			return mobileCore.waitForPresence(locator);
		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	/**
	 * Only MOBILE is handled, and the call goes to waitForPageLoad; every other context throws.
	 */
	public boolean waitForPage(String locator) throws InterruptedException, Exception {

		switch (context) {
		case "MOBILE":
			return mobileCore.waitForPageLoad(locator);
		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	public void timeout(long time) throws InterruptedException {

		// Sleeps for the given number of milliseconds. It does not read context, so it also works
		// when context is null.
		Thread.sleep(time);

	}

	public String getLocatorValue(String locator) {
		switch (context) {
		case "WEB":
			// Web only, and it is not declared to throw checked exceptions, as is getLocatorType
			// below.
			return webCore.getLocatorValue(locator);

		case "MOBILE":
			throw new IllegalArgumentException("Enviroment is not available");

		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	public Boolean getCheckboxStatus(String locator) throws Exception {
		switch (context) {
		case "WEB":
			return webCore.getCheckboxStatus(locator);

		case "MOBILE":
			throw new IllegalArgumentException("Enviroment is not available");
		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	public void sendTextDatePickerById(String locator, String date) throws Exception {
		switch (context) {
		case "WEB":
			webCore.sendTextDatePickerById(locator, date);
			// On the web the method returns here. MOBILE breaks out of the switch and reaches the
			// throw after it, so a mobile context ends with the same exception as default.
			return;

		case "MOBILE":

			break;
		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
		throw new IllegalArgumentException("Enviroment is not available");
	}

	public String getElementAttribute(String locator, String attribute) throws Exception {
		switch (context) {
		case "WEB":
			return webCore.getElementAttribute(locator, attribute);
		case "MOBILE":
			throw new IllegalArgumentException("Enviroment is not available");
		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	public String getCssValue(String locator, String value) throws Exception {
		switch (context) {
		case "WEB":
			return webCore.getCssValue(locator, value);
		case "MOBILE":
			throw new IllegalArgumentException("Enviroment is not available");
		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	public String getCssValue(String locator, String value, long timeout) throws Exception {
		switch (context) {
		case "WEB":
			return webCore.getCssValue(locator, value, timeout);
		case "MOBILE":
			throw new IllegalArgumentException("Enviroment is not available");
		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	public String getLocatorType(String locator) {
		switch (context) {
		case "WEB":
			return webCore.getLocatorType(locator);
		case "MOBILE":
			throw new IllegalArgumentException("Enviroment is not available");
		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	public void getHtmlSource(String fileName) {

		switch (context) {
		case "WEB":
			// fileName is passed to getHTMLSourceFromURL, and nothing is returned to the caller.
			webCore.getHTMLSourceFromURL(fileName);
			break;
		case "MOBILE":
			throw new IllegalArgumentException("Enviroment is not available");
		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	public String getTextCombo(String locator) throws Exception {
		switch (context) {
		case "WEB":
			return webCore.getTextCombo(locator);
		case "MOBILE":
			throw new IllegalArgumentException("Enviroment is not available");
		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	/**
	 * There is no MOBILE case, so any context other than web throws.
	 */
	public Boolean isComboBoxEnable(String locator) throws ElementNotFoundException, Exception {
		switch (context) {
		case "WEB":
			return webCore.isComboBoxEnable(locator);
		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	public void getScreenshot() throws Exception {
		switch (context) {
		case "WEB":
			// The plain screenshot works in both contexts; the window and full-page variants below
			// are web-only.
			webCore.takeScreenshot();
			break;

		case "MOBILE":
			mobileCore.takeScreenshot();
			break;
		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	public void getWindowScreenshot() throws Exception {
		switch (context) {
		case "WEB":
			webCore.takeWindowScreenshot();
			break;
		case "MOBILE":
			throw new IllegalArgumentException("Enviroment is not available");
		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	public void getFullScreenshot() throws Exception {
		switch (context) {
		case "WEB":
			webCore.getFullScreenshot();
			break;
		case "MOBILE":
			throw new IllegalArgumentException("Enviroment is not available");
		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}

	public boolean isTextPresent(String text) throws Exception {
		switch (context) {
		case "WEB":
			// Web only. The text is searched for by WebCore, and its answer is returned unchanged.
			return webCore.isTextPresent(text);
		case "MOBILE":
			throw new IllegalArgumentException("Enviroment is not available");
		default:
			throw new IllegalArgumentException("Enviroment is not available");
		}
	}
}
