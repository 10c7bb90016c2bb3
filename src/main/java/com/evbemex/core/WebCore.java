package com.evbemex.core;

import com.evbemex.exceptions.ElementNotFoundException;
import com.evbemex.utilities.Dictionary;
import com.evbemex.utilities.IConstantes;
import com.evbemex.utilities.LogBuilder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.openqa.selenium.By;
import org.openqa.selenium.ElementNotInteractableException;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.edge.EdgeDriver;
import org.openqa.selenium.edge.EdgeOptions;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.firefox.FirefoxOptions;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.ie.InternetExplorerOptions;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.safari.SafariDriver;
import org.openqa.selenium.safari.SafariOptions;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Wraps one WebDriver session and logs every step through LogBuilder as PASSED, FAILED, WARNING,
 * INFO or ERROR, with the text chosen by language. Elements are addressed by Dictionary names, and
 * the CONFIG_* constants come from IConstantes. Most element steps follow the same order: wait,
 * look up, highlight, move the mouse onto the element, optionally take a screenshot, act, log,
 * then remove the highlight. When waitForElement returns false, most of these steps do nothing and
 * log nothing.
 */
public class WebCore implements IConstantes {

    private WebDriver driver;
    private LogBuilder logger;
    private Dictionary dictionary;
    /**
     * "PT-BR" selects Portuguese messages. "EN-US" and any other value select English. A null
     * language makes every switch on it throw NullPointerException.
     */
    private String language;
    // Setup timeout parameters
    private long timeout;

    /**
     * Failures to start the browser propagate, including IllegalArgumentException for an unknown
     * name.
     */
    public WebCore(String browser, String report, String language) {

        this.driver = setupDriver(browser);
        setTimeout(this.driver);

        logger = new LogBuilder(driver, report);

        this.dictionary = new Dictionary(driver);
        this.language = language;
    }

    /**
     * Same as the constructor above, but the logger gets no report argument.
     */
    public WebCore(String browser, String language) {

        this.driver = setupDriver(browser);
        setTimeout(this.driver);

        logger = new LogBuilder(driver);

        this.dictionary = new Dictionary(driver);
        this.language = language;
    }

    /**
     * Construction does not fail when the remote session cannot be created. The exception is
     * logged, and driver and dictionary stay null, so every later call needs a session that
     * actually started.
     */
    public WebCore(String browser, URL path, String language) throws IOException {
        try {
            this.driver = setupRemoteDriver(browser, path);

            // Runs before any wait so that timeout holds the configured value.
            setTimeout(this.driver);

            this.logger = new LogBuilder(this.driver);
            switch (language) {
                case "PT-BR":
                    logger.saida("Instancia WebCore", "INFO");
                    break;
                case "EN-US":
                    logger.saida("Instance WebCore", "INFO");
                    break;
                default:
                    logger.saida("Instance WebCore", "INFO");
                    break;
            }
            this.dictionary = new Dictionary(this.driver);
            this.language = language;
        } catch (Exception e) {
            // A session that started before the failure is ended, so driver stays null as when the
            // session never started, and the messages below go to a fresh LogBuilder.
            if (driver != null) {
                driver.quit();
                driver = null;
            }
            if (driver == null) {
                this.logger = new LogBuilder();
                switch (language) {
                    case "PT-BR":
                        logger.saida(
                                "FWExecption: Por favor, inicie o selenium server e configure o endereço do selenium no arquivo 'config.properties'.",
                                "ERROR");
                        break;
                    case "EN-US":
                        logger.saida(
                                "FWExecption: Please, start the selenium server and configure the address at the file 'config.properties'.",
                                "ERROR");
                        break;
                    default:
                        logger.saida(
                                "FWExecption: Please, start the selenium server and configure the address at the file 'config.properties'.",
                                "ERROR");
                        break;
                }
            }

            logger.saida("FWException: " + e.getStackTrace(), "ERROR");

        }
    }

    /**
     * Logs mensagem as PASSED without checking anything itself.
     */
    public void checkpoint( String mensagem ) throws IOException {
        logger.saida( mensagem, "PASSED" );
    }

    /**
     * Navigate to a URL.
     *
     * @param locator
     *            The URL or website location that the driver should navigate
     *            to.
     * @throws Exception
     */

    public void navigateTo(String locator) throws Exception {
        String desc = "";
        try {
            // Stores the appropriated action descriptions based
            // on the language set;
            switch (language) {
                case "PT-BR":
                    desc = "Navegando para \"" + locator + "\"";
                    break;
                case "EN-US":
                    desc = "Navigating to \"" + locator + "\"";
                    break;
                default:
                    desc = "Navigating to \"" + locator + "\"";
                    break;
            }
            // The screenshot is taken before navigating, so it shows the page being left.
            // CONFIG_AUTOSCREENSHOT is compared against "ON" ignoring case.
            if (CONFIG_AUTOSCREENSHOT.toUpperCase().contentEquals("ON")) {
                logger.takeScreenshot();
            }

            // Navigates to webpage
            driver.navigate().to(locator);
            logger.saida(desc, "PASSED");

        } catch (Exception e) {

            desc = "Failed to navigate to URL \"" + locator + "\"";
            logger.saida(desc, "FAILED");

            // Rethrows the original exception. The FAILED text above is English whatever the
            // language.
            throw e;
        }
    }

    /**
     * Get a specific {@link WebElement} from the current page through the
     * {@link Dictionary}. Has to be executed inside a try/catch statement to
     * avoid crashes when an element is not found.
     *
     * @param locator
     *            The web element that will be located in the current DOM
     * @return
     * @throws ElementNotFoundException
     * @throws Exception
     */
    public WebElement getElement(String locator) throws ElementNotFoundException, Exception {

        // No wait is done: the Dictionary resolves the element against the DOM as it is right now.
        return dictionary.buscaElemento(locator);

    }

    /**
     * Retrieves the current HTML Source Code in form of a String. This method
     * should not be used without harvesting this String result.
     *
     * @return String with the full HTML source code from the current page
     */
    public String getInnerHtml() {
        return this.driver.getPageSource();

    }

    /**
     * Stores the current HTML Source code into a file inside the project
     * folder "HTML Sources"
     *
     * @param fileName
     */
    public void getHTMLSourceFromURL(String fileName) {
        try {
            // A fixed 1.5 second pause before reading the source. It does not depend on the page's
            // load state the way waitForLoadPage does.
            Thread.sleep(1500);
            // Splitting on "\n" keeps any "\r", so a source with CRLF line ends keeps its carriage
            // returns in the file.
            List<String> pageSource = new ArrayList<>(Arrays.asList(driver.getPageSource().split("\n")));
            writeTextToFile(pageSource, fileName);
        } catch (InterruptedException e) {

            e.printStackTrace();
        }

    }

    private void writeTextToFile(List<String> content, String fileName) {
        PrintWriter pw = null;
        File output = null;

        try {
            // Files go to "HTML Sources" under user.dir. A failed mkdirs is only printed, and the
            // FileWriter below then fails with an IOException that is also only printed. Neither
            // reaches the caller.
            File dir = new File(System.getProperty("user.dir") + '/' + "HTML Sources");
            if (!dir.exists()) {
                boolean success = dir.mkdirs();
                if (!success) {
                    try {
                        throw new Exception(dir + " could not be created");
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }

            output = new File(dir + "/" + fileName);

            if (!output.exists()) {
                try {
                    output.createNewFile();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }

            // Opened in append mode. Calling again with the same fileName adds another copy after
            // the first instead of replacing it.
            pw = new PrintWriter(new FileWriter(output, true));

            for (String line : content) {
                pw.print(line);
                pw.print("\n");
            }

        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (pw != null) {
                // Closing also flushes what was printed. It runs even when writing failed partway.
                pw.close();
            }
        }

    }

    /**
     * Checks if the String provided text is present in the current source page.
     * Text must match 100% exactly, or it will fail and return false.
     *
     * @param text
     *            The text that will be searched inside the page. Must match
     *            character by character.
     * @return True if text was found, false if text was not found.
     * @throws Exception
     */
    public boolean isTextPresent(String text) throws Exception {

        try {
            // Searches the raw page source, markup included, and is case-sensitive. "Hello
            // <b>World</b>" does not match "Hello World", and hidden text counts as present.
            if (!this.driver.getPageSource().contains(text)) {
                return false;
            }
        } catch (Exception e) {
            throw e;
        }

        return true;
    }

    /**
     * Returns true if the element is present in the page. Does not interrupt
     * the code execution if the element is not found. To be used with a
     * boolean validation. if( Or.isElementPresent("loginBtn") ) {//do X}
     *
     * @param locator
     *            The element that will be verified for its presence
     * @return Returns true if element was found, and false if the element was
     *         not found.
     * @throws Exception
     *             TimeoutException
     */
    public boolean isElementPresent(String locator) throws Exception {
        WebElement element;
        try {

            // A false from the wait returns without any log entry.
            if (!waitForElement(locator)) {
                return false;
            }
            // Verifies the element
            element = dictionary.buscaElemento(locator);
            return element.isDisplayed();

        } catch (Exception e) {
            // Only a TimeoutException is logged. Every other exception also yields false,
            // silently.
            if (e.getClass().equals(TimeoutException.class)) {

                logger.saida("Element not present: " + e, "ERROR");

                return false;
            } else {
                return false;
            }
        }

    }

    /**
     * Returns true if the element is present in the page in the provided wait
     * time frame. Does not interrupt the code execution if the element is not
     * found. To be used with a boolean validation. if(
     * Or.isElementPresent("loginBtn") ) {//do X}
     *
     * @param locator
     *            The element that will be verified for its presence
     *
     * @return Returns true if element was found, and false if the element was
     *         not found.
     * @throws Exception
     *             TimeoutException
     */
    public boolean isElementPresent(String locator, long timeout) throws Exception {

        WebElement element;
        try {

            // The custom timeout applies to each of the three waits inside waitForElement.
            if (!waitForElement(locator, timeout)) {
                return false;
            }

            // Verifies the element
            element = dictionary.buscaElemento(locator);
            return element.isDisplayed();

        } catch (Exception e) {
            // The timed variant logs a WARNING where the default one logs an ERROR.
            if (e.getClass().equals(TimeoutException.class)) {
                logger.saida("Element not present: " + e, "WARNING");
                return false;
            } else {
                return false;
            }
        }

    }

    /**
     * Get the current {@link Dictionary} locator value.
     *
     * @param locator
     *            The target locator.
     * @return String containing the locator value.
     */
    public String getLocatorValue(String locator) {

        return dictionary.getLocatorValue(locator);
    }

    /**
     * Get the current {@link Dictionary} locator type. (Xpath, name, id, etc)
     *
     * @param locator
     *            The target locator.
     * @return Locator Type as a String.
     */
    public String getLocatorType(String locator) {
        return dictionary.getLocatorType(locator);
    }

    /**
     * Inserts a date into the selected date picker by means of injecting
     * JavaScript into it
     *
     * @param locator
     *            The Element with a date picker to have data typed into
     * @param date
     *            The text that will be typed into the element
     * @throws Exception
     *             Unexpected exception.
     */
    public void sendTextDatePickerById(String locator, String date) throws Exception {
        String desc = "";
        // The script calls getElementById with the Dictionary value, so this only reaches locators
        // whose value is an element id. When the driver cannot run JavaScript, the field is left
        // unchanged and PASSED is still logged.
        String elementValue = getLocatorValue(locator);
        try {

            if (waitForElement(locator)) {
                WebElement element = dictionary.buscaElemento(locator);
                if (driver instanceof JavascriptExecutor) {
                    JavascriptExecutor js = (JavascriptExecutor) driver;

                    highlight(element);
                    setFocus(element);
                    if (CONFIG_AUTOSCREENSHOT.toUpperCase().contentEquals("ON")) {
                        logger.takeScreenshot();
                    }
                    // Executes the JS to change the date
                    js.executeScript("document.getElementById('" + elementValue + "')" + ".value='" + date + "'");

                    removeHighlight(element);
                }
                switch (language) {
                    case "PT-BR":
                        desc = "Data " + date + " inserida no " + locator + " com sucesso.";
                        break;
                    case "EN-US":
                        desc = "Date " + date + " insert into " + locator + " successfully.";
                        break;
                    default:
                        desc = "Date " + date + " insert into " + locator + " successfully.";
                        break;
                }
                logger.saida(desc, "PASSED");
            }
        } catch (ElementNotFoundException e) {
            switch (language) {
                case "PT-BR":
                    desc = "Elemento " + locator + "nao encontrado no dicionário.";
                    break;
                case "EN-US":
                    desc = "Element " + locator + " not found in Dictionary.";
                    break;
                default:
                    desc = "Element " + locator + " not found in Dictionary.";
                    break;
            }

            logger.saida(desc, "FAILED");

            throw e;
        } catch (Exception e) {
            switch (language) {
                case "PT-BR":
                    desc = "Não foi possivel validar Status da checkbox. ";
                    break;
                case "EN-US":
                    desc = "Unable to get checkbox status";
                    break;
                default:
                    desc = "Unable to get checkbox status";
                    break;
            }

            logger.saida(desc, "FAILED");

            throw e;
        }
    }

    /**
     * Verifies if a ComboBox is enabled
     *
     * @param locator
     * @return
     * @throws ElementNotFoundException
     * @throws Exception
     */
    public Boolean isComboBoxEnable(String locator) throws ElementNotFoundException, Exception {

        WebElement element = null;
        String desc = "";
        try {

            if (waitForElement(locator)) {
                element = dictionary.buscaElemento(locator);
                if (CONFIG_AUTOSCREENSHOT.toUpperCase().contentEquals("ON")) {
                    logger.takeScreenshot();
                }
            }
        } catch (Exception e) {

            throw e;
        }

        // A disabled combo fails the clickable wait, so no element is looked up.
        return element != null && element.isEnabled();
    }

    /**
     * Method responsible for verifying the status of a checkbox using
     * JavaScript.
     *
     * @param locator
     *            Must be provided as its Dictionary locator name
     * @return boolean value with the current status of the checkbox
     * @throws Exception
     */
    public Boolean getCheckboxStatus(String locator) throws Exception {

        String desc = "";

        Boolean value = null;

        // The script reads .checked of the element the Dictionary finds, whatever its locator type.
        try {

            // Returns null, not false, when the wait fails, and logs nothing. value also stays
            // null when the driver cannot run JavaScript, although PASSED is still logged below.
            if (!waitForElement(locator)) {
                return value;
            }
            WebElement element = dictionary.buscaElemento(locator);
            if (driver instanceof JavascriptExecutor) {
                JavascriptExecutor js = (JavascriptExecutor) driver;

                js.executeScript("arguments[0].style.border='3px solid red'", element);
                setFocus(element);
                if (CONFIG_AUTOSCREENSHOT.toUpperCase().contentEquals("ON")) {
                    logger.takeScreenshot();
                }
                // The script result is cast and unboxed. When .checked is not a boolean, an
                // exception reaches the generic catch below.
                value = (boolean) (js.executeScript("return arguments[0].checked;", element));
                js.executeScript("arguments[0].style.border='none'", element);
            }
            switch (language) {
                case "PT-BR":
                    desc = "Checkbox " + locator + " validada.";
                    break;
                case "EN-US":
                    desc = "Got Checkbox " + locator + " status";
                    break;
                default:
                    desc = "Got Checkbox " + locator + " status";
                    break;
            }

            logger.saida(desc, "PASSED");

            return value;
        } catch (ElementNotFoundException e) {
            switch (language) {
                case "PT-BR":
                    desc = "Elemento " + locator + "nao encontrado no dicionário.";
                    break;
                case "EN-US":
                    desc = "Element " + locator + " not found in Dictionary.";
                    break;
                default:
                    desc = "Element " + locator + " not found in Dictionary.";
                    break;
            }

            logger.saida(desc, "FAILED");

            throw e;
        } catch (Exception e) {
            switch (language) {
                case "PT-BR":
                    desc = "Não foi possivel validar Status da checkbox. ";
                    break;
                case "EN-US":
                    desc = "Unable to get checkbox status";
                    break;
                default:
                    desc = "Unable to get checkbox status";
                    break;
            }

            logger.saida(desc, "FAILED");

            throw e;
        }
    }

    /**
     * Verifies if the provided text is contained inside the targeted element.
     * The text of the element must be equal to the provided string or match it
     * as a regular expression, otherwise the test will fail.
     *
     * @param locator
     *            The element for targeted for text verification
     * @param resultado
     *            The string (or regular expression) that the element text must
     *            match.
     * @throws AssertionError
     *             Result does not match expected
     * @throws ElementNotFoundException
     * @throws Exception
     */
    public void assertText(String locator, String resultado) throws AssertionError, ElementNotFoundException, Exception {
        String desc = "";
        String mensagem = "";

        try {

            // AssertionError is an Error, not an Exception, so neither catch below handles it. A
            // failed wait throws from here without any FAILED entry.
            if (!waitForElement(locator)) {
                throw new AssertionError("Não foi possível realizar o assert pois o elemento " + locator
                        + " não foi encontrado.");
            }
            WebElement element = dictionary.buscaElemento(locator);

            highlight(element);

            if (CONFIG_AUTOSCREENSHOT.toUpperCase().contentEquals("ON")) {
                logger.takeScreenshot();
            }
            // The expected text is tried first as a literal and then as a regular expression.
            // "Total: $10" therefore passes on exact equality even though $ is a regex anchor. An
            // invalid pattern only throws when the texts differ, and then it is logged as "not
            // found" by the generic catch.
            mensagem = element.getText();

            // Asserts if the String read in the element is equal to the string
            // provided
            if (!mensagem.equals(resultado) && !mensagem.matches(resultado)) {
                switch (language) {
                    case "PT-BR":
                        desc = "Texto " + resultado + " nao encontrado.";
                        break;
                    case "EN-US":
                        desc = "Text found: " + mensagem + ". Expected: " + resultado;
                        break;
                    default:
                        desc = "Text found: " + mensagem + ". Expected: " + resultado;
                        break;
                }

                logger.saida(desc, "FAILED");

                // Already logged just above. Since the catch blocks do not catch AssertionError,
                // it is not logged a second time.
                throw new AssertionError(desc);
            }
            switch (language) {
                case "PT-BR":
                    desc = "Texto " + resultado + " encontrado.";
                    break;
                case "EN-US":
                    desc = "Text " + resultado + " found at " + locator;
                    break;
                default:
                    desc = "Text " + resultado + " found at " + locator;
                    break;
            }
            logger.saida(desc, "PASSED");
            removeHighlight(element);

        } catch (ElementNotFoundException e) {
            switch (language) {
                case "PT-BR":
                    desc = "Elemento " + locator + "nao encontrado no dicionário.";
                    break;
                case "EN-US":
                    desc = "Element " + locator + " not found in Dictionary.";
                    break;
                default:
                    desc = "Element " + locator + " not found in Dictionary.";
                    break;
            }
            logger.saida(desc, "FAILED");

            throw e;
        } catch (Exception e) {

            switch (language) {
                case "PT-BR":
                    desc = "Texto " + resultado + " nao encontrado.";
                    break;
                case "EN-US":
                    desc = "Text " + resultado + " not found.";
                    break;
                default:
                    desc = "Text " + resultado + " not found.";
                    break;
            }
            logger.saida(desc, "FAILED");

            throw e;
        }
    }

    /**
     * Method responsible for removing the JavaScript border styling from the
     * target element.
     *
     * @param element
     *            The element that had its border changed
     */
    private void removeHighlight(WebElement element) {
        // Nothing here reaches the caller. A failed style reset, and even a failed log of that
        // failure, is swallowed so it cannot change the step's outcome.
        try {
            if (driver instanceof JavascriptExecutor) {
                ((JavascriptExecutor) driver).executeScript("arguments[0].style.border='none'", element);
            }
        } catch (Exception e) {
            try {
                switch (language) {
                    case "PT-BR":
                        logger.saida("Não foi possível remover o Highlight", "INFO");
                        break;
                    case "EN-US":
                        logger.saida("Could not remove highlight", "INFO");
                        break;
                    default:
                        logger.saida("Could not remove highlight", "INFO");
                        break;
                }
            } catch (IOException e1) {

            }

        }
    }

    /**
     * Method responsible for highlighting target element being interacted by
     * JavaScript.
     *
     * @param element
     *            WebElement that will have its border styling changed
     */
    private void highlight(WebElement element) {
        // Unlike removeHighlight, an exception from this script goes straight to the calling step.
        if (driver instanceof JavascriptExecutor) {
            ((JavascriptExecutor) driver).executeScript("arguments[0].style.border='3px solid red'", element);
        }
    }

    /**
     * Sends a special (keyboard) key to the targeted element. The appropriated
     * {@link Keys} constant fields should be utilized.
     *
     * @param key
     *            The key that will be sent to the selected element. Constant
     *            value from {@link Keys} must be utilized
     * @param locator
     *            The target element for the keys to be sent to. A click() will
     *            not be performed, to avoid interruptions on whatever
     *            functionality the action {@code key} intends to call
     *
     * @throws Exception
     *             {@link Exception}. Unexpected Exception_
     * @throws ElementNotFoundException
     */
    public void sendKeys(CharSequence key, String locator) throws Exception {
        String desc = "";
        try {

            switch (language) {
                case "PT-BR":
                    // The cast to Keys is used only to build the description. A plain String
                    // passed as key throws ClassCastException here. The generic catch then writes
                    // a FAILED entry using key.toString().
                    desc = "Enviar '" + ((Keys) key).toString() + "' no elemento '" + locator + "'";
                    break;
                case "EN-US":
                    desc = "Send keys '" + ((Keys) key).toString() + "' to element '" + locator + "'";
                    break;
                default:
                    desc = "Send keys '" + ((Keys) key).toString() + "' to element '" + locator + "'";
                    break;
            }

            if (waitForElement(locator)) {
                WebElement elemento = dictionary.buscaElemento(locator);
                highlight(elemento);
                setFocus(elemento);
                if (CONFIG_AUTOSCREENSHOT.toUpperCase().contentEquals("ON")) {
                    logger.takeScreenshot();
                }

                elemento.sendKeys(key);

                logger.saida(desc, "PASSED");
                removeHighlight(elemento);
            }

        } catch (ElementNotFoundException e) {

            switch (language) {
                case "PT-BR":
                    desc = "Elemento " + locator + "nao encontrado no dicionário.";
                    break;
                case "EN-US":
                    desc = "Element " + locator + " not found in Dictionary.";
                    break;
                default:
                    desc = "Element " + locator + " not found in Dictionary.";
                    break;
            }

            logger.saida(desc, "FAILED");
            throw new ElementNotFoundException("Could not find Element in Dictionary");
        } catch (Exception e) {
            switch (language) {
                case "PT-BR":
                    desc = "Escrever '" + key.toString() + "' no elemento '" + locator + "'";
                    break;
                case "EN-US":
                    desc = "Send keys '" + key.toString() + "' to element '" + locator + "'";
                    break;
                default:
                    desc = "Send keys '" + key.toString() + "' to element '" + locator + "'";
                    break;
            }

            logger.saida(desc, "FAILED");
            throw e;
        }
    }

    /**
     * Clicks on the targeted element and sends the provided text.
     *
     * @param element
     *            The HTML element that will have the text typed into
     * @param texto
     *            The text that will be typed into the element
     * @throws Exception
     *             Unexpected exception
     * @throws ElementNotFoundException
     */
    public void clickAndSendText(String element, String texto) throws ElementNotFoundException, Exception {
        String desc = "";

        try {
            switch (language) {
                case "PT-BR":
                    desc = "Escrever '" + texto + "' no elemento '" + element + "'";
                    break;
                case "EN-US":
                    desc = "Send keys '" + texto + "' to element '" + element + "'";
                    break;
                default:
                    desc = "Send keys '" + texto + "' to element '" + element + "'";
                    break;
            }
            if (waitForElement(element)) {
                WebElement elemento = dictionary.buscaElemento(element);
                highlight(elemento);
                setFocus(elemento);
                if (CONFIG_AUTOSCREENSHOT.toUpperCase().contentEquals("ON")) {
                    logger.takeScreenshot();
                }

                // Clicks first so the field has focus before typing. The typed text is added to
                // whatever the field already holds; clearText empties it beforehand.
                elemento.click();
                elemento.sendKeys(texto);

                logger.saida(desc, "PASSED");
                removeHighlight(elemento);
            }
        } catch (ElementNotFoundException e) {

            switch (language) {
                case "PT-BR":
                    desc = "Elemento " + element + "nao encontrado no dicionário.";
                    break;
                case "EN-US":
                    desc = "Element " + element + " not found in Dictionary.";
                    break;
                default:
                    desc = "Element " + element + " not found in Dictionary.";
                    break;
            }
            logger.saida(desc, "FAILED");
            throw new ElementNotFoundException("Could not find Element in Dictionary");
        } catch (Exception e) {
            switch (language) {
                case "PT-BR":
                    desc = "Escrever '" + texto + "' no elemento '" + element + "'";
                    break;
                case "EN-US":
                    desc = "Send keys '" + texto + "' to element '" + element + "'";
                    break;
                default:
                    desc = "Send keys '" + texto + "' to element '" + element + "'";
                    break;
            }

            logger.saida(desc, "FAILED");
            throw e;
        }
    }

    /**
     * Sends provided text to the targeted element, without clicking it first.
     *
     * @param element
     *            The Element that will have text send to
     * @param texto
     *            The text (String) that will be sent to the target element
     * @throws Exception
     *             Unexpected exception
     * @throws ElementNotFoundException
     */
    public void sendText(String element, String texto) throws ElementNotFoundException, Exception {
        String desc = "";
        try {

            switch (language) {
                case "PT-BR":
                    desc = "Escrever '" + texto + "' no elemento '" + element + "'";
                    break;
                case "EN-US":
                    desc = "Send keys '" + texto + "' to element '" + element + "'";
                    break;
                default:
                    desc = "Send keys '" + texto + "' to element '" + element + "'";
                    break;
            }
            if (waitForElement(element)) {
                WebElement elemento = dictionary.buscaElemento(element);

                highlight(elemento);
                setFocus(elemento);
                if (CONFIG_AUTOSCREENSHOT.toUpperCase().contentEquals("ON")) {
                    logger.takeScreenshot();
                }

                // No click: the keys go to the element as it is, and existing content is kept.
                elemento.sendKeys(texto);

                logger.saida(desc, "PASSED");
                removeHighlight(elemento);
            }
        } catch (ElementNotFoundException e) {

            switch (language) {
                case "PT-BR":
                    desc = "Elemento " + element + "nao encontrado no dicionário.";
                    break;
                case "EN-US":
                    desc = "Element " + element + " not found in Dictionary.";
                    break;
                default:
                    desc = "Element " + element + " not found in Dictionary.";
                    break;
            }
            logger.saida(desc, "FAILED");
            throw new ElementNotFoundException("Could not find Element in Dictionary");
        } catch (Exception e) {
            switch (language) {
                case "PT-BR":
                    desc = "Escrever '" + texto + "' no elemento '" + element + "'";
                    break;
                case "EN-US":
                    desc = "Send keys '" + texto + "' to element '" + element + "'";
                    break;
                default:
                    desc = "Send keys '" + texto + "' to element '" + element + "'";
                    break;
            }

            logger.saida(desc, "FAILED");
            throw e;
        }
    }

    /**
     * Method responsible for retriving only the locator TYPE information from
     * the parameter. Must be used with parameter in the format (By.id:
     * ELEMENT_VALUE). Non legible parameters or parameters that does not match
     * the provided format for By parameter will fail.
     *
     * @param by
     *            The By parameter that will be used for filtering.
     * @return String with the type of the parameter (e.g. xpath, name, etc)
     */
    public String getLocator(By by) {

        String locator = by.toString();

        // by.toString() has the shape "By.id: loginBtn". Index 3 skips "By.", and the first colon
        // ends the type, so this gives "id". Without a colon, indexOf returns -1 and substring
        // throws StringIndexOutOfBoundsException.
        return locator.substring(3, locator.indexOf(":"));
    }

    /**
     * Method responsible for retriving only the locator VALUE information from
     * the parameter. Must be used with parameter in the format (By.id:
     * ELEMENT_VALUE). Non legible parameters or parameters that does not match
     * the provided format for By parameter will fail.
     *
     *
     * @param by
     *            The By parameter that will be used for filtering.
     * @return String contained as the element name
     */
    public String getValue(By by) {

        String locator = by.toString();

        // Skips the first colon and the space after it, so "By.id: loginBtn" gives "loginBtn". A
        // value that contains a colon of its own is kept whole, because only the first colon
        // counts. Without any colon, the result simply starts at index 1.
        return locator.substring(locator.indexOf(":") + 2);
    }

    /**
     * Click on a defined element (i.e. button, link, etc). If element is not
     * found or cannot be interacted with, it will fail the step.
     *
     * @param locator
     *            Element that you want to perform the click action on
     * @throws IOException
     */
    public void clickElement(By locator) throws IOException {

        String desc = "";
        // findElement runs outside the try and without a wait. A missing element therefore reaches
        // the caller as Selenium's NoSuchElementException, with no log entry.
        WebElement elemento = driver.findElement(locator);
        try {

            switch (language) {
                case "PT-BR":
                    desc = "Clicar elemento \"" + locator + "\"";
                    break;
                case "EN-US":
                    desc = "Click element \"" + locator + "\"";
                    break;
                default:
                    desc = "Click element \"" + locator + "\"";
                    break;
            }
            highlight(elemento);
            setFocus(elemento);
            if (CONFIG_AUTOSCREENSHOT.toUpperCase().contentEquals("ON")) {
                logger.takeScreenshot();
            }

            // A hidden or disabled element is not clicked, and the step fails.
            if (elemento.isDisplayed() && elemento.isEnabled()) {
                elemento.click();
            } else {
                throw new ElementNotInteractableException("Element " + locator + " is hidden or disabled");
            }
            logger.saida(desc, "PASSED");
            // The click may navigate away or detach the element, which makes isDisplayed throw.
            // That case is caught here and logged as a WARNING, so a click that worked is not
            // reported as failed.
            try {
                if (elemento.isDisplayed() && elemento.isEnabled()) {
                    removeHighlight(elemento);
                }
            } catch (Exception e) {
                switch (language) {
                    case "PT-BR":
                        logger.saida("Não foi possível remover o highlight pois o elemento não estava mais visível.",
                                "WARNING");
                        break;
                    case "EN-US":
                        logger.saida("Could not remove highlight beacause element was no longer visible", "WARNING");
                        break;
                    default:
                        logger.saida("Could not remove highlight beacause element was no longer visible", "WARNING");
                        break;
                }

            }
        } catch (Exception e) {

            switch (language) {
                case "PT-BR":
                    desc = "Clicar elemento \"" + elemento + "\"";
                    break;
                case "EN-US":
                    desc = "Click element \"" + elemento + "\"";
                    break;
                default:
                    desc = "Click element \"" + elemento + "\"";
                    break;
            }
            logger.saida(desc, "FAILED");

            throw e;
        }
    }

    /**
     * Click on a defined element (i.e. button, link, etc). If element is not
     * found or cannot be interacted with, it will fail the step.
     *
     * @param element
     *            Element that you want to perform the click action on
     * @throws Exception
     *             Unexpected exception
     * @throws ElementNotFoundException
     */
    public void clickElement(String element) throws Exception, ElementNotFoundException {
        String desc = "";

        try {
            if (waitForElement(element)) {

                WebElement elemento = dictionary.buscaElemento(element);

                switch (language) {
                    case "PT-BR":
                        desc = "Clicar elemento \"" + element + "\"";
                        break;
                    case "EN-US":
                        desc = "Click element \"" + element + "\"";
                        break;
                    default:
                        desc = "Click element \"" + element + "\"";
                        break;
                }

                highlight(elemento);
                setFocus(elemento);
                if (CONFIG_AUTOSCREENSHOT.toUpperCase().contentEquals("ON")) {
                    logger.takeScreenshot();
                }
                // As in clickElement(By), a hidden or disabled element is not clicked, and the step
                // fails.
                if (elemento.isDisplayed() && elemento.isEnabled()) {
                    elemento.click();
                } else {
                    throw new ElementNotInteractableException("Element " + element + " is hidden or disabled");
                }

                logger.saida(desc, "PASSED");
                // Same reasoning as in clickElement(By): a click that changes the page must not
                // turn the step into a failure.
                try {
                    if (elemento.isDisplayed() && elemento.isEnabled()) {
                        removeHighlight(elemento);
                    }
                } catch (Exception e) {

                    switch (language) {
                        case "PT-BR":
                            logger.saida("Não foi possível remover o highlight pois o elemento não estava mais visível.",
                                    "WARNING");
                            break;
                        case "EN-US":
                            logger.saida("Could not remove highlight beacause element was no longer visible", "WARNING");
                            break;
                        default:
                            logger.saida("Could not remove highlight beacause element was no longer visible", "WARNING");
                            break;
                    }

                }
            }
        } catch (ElementNotFoundException e) {

            switch (language) {
                case "PT-BR":
                    desc = "Elemento " + element + "nao encontrado no dicionário.";
                    break;
                case "EN-US":
                    desc = "Element " + element + " not found in Dictionary.";
                    break;
                default:
                    desc = "Element " + element + " not found in Dictionary.";
                    break;
            }
            logger.saida(desc, "FAILED");
            throw e;
        } catch (Exception e) {
            switch (language) {
                case "PT-BR":
                    desc = "Clicar elemento \"" + element + "\"";
                    break;
                case "EN-US":
                    desc = "Click element \"" + element + "\"";
                    break;
                default:
                    desc = "Click element \"" + element + "\"";
                    break;
            }
            logger.saida(desc, "FAILED");
            throw e;
        }
    }

    /**
     * Removes all text inside the targeted element. To be executed prior to
     * sending text to any targeted element.
     *
     * @param locator
     *            The element you are going to clear the content from
     * @throws ElementNotFoundException
     * @throws Exception
     *             Unexpected Exception
     */
    public void clearText(String locator) throws ElementNotFoundException, Exception {

        String desc = "";
        try {

            if (waitForElement(locator)) {

                WebElement element = dictionary.buscaElemento(locator);

                highlight(element);
                if (CONFIG_AUTOSCREENSHOT.toUpperCase().contentEquals("ON")) {
                    logger.takeScreenshot();
                }

                element.clear(); // Select element refereced by "locator" and
                // clear any content in it

                switch (language) {
                    case "PT-BR":
                        desc = "Limpar elemento '" + locator + "'";
                        break;
                    case "EN-US":
                        desc = "Clear element '" + locator + "'";
                        break;
                    default:
                        desc = "Clear element '" + locator + "'";
                        break;
                }

                logger.saida(desc, "PASSED");
                removeHighlight(element);
            }
        } catch (ElementNotFoundException e) {

            switch (language) {
                case "PT-BR":
                    desc = "Elemento " + locator + " nao encontrado no dicionário.";
                    break;
                case "EN-US":
                    desc = "Element " + locator + " not found in Dictionary.";
                    break;
                default:
                    desc = "Element " + locator + " not found in Dictionary.";
                    break;
            }
            logger.saida(desc, "FAILED");
            throw new ElementNotFoundException("Could not find Element in Dictionary");
        } catch (Exception e) {
            switch (language) {
                case "PT-BR":
                    desc = "Limpar elemento '" + locator + "'";
                    break;
                case "EN-US":
                    desc = "Clear element '" + locator + "'";
                    break;
                default:
                    desc = "Clear element '" + locator + "'";
                    break;
            }
            logger.saida(desc, "FAILED");
            // Wrapping changes the thrown type. Callers see a plain Exception with the original as
            // its cause, not the Selenium exception itself. scrollUntilElement,
            // navigateToTabUntilElementIsFound and mouseOver do the same.
            throw new Exception(e);
        }
    }

    /**
     * Scrolls the page until the targeted element is located on the DOM.
     *
     * @param locator
     *            The element that will be searched in the page.
     * @throws ElementNotFoundException
     * @throws Exception
     *             unexpected exception
     */
    public void scrollUntilElement(String locator) throws ElementNotFoundException, Exception {

        String desc = "";
        try {

            // The Dictionary lookup comes before any wait, so the scroll targets whatever the
            // Dictionary resolves at this moment.
            WebElement element = dictionary.buscaElemento(locator);

            switch (language) {
                case "PT-BR":
                    desc = "Rolar tela ate localizar elemento " + locator;
                    break;
                case "EN-US":
                    desc = "Scroll until '" + locator + "' is displayed";
                    break;
                default:
                    desc = "Scroll until '" + locator + "' is displayed";
                    break;
            }
            if (CONFIG_AUTOSCREENSHOT.toUpperCase().contentEquals("ON")) {
                logger.takeScreenshot();
            }

            // Cast with no instanceof check. A driver that cannot run JavaScript throws
            // ClassCastException, which the generic catch reports.
            JavascriptExecutor js = (JavascriptExecutor) driver;
            js.executeScript("arguments[0].scrollIntoView();", element);

            // The scroll has already happened. This wait only decides whether the step is
            // highlighted and logged.
            if (waitForElement(locator)) {
                highlight(element);

                logger.saida(desc, "PASSED");
                removeHighlight(element);
            }
        } catch (ElementNotFoundException e) {
            switch (language) {
                case "PT-BR":
                    desc = "Elemento " + locator + "nao encontrado no dicionário.";
                    break;
                case "EN-US":
                    desc = "Element " + locator + " not found in Dictionary.";
                    break;
                default:
                    desc = "Element " + locator + " not found in Dictionary.";
                    break;
            }
            logger.saida(desc, "FAILED");
            throw new ElementNotFoundException("Could not find element in Dictionary");
        } catch (Exception e) {
            switch (language) {
                case "PT-BR":
                    desc = "Rolar tela ate localizar elemento " + locator;
                    break;
                case "EN-US":
                    desc = "Scroll until '" + locator + "' is displayed";
                    break;
                default:
                    desc = "Scroll until '" + locator + "' is displayed";
                    break;
            }
            logger.saida(desc, "FAILED");
            throw new Exception(e);
        }
    }

    /**
     * Quits the webdriver instance. Must be called at the end of every test
     * case thread.
     */
    public void endTest() {

        // Ends the whole session with all its windows. The driver cannot be used after this.
        this.driver.quit();
    }

    /**
     * Finds all elements that matches the provided XPath expression.
     *
     * @param locator
     *            XPath expression to locate elements in the current page
     *            source.
     * @return A list with all the matching elements. Does not return xpath
     *         values, but actual {@code WebElements}
     */
    public List<WebElement> findElementsByXpath(String locator) {
        // No wait is done. When nothing matches, findElements returns an empty list instead of
        // throwing.
        return driver.findElements(By.xpath(locator));
    }

    /**
     * Get the current native {@link WebDriver} that this class is instantiated
     * to.
     *
     * @return The current {@code WebDriver} instance
     */
    public WebDriver getDriver() {
        return this.driver;
    }

    /**
     * Change the driver's to focus to the frame element. This call should be
     * invoked prior to performing any interactions into that frame.
     *
     * @param element
     *            The frame element
     * @throws Exception
     *             Unexpected Exception
     * @throws ElementNotFoundException
     */
    public void switchFrame(String element) throws Exception, ElementNotFoundException {
        String desc = "";
        try {
            if (waitForElement(element)) {
                WebElement elemento = dictionary.buscaElemento(element);

                switch (language) {
                    case "PT-BR":
                        desc = "Alternar Frame \"" + element + "\"";
                        break;
                    case "EN-US":
                        desc = "Switch Frame \"" + element + "\"";
                        break;
                    default:
                        desc = "Switch Frame \"" + element + "\"";
                        break;
                }
                if (CONFIG_AUTOSCREENSHOT.toUpperCase().contentEquals("ON")) {
                    logger.takeScreenshot();
                }

                if (elemento.isDisplayed() && elemento.isEnabled()) {
                    // After this, every lookup runs inside the frame until the driver switches
                    // back, for example with switchTo().defaultContent(). A hidden or disabled
                    // frame is not entered, yet PASSED is still logged.
                    this.driver.switchTo().frame(elemento);
                }

                logger.saida(desc, "PASSED");
            }
        } catch (ElementNotFoundException e) {
            switch (language) {
                case "PT-BR":
                    desc = "Elemento " + element + "nao encontrado no dicionário.";
                    break;
                case "EN-US":
                    desc = "Element " + element + " not found in Dictionary.";
                    break;
                default:
                    desc = "Element " + element + " not found in Dictionary.";
                    break;
            }
            logger.saida(desc, "FAILED");
            throw e;
        } catch (Exception e) {
            switch (language) {
                case "PT-BR":
                    desc = "Clicar elemento \"" + element + "\"";
                    break;
                case "EN-US":
                    desc = "Click element \"" + element + "\"";
                    break;
                default:
                    desc = "Click element \"" + element + "\"";
                    break;
            }
            logger.saida(desc, "FAILED");
            throw e;
        }
    }

    /**
     * Reads the value of the targeted element and returns it as a
     * {@code String}.
     *
     * @param locator
     *            Element from where you want to extract the text value.
     * @return A String with the text extracted from provided element in
     *         parameter
     * @throws Exception
     */
    public String getText(String locator) throws Exception {

        String desc = "";
        String retorno = null;
        try {

            // getText returns only the element's rendered, visible text.
            if (waitForElement(locator)) {
                WebElement element = dictionary.buscaElemento(locator);
                highlight(element);
                setFocus(element);

                if (CONFIG_AUTOSCREENSHOT.toUpperCase().contentEquals("ON")) {
                    logger.takeScreenshot();
                }
                retorno = element.getText();

                switch (language) {
                    case "PT-BR":
                        desc = "Obter texto de '" + locator + "'";
                        break;
                    case "EN-US":
                        desc = "Get text in '" + locator + "'";
                        break;
                    default:
                        desc = "Get text in '" + locator + "'";
                        break;
                }
                logger.saida(desc, "PASSED");
                removeHighlight(element);

                return retorno;
            }
        } catch (ElementNotFoundException e) {

            switch (language) {
                case "PT-BR":
                    desc = "Elemento " + locator + "nao encontrado no dicionário.";
                    break;
                case "EN-US":
                    desc = "Element " + locator + " not found in Dictionary.";
                    break;
                default:
                    desc = "Element " + locator + " not found in Dictionary.";
                    break;
            }
            logger.saida(desc, "FAILED");
            throw new ElementNotFoundException("Could not find element in Dictionary");

        } catch (Exception e) {
            switch (language) {
                case "PT-BR":
                    desc = "Não foi possível obter texto de '" + locator + "'";
                    break;
                case "EN-US":
                    desc = "Not possible get text in '" + locator + "'";
                    break;
                default:
                    desc = "Not possible get text in '" + locator + "'";
                    break;
            }

            logger.saida(desc, "FAILED");
            throw e;
        }
        // Reached only when waitForElement returned false, because the successful path returns
        // inside the try. Nothing is logged for this case.
        throw new NullPointerException("Failed to get Text");
    }

    /**
     * Selects an item on the provided combo box.
     *
     * @param locator
     *            The combo box element that will have an item selected.
     * @param texto
     *            The text of the item contained in the combo box that will be
     *            selected
     * @throws Exception
     *             Unexpected exception
     */
    public void selectItemInCombo(String locator, String texto) throws Exception {
        String desc = "";

        try {
            if (waitForElement(locator)) {

                WebElement element = dictionary.buscaElemento(locator);

                highlight(element);
                setFocus(element);
                if (CONFIG_AUTOSCREENSHOT.toUpperCase().contentEquals("ON")) {
                    logger.takeScreenshot();
                }
                // Select accepts only a <select> element. Any other tag throws here and goes to
                // the generic catch.
                Select dropdown = new Select(element);

                switch (language) {
                    case "PT-BR":
                        desc = "Selecionar elemento \"" + locator + "\"";
                        break;
                    case "EN-US":
                        desc = "Select element \"" + locator + "\"";
                        break;
                    default:
                        desc = "Select element \"" + locator + "\"";
                        break;
                }
                // Needs an option whose visible text matches texto exactly. Otherwise Selenium
                // throws NoSuchElementException, which the generic catch logs as FAILED.
                dropdown.selectByVisibleText(texto);
                // This second screenshot shows the state after the selection. The first one shows
                // it before.
                if (CONFIG_AUTOSCREENSHOT.toUpperCase().contentEquals("ON")) {
                    logger.takeScreenshot();
                }

                logger.saida(desc, "PASSED");
                removeHighlight(element);

            }
        } catch (ElementNotFoundException e) {

            switch (language) {
                case "PT-BR":
                    desc = "Elemento " + locator + "nao encontrado no dicionário.";
                    break;
                case "EN-US":
                    desc = "Element " + locator + " not found in Dictionary.";
                    break;
                default:
                    desc = "Element " + locator + " not found in Dictionary.";
                    break;
            }
            logger.saida(desc, "FAILED");
            throw e;
        } catch (Exception e) {
            switch (language) {
                case "PT-BR":
                    desc = "Selecionar elemento \"" + locator + "\"";
                    break;
                case "EN-US":
                    desc = "Select element \"" + locator + "\"";
                    break;
                default:
                    desc = "Select element \"" + locator + "\"";
                    break;
            }
            logger.saida(desc, "FAILED");
            throw e;
        }
    }

    /**
     * Check that the item is not present on the provided combo box.
     *
     * @param locator
     *            The combo box element that will be checked.
     * @param texto
     *            The text of the item that must NOT be contained in the combo
     *            box
     * @throws Exception
     */
    public void isElementNotPresentInComboBox(String locator, String texto) throws Exception {
        String desc = "";

        try {
            if (waitForElement(locator)) {
                WebElement element = dictionary.buscaElemento(locator);
                highlight(element);
                setFocus(element);
                String el = element.getText();
                // A substring test on the element's whole text. texto "Ana" counts as present when
                // an option reads "Mariana".
                if (!el.contains(texto)) {
                    desc = "Elemento " + texto + " não encontrado";
                    element.click();
                    if (CONFIG_AUTOSCREENSHOT.toUpperCase().contentEquals("ON")) {
                        logger.takeScreenshot();
                    }
                    logger.saida(desc, "PASSED");
                } else {
                    throw new Exception("Elemento " + texto + " encontrado");
                }
            }
        } catch (Exception e) {
            desc = "Elemento " + texto + "encontrado";
            logger.saida(desc, "FAILED");
            throw e;
        }
    }

    /**
     * Moves the mouse over the targeted element to set it as the current
     * focus of the webdriver.
     *
     * @param element
     *            Element that will have the driver focus set to
     */
    public void setFocus(WebElement element) {
        // Hovers the pointer over the element. Steps call this before their screenshot, so hover
        // effects show in it.
        new Actions(driver).moveToElement(element).perform();
    }

    /**
     * Opens a new tab and sets the driver focus on it. Be forewarned that
     * tab/page indexes go from left to right.
     *
     * @throws Exception
     */
    public void openNewTab() throws Exception {

        String desc = "";
        try {
            // This screenshot is taken whatever CONFIG_AUTOSCREENSHOT says.
            logger.takeScreenshot();
            Set<String> openTabs = this.driver.getWindowHandles();
            ((JavascriptExecutor) this.driver).executeScript("window.open('about:blank','_blank');");
            // The new tab is the handle that was not open before. Without one, get(0) throws
            // IndexOutOfBoundsException, which is reported as "Failed to open new tab".
            ArrayList<String> tabs = new ArrayList<String>(this.driver.getWindowHandles());
            tabs.removeAll(openTabs);
            this.driver.switchTo().window(tabs.get(0));
            this.driver.findElement(By.cssSelector("body")).sendKeys(Keys.CONTROL + "t");

            switch (language) {
                case "PT-BR":
                    desc = "Abrir nova aba";
                    break;
                case "EN-US":
                    desc = "Open new tab";
                    break;
                default:
                    desc = "Open new tab";
                    break;
            }
            logger.saida(desc, "PASSED");
        } catch (Exception e) {

            logger.saida(desc, "FAILED");

            throw new Exception("Failed to open new tab");
        }

    }

    /**
     * Switches the webdriver's focus through the open tabs until the targeted
     * element is found. Going forward those actions will be performed on the
     * selected page until another tab/page is explicitly selected. Returns
     * without logging if no tab contains the element.
     *
     * @param locator
     *            The Dictionary element that must be present in the tab that
     *            will be switched to
     */
    public void navigateToTabUntilElementIsFound(String locator) throws ElementNotFoundException, Exception {

        String desc = "";
        try {
            int i = 0;

            ArrayList<String> tabs = new ArrayList<String>(this.driver.getWindowHandles());
            if (CONFIG_AUTOSCREENSHOT.toUpperCase().contentEquals("ON")) {
                logger.takeScreenshot();
            }
            // Switches to the first handle before the first check, so the search always starts
            // there, not at the current tab. Each isElementPresent call can take up to three times
            // the timeout. With 3 tabs and a timeout of 10, a full miss can last about 90 seconds.
            do {
                if (i >= tabs.size()) {
                    // When no tab holds the element, this returns without logging and leaves the
                    // driver on the last tab it checked.
                    return;
                }
                this.driver.switchTo().window(tabs.get(i));
                i++;
            } while (!isElementPresent(locator));

            switch (language) {
                case "PT-BR":
                    desc = "Trocar de aba ate elemento " + locator + " aparecer";
                    break;
                case "EN-US":
                    desc = "Switch tabs until " + locator + " is found";
                    break;
                default:
                    desc = "Switch tabs until " + locator + " is found";
                    break;
            }
            logger.saida(desc, "PASSED");
        } catch (ElementNotFoundException e) {

            switch (language) {
                case "PT-BR":
                    desc = "Elemento " + locator + "nao encontrado no dicionário.";
                    break;
                case "EN-US":
                    desc = "Element " + locator + " not found in Dictionary.";
                    break;
                default:
                    desc = "Element " + locator + " not found in Dictionary.";
                    break;
            }
            logger.saida(desc, "FAILED");

            throw new ElementNotFoundException("Could not find element in Dictionary");
        } catch (Exception e) {
            switch (language) {
                case "PT-BR":
                    desc = "Trocar de aba ate elemento " + locator + " aparecer";
                    break;
                case "EN-US":
                    desc = "Switch tabs until " + locator + " is found";
                    break;
                default:
                    desc = "Switch tabs until " + locator + " is found";
                    break;
            }
            logger.saida(desc, "FAILED");
            throw new Exception(e);
        }
    }

    /**
     * Move the mousecursos over the targeted element (hover).
     *
     * @param locator
     *            The element that will have the mouse cursor hovered over
     * @throws ElementNotFoundException
     * @throws Exception
     *             Unexpected exception
     */
    public void mouseOver(String locator) throws ElementNotFoundException, Exception {

        String desc = "";

        try {

            // Looked up with no wait.
            WebElement elemento = dictionary.buscaElemento(locator);

            switch (language) {
                case "PT-BR":
                    desc = "Colocar mouse em cime de  " + locator;
                    break;
                case "EN-US":
                    desc = "Hover over " + locator;
                    break;
                default:
                    desc = "Hover over " + locator;
                    break;
            }

            // A hidden element is neither hovered nor logged, and no exception is raised.
            if (elemento.isDisplayed()) {
                highlight(elemento);
                if (CONFIG_AUTOSCREENSHOT.toUpperCase().contentEquals("ON")) {
                    logger.takeScreenshot();
                }

                Actions action = new Actions(driver);
                action.moveToElement(elemento).perform();

                logger.saida(desc, "PASSED");
                removeHighlight(elemento);

            }
        } catch (ElementNotFoundException e) {

            switch (language) {
                case "PT-BR":
                    desc = "Elemento " + locator + "nao encontrado no dicionário.";
                    break;
                case "EN-US":
                    desc = "Element " + locator + " not found in Dictionary.";
                    break;
                default:
                    desc = "Element " + locator + " not found in Dictionary.";
                    break;
            }
            logger.saida(desc, "FAILED");
            throw new ElementNotFoundException("Could not find element in Dictionary");
        } catch (Exception e) {
            switch (language) {
                case "PT-BR":
                    desc = "Colocar mouse em cime de  " + locator;
                    break;
                case "EN-US":
                    desc = "Hover over " + locator;
                    break;
                default:
                    desc = "Hover over " + locator;
                    break;
            }
            logger.saida(desc, "FAILED");

            throw new Exception(e);
        }
    }

    /**
     * Sets up the local driver of choice (Chrome, Firefox, IE, Edge or Safari)
     * for future interactions inside the test case.
     *
     * @param browser
     *            Select which browser will be utilized in the current test case
     * @throws IllegalArgumentException
     */
    public WebDriver setupDriver(String browser) {
        switch (browser) {
            case "CHROME":
                // Every browser takes its executable path from the same CONFIG_DRIVERPATH, so it
                // must point at the driver for the chosen browser. Names must be upper case. null
                // throws NullPointerException from the switch, and any other value throws
                // IllegalArgumentException.
                System.setProperty("webdriver.chrome.driver", CONFIG_DRIVERPATH);

                HashMap<String, Object> chromePrefs = new HashMap<String, Object>();
                chromePrefs.put("profile.default_content_settings.popups", 0);
                chromePrefs.put("download.default_directory", System.getProperty("user.dir") + "//filesdownloaded");

                ChromeOptions chromeOptions = new ChromeOptions();
                chromeOptions.setExperimentalOption("prefs", chromePrefs);
                chromeOptions.addArguments("--start-maximized");

                return new ChromeDriver(chromeOptions);

            case "FIREFOX":
                System.setProperty("webdriver.gecko.driver", CONFIG_DRIVERPATH);
                FirefoxOptions firefoxOptions = new FirefoxOptions();
                return new FirefoxDriver(firefoxOptions);

            case "IE":
                System.setProperty("webdriver.ie.driver", CONFIG_DRIVERPATH);
                InternetExplorerOptions internetExplorerOptions = new InternetExplorerOptions();
                return new InternetExplorerDriver(internetExplorerOptions);

            case "EDGE":
                System.setProperty("webdriver.edge.driver", CONFIG_DRIVERPATH);
                EdgeOptions edgeOptions = new EdgeOptions();
                return new EdgeDriver(edgeOptions);

            case "SAFARI":
                System.setProperty("webdriver.safari.driver", CONFIG_DRIVERPATH);
                SafariOptions safariOptions = new SafariOptions();
                return new SafariDriver(safariOptions);
            default:
                throw new IllegalArgumentException("Chosen browser is not valid. " + browser);
        }
    }

    public WebDriver setupRemoteDriver(String browser, URL path) {
        switch (browser) {
            case "CHROME":

                ChromeOptions chromeOptions = new ChromeOptions();

                // Only whether CONFIG_PATHDOWNLOAD is empty matters here. The download directory
                // is always user.dir plus "/filesdownloaded".
                if (!"".equals(CONFIG_PATHDOWNLOAD)) {

                    String downloadFilepath = System.getProperty("user.dir") + "/filesdownloaded";
                    HashMap<String, Object> chromePrefs = new HashMap<String, Object>();
                    chromePrefs.put("download.default_directory", downloadFilepath);
                    chromeOptions.setExperimentalOption("prefs", chromePrefs);
                    DesiredCapabilities cap = DesiredCapabilities.chrome();
                    cap.setCapability("acceptSslCerts", true);
                    cap.setCapability("goog:chromeOptions", chromeOptions);

                }
                chromeOptions.addArguments("--start-maximized");

                return new RemoteWebDriver(path, chromeOptions);

            case "FIREFOX":
                FirefoxOptions firefoxOptions = new FirefoxOptions();
                firefoxOptions.addArguments("--start-maximized");
                return new RemoteWebDriver(path, firefoxOptions);

            case "IE":
                InternetExplorerOptions internetExplorerOptions = new InternetExplorerOptions();
                return new RemoteWebDriver(path, internetExplorerOptions);

            case "EDGE":
                EdgeOptions edgeOptions = new EdgeOptions();
                return new RemoteWebDriver(path, edgeOptions);

            case "SAFARI":
                SafariOptions safariOptions = new SafariOptions();
                return new RemoteWebDriver(path, safariOptions);
            default:
                throw new IllegalArgumentException("Chosen browser is not valid. " + browser);
        }
    }

    /**
     * Waits for the page to full load. This method leverages JavaScript
     * evaluation of <code>document.readyState</code> instead of relying on a
     * {@link ExpectedConditions} check.
     */
    public void waitForLoadPage() {

        ExpectedCondition<Boolean> pageLoadCondition = new ExpectedCondition<Boolean>() {
            @Override
            public Boolean apply(WebDriver driver) {
                // Reads readyState of the document the driver is focused on. Inside a frame, that
                // is the frame's document.
                return ((JavascriptExecutor) driver).executeScript("return document.readyState").equals("complete");
            }
        };
        WebDriverWait wait = new WebDriverWait(this.driver, timeout);
        // until returns only once readyState is "complete". Otherwise it throws TimeoutException
        // after timeout seconds.
        wait.until(pageLoadCondition);
    }

    /**
     * Selenium waiting implementation that waits for the element to be present,
     * clickable, and visible in the webpage using the default timeout value.
     *
     * @param element
     *            Dictionary element that will be waited on to be present,
     *            clickable and visible in the webpage.
     *
     * @return {@code boolean} True if element is present, clickable, and
     *         visible; Otherwise return false.
     * @throws Exception
     * @throws ElementNotFoundException
     */
    public boolean waitForElement(String element) throws ElementNotFoundException, Exception {

        // Uses the timeout field, which every constructor sets through setTimeout.
        return this.waitForElement(element, this.timeout);
    }

    /**
     * Selenium waiting implementation that waits for the element to be present,
     * clickable, and visible in the webpage using the parameter provided value
     * to be used as timeout.
     *
     * @param element
     *            Dictionary element that will be waited on to be present,
     *            clickable and visible in the webpage.
     * @param timeout
     *            Seconds to be waited for each condition.
     * @return True if element is present, clickable, and visible; Otherwise
     *         return false.
     * @throws Exception
     * @throws ElementNotFoundException
     */
    public boolean waitForElement(String element, long timeout) throws ElementNotFoundException, Exception {

        // Every exception in this block becomes false, including a Dictionary lookup failure. The
        // declared ElementNotFoundException therefore never leaves this method, and callers' catch
        // blocks for it only see ones raised by their own buscaElemento calls.
        try {
            WebDriverWait wait = new WebDriverWait(this.driver, timeout);
            WebElement elemento;

            // Three waits run one after another, and each may take up to timeout seconds. An
            // element that is present but never clickable or visible can therefore block for up to
            // three times the timeout before false comes back. With a timeout of 10, that is about
            // 30 seconds.
            elemento = wait.until(ExpectedConditions.presenceOfElementLocated(dictionary.getLocator(element)));
            // Clickability is checked on the element the Dictionary returns, not on the one the
            // presence wait found. The comparison below needs both lookups to resolve to the same
            // element.
            WebElement elementoClicavel = wait.until(ExpectedConditions.elementToBeClickable(dictionary.buscaElemento(element)));
            // visibilityOf hands back the element it waited on, so this compares the Dictionary
            // element with the element from the presence wait. A mismatch yields false rather than
            // an exception.
            if (!elemento.equals(wait.until(ExpectedConditions.visibilityOf(elementoClicavel)))) {
                return false;
            }
        } catch (Exception e) {
            return false;

        }
        return true;

    }

    /**
     * Method responsible for setting the timeout from CONFIG_TIMEOUT,
     * defaulting to 10 seconds when it is empty.
     *
     * @param driver
     *            Not used.
     */
    public void setTimeout(WebDriver driver) {
        // An empty CONFIG_TIMEOUT means 10 seconds. Otherwise parseLong needs plain digits: "15"
        // works, while "15s" throws NumberFormatException. Every wait that uses the field takes
        // this value in seconds.
        if (CONFIG_TIMEOUT.equals("")) {
            timeout = 10L;
        } else {
            timeout = Long.parseLong(CONFIG_TIMEOUT);
        }
    }

    /**
     * Verifies the ocurrence of a boolean verification of an element.
     *
     * @param condition
     * @throws IOException
     */
    public void assertTrue(boolean condition) throws IOException {

        String desc = "";
        try {
            if (!condition) {

                switch (language) {
                    case "PT-BR":
                        desc = condition + " é falsa. Eeperava verdadeira.";
                        break;
                    case "EN-US":
                        desc = condition + " is false. Expected true.";
                        break;
                    default:
                        desc = condition + " is false. Expected true.";
                        break;
                }
                logger.saida(desc, "FAILED");
                // AssertionError is not an Exception, so the catch below never sees it, and the
                // failure is logged once. desc starts with the literal boolean, for example "false
                // is false. Expected true."
                throw new AssertionError(desc);
            } else {

                switch (language) {
                    case "PT-BR":
                        desc = condition + " é verdadeira. Eeperava verdadeira.";
                        break;
                    case "EN-US":
                        desc = condition + " is true. Expected true.";
                        break;
                    default:
                        desc = condition + " is true. Expected true.";
                        break;
                }

                logger.saida(desc, "PASSED");
            }
        } catch (Exception e) {
            // Reached only by exceptions from logger.saida in the branches above. They are logged
            // once more and rethrown.
            switch (language) {
                case "PT-BR":
                    desc = "Exceção inesperada. " + e.getMessage();
                    break;
                case "EN-US":
                    desc = "Unexpected exception. " + e.getMessage();
                    break;
                default:
                    desc = "Unexpected exception. " + e.getMessage();
                    break;
            }

            logger.saida(desc, "FAILED");
            throw e;
        }
    }

    /**
     * Takes a screenshot through the {@link LogBuilder}.
     *
     * @throws Exception
     */
    public void takeScreenshot() throws Exception {
        logger.saveScreenshot();
    }

    /**
     * Takes a screenshot of the whole page through the {@link LogBuilder}.
     *
     * @throws IOException
     */
    public void getFullScreenshot() throws IOException {

        logger.TakeFullScreenshot();

    }

    /**
     * Set the virtual mouse focus over the targeted element.
     *
     * @param element
     *            The targeted element that will have its focus set to
     * @throws Exception
     */
    public void setFocus(String element) throws Exception {

        WebElement elemento = dictionary.buscaElemento(element);

        new Actions(driver).moveToElement(elemento).build().perform();
    }

    /**
     * Method responsible for retrieving the combobox text that is currently
     * selected, using JavaScript.
     *
     * @param locator
     *            Dictionary element that will have its combo text retrieved
     * @return {@code String} with the current combo text
     *
     * @throws Exception
     *             unexpected Exception
     */
    public String getTextCombo(String locator) throws Exception {

        String desc = "";

        String value = null;

        // As in getCheckboxStatus, the script works on the element the Dictionary finds: it reads
        // options[selectedIndex].text. Returns null without logging when the wait fails.
        try {

            if (!waitForElement(locator)) {
                return value;
            }
            WebElement element = dictionary.buscaElemento(locator);
            // When no option is selected, selectedIndex is -1 and the script fails, which lands in
            // the generic catch. value stays null when the driver cannot run JavaScript, yet
            // PASSED is still logged.
            if (driver instanceof JavascriptExecutor) {
                JavascriptExecutor js = (JavascriptExecutor) driver;

                highlight(element);
                if (CONFIG_AUTOSCREENSHOT.toUpperCase().contentEquals("ON")) {
                    logger.takeScreenshot();
                }

                // Executes Javascript to get the value
                value = js.executeScript("return arguments[0].options[arguments[0].selectedIndex].text;", element)
                        .toString();

                removeHighlight(element);

            }

            switch (language) {
                case "PT-BR":
                    desc = "Combobox " + locator + " recuperada.";
                    break;
                case "EN-US":
                    desc = "Got combobox " + locator + " text.";
                    break;
                default:
                    desc = "Got combobox " + locator + " text.";
                    break;
            }
            logger.saida(desc, "PASSED");

            return value;
        } catch (ElementNotFoundException e) {

            switch (language) {
                case "PT-BR":
                    desc = "Elemento " + locator + "nao encontrado no dicionário.";
                    break;
                case "EN-US":
                    desc = "Element " + locator + " not found in Dictionary.";
                    break;
                default:
                    desc = "Element " + locator + " not found in Dictionary.";
                    break;
            }
            logger.saida(desc, "FAILED");

            throw e;
        } catch (Exception e) {
            switch (language) {
                case "PT-BR":
                    desc = "Não foi possivel recuperar o texto do combobox. ";
                    break;
                case "EN-US":
                    desc = "Unable to get combobox text.";
                    break;
                default:
                    desc = "Unable to get combobox text.";
                    break;
            }

            logger.saida(desc, "FAILED");

            throw e;
        }
    }

    /**
     * Obtains the value of the provided attribute from the element. If the
     * element cannot be found, the test step will fail.
     *
     * @param locator
     *            WebElement from where the text will retrieved. If element is
     *            not found, test will fail
     * @param attribute
     *            Attribute value of the targeted locator that is being read
     * @return The retrieved text from the specified attribute and locator.
     * @throws Exception
     */
    public String getElementAttribute(String locator, String attribute) throws Exception {

        String desc = "";
        String retorno = null;
        try {

            if (waitForElement(locator)) {
                WebElement element = dictionary.buscaElemento(locator);
                highlight(element);
                setFocus(element);

                if (CONFIG_AUTOSCREENSHOT.toUpperCase().contentEquals("ON")) {
                    logger.takeScreenshot();
                }
                // Selenium returns null when the element has neither the attribute nor a property
                // of that name. That null is returned and still logged as PASSED.
                retorno = element.getAttribute(attribute);

                switch (language) {
                    case "PT-BR":
                        desc = "Obter atributo de '" + locator + "'";
                        break;
                    case "EN-US":
                        desc = "Get attribute in '" + locator + "'";
                        break;
                    default:
                        desc = "Get attribute in '" + locator + "'";
                        break;
                }

                logger.saida(desc, "PASSED");
                removeHighlight(element);

                return retorno;
            }
        } catch (ElementNotFoundException e) {
            switch (language) {
                case "PT-BR":
                    desc = "Elemento " + locator + "nao encontrado no dicionário.";
                    break;
                case "EN-US":
                    desc = "Element " + locator + " not found in Dictionary.";
                    break;
                default:
                    desc = "Element " + locator + " not found in Dictionary.";
                    break;
            }
            logger.saida(desc, "FAILED");

            throw new ElementNotFoundException("Could not find element in Dictionary");
        } catch (Exception e) {
            switch (language) {
                case "PT-BR":
                    desc = "Não foi possível obter atributo de '" + locator + "'";
                    break;
                case "EN-US":
                    desc = "Not possible get attribute in '" + locator + "'";
                    break;
                default:
                    desc = "Not possible get attribute in '" + locator + "'";
                    break;
            }

            logger.saida(desc, "FAILED");

            throw e;
        }
        // As in getText, this is reached only when the wait returned false, and nothing is logged.
        throw new NullPointerException("Failed to get attribute");
    }

    /**
     * Obtains the value of the provided css property from the element. If the
     * element cannot be found, null is returned.
     *
     * @param locator
     *            WebElement from where the css value will be retrieved.
     * @param value
     *            Css property of the targeted locator that is being read
     * @return The retrieved css value from the specified property and locator.
     * @throws Exception
     */
    public String getCssValue(String locator, String value) throws Exception {

        // Uses the timeout field, as waitForElement(String) does.
        return this.getCssValue(locator, value, timeout);
    }

    /**
     * Obtains the value of the provided css property from the element. If the
     * element cannot be found, null is returned. Implements similar
     * functionality as {@link #getCssValue(String, String)}, but allows a
     * custom wait when the element being searched should or might not be
     * present in the page.
     *
     * @param locator
     *            WebElement from where the css value will be retrieved.
     * @param value
     *            Css property of the targeted locator that is being read
     * @param timeout
     *            Seconds to wait for the element.
     * @return The retrieved css value from the specified property and locator.
     * @throws Exception
     */
    public String getCssValue(String locator, String value, long timeout) throws Exception {

        String desc = "";
        String retorno = null;
        try {

            // Returns null without logging when the element does not show up in time.
            if (!waitForElement(locator, timeout)) {
                return retorno;
            }
            WebElement element = dictionary.buscaElemento(locator);
            highlight(element);
            setFocus(element);

            if (CONFIG_AUTOSCREENSHOT.toUpperCase().contentEquals("ON")) {
                logger.takeScreenshot();
            }
            // A stale element at read time gives "", and the step is still logged as PASSED.
            try {
                retorno = element.getCssValue(value);
            } catch (StaleElementReferenceException e) {
                retorno = "";
            }

            switch (language) {
                case "PT-BR":
                    desc = "Obter css de '" + locator + "'";
                    break;
                case "EN-US":
                    desc = "Get css value in '" + locator + "'";
                    break;
                default:
                    desc = "Get css value in '" + locator + "'";
                    break;
            }

            logger.saida(desc, "PASSED");
            removeHighlight(element);

            return retorno;
        } catch (ElementNotFoundException e) {
            switch (language) {
                case "PT-BR":
                    desc = "Elemento " + locator + "nao encontrado no dicionário.";
                    break;
                case "EN-US":
                    desc = "Element " + locator + " not found in Dictionary.";
                    break;
                default:
                    desc = "Element " + locator + " not found in Dictionary.";
                    break;
            }
            logger.saida(desc, "FAILED");

            throw new ElementNotFoundException("Could not find element in Dictionary");
        } catch (StaleElementReferenceException e) {
            // A stale element anywhere else in the try, such as during highlight or setFocus,
            // returns "" with no log entry.
            return "";
        } catch (Exception e) {
            switch (language) {
                case "PT-BR":
                    desc = "Não foi possível obter o css de '" + locator + "'";
                    break;
                case "EN-US":
                    desc = "Not possible get css value in '" + locator + "'";
                    break;
                default:
                    desc = "Not possible get css value in '" + locator + "'";
                    break;
            }
            logger.saida(desc, "FAILED");
            throw e;
        }
    }

    /**
     * Takes a screenshot of the active Window through the {@link LogBuilder}.
     *
     * @throws Exception
     */
    public void takeWindowScreenshot() throws Exception {

        logger.saveWindowScreenshot();

    }

}
