package com.evbemex.web;

import com.evbemex.utilities.BaseExtent;

import java.io.File;

import org.junit.Test;

/** Run by ExtentSuiteTest: each step goes to the suite's Extent report with a screenshot. */
public class ExtentSteps extends BaseExtent {

	@Test
	public void greets() throws Exception {
		fw.navigateTo(new File("src/test/resources/pages/demo.html").toURI().toString());
		fw.sendText("name", "Ana");
		fw.clickElement("greet");
		fw.assertText("greeting", "Hello, draftAna");
	}
}
