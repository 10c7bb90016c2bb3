package com.evbemex.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbemex.support.TestSettings;
import com.evbemex.utilities.BaseTest2;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import standins.JiraStandIn;
import standins.StandIns;
import standins.Tm4jStandIn;

/**
 * Test classes on BaseTest2, run as JUnit runs them, with TM4J as test manager and JIRA as bug tracker
 * (properties/tm4j-jira/), against the stand-ins.
 */
class BaseTest2FlowTest {

	static {
		// Runs when the class loads, before any nested test class is handed to JUnitCore.
		TestSettings.use("tm4j-jira", "config.prop.testmanager=TM4J", "config.prop.bugtracker=JIRA");
	}

	/**
	 * A file URI, so the browser opens the local demo page directly.
	 */
	static final String PAGE = new File("src/test/resources/pages/demo.html").toURI().toString();
	static Tm4jStandIn tm4j;
	static JiraStandIn jira;

	@BeforeAll
	static void start() throws Exception {
		tm4j = StandIns.tm4j();
		jira = StandIns.jira();
	}

	@AfterAll
	static void stop() {
		tm4j.stop();
		jira.stop();
	}

	public static class Passing extends BaseTest2 {
		static {
			// The key under which runs of this class reach TM4J; it is checked as testCaseKey.
			externalId = "FW-T1";
		}

		@org.junit.Test
		public void greets() throws Exception {
			fw.navigateTo(PAGE);
			fw.clickElement("greet");
			fw.assertText("greeting", expected());
		}

		/**
		 * Failing overrides this, so the same steps check a greeting the page does not show.
		 */
		String expected() {
			return "Hello, draft";
		}
	}

	public static class Failing extends Passing {
		@Override
		String expected() {
			return "Hello, Ana";
		}
	}

	/** Fails on JUnit's string comparison, whose ComparisonFailure is a subclass of AssertionError. */
	public static class Comparing extends Passing {
		@Override
		@org.junit.Test
		public void greets() throws Exception {
			fw.navigateTo(PAGE);
			fw.clickElement("greet");
			org.junit.Assert.assertEquals("Hello, Ana", fw.getText("greeting"));
		}
	}

	/**
	 * Latest recorded execution; with an empty list this asks for index -1 and throws.
	 */
	static JsonObject lastExecution() {
		return tm4j.executions.get(tm4j.executions.size() - 1);
	}

	@Test
	void aPassingTestIsReportedToTm4j() {
		// Counted before the run, so the check below can tell whether this run added a link.
		int links = tm4j.links.size();
		Result result = JUnitCore.runClasses(Passing.class);

		assertTrue(result.wasSuccessful());
		assertEquals("FW-T1", lastExecution().get("testCaseKey").getAsString());
		assertEquals("Pass", lastExecution().get("statusName").getAsString());
		// No bug was filed, so no issue is linked
		assertEquals(links, tm4j.links.size());
	}

	@Test
	void aFailingTestOpensAJiraIssueLinkedToTheTm4jExecution() {
		Result result = JUnitCore.runClasses(Failing.class);

		assertEquals(1, result.getFailureCount());
		JsonObject issue = jira.issues.get(jira.issues.size() - 1);
		// The summary and the description, which carries the found and expected texts, come from
		// the failed assertText in Failing.
		assertEquals("Assertion Error", issue.getAsJsonObject("fields").get("summary").getAsString());
		assertEquals("Text found: Hello, draft. Expected: Hello, Ana",
				issue.getAsJsonObject("fields").get("description").getAsString());
		// Attachments are matched to this issue by its id, so evidence left by earlier runs does
		// not count.
		List<Map<String, String>> evidence = jira.attachments.stream()
				.filter(a -> a.get("issueId").equals(issue.get("id").getAsString())).toList();
		assertTrue(evidence.size() > 0);
		assertEquals("Fail", lastExecution().get("statusName").getAsString());
		JsonObject link = tm4j.links.get(tm4j.links.size() - 1);
		// The link ties the latest execution to the new issue by their numeric ids.
		assertEquals(lastExecution().get("id").getAsInt(), link.get("executionId").getAsInt());
		assertEquals(issue.get("id").getAsInt(), link.get("issueId").getAsInt());
	}

	@Test
	void aComparisonFailureIsReportedAsAFailure() {
		// Only the status is checked here: a plain JUnit assert failure must still be reported as
		// Fail.
		Result result = JUnitCore.runClasses(Comparing.class);

		assertEquals(1, result.getFailureCount());
		assertEquals("Fail", lastExecution().get("statusName").getAsString());
	}
}
