/*
 * Loads one test case's data into the static dicionario, from a JSON or CSV file as CONFIG_DATA
 * chooses, and getKey then reads values from it. Every constructor replaces filePath and
 * dicionario for all instances, so the latest load wins. In JSON, the file's top-level object maps
 * test case names to objects of key to {"value": ...}. For example, {"TC1":{"user":{"value":"a"}}}
 * loaded for TC1 makes getKey("user") return "a".
 */
package com.evbemex.utilities;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.openqa.selenium.WebDriver;

public class Massa implements IConstantes {

	public static HashMap<String, Valores> dicionario;
	public static WebDriver driver;

	private static String filePath;

	/**
	 * A failed load, such as a missing file or test case, leaves as an unchecked exception, so no
	 * earlier test's data is read.
	 */
	public Massa(String filePath, String TestCaseName) {
		try {

			Massa.filePath = filePath;
			loadDictionary(TestCaseName);

		} catch (Exception e) {
			throw new IllegalStateException("Could not load the test data of " + TestCaseName, e);
		}
	}

	public Massa(String testCaseName) {
		try {
			// Default location when no path is given: <user.dir>/resources/massa.json, used for
			// CSV data too.
			filePath = System.getProperty("user.dir") + "/resources/massa.json";
			loadDictionary(testCaseName);

		} catch (Exception e) {
			throw new IllegalStateException("Could not load the test data of " + testCaseName, e);
		}
	}

	public static void loadDictionary(String TestCaseName) throws FileNotFoundException, IOException {

		switch (CONFIG_DATA.toUpperCase()) {
		case "JSON":
			// readFile joins lines with no separator and, if the read fails, prints the error and
			// returns an empty string, which then yields no JSON object.
			String json = Massa.readFile(Massa.filePath);
			String jsonObject = new JsonParser().parse(json).getAsJsonObject().get(TestCaseName).toString();
			Gson gson = new Gson();
			Type classType = new TypeToken<HashMap<String, Valores>>() {
			}.getType();

			Massa.dicionario = gson.fromJson(jsonObject, classType);
			break;
		case "CSV":
			// The first line holds the keys and the second their values, e.g. "user,pass" and
			// "a,b" make getKey("user") return "a".
			String[] chaves = getKeys(Massa.filePath);
			String[] valores = getValue(Massa.filePath);
			Massa.dicionario = new HashMap<String, Valores>();
			// Keys drop trailing empty fields while values keep them, so "a,b" over "x," maps b to
			// an empty string; a values line with fewer fields than keys throws
			// ArrayIndexOutOfBoundsException.
			for (int i = 0; i < chaves.length; i++) {
				Valores valor = new Valores();
				valor.value = valores[i];
				Massa.dicionario.put(chaves[i], valor);
			}
			break;

		default:
			throw new IllegalArgumentException();
		}

	}

	public String getKey(String key) {
		switch (CONFIG_DATA.toUpperCase()) {
		case "JSON":
		case "CSV":
			// An unknown key returns null from the map, so reading value throws
			// NullPointerException.
			return Massa.dicionario.get(key).value;

		default:
			throw new IllegalArgumentException();
		}

	}

	public static String readFile(String filename) {
		String result = "";
		try {
			BufferedReader br = new BufferedReader(new FileReader(filename));
			StringBuilder sb = new StringBuilder();
			String line = br.readLine();

			while (line != null) {
				sb.append(line);
				line = br.readLine();
			}
			result = sb.toString();
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String[] getKeys(String filePath) throws FileNotFoundException, IOException {

		try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
			String line = br.readLine();

			// An empty file makes readLine return null, so split throws NullPointerException.
			return line.split(",");
		}
	}

	/**
	 * Returns only the second line, split on commas, keeping empty fields.
	 */
	public static String[] getValue(String filePath) throws FileNotFoundException, IOException {

		try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
			br.readLine();
			String line = br.readLine();

			return line.split(",", -1);
		}
	}

	public static class Valores {
		String value;
	}
}
