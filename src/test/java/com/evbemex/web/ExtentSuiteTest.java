/*
 * After the suite has run, the class rule reads the HTML report that BaseSuite wrote. It checks
 * for the step class, two logged steps, an embedded screenshot, and that suiteRunning is back to
 * false.
 */
package com.evbemex.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evbemex.support.TestSettings;
import com.evbemex.utilities.BaseSuite;

import java.io.File;
import java.nio.file.Files;

import org.junit.ClassRule;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

/**
 * A suite on BaseSuite runs ExtentSteps (a class on BaseExtent) with prop.report=ExtentReport
 * (properties/web-extent/); once BaseSuite has closed the report, the rule reads it.
 */
@RunWith(Suite.class)
@SuiteClasses(ExtentSteps.class)
public class ExtentSuiteTest extends BaseSuite {

	static final File REPORT = new File(System.getProperty("user.dir"), "Report/ReportExecution_Framework_Suite_01.html");

	static {
		TestSettings.use("web-extent", "config.prop.report=ExtentReport");
		// Deleting the old report means the checks in the rule read only this run's file.
		REPORT.delete();
	}

	@ClassRule
	public static ExternalResource readReport = new ExternalResource() {
		@Override
		protected void after() {
			try {
				String report = new String(Files.readAllBytes(REPORT.toPath()));
				assertTrue(report.contains("ExtentSteps"));
				assertTrue(report.contains("Send keys 'Ana' to element 'name'"));
				// The step text carries the greeting as the page produced it, with assertText's
				// element name.
				assertTrue(report.contains("Text Hello, draftAna found at greeting"));
				assertTrue(report.contains("base64,"));
				assertFalse("the suite is over", BaseSuite.suiteRunning);
			} catch (Exception e) {
				// after() cannot throw checked exceptions, so an IO error while reading is
				// rethrown as an AssertionError and fails the suite like a failed check.
				throw new AssertionError(e);
			}
		}
	};
}
