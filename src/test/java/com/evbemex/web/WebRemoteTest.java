/*
 * Starts chromedriver on a free local port and waits until it accepts connections. It then writes
 * settings that point at that port and checks that Framework gives a RemoteWebDriver able to drive
 * the demo page.
 */
package com.evbemex.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbemex.core.Framework;
import com.evbemex.support.TestSettings;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * A chromedriver started on a free port serves as the Selenium endpoint of prop.seleniumaddress
 * (properties/web-remote/), so Framework opens a remote session.
 */
class WebRemoteTest {

	static Process chromedriver;

	static {
		// Port 0 lets the operating system choose a free port; the socket is closed again so
		// chromedriver can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			int port = socket.getLocalPort();
			socket.close();
			chromedriver = new ProcessBuilder("/usr/bin/chromedriver", "--port=" + port).inheritIO().start();
			// Tries to connect up to 100 times, 100 ms apart, for about 10 seconds; the first
			// successful connection ends the loop.
			for (int i = 0; i < 100; i++) {
				try (Socket probe = new Socket("localhost", port)) {
					break;
				} catch (Exception notYet) {
					Thread.sleep(100);
				}
			}
			// The settings are written only once the port is known, and before Framework reads
			// them.
			TestSettings.use("web-remote", "config.prop.seleniumaddress=http://localhost:" + port);
		} catch (Exception e) {
			// Any failure here fails class initialisation, so none of the class's tests runs.
			throw new IllegalStateException(e);
		}
	}

	@AfterAll
	static void stopChromedriver() {
		chromedriver.destroy();
	}

	@Test
	void drivesARemoteSession() throws Exception {
		Framework fw = new Framework();
		try {
			assertEquals(RemoteWebDriver.class, fw.getWebDriver().getClass());
			fw.navigateTo(new File("src/test/resources/pages/demo.html").toURI().toString());
			fw.sendText("name", " Ana");
			fw.clickElement("greet");
			fw.assertText("greeting", "Hello, draft Ana");
			assertTrue(fw.isElementPresent("late"));
		} finally {
			// endTest runs even when an assertion fails, so the remote session ends before
			// @AfterAll stops chromedriver.
			fw.endTest();
		}
	}
}
