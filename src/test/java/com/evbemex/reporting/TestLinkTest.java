/*
 * Exercises TestLink reporting at two levels: the TestLink module, built for one external id, and
 * the lower LibTestLink XML-RPC calls. Both run against one server, which is restarted only when a
 * test stops it. Results are stored as executions, and evidence as attachments pointing at the
 * execution id, so the checks read the latest execution and attachments and compare their ids.
 * Lookups resolve names to the plan id first, then to the build and platform ids of that plan,
 * which reportTCResultExternalId takes together with the external id. The last tests cover
 * refusals: an unknown plan, a wrong key, a stopped server and a plan without builds.
 */
package com.evbemex.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbemex.libs.LibTestLink;
import com.evbemex.modules.TestLink;
import com.evbemex.utilities.IConstantes;

import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standins.StandIns;
import standins.TestLinkStandIn;

/** TestLink through modules.TestLink and LibTestLink, against the stand-in on the shipped settings. */
class TestLinkTest implements IConstantes {

	static TestLinkStandIn server;
	/**
	 * Sent as attachment content; the checks only need it to come back unchanged.
	 */
	static final String EVIDENCE = "aW1hZ2U=";

	@BeforeAll
	static void start() throws Exception {
		server = StandIns.testLink();
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	static Map<String, Object> lastExecution() {
		return server.executions.get(server.executions.size() - 1);
	}

	/**
	 * Resolves a case name to its id through a new lib on the configured URL, to check which case
	 * a result went to.
	 */
	static String testCaseId(String name) {
		return new LibTestLink(TESTLINK_URL).getTestCaseIDByName(name, TESTLINK_DEVKEY);
	}

	@Test
	void recordsResultsWithTheirEvidence() throws Exception {
		TestLink tl = new TestLink("FW-1");

		// Arguments are status, external id, notes and bug id; the bug id is stored on the
		// execution.
		tl.setStatusResult("f", "FW-1", "Step 2 failed", "42");
		Map<String, Object> failed = lastExecution();
		assertEquals("f", failed.get("status"));
		assertEquals("Step 2 failed", failed.get("notes"));
		assertEquals("42", failed.get("bugid"));
		assertEquals(testCaseId("Login"), failed.get("testcase_id"));

		// The image is attached to the execution just recorded, and its index 1 becomes the title
		// prefix and the file name suffix.
		assertTrue(tl.uploadAttachment(EVIDENCE, "FW-1", 1));
		assertTrue(tl.uploadAttachmentPdf(EVIDENCE, "FW-1", "report.pdf"));
		// Second to last, because the PDF upload came after the image.
		Map<String, Object> image = server.attachments.get(server.attachments.size() - 2);
		assertEquals(failed.get("id"), image.get("fk_id"));
		assertEquals("1_FW-1", image.get("title"));
		assertEquals("FW-1_1.jpg", image.get("file_name"));
		assertEquals(EVIDENCE, image.get("content"));
		assertEquals("application/pdf", server.attachments.get(server.attachments.size() - 1).get("file_type"));

		tl.setStatusResultNotes("p", "FW-1", "All steps passed");
		assertEquals("p", lastExecution().get("status"));
	}

	@Test
	void readsStepsPreconditionsAndExpectedResults() throws Exception {
		TestLink tl = new TestLink("FW-1");
		String eol = System.getProperty("line.separator");

		assertEquals("Passos: Open the login pageSign in", tl.getTestCaseSteps("FW-1"));
		// The precondition text is wrapped in the platform line separator, read above so the check
		// holds on any OS.
		assertEquals("Preconditions: " + eol + "A registered user" + eol, tl.getTestCasePrecondition("FW-1"));
		List<String> expected = List.of("The login form shows", "The home page greets the user");
		assertEquals(expected, tl.getTestCaseExpectedResults("FW-1"));
		// A second read on the same TestLink is not added to the first
		assertEquals(expected, tl.getTestCaseExpectedResults("FW-1"));
	}

	@Test
	void reportsAFailedCaseFoundByItsName() throws Exception {
		TestLink tl = new TestLink("FW-1");

		// Finds the case by its name "Checkout" instead of an external id, reports f and attaches
		// the evidence to that execution.
		assertTrue(tl.updateStatusAndAttachEvidenceTestCaseFailed("Checkout", TESTLINK_TESTPLAN, TESTLINK_BUILD,
				TESTLINK_PROJECT, "f", TESTLINK_PLATFORM, EVIDENCE, TESTLINK_DEVKEY));

		assertEquals(testCaseId("Checkout"), lastExecution().get("testcase_id"));
		assertEquals("f", lastExecution().get("status"));
		assertEquals(lastExecution().get("id"), server.attachments.get(server.attachments.size() - 1).get("fk_id"));
		// The next result on the same TestLink goes to the case it names
		tl.setStatusResultNotes("p", "FW-1", "All steps passed");
		assertEquals(testCaseId("Login"), lastExecution().get("testcase_id"));
	}

	@Test
	void refusesAnUnknownPlanAndAWrongKey() throws Exception {
		LibTestLink lib = new LibTestLink();

		Exception unknownPlan = assertThrows(Exception.class,
				() -> lib.getTestPlanIdByName("No such plan", TESTLINK_PROJECT, TESTLINK_DEVKEY));
		// The exception message names the plan that was not found.
		assertEquals("TestPlan No such plan not found.", unknownPlan.getMessage());

		String planId = lib.getTestPlanIdByName(TESTLINK_TESTPLAN, TESTLINK_PROJECT, TESTLINK_DEVKEY);
		Exception wrongKey = assertThrows(Exception.class, () -> lib.getTestPlanPlatforms(planId, "wrong-key"));
		// A bad devKey brings the server's error text into the exception message.
		assertEquals("An error occured: Can not authenticate client: invalid developer key", wrongKey.getMessage());
	}

	@Test
	void answersNothingFromAnEarlierReplyWhenTheServerIsDown() throws Exception {
		LibTestLink lib = new LibTestLink(TESTLINK_URL);
		// The build and platform lookups below need this plan id.
		String planId = lib.getTestPlanIdByName(TESTLINK_TESTPLAN, TESTLINK_PROJECT, TESTLINK_DEVKEY);
		String buildId = lib.getBuildId(planId, TESTLINK_BUILD, TESTLINK_DEVKEY);
		String platformId = lib.getTestPlanPlatformId(planId, TESTLINK_PLATFORM, TESTLINK_DEVKEY);
		assertEquals(testCaseId("Login"), lib.getTestCaseIDByName("Login", TESTLINK_DEVKEY));
		String executionId = lib.reportTCResultExternalId("FW-1", planId, "p", buildId, "", "", platformId, TESTLINK_DEVKEY);
		assertTrue(lib.uploadAttachmentExecution(executionId, "1_FW-1", "", "FW-1.jpg", "image/jpeg", EVIDENCE, TESTLINK_DEVKEY));
		// A second report while the server is up, so the lib has had several replies before the
		// server goes down.
		lib.reportTCResultExternalId("FW-1", planId, "p", buildId, "", "", platformId, TESTLINK_DEVKEY);

		// Stopping the shared server makes every call below fail to connect.
		server.stop();
		try {
			// Reporting a result throws, while the calls after it answer false, null or an empty
			// list instead of a value from before the stop.
			assertThrows(XmlRpcException.class,
					() -> lib.reportTCResultExternalId("FW-1", planId, "f", buildId, "", "", platformId, TESTLINK_DEVKEY));
			assertFalse(lib.uploadAttachmentExecution(executionId, "2_FW-1", "", "FW-1.jpg", "image/jpeg", EVIDENCE,
					TESTLINK_DEVKEY));
			assertNull(lib.getTestCaseIDByName("Login", TESTLINK_DEVKEY));
			assertTrue(lib.getBuildsForTestPlan(planId, TESTLINK_DEVKEY).isEmpty());
		} finally {
			// Restarted in finally, so later tests still find a server.
			server = StandIns.testLink();
		}
	}

	@Test
	void aPlanWithoutBuildsHasNoBuildId() throws Exception {
		LibTestLink lib = new LibTestLink();
		// "Smoke Plan" has no builds, so the build lookup finds no match and returns null.
		String planId = lib.getTestPlanIdByName("Smoke Plan", TESTLINK_PROJECT, TESTLINK_DEVKEY);

		assertTrue(lib.getBuildsForTestPlan(planId, TESTLINK_DEVKEY).isEmpty());
		assertNull(lib.getBuildId(planId, TESTLINK_BUILD, TESTLINK_DEVKEY));
	}
}
