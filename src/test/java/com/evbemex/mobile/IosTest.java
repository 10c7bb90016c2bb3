package com.evbemex.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbemex.core.Framework;
import com.evbemex.core.MobileCore;
import com.evbemex.support.TestSettings;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standins.AppiumStandIn;
import standins.StandIns;

/** An iOS session against the Appium stand-in on prop.appiumaddress (properties/ios/). */
class IosTest {

	static {
		// Runs when the class loads, so these iOS values are set before JUnit creates any test
		// instance or Framework.
		TestSettings.use("ios", "config.prop.browser=", "config.prop.mobileOS=IOS", "config.prop.deviceId=00008030-001A",
				"config.prop.appId=com.example.shop", "config.prop.appactivity=");
	}

	static AppiumStandIn appium;

	@BeforeAll
	static void start() throws Exception {
		// One server serves all three tests, so anything recorded on it is shared between them.
		appium = StandIns.appium();
	}

	@AfterAll
	static void stop() {
		appium.stop();
	}

	@Test
	void signsInByDictionaryNames() throws Exception {
		Framework fw = new Framework();
		// The appId setting reaches the server as the bundleId capability as soon as the Framework
		// is built.
		assertEquals("com.example.shop", appium.capabilities.get("bundleId").getAsString());

		fw.sendText("username", "mary");
		// Typing into the field must leave no keyboard shown on the server.
		assertFalse(appium.keyboardShown);
		fw.clickElement("login");
		assertEquals("Welcome, mary", fw.getText("message"));
		fw.assertEquals("message", "Welcome, mary");
		// assertText throws an AssertionError when the found text differs, so a mismatch stops the
		// test as JUnit's own asserts do.
		assertThrows(AssertionError.class, () -> fw.assertText("message", "Welcome, john"));
		assertTrue(fw.clearText("username"));
		assertEquals("", appium.element("username").get("text").getAsString());
		assertTrue(fw.isElementPresent("login"));
		assertEquals("Sign in", fw.getIosElement("login").getText());

		// The server records swipeUp as "Down", and the expected list below holds that mapping, so
		// renaming either direction breaks the check.
		fw.swipeUp();
		fw.swipeLeft();
		assertEquals(List.of("Down", "Left"), appium.swipes);
		File images = new File(System.getProperty("user.dir"), "images");
		// The folder is deleted first, so the count below sees only the one screenshot taken here.
		FileUtils.deleteDirectory(images);
		fw.getScreenshot();
		assertEquals(1, images.list().length);

		// A hidden element is not asserted; an unknown name is not found
		fw.assertText("banner", "Something else");
		assertThrows(Exception.class, () -> fw.clickElement("nothing"));

		fw.endTest();
		// endTest clears the server's capabilities, which shows the session was ended.
		assertEquals(null, appium.capabilities);
	}

	@Test
	void waitsForACellThatComesLater() throws Exception {
		Framework fw = new Framework();
		try {
			assertTrue(fw.waitForPresence("login"));
			// The cell comes 3 s after the app starts
			assertTrue(fw.waitForPresence("cell"));
			// An item that never comes ends its wait, and the next wait starts afresh
			assertFalse(fw.waitForPresence("item30"));
			assertTrue(fw.waitForPresence("login"));
			// An element that stays hidden is not returned, nor the one found before it
			assertEquals("Sign in", fw.getIosElement("login").getText());
			// The preemptive 30 s bound makes a lookup that never returns fail the test instead of
			// hanging it, and the hidden banner must come back as null.
			assertNull(assertTimeoutPreemptively(Duration.ofSeconds(30), () -> fw.getIosElement("banner")));
		} finally {
			// Ended in finally, so a failed assert does not leave a session open on the shared
			// server for the next test.
			fw.endTest();
		}
	}

	@Test
	void clearsAFieldFoundByXpath() throws Exception {
		// MobileCore takes OS, device, app id and activity as arguments instead of reading them
		// through Framework, and the values match the settings above.
		MobileCore mobile = new MobileCore("IOS", "00008030-001A", "com.example.shop", "");
		try {
			mobile.sendText("username", "mary");
			// The XPath selects by name attribute the same field that sendText reached by its
			// dictionary name.
			assertTrue(mobile.clearTextByXpath("//*[@name='username']"));
			assertEquals("", appium.element("username").get("text").getAsString());
		} finally {
			mobile.endTest();
		}
	}
}
