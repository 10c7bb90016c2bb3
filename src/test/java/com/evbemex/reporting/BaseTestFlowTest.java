package com.evbemex.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbemex.support.TestSettings;
import com.evbemex.utilities.BaseTest;
import com.evbemex.utilities.BaseTest2;
import com.evbemex.utilities.BaseTest3;
import com.evbemex.utilities.BaseTestPreco;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.openqa.selenium.remote.RemoteWebDriver;

import standins.MantisStandIn;
import standins.StandIns;
import standins.TestLinkStandIn;

/**
 * Test classes on BaseTest, BaseTest2 and BaseTestPreco, run as JUnit runs them, with TESTLINK as test manager and
 * MANTIS as bug tracker (properties/tl-mantis/), against the stand-ins.
 */
class BaseTestFlowTest {

	static {
		// Runs when the class loads, so the tl-mantis settings apply to every nested class run
		// below.
		TestSettings.use("tl-mantis", "config.prop.testmanager=TESTLINK", "config.prop.bugtracker=MANTIS");
	}

	/**
	 * A file URI, so the browser opens the local demo page directly.
	 */
	static final String PAGE = new File("src/test/resources/pages/demo.html").toURI().toString();
	static TestLinkStandIn testLink;
	static MantisStandIn mantis;

	@BeforeAll
	static void start() throws Exception {
		testLink = StandIns.testLink();
		mantis = StandIns.mantis();
	}

	@AfterAll
	static void stop() {
		testLink.stop();
		mantis.stop();
	}

	public static class Passing extends BaseTest {
		/**
		 * Kept static so the JUnit 5 test can inspect the driver after JUnitCore has finished the
		 * class.
		 */
		static RemoteWebDriver browser;

		static {
			// The external id under which results reach TestLink; the screenshot title checked
			// below is built from it, e.g. "1_FW-1".
			externalId = "FW-1";
		}

		@org.junit.Test
		public void greets() throws Exception {
			browser = (RemoteWebDriver) fw.getWebDriver();
			fw.navigateTo(PAGE);
			fw.sendText("name", "Ana");
			fw.clickElement("greet");
			// Without typing the page shows "Hello, draft", so this holds only if the typed name
			// lands after the field's existing text.
			fw.assertText("greeting", "Hello, draftAna");
		}
	}

	/**
	 * Extends Passing to keep its external id; skipping sendText leaves the greeting at "Hello,
	 * draft", so the assert fails.
	 */
	public static class Failing extends Passing {
		@Override
		@org.junit.Test
		public void greets() throws Exception {
			fw.navigateTo(PAGE);
			fw.clickElement("greet");
			fw.assertText("greeting", "Hello, Ana");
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
	 * Two failing methods in one BaseTest3 class; the test below expects a separate Mantis issue
	 * and TestLink execution for each.
	 */
	public static class Failing3 extends BaseTest3 {
		static {
			externalId = "FW-1";
		}

		@org.junit.Test
		public void greets() throws Exception {
			fw.navigateTo(PAGE);
			fw.clickElement("greet");
			fw.assertText("greeting", "Hello, Ana");
		}

		@org.junit.Test
		public void greetsAgain() throws Exception {
			// Repeats the same failing steps, giving a second failure within the class.
			greets();
		}
	}

	/**
	 * A single failing BaseTest2 method, used to check that each screenshot is sent once.
	 */
	public static class Failing2 extends BaseTest2 {
		static {
			externalId = "FW-1";
		}

		@org.junit.Test
		public void greets() throws Exception {
			fw.navigateTo(PAGE);
			fw.clickElement("greet");
			fw.assertText("greeting", "Hello, Ana");
		}
	}

	/**
	 * Each putMap entry lists policy, expected, found and result; only the "Failed" entry should
	 * open an issue, while all entries go into the execution notes.
	 */
	public static class Policies extends BaseTestPreco {
		static {
			externalId = "FW-2";
		}

		@org.junit.Test
		public void checksThePolicies() {
			putMap("P-1", List.of("10", "10", "Passed"));
			putMap("P-2", List.of("20", "25", "Failed"));
		}
	}

	/**
	 * Overrides the method so that only P-3 is logged, which lets the test see whether entries
	 * from Policies carry over.
	 */
	public static class PassedPolicies extends Policies {
		@Override
		@org.junit.Test
		public void checksThePolicies() {
			putMap("P-3", List.of("30", "30", "Passed"));
		}
	}

	/**
	 * Reads page 1 of the report named after the class's binary name, e.g.
	 * Reports/BaseTestFlowTest$Passing.pdf.
	 */
	static String pdfText(String testName) throws Exception {
		return PdfTextExtractor.getTextFromPage(
				new PdfReader(System.getProperty("user.dir") + "/Reports/" + testName + ".pdf"), 1);
	}

	/**
	 * Attachments whose fk_id equals the given execution id.
	 */
	static List<Map<String, Object>> attachmentsOf(Object executionId) {
		return testLink.attachments.stream().filter(a -> a.get("fk_id").equals(executionId)).toList();
	}

	@Test
	void aPassingTestIsReportedToTestLink() throws Exception {
		Result result = JUnitCore.runClasses(Passing.class);

		assertTrue(result.wasSuccessful());
		Map<String, Object> execution = testLink.executions.get(testLink.executions.size() - 1);
		assertEquals("p", execution.get("status"));
		assertTrue(pdfText("BaseTestFlowTest$Passing").contains("PASSED"));
		List<Map<String, Object>> evidence = attachmentsOf(execution.get("id"));
		assertTrue(evidence.size() > 0);
		// The first screenshot's title joins its 1-based index and the external id.
		assertEquals("1_FW-1", evidence.get(0).get("title"));
		// A null session id shows the driver was quit once the class finished.
		assertNull(Passing.browser.getSessionId(), "the browser is ended");
	}

	@Test
	void aFailingTestOpensAMantisIssueAndFailsInTestLink() throws Exception {
		Result result = JUnitCore.runClasses(Failing.class);

		assertEquals(1, result.getFailureCount());
		Map<String, String> issue = mantis.issues.get(mantis.issues.size() - 1);
		// The description equals the steps text TestLink holds for FW-1, while the assertion
		// message goes to additional_information.
		assertEquals("Passos: Open the login pageSign in", issue.get("description"));
		assertTrue(issue.get("additional_information").contains("Text found: Hello, draft. Expected: Hello, Ana"));
		Map<String, Object> execution = testLink.executions.get(testLink.executions.size() - 1);
		assertEquals("f", execution.get("status"));
		// The execution carries the new issue's id as its bugid.
		assertEquals(issue.get("id"), execution.get("bugid"));
		assertTrue(pdfText("BaseTestFlowTest$Failing").contains("FAILED"));
		long images = mantis.attachments.stream().filter(a -> a.get("issue_id").equals(issue.get("id"))).count();
		assertTrue(images > 0);
		// Every screenshot goes to both servers, so the issue's count and the execution's count
		// match.
		assertEquals(images, attachmentsOf(execution.get("id")).size());
	}

	@Test
	void aComparisonFailureIsAFailureWithItsIssue() throws Exception {
		// Counted first, so the issue this run adds sits at exactly this index.
		int issues = mantis.issues.size();
		Result result = JUnitCore.runClasses(Comparing.class);

		assertEquals(1, result.getFailureCount());
		assertEquals(issues + 1, mantis.issues.size());
		Map<String, Object> execution = testLink.executions.get(testLink.executions.size() - 1);
		assertEquals("f", execution.get("status"));
		assertEquals(mantis.issues.get(issues).get("id"), execution.get("bugid"));
	}

	@Test
	void eachFailingBaseTest3SendsItsScreenshotsToItsIssueAndItsExecution() throws Exception {
		int issues = mantis.issues.size();
		int executions = testLink.executions.size();
		int attachments = testLink.attachments.size();
		Result result = JUnitCore.runClasses(Failing3.class);

		// Two failures give two issues and two executions, paired in the same order.
		assertEquals(2, result.getFailureCount());
		assertEquals(issues + 2, mantis.issues.size());
		long sent = 0;
		for (int i = 0; i < 2; i++) {
			Map<String, String> issue = mantis.issues.get(issues + i);
			Map<String, Object> execution = testLink.executions.get(executions + i);
			assertEquals(issue.get("id"), execution.get("bugid"));
			long images = mantis.attachments.stream().filter(a -> a.get("issue_id").equals(issue.get("id"))).count();
			assertTrue(images > 0);
			assertEquals(images, attachmentsOf(execution.get("id")).size());
			sent += images;
		}
		// The sum over both methods equals every attachment added, so no screenshot went to the
		// other method's execution.
		assertEquals(sent, testLink.attachments.size() - attachments, "none to another execution");
	}

	@Test
	void aFailingBaseTest2SendsEachScreenshotOnceToMantisAndItsOwnExecution() throws Exception {
		int attachments = testLink.attachments.size();
		Result result = JUnitCore.runClasses(Failing2.class);

		assertEquals(1, result.getFailureCount());
		Map<String, String> issue = mantis.issues.get(mantis.issues.size() - 1);
		Map<String, Object> execution = testLink.executions.get(testLink.executions.size() - 1);
		assertEquals(issue.get("id"), execution.get("bugid"));
		long images = mantis.attachments.stream().filter(a -> a.get("issue_id").equals(issue.get("id"))).count();
		assertTrue(images > 0);
		assertEquals(images, attachmentsOf(execution.get("id")).size());
		// Compared with all attachments added during this run, this shows each screenshot went
		// once and only to this execution.
		assertEquals(images, testLink.attachments.size() - attachments, "none to another execution");
	}

	@Test
	void anExecutionLogWithAFailureIsReported() {
		Result result = JUnitCore.runClasses(Policies.class);

		// JUnit sees a pass even though a logged entry failed; the failure shows only in Mantis
		// and TestLink.
		assertTrue(result.wasSuccessful());
		Map<String, String> issue = mantis.issues.get(mantis.issues.size() - 1);
		// Only P-2, marked "Failed", makes the issue; its text lists policy, expected and found,
		// each ending with a newline.
		assertEquals("Apolice: P-2\nResultado Esperado: 20\nResultado Encontrado: 25\n", issue.get("description"));
		Map<String, Object> execution = testLink.executions.get(testLink.executions.size() - 1);
		assertEquals("f", execution.get("status"));
		assertEquals(issue.get("id"), execution.get("bugid"));
		assertTrue(((String) execution.get("notes")).contains("Apolice: P-1"));

		// The next test reports its own entries alone
		assertTrue(JUnitCore.runClasses(PassedPolicies.class).wasSuccessful());
		// No new issue is opened: the last one is still the one from Policies, since P-3 passed.
		assertEquals(issue, mantis.issues.get(mantis.issues.size() - 1));
		execution = testLink.executions.get(testLink.executions.size() - 1);
		assertEquals("p", execution.get("status"));
		// The notes hold P-3 alone, so entries logged by Policies are not kept for the next class.
		assertEquals("Apolice: P-3\nResultado Esperado: 30\nResultado Encontrado: 30\n", execution.get("notes"));
	}
}
