/*
 * Loads the malformed settings once, in a static initializer, before any test in the class runs.
 * It then checks two failures: building a Framework with a Selenium address that has no protocol
 * throws UncheckedIOException, and a WebCore pointed at a locally started chromedriver that cannot
 * set up its session leaves getDriver null.
 */
package com.evbemex.core;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.evbemex.support.TestSettings;

import java.io.File;
import java.io.UncheckedIOException;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.chrome.ChromeDriverService;

/**
 * Runs on settings (properties/malformed/) whose Selenium address has no protocol and whose timeout is
 * not plain digits.
 */
class MalformedSettingsTest {

	static {
		// A static block runs when the class loads, before JUnit creates the test instances, so
		// every Framework and WebCore built here reads these overrides.
		TestSettings.use("malformed", "config.prop.seleniumaddress=localhost:4444", "config.prop.timeout=15s");
	}

	@Test
	void aMalformedAddressStopsTheStart() {
		assertThrows(UncheckedIOException.class, Framework::new);
	}

	@Test
	void aRemoteSessionThatCannotBeSetUpIsEnded() throws Exception {
		// Expects chromedriver at /usr/bin/chromedriver, on any free port.
		ChromeDriverService chromedriver = new ChromeDriverService.Builder()
				.usingDriverExecutable(new File("/usr/bin/chromedriver")).usingAnyFreePort().build();
		chromedriver.start();
		try {
			WebCore core = new WebCore("CHROME", chromedriver.getUrl(), "EN-US");
			assertNull(core.getDriver());
		} finally {
			// Stops the driver process even when the assertion fails.
			chromedriver.stop();
		}
	}
}
