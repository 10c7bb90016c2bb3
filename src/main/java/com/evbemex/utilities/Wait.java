package com.evbemex.utilities;

import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;

import java.lang.instrument.IllegalClassFormatException;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * run swallows every exception, so a thread running it ends silently, also when it is interrupted
 * while it waits.
 */
public class Wait implements Runnable {

	AndroidDriver<WebElement> androidDriver;
	IOSDriver<WebElement> iosDriver;
	WebDriver driver;
	Dictionary dictionary;
	String context;
	String locator;

	public Wait(AndroidDriver<WebElement> driver, String locator) {
		androidDriver = driver;
        this.dictionary = new Dictionary(androidDriver);
        context = "ANDROID";
        this.locator = locator;
    }

    public Wait(IOSDriver<WebElement> driver, String locator) {
        this.iosDriver = driver;
        this.dictionary = new Dictionary(iosDriver);
        context = "IOS";
        this.locator = locator;
    }

	public Wait(WebDriver driver, String locator) {
		this.driver = driver;
		dictionary = new Dictionary(driver);
		context = "WEB";
		this.locator = locator;
	}

	@Override
	public void run() {
		try {
			waitForElement();
		} catch (Exception e) {
		}
	}

	// Retries until the element is found; the thrown IllegalClassFormatException signals success
	public void waitForElement() throws InterruptedException {
		// Any other exception from the search triggers a recursive retry after a 1 s pause, with no
		// attempt limit. An unknown context leaves the switch and returns normally.
		try {
			switch (context) {
			case "WEB":
				dictionary.buscaElemento(locator);
				throw new IllegalClassFormatException();

			case "ANDROID":
				dictionary.buscaElementoAndroid(locator);
				throw new IllegalClassFormatException();

			case "IOS":
				dictionary.buscaElementoIos(locator);
				throw new IllegalClassFormatException();
			}
		} catch (IllegalClassFormatException e) {
		} catch (Exception e) {
			Thread.sleep(1000);
			waitForElement();
		}
	}
}
