/*
 * Reads one property per call, opening the file afresh. For example, "config.prop.browser" reads
 * "prop.browser" from <user.dir>//properties//config.properties, or from properties//<project>//
 * when project is set. A missing file or key returns null.
 */
package com.evbemex.utilities;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesManager {

	public static String project;
	
	public static String getProperty(String key) {
		try {

			// A key without a dot throws StringIndexOutOfBoundsException here, which is not
			// caught.
			String enviroment = key.substring(0, key.indexOf("."));
			String newKey = key.substring(key.indexOf(".") + 1, key.length());
			String value = null;

			Properties prop = new Properties();
			InputStream input;
			if (project == null) {
				input = new FileInputStream(
						System.getProperty("user.dir") + "//properties//" + enviroment + ".properties");
			} else {
				input = new FileInputStream(System.getProperty("user.dir") + "//properties//" + project + "//"
						+ enviroment + ".properties");
			}

			prop.load(input);
			value = prop.getProperty(newKey);
			return value;
		} catch (IOException ex) {
		}
		return null;
	}

}
