package com.evbemex.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbemex.support.TestSettings;
import com.evbemex.utilities.BaseTest;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.runner.JUnitCore;

import standins.JiraStandIn;
import standins.StandIns;
import standins.TestLinkStandIn;

/**
 * A failing test class on BaseTest, run as JUnit runs it, with TESTLINK as test manager and JIRA as bug
 * tracker (properties/tl-jira/), against the stand-ins.
 */
class BaseTestJiraFlowTest {

	static {
		TestSettings.use("tl-jira", "config.prop.testmanager=TESTLINK", "config.prop.bugtracker=JIRA");
	}

	static TestLinkStandIn testLink;
	static JiraStandIn jira;

	@BeforeAll
	static void start() throws Exception {
		testLink = StandIns.testLink();
		jira = StandIns.jira();
	}

	@AfterAll
	static void stop() {
		testLink.stop();
		jira.stop();
	}

	public static class Failing extends BaseTest {
		static {
			externalId = "FW-1";
		}

		@org.junit.Test
		public void greets() throws Exception {
			fw.navigateTo(new File("src/test/resources/pages/demo.html").toURI().toString());
			fw.clickElement("greet");
			fw.assertText("greeting", "Hello, Ana");
		}
	}

	@Test
	void aFailingTestIsReportedToTestLinkOnceWithItsJiraIssue() {
		assertEquals(1, JUnitCore.runClasses(Failing.class).getFailureCount());

		JsonObject issue = jira.issues.get(0);
		// Exactly one execution, so one failure is not reported twice.
		assertEquals(1, testLink.executions.size());
		Map<String, Object> execution = testLink.executions.get(0);
		assertEquals("f", execution.get("status"));
		// The Jira id is a JSON value, so it is read as a string to match TestLink's bugid.
		assertEquals(issue.get("id").getAsString(), execution.get("bugid"));
		assertTrue(testLink.attachments.size() > 0);
		// allMatch requires every attachment, not just some, to point at this execution.
		assertTrue(testLink.attachments.stream().allMatch(a -> a.get("fk_id").equals(execution.get("id"))));
	}
}
