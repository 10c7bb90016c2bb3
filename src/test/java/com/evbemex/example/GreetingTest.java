package com.evbemex.example;

import com.evbemex.utilities.BaseTest2;

import java.io.File;

import org.junit.Test;

/**
 * The README's example: a test class extends a base class, drives a page through fw by the names
 * of resources/dictionary.json and asserts. The base class reports the result to the test manager
 * and bug tracker of properties/config.properties (none in the shipped settings) and ends the browser.
 */
public class GreetingTest extends BaseTest2 {

	@Test
	public void greetsTheVisitorByName() throws Exception {
		fw.navigateTo(new File("src/test/resources/pages/demo.html").toURI().toString());
		fw.clearText("name");
		fw.sendText("name", "Ana");
		fw.clickElement("greet");
		fw.assertText("greeting", "Hello, Ana");
	}
}
