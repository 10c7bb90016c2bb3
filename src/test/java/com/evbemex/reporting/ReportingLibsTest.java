package com.evbemex.reporting;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbemex.libs.LibJira;
import com.evbemex.libs.LibMicroFocus;
import com.evbemex.libs.LibServiceNow;
import com.evbemex.libs.LibTm4j;
import com.evbemex.libs.MantisReport;
import com.evbemex.utilities.IConstantes;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standins.AlmStandIn;
import standins.JiraStandIn;
import standins.MantisStandIn;
import standins.ServiceNowStandIn;
import standins.StandIns;
import standins.Tm4jStandIn;

/** TM4J, ServiceNow, Mantis, Jira and ALM through the framework's libs, against the stand-ins. */
class ReportingLibsTest implements IConstantes {

	static Tm4jStandIn tm4j;
	static ServiceNowStandIn serviceNow;
	static MantisStandIn mantis;
	static JiraStandIn jira;
	static AlmStandIn alm;

	@TempDir
	static Path dir;
	static File evidence;

	@BeforeAll
	static void start() throws Exception {
		tm4j = StandIns.tm4j();
		serviceNow = StandIns.serviceNow();
		mantis = StandIns.mantis();
		jira = StandIns.jira();
		alm = StandIns.alm();
		// Built in setup, because a static temp folder is injected before @BeforeAll runs.
		evidence = dir.resolve("evidence.pdf").toFile();
		// The size checks below compare against this file's length.
		Files.write(evidence.toPath(), "%PDF-1.4 evidence".getBytes());
	}

	@AfterAll
	static void stop() {
		tm4j.stop();
		serviceNow.stop();
		mantis.stop();
		jira.stop();
		alm.stop();
	}

	@Test
	void tm4jExecutionWithItsIssue() throws Exception {
		LibTm4j lib = new LibTm4j();

		// The returned execution id is what the issue is linked to next.
		String executionId = lib.editTestCaseStatus("FW-T1", "Fail", "Execução concluída");
		// The lib returns the new link's id, here "1" for the first link.
		assertEquals("1", lib.attachIssueToTestCase(executionId, "10000"));

		JsonObject execution = tm4j.executions.get(0);
		assertEquals(executionId, execution.get("id").getAsString());
		// The project key and test cycle key come from the settings, not from the call's
		// arguments.
		assertEquals("FW", execution.get("projectKey").getAsString());
		assertEquals("FW-R1", execution.get("testCycleKey").getAsString());
		assertEquals("Fail", execution.get("statusName").getAsString());
		assertEquals("Execução concluída", execution.get("comment").getAsString());
		assertEquals(10000, tm4j.links.get(0).get("issueId").getAsInt());
		assertEquals("BLOCKS", tm4j.links.get(0).get("type").getAsString());
		// Without an issue id the link is refused, and the lib answers null
		assertNull(lib.attachIssueToTestCase(executionId, ""));
		// An unknown test case key also yields null instead of an exception.
		assertNull(lib.editTestCaseStatus("FW-T9", "Pass", "unknown test case"));
	}

	@Test
	void serviceNowStatusAndAttachment() throws Exception {
		LibServiceNow.setStatus("Failed", "Step 2 failed", "TI0002");
		LibServiceNow.attachFile(evidence.getPath(), "TI0002");

		JsonObject record = serviceNow.records.get(1);
		assertEquals("Failed", record.get("status").getAsString());
		assertEquals("Step 2 failed", record.get("comments").getAsString());
		JsonObject attachment = serviceNow.attachments.get(0);
		// The attachment is tied to the record by its sys_id, and its metadata must show the file
		// name, PDF type and exact size.
		assertEquals(record.get("sys_id"), attachment.get("table_sys_id"));
		assertEquals("evidence.pdf", attachment.get("file_name").getAsString());
		assertEquals("application/pdf", attachment.get("content_type").getAsString());
		assertEquals(evidence.length(), attachment.get("size_bytes").getAsLong());
		// An unknown record number makes setStatus throw an IOException.
		assertThrows(IOException.class, () -> LibServiceNow.setStatus("Passed", "", "TI9999"));
	}

	@Test
	@SuppressWarnings("deprecation")
	void mantisIssuesWithAndWithoutEvidence() throws Exception {
		byte[] first = { 1, 2, 3 };
		byte[] second = { 4, 5 };
		String plain = MantisReport.reporIssue("Login fails", "Steps", "General", "More", "FW-1");
		String withEvidence = MantisReport.reporIssue("Checkout fails", "Steps", "General", "", new String[] {
				Base64.getEncoder().encodeToString(first), Base64.getMimeEncoder().encodeToString(second) }, "FW-2");
		// The last argument is the index in the attachment name, so this file is named 3_FW-1.png.
		MantisReport.attachEvidenceIssue(Long.parseLong(plain), Base64.getEncoder().encodeToString(second), "FW-1", 3);

		Map<String, String> issue = mantis.issues.get(Integer.parseInt(plain) - 1);
		// The summary gets text appended after the given one, so only its start is compared.
		assertTrue(issue.get("summary").startsWith("Login fails "));
		assertEquals("Steps", issue.get("description"));
		assertEquals("General", issue.get("category"));
		assertEquals("More", issue.get("additional_information"));
		assertEquals("1", issue.get("project_id"));
		assertEquals(withEvidence, mantis.attachments.get(0).get("issue_id"));
		// Images are named by their 1-based position and the external id, with a .png ending.
		assertEquals("1_FW-2.png", mantis.attachments.get(0).get("name"));
		assertEquals("2_FW-2.png", mantis.attachments.get(1).get("name"));
		assertEquals("image/png", mantis.attachments.get(1).get("file_type"));
		assertArrayEquals(second, mantis.contents.get(1));
		assertEquals(plain, mantis.attachments.get(2).get("issue_id"));
		assertEquals("3_FW-1.png", mantis.attachments.get(2).get("name"));
	}

	@Test
	void jiraIssueWithAttachment() throws Exception {
		// Looks up the id of the Bug issue type in project FW, which createIssue needs.
		String bug = LibJira.getProjectIssueId("FW", "Bug");
		String id = LibJira.createIssue("FW", bug, "Login fails", "Step 2 failed");
		LibJira.attachFile(id, evidence);

		JsonObject fields = jira.issues.get(0).getAsJsonObject("fields");
		assertEquals(id, jira.issues.get(0).get("id").getAsString());
		assertEquals("Login fails", fields.get("summary").getAsString());
		assertEquals(bug, fields.getAsJsonObject("issuetype").get("id").getAsString());
		// Jira receives the file's name and its exact size in bytes.
		assertEquals(Map.of("issueId", id, "filename", "evidence.pdf", "size", String.valueOf(evidence.length())),
				jira.attachments.get(0));
		// An issue type the project lacks makes the lookup throw an IOException.
		assertThrows(IOException.class, () -> LibJira.getProjectIssueId("FW", "Epic"));
	}

	@Test
	void almDefectWithAttachment() throws Exception {
		String id = LibMicroFocus.createDefect("CT01_Login", "Step 2 failed");
		LibMicroFocus.attachFile(id, evidence);

		Map<String, String> defect = alm.defects.get(0);
		assertEquals(id, defect.get("id"));
		assertEquals("CT01_Login", defect.get("name"));
		assertEquals("Step 2 failed", defect.get("description"));
		// Detected-by, owner and severity come from the constants, not from the call's arguments.
		assertEquals(MICROFOCUS_USERNAME, defect.get("detected-by"));
		assertEquals(MICROFOCUS_OWNER, defect.get("owner"));
		assertEquals(MICROFOCUS_SEVERITY, defect.get("severity"));
		assertEquals(Map.of("defectId", id, "filename", "evidence.pdf", "size", String.valueOf(evidence.length())),
				alm.attachments.get(0));
		// Attaching to a defect id the server lacks throws an IOException.
		assertThrows(IOException.class, () -> LibMicroFocus.attachFile("99", evidence));
	}
}
