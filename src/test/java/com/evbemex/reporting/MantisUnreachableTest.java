/*
 * Points Mantis at an address without a protocol and checks that the framework's Mantis calls give
 * up without throwing. Each reporIssue variant returns an empty string, and attaching evidence and
 * uploading PDFs both complete.
 */
package com.evbemex.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evbemex.libs.MantisReport;
import com.evbemex.support.TestSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/** Runs on settings (properties/mantis-malformed/) whose Mantis address has no protocol. */
class MantisUnreachableTest {

	static {
		// With no scheme in this address no connection is made.
		TestSettings.use("mantis-malformed", "mantis.prop.url=localhost:8991/api/soap/mantisconnect.php");
	}

	@Test
	@SuppressWarnings("deprecation")
	void noIssueAndNoAttachmentWithoutAConnection() throws Exception {
		String image = Base64.getEncoder().encodeToString(new byte[] { 1, 2, 3 });

		assertEquals("", MantisReport.reporIssue("Login fails", "Steps", "General", "More", "FW-1"));
		assertEquals("", MantisReport.reporIssue("Login fails", "Steps", "General", "", new String[] { image }, "FW-1"));
		assertEquals("", MantisReport.reporIssue("Login fails", "Steps", "General", "", image, "FW-1"));

		MantisReport.attachEvidenceIssue(1L, image, "FW-1", 1);
		File pdf = new File(System.getProperty("user.dir"), "DownloadedFile/unreachable.pdf");
		// Gives uploadPdfs a PDF in DownloadedFile to attempt; the file is removed in finally even
		// if the call throws.
		pdf.getParentFile().mkdirs();
		Files.write(pdf.toPath(), "%PDF-1.4 evidence".getBytes());
		try {
			MantisReport.uploadPdfs(1L);
		} finally {
			pdf.delete();
		}
	}
}
