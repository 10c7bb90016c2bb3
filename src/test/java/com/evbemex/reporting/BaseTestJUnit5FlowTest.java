package com.evbemex.reporting;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbemex.utilities.BaseTestJUnit5;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** A JUnit 5 test class on BaseTestJUnit5, on the shipped settings: its screenshots end in the evidence folder. */
class BaseTestJUnit5FlowTest extends BaseTestJUnit5 {

	static File evidence;

	@Test
	void greets() throws Exception {
		fw.navigateTo(new File("src/test/resources/pages/demo.html").toURI().toString());
		fw.clickElement("greet");
		evidence = getDir();
	}

	@AfterAll
	static void theScreenshotsAreInTheEvidenceFolder() {
		assertFalse(new File(System.getProperty("user.dir"), "images").exists());
		assertTrue(evidence.list().length > 0);
	}
}
