package com.evbemex.support;

import com.evbemex.utilities.PropertiesManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/**
 * Makes properties/<project>/ from the shipped settings with some keys changed, and points
 * PropertiesManager.project at it. IConstantes reads its settings once per JVM, and Surefire forks
 * one JVM per test class, so a class calls this from its static initialiser.
 */
public final class TestSettings {

	private TestSettings() {
	}

	/**
	 * @param overrides "file.key=value" pairs, e.g. "config.prop.datatype=CSV"
	 */
	public static void use(String project, String... overrides) {
		String root = System.getProperty("user.dir");
		File dir = new File(root + "/properties/" + project);
		dir.mkdirs();
		try {
			for (File shipped : new File(root + "/properties").listFiles(File::isFile)) {
				Properties values = new Properties();
				try (InputStream in = new FileInputStream(shipped)) {
					values.load(in);
				}
				String prefix = shipped.getName().replace(".properties", "") + ".";
				for (String override : overrides) {
					if (override.startsWith(prefix)) {
						String[] pair = override.substring(prefix.length()).split("=", 2);
						values.setProperty(pair[0], pair[1]);
					}
				}
				try (OutputStream out = new FileOutputStream(new File(dir, shipped.getName()))) {
					values.store(out, "written by " + TestSettings.class.getName());
				}
			}
			File resources = new File(root + "/resources/" + project);
			resources.mkdirs();
			Files.copy(new File(root + "/resources/dictionary.json").toPath(),
					new File(resources, "dictionary.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		PropertiesManager.project = project;
	}
}
