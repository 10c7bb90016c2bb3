/*
 * Tests JsonDataProvider on small files in a JUnit temporary folder. It checks dotted-path reads,
 * filling the %1 and %2 placeholders of a value, keeping fillings apart for paths where one ends
 * with the other, and the writeIssueJson output that LibJira posts. A filling made with
 * setJsonArgument or setJsonArguments changes what later getValue calls return for that path.
 */
package com.evbemex.dataprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JsonDataProviderTest {

	/**
	 * JUnit injects a fresh folder for each test and deletes it afterwards.
	 */
	@TempDir
	Path dir;

	@Test
	void readsValuesAndFillsPlaceholders() throws Exception {
		Path file = dir.resolve("messages.json");
		Files.write(file, ("{\"order\":{\"created\":{\"value\":\"Order %1 created\"},"
				+ "\"moved\":{\"value\":\"%1 moved to %2\"},\"count\":5}}").getBytes());
		JsonDataProvider data = new JsonDataProvider(file.toString());

		// A number comes back as its text, "5".
		assertEquals("5", data.getValue("order.count"));
		assertEquals("Order %1 created", data.getValue("order.created.value"));

		// The single argument replaces %1 in the value at that path.
		data.setJsonArgument("order.created.value", "42");
		assertEquals("Order 42 created", data.getValue("order.created.value"));

		// The array fills %1 and %2 in order: Box goes into %1 and shelf into %2.
		data.setJsonArguments("order.moved.value", new String[] { "Box", "shelf" });
		assertEquals("Box moved to shelf", data.getValue("order.moved.value"));

		// A missing key is a NullPointerException, not a value
		assertThrows(NullPointerException.class, () -> data.getValue("order.unknown.value"));
	}

	@Test
	void keepsEachPathsOwnFilling() throws Exception {
		Path file = dir.resolve("paths.json");
		Files.write(file, ("{\"sent\":{\"value\":\"Sent to %1\"},\"box\":{\"sent\":{\"value\":\"Box sent to %1\"}},"
				+ "\"held\":{\"value\":\"Held by %1\"}}").getBytes());
		JsonDataProvider data = new JsonDataProvider(file.toString());

		// "sent." lies inside "box.sent.": each path keeps its own text
		data.setJsonArguments("sent.value", new String[] { "Ana" });
		data.setJsonArguments("box.sent.value", new String[] { "Bia" });
		assertEquals("Sent to Ana", data.getValue("sent.value"));
		assertEquals("Box sent to Bia", data.getValue("box.sent.value"));
		// An empty argument fills nothing and leaves the text as it is
		data.setJsonArguments("held.value", new String[] { "" });
		assertEquals("Held by %1", data.getValue("held.value"));
	}

	@Test
	void writesTheIssueFileJiraReads() throws Exception {
		// The file is written to the working directory, not to the temporary folder, under the
		// fixed name that LibJira.createIssue reads.
		new JsonDataProvider().writeIssueJson("FW", "10004", "Login fails", "Steps");

		String written = new String(Files.readAllBytes(new File("writeIssue.json").toPath()));
		JsonDataProvider issue = new JsonDataProvider("writeIssue.json");
		// The third argument puts the written file's text into the failure message.
		assertEquals("FW", issue.getValue("fields.project.key"), written);
		assertEquals("10004", issue.getValue("fields.issuetype.id"));
		assertEquals("Login fails", issue.getValue("fields.summary"));
	}
}
