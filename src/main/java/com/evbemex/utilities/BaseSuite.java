package com.evbemex.utilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;

public class BaseSuite {

	static ExtentReportsUtil ext = new ExtentReportsUtil();
	/**
	 * Read by BaseExtent. It is true from the moment the suite report exists until it is closed.
	 */
	public static boolean suiteRunning = false;
	
	@BeforeClass
	public static void beforeBaseClassMethod() {
		ext.configureReport("Framework", "Suite", "01");
		suiteRunning = true;
	};
	
	@AfterClass
	public static void afterClass() {
		ext.closeReport();
		suiteRunning = false;
	}
	
	
}
