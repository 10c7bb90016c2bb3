/*
 * Runs in its own JVM on settings that TestSettings rewrites before IConstantes is first read. It
 * checks that the overridden keys and an untouched shipped key come through, and that Massa reads
 * a CSV file.
 */
package com.evbemex.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.evbemex.support.TestSettings;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs on the settings of properties/massa-csv/, where Massa reads CSV test data. */
class ProjectSettingsTest {

	static {
		// Sets datatype to CSV and projectname to CSVP in the copies under properties/massa-csv/;
		// every other key keeps its shipped value.
		TestSettings.use("massa-csv", "config.prop.datatype=CSV", "jira.prop.projectname=CSVP");
	}

	@TempDir
	Path dir;

	@Test
	void readsTheSettingsOfTheProject() {
		assertEquals("CSV", IConstantes.CONFIG_DATA);
		assertEquals("CSVP", PropertiesManager.getProperty("jira.prop.projectname"));
		assertEquals("http://localhost:8993", IConstantes.JIRA_URL);
		// A file the project does not have, and a key without its file prefix
		assertNull(PropertiesManager.getProperty("nothing.prop.url"));
		// Keys are "file.key"; the test expects a key with no dot to throw
		// StringIndexOutOfBoundsException rather than return null.
		assertThrows(StringIndexOutOfBoundsException.class, () -> PropertiesManager.getProperty("url"));
	}

	@Test
	void readsCsvTestData() throws Exception {
		Path file = dir.resolve("massa.csv");
		Files.write(file, "user,password,token\nstandard_user,secret,\n".getBytes());

		Massa massa = new Massa(file.toString(), "login");

		assertEquals("standard_user", massa.getKey("user"));
		assertEquals("secret", massa.getKey("password"));
		// The empty third column of the data row gives an empty string, not null.
		assertEquals("", massa.getKey("token"));
	}
}
