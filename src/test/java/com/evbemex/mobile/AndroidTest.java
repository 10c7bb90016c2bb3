/*
 * Drives Framework and MobileCore against a local Appium server from StandIns.appium(), whose
 * recorded state (capabilities, keyboard, pointer, swipes and element texts) the tests read to see
 * what the client sent. The static block picks the android settings before anything loads them.
 * Each test gets a new Framework, and afterwards checks that ending it leaves the server with no
 * capabilities. The tests cover actions and assertions by dictionary names, swipe searches, hidden
 * and unknown elements, MobileCore sessions kept apart from each other, and text validation.
 */
package com.evbemex.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbemex.core.Framework;
import com.evbemex.core.MobileCore;
import com.evbemex.support.TestSettings;
import com.evbemex.utilities.IConstantes;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;

import standins.AppiumStandIn;
import standins.StandIns;

/**
 * An Android session against the Appium stand-in (properties/android/): no browser, so Framework opens
 * MobileCore on prop.appiumaddress, even with prop.report set.
 */
class AndroidTest implements IConstantes {

	static {
		// An empty config.prop.browser is what sends Framework down the mobile path; the other
		// entries fill the device and app capabilities.
		TestSettings.use("android", "config.prop.browser=", "config.prop.report=ExtentReport",
				"config.prop.mobileOS=ANDROID", "config.prop.deviceId=emulator-5554", "config.prop.appId=com.example.shop",
				"config.prop.appactivity=.MainActivity");
	}

	/**
	 * One server serves every test in the class; it starts once before the first test and stops
	 * after the last.
	 */
	static AppiumStandIn appium;
	Framework fw;

	@BeforeAll
	static void start() throws Exception {
		appium = StandIns.appium();
	}

	@AfterAll
	static void stop() {
		appium.stop();
	}

	@BeforeEach
	void openApp() {
		// Each test opens a new session, so no state carries over between tests.
		fw = new Framework();
	}

	@AfterEach
	void closeApp() {
		fw.endTest();
		// The server holding no capabilities shows that endTest closed the session.
		assertEquals(null, appium.capabilities);
	}

	@Test
	void signsInByDictionaryNames() throws Exception {
		// The settings' appId is sent as appPackage and deviceId as udid.
		assertEquals("com.example.shop", appium.capabilities.get("appPackage").getAsString());
		assertEquals("emulator-5554", appium.capabilities.get("udid").getAsString());

		fw.sendText("username", "mary");
		fw.sendText("password", "secret");
		// Typing into a field opens the keyboard on the server; hideKeyboard closes it again.
		assertTrue(appium.keyboardShown);
		fw.hideKeyboard();
		assertFalse(appium.keyboardShown);
		fw.setFocus("login");
		// setFocus leaves the pointer on the element named login, which the server records.
		assertEquals("login", appium.pointerOn);
		fw.clickElement("login");
		assertEquals("Welcome, mary", fw.getText("message"));
		fw.assertText("message", "Welcome, mary");
		fw.assertTrue(true);
		// A text that does not match makes Framework's assertEquals throw AssertionError.
		assertThrows(AssertionError.class, () -> fw.assertEquals("message", "Welcome, john"));

		assertTrue(fw.clearText("username"));
		// clearText empties the element's text on the server and reports true.
		assertEquals("", appium.element("username").get("text").getAsString());
		assertTrue(fw.isElementPresent("login"));
		assertTrue(fw.waitForPresence("message"));
		assertTrue(fw.waitForPage("login"));
		assertEquals("Sign in", fw.findAndroidElement("login").getText());
		// findAndroidElements takes an XPath rather than a dictionary name; the screen has two
		// EditText fields, username and password.
		assertEquals(2, fw.findAndroidElements("//android.widget.EditText").size());

		File images = new File(System.getProperty("user.dir"), "images");
		// The images folder is deleted first so that the count below is exactly the one new
		// screenshot.
		FileUtils.deleteDirectory(images);
		fw.getScreenshot();
		assertEquals(1, images.list().length);
	}

	@Test
	void swipesAndSearchesTheListUntilTheItemShows() throws Exception {
		fw.searchElementUntil("list", "item30", "up", 2);
		// This search records one swipe, and it starts at 540,1400.
		assertEquals(List.of("touch 540,1400"), appium.swipes);
		assertEquals("Item 30", fw.getText("item30"));
		// Right starts from the centre of the list too
		fw.searchElementUntil("list", "item60", "right", 0);
		assertEquals(List.of("touch 540,1400", "touch 540,1400"), appium.swipes);

		fw.swipeUp();
		fw.swipeLeft();
		assertEquals(List.of("touch 540,1400", "touch 540,1400", "Down", "Left"), appium.swipes);
	}

	@Test
	void leavesHiddenElementsAndUnknownNamesAlone() throws Exception {
		// A hidden element is not asserted; an unknown name is not found
		fw.assertText("banner", "Something else");
		// A name missing from the dictionary raises IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> fw.getText("nothing"));
		// A wait for an element that stays hidden runs out of its 10 s budget
		assertTrue(fw.waitForPresence("login"));
		// The 30 s cap fails the test instead of letting it hang if the wait never returns; the
		// wait itself is expected to give up and return false.
		assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(30), () -> fw.waitForPresence("banner")));
	}

	@Test
	void swipesOnItsOwnSessionAndWaitsForALoadingThread() throws Exception {
		// Builds MobileCore directly from the IConstantes settings, without going through
		// Framework.
		MobileCore first = new MobileCore("ANDROID", CONFIG_DEVICEID, CONFIG_APPID, CONFIG_APPACTIVITY);
		try {
			// A second session is opened and ended straight away, before first is used again.
			new MobileCore("ANDROID", CONFIG_DEVICEID, CONFIG_APPID, CONFIG_APPACTIVITY).endTest();
			// The swipe goes to this session, although another was opened after it
			assertTrue(first.waitForPresence("login"));
			first.buscarElementoAte("list", "item30", "up", 0);
			// The single recorded swipe came through first's session.
			assertEquals(List.of("touch 540,1400"), appium.swipes);

			// The wait ends with true once the loading thread is done
			Thread loading = new Thread(() -> {
				try {
					// Stands for a loading step that takes 1.5 s, well inside the wait's budget.
					Thread.sleep(1500);
				} catch (InterruptedException e) {
				}
			});
			loading.start();
			assertTrue(first.waitForPresence("message", loading));
		} finally {
			// Ends the session even when an assertion fails, so afterEach finds no capabilities
			// left on the server.
			first.endTest();
		}
	}

	@Test
	void validatesTheTextOfAnElement() throws Exception {
		MobileCore mobile = new MobileCore("ANDROID", CONFIG_DEVICEID, CONFIG_APPID, CONFIG_APPACTIVITY);
		try {
			// validarTexto returns true when the text matches; the next line shows that a mismatch
			// throws AssertionError.
			assertTrue(mobile.validarTexto(By.id("login"), "Sign in"));
			assertThrows(AssertionError.class, () -> mobile.validarTexto(By.id("login"), "Sign out"));
		} finally {
			// Ends the session whether or not the assertions pass.
			mobile.endTest();
		}
	}
}
