/*
 * Resolves logical element keys to Selenium locators stored in dictionary.json, for a web, Android
 * or iOS driver. Each constructor fixes the context and loads the JSON, using a per-project folder
 * when PropertiesManager.project is set. Lookups read the paths "<context>.<key>.locator",
 * ".value" and ".description"; getLocator combines type and value into a By, and the buscaElemento
 * methods hand it to the matching driver. jsonData is static, so the file loaded by the most
 * recent Dictionary serves every instance.
 */
package com.evbemex.utilities;

import com.evbemex.dataprovider.JsonDataProvider;
import com.evbemex.exceptions.ElementNotFoundException;

import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.android.AndroidElement;
import io.appium.java_client.ios.IOSDriver;
import io.appium.java_client.ios.IOSElement;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

//Essa classe é utilizada para acessa os elementos do JSON através de uma chave para tipo ou valor do componente na página
public class Dictionary {
	public WebDriver driver;
	public AndroidDriver<AndroidElement> androidDriver;
	public IOSDriver<IOSElement> iosDriver;
	
	/**
	 * One of "Web", "Android" or "Ios"; the lookup switches upper-case it before matching.
	 */
	private String context;

	public static JsonDataProvider jsonData;

	public Dictionary(WebDriver driver) {
		this.driver = driver;
		context = "Web";
		if (PropertiesManager.project != null) {
			jsonData = new JsonDataProvider(System.getProperty("user.dir") + "/resources/" + PropertiesManager.project + "/dictionary.json");
		} else {
			jsonData = new JsonDataProvider(System.getProperty("user.dir") + "/resources/dictionary.json");
		}
	}

	public Dictionary(AndroidDriver driver) {
		this.androidDriver = driver;
		context = "Android";
		if (PropertiesManager.project != null) {
			jsonData = new JsonDataProvider(System.getProperty("user.dir") + "/resources/" + PropertiesManager.project + "/dictionary.json");
		} else {
			jsonData = new JsonDataProvider(System.getProperty("user.dir") + "/resources/dictionary.json");
		}
	}
	
	public Dictionary(IOSDriver driver) {
		this.iosDriver = driver;
		context = "Ios";
		if (PropertiesManager.project != null) {
			jsonData = new JsonDataProvider(System.getProperty("user.dir") + "/resources/" + PropertiesManager.project + "/dictionary.json");
		} else {
			jsonData = new JsonDataProvider(System.getProperty("user.dir") + "/resources/dictionary.json");
		}
	}

	public String getDescription(String key) {
		String description = null;
		switch (context.toUpperCase()) {
		case "WEB":
			// In the web context, key "loginButton" reads "web.loginButton.description"; an
			// unknown context leaves null.
			description = jsonData.getValue("web." + key + ".description");
			break;

		case "ANDROID":
			description = jsonData.getValue("android." + key + ".description");
			break;
			
		case "IOS":
			description = jsonData.getValue("ios." + key + ".description");
			break;

		default:
			break;
		}
		return description;
	}

	/**
	 * Any failure, including a bad locator type or a null driver, is replaced by
	 * ElementNotFoundException with a fixed message and no cause.
	 */
	public WebElement buscaElemento(String key) throws ElementNotFoundException {
		try {
			return driver.findElement(getLocator(key));
		} catch (Exception e) {
			throw new ElementNotFoundException("Could not find Element in page");
		}
	}
	
	public AndroidElement buscaElementoAndroid(String key) throws ElementNotFoundException {
		try {
			return androidDriver.findElement(getLocator(key));
		} catch (Exception e) {
			
			throw new ElementNotFoundException("Could not find Element in page");
		}
	}
	
	public IOSElement buscaElementoIos(String key) throws ElementNotFoundException {
		try {
			return iosDriver.findElement(getLocator(key));
		} catch (Exception e) {
			
			throw new ElementNotFoundException("Could not find Element in page");
		}
	}

	/**
	 * Lines are joined with no separator; on any exception the result stays "".
	 */
	public static String readFile(String filename) {
		String result = "";
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filename), "UTF-8"));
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

	public String getLocatorType(String locator) {
		String type = null;
		switch (context.toUpperCase()) {
		case "WEB":
			type = jsonData.getValue("web." + locator + ".locator");
			break;
		case "ANDROID":
			type = jsonData.getValue("android." + locator + ".locator");
			break;
		case "IOS":
			type = jsonData.getValue("ios." + locator + ".locator");
			break;
		default:
			break;
		}
		return type;
	}

	public String getLocatorValue(String locator) {
		String value = null;
		switch (context.toUpperCase()) {
			case "WEB":
				value = jsonData.getValue("web." + locator + ".value");
				break;
			case "ANDROID":
				value = jsonData.getValue("android." + locator + ".value");
				break;
			case "IOS":
				value = jsonData.getValue("ios." + locator + ".value");
				break;
			default:
				break;
		}
		return value;
	}

	public By getLocator(String locator) {

		By by = null;
		// A missing entry gives a null type, and switching on a null String throws
		// NullPointerException.
		switch (getLocatorType(locator)) {
		case "id":
			by = By.id(getLocatorValue(locator));
			break;
		case "name":
			by = By.name(getLocatorValue(locator));
			break;
		// "class" and "className" both map to By.className.
		case "class":
			by = By.className(getLocatorValue(locator));
			break;
		case "className":
			by = By.className(getLocatorValue(locator));
			break;
		case "xpath":
			by = By.xpath(getLocatorValue(locator));
			break;
		case "css":
			by = By.cssSelector(getLocatorValue(locator));
			break;
		case "linkText":
			by = By.linkText(getLocatorValue(locator));
			break;
		case "tagName":
			by = By.tagName(getLocatorValue(locator));
			break;
		default:
			throw new IllegalArgumentException("Invalid locator type in dictionary");
		}

		return by;
	}

	/**
	 * Holds the three fields of one dictionary entry.
	 */
	public static class Valores {
		String locator;
		String description;
		String value;
	}
}
