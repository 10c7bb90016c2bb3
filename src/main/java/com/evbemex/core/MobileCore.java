/*
 * Drives a mobile app under test through an Appium session on Android or iOS and reports each step
 * to a LogBuilder as PASSED or FAILED. The constructor opens one driver, chosen by mobileOS, and
 * stores that string in enviroment, which every method's switch then uses to pick a platform
 * branch. Elements are found in two ways: directly through the driver with a By (the ById,
 * ByClass, ByName and ByXpath methods), or by key through the Dictionary (clickElement, sendText,
 * getText, clearText and others). Most key-based methods first call waitForPresence, which polls
 * and spends the instance's shared timeout budget, so one slow wait shortens the next. Several
 * Android-only methods do nothing on iOS, and endTest closes the session.
 */
package com.evbemex.core;

import com.evbemex.dataprovider.JsonDataProvider;
import com.evbemex.exceptions.ElementNotFoundException;
import com.evbemex.utilities.Dictionary;
import com.evbemex.utilities.IConstantes;
import com.evbemex.utilities.LogBuilder;

import io.appium.java_client.MobileElement;
import io.appium.java_client.TouchAction;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.android.AndroidElement;
import io.appium.java_client.ios.IOSDriver;
import io.appium.java_client.ios.IOSElement;
import io.appium.java_client.touch.WaitOptions;
import io.appium.java_client.touch.offset.PointOption;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.logging.LogEntries;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Implementing IConstantes brings the unqualified CONFIG_APPIUMSERVER and CONFIG_LANGUAGE used by
 * the constructor into scope.
 */
public class MobileCore implements IConstantes
{
	/**
	 * Holds the mobileOS argument exactly as it was passed. Methods switch on it to choose between
	 * the Android and iOS branches.
	 */
	private String enviroment = null;
	/**
	 * Only one of the two drivers is created per instance and the other stays null. Methods that
	 * call androidDriver directly therefore cannot work on an iOS instance.
	 */
	private AndroidDriver<AndroidElement> androidDriver = null;
	private IOSDriver<IOSElement> iosDriver = null;
	/**
	 * Built on the same driver as the session. Steps report through saida(description, "PASSED" or
	 * "FAILED").
	 */
	private LogBuilder logger;
	/**
	 * Resolves locator keys to elements on the driver it was built with. Every key-based method
	 * goes through it, while the ById and ByXpath style methods bypass it.
	 */
	private Dictionary dictionary;
	
	//ESPERA IMPLICITA INICIA MAIOR QUE UM POIS SERA DECREMENTADA
	private long timeout = 30 * 1000;
	
	//IOS
	private IOSElement elemento = null;
	
	//Android
	private AndroidElement el = null;
	
	//Protected
	protected TouchAction touchAction;
	
	// --- ATRIBUTOS ---
	private String result;
	public MobileElement mobileElement;
	/**
	 * Written only by waitForPageLoad, and it holds that method's last result.
	 */
	boolean isElementPresent;
	/**
	 * Set only in the Android branch of the constructor, so it stays null on iOS. assertTrue reads
	 * it to pick the message language.
	 */
	private String language;





	/**
	 *
	 * Inicia o Driver necessário de acordo com o sistema operacional mobile escolhido
	 *
	 * @param mobileOS
	 * @throws MalformedURLException 
	 */
	 public MobileCore(String mobileOS, String deviceId, String appId, String appActivity) 
			 			throws 
			 			MalformedURLException 
	 			{
	   
			
	   			// --- DESIRED CAPABILITIES ---
			    DesiredCapabilities capabilities = null;

	     		// The switch upper-cases mobileOS, so an unknown value throws
	     		// IllegalArgumentException before any driver is created.
	     		switch (mobileOS.toUpperCase())
	     		{	     				     		
	     			case "ANDROID" :
	     				
	     				capabilities = new DesiredCapabilities();
	     				
	     				// An empty deviceId leaves udid unset. A null deviceId throws
	     				// NullPointerException here.
	     				if(!deviceId.equals(""))
	     				{
	     					capabilities.setCapability("udid", deviceId);
	     				}
	     				
	     				// appPackage and appActivity are set only as a pair. If either one is
	     				// null, neither is set.
	     				if (appId != null && appActivity != null)
	     				{
	     					capabilities.setCapability("appPackage", appId);
	     					capabilities.setCapability("appActivity", appActivity);
	     				}

	     				// The session opens here. An invalid CONFIG_APPIUMSERVER throws
	     				// MalformedURLException, and a failed session start propagates out of the
	     				// constructor.
	     				androidDriver = new AndroidDriver<AndroidElement>(new URL(CONFIG_APPIUMSERVER), capabilities);
	     				// enviroment keeps the caller's spelling. Most methods compare it
	     				// case-sensitively with "ANDROID" or "IOS", so a lower-case mobileOS gets
	     				// through the constructor but later calls reach their default branch and
	     				// throw. Only waitForPresence upper-cases it first.
	     				enviroment    = mobileOS;
	     				// The logger and dictionary are built after the driver because both take
	     				// it as their argument.
	     				logger        = new LogBuilder(androidDriver);
	     				dictionary    = new Dictionary(androidDriver);
	     				language      = CONFIG_LANGUAGE;
	     				// Each MobileCore swipes through its own driver.
	     				touchAction    = new TouchAction<>(androidDriver);

                         // Prints the window size, the OS name and the "driver" log entries to
                         // standard output. Each of these is a round trip to the server.
                         System.out.println(androidDriver.manage().window().getSize().toString()+"&&&&&&&&&&&&&&&");

                      System.out.println(mobileOS);
                      LogEntries logEntries = androidDriver.manage().logs().get("driver");
                      System.out.println(logEntries);

	     				break;
	     					    			
	     			case "IOS" :
	     				
	     				capabilities = new DesiredCapabilities();
	     				// Unlike Android, iOS sets udid unconditionally, even when deviceId is
	     				// empty.
	     				capabilities.setCapability("udid", deviceId);
	     				
	     				if(appId != null)
	     				{
	     					capabilities.setCapability("bundleId", appId);
	     				}	     				
	     				
                        iosDriver = new IOSDriver<IOSElement>(new URL(CONFIG_APPIUMSERVER), capabilities);
            			// language is not set on iOS, so it remains null.
            			enviroment = mobileOS;
            			logger = new LogBuilder(iosDriver);
				     	dictionary = new Dictionary(iosDriver);
			     		touchAction = new TouchAction<>(iosDriver);
	     				
	     				break;	     				     				
	     				
	     			default : throw new IllegalArgumentException("Chosen mobile operating system is not valid. " + mobileOS);
    
	     		}


	 }
	 
 
	 
	 /**
	 * 
	 * clicar no elemento selecionado por id
	 *
	 * @param locator
	 * @throws Exception 
	 */
	 public void clickElementById(String locator) throws Exception
	 {		 
		 // On iOS the call does nothing. Any other value throws IllegalArgumentException.
		 switch (enviroment) 
		 {		 
		 	case "ANDROID" : 
		 					
		 				String desc = "";
		 				
		 				try {
		 					// The lookup goes straight to the driver, not the dictionary, and a
		 					// missing element throws into the catch below.
		 					AndroidElement element = androidDriver.findElement(By.id(locator));
		     				desc = "Clicar elemento \"" + locator + "\"";
		     				// A hidden element is neither clicked nor logged, and the method
		     				// returns normally.
		     				if(element.isDisplayed())
		     				{
			     				// PASSED is logged before the click. If click() then throws, the
			     				// catch also logs FAILED for the same step.
			     				logger.saida(desc, "PASSED");
			     				element.click();	
		     				}
		     				
		     				// This break leaves the switch from inside the try. Without it,
		     				// control would fall through into the "IOS" case.
		     				break;
		 					
		 				} catch (Exception e) {
		 					desc = "Clicar elemento \"" + locator + "\"";
		 					logger.saida(desc, "FAILED");
		 					// The original exception is dropped, so the caller gets an Exception
		 					// with no message or cause. Only the FAILED log line records the
		 					// locator.
		 					throw new Exception();
		 					
		 				}
		 
		 	case "IOS" :break; 
		 			
		 	default : throw new IllegalArgumentException("Chosen operating system is not available");
			        
		 }			 
	 }
	 
	 /**
	  * Returns null on an iOS instance.
	  */
	 public AndroidDriver<AndroidElement> getAndroidDriver()
	 {		
	    return androidDriver;
	 }
	 

	 
	 /**
	 * 
	 * clicar no elemento selecionado por Classe
	 *
	 * @param locator
	 * @throws Exception 
	 */
	 public void clickElementByClass(String locator) throws Exception
	 {		 
		 switch (enviroment) 
		 {		 
		 	case "ANDROID" : 
		 					
		 				String desc = "";
		 				
		 				try {
		 					// Same flow as clickElementById, but the lookup is by class name.
		 					// Hidden elements are skipped silently and failures become a bare
		 					// Exception.
		 					AndroidElement element = androidDriver.findElement(By.className(locator));
		     				desc = "Clicar elemento \"" + locator + "\"";
		     				if(element.isDisplayed())
		     				{
			     				logger.saida(desc, "PASSED");
			     				element.click();	
		     				}
		     				
		     				break;
		 					
		 				} catch (Exception e) {
		 					desc = "Clicar elemento \"" + locator + "\"";
		 					logger.saida(desc, "FAILED");
		 					throw new Exception();
		 					
		 				}
		 
		 	case "IOS" :break; 
		 			
		 	default : throw new IllegalArgumentException("Chosen operating system is not available");
			        
		 }			 
	 }
	 
	 
	 
	 /**
	 * 
	 * clicar no elemento selecionado por Nome
	 *
	 * @param locator
	 * @throws Exception 
	 */
	 public void clickElementByName(String locator) throws Exception
	 {		 
		 switch (enviroment) 
		 {		 
		 	case "ANDROID" : 
		 					
		 				String desc = "";
		 				
		 				try {
		 					// Same flow as clickElementById, but the lookup is By.name.
		 					AndroidElement element = androidDriver.findElement(By.name(locator));
		     				desc = "Clicar elemento \"" + locator + "\"";
		     				if(element.isDisplayed())
		     				{
			     				logger.saida(desc, "PASSED");
			     				element.click();	
		     				}
		     				
		     				break;
		 					
		 				} catch (Exception e) {
		 					desc = "Clicar elemento \"" + locator + "\"";
		 					logger.saida(desc, "FAILED");
		 					throw new Exception();
		 					
		 				}
		 
		 	case "IOS" :break; 
		 			
		 	default : throw new IllegalArgumentException("Chosen operating system is not available");
			        
		 }			 
	 }
	 
	 /**
	 * 
	 * clicar no elemento selecionado por Xpath
	 *
	 * @param locator
	 * @throws Exception 
	 */
	 public void clickElementByXpath(String locator) throws Exception
	 {		 
		 switch (enviroment) 
		 {		 
		 	case "ANDROID" : 
		 					
		 				String desc = "";
		 				
		 				try {
		 					// Same flow as clickElementById, but the lookup is by XPath.
		 					AndroidElement element = androidDriver.findElement(By.xpath(locator));
		     				desc = "Clicar elemento \"" + locator + "\"";
		     				if(element.isDisplayed())
		     				{
			     				logger.saida(desc, "PASSED");
			     				element.click();	
		     				}
		     				
		     				break;
		 					
		 				} catch (Exception e) {
		 					desc = "Clicar elemento \"" + locator + "\"";
		 					logger.saida(desc, "FAILED");
		 					throw new Exception();
		 					
		 				}
		 
		 	case "IOS" :break; 
		 			
		 	default : throw new IllegalArgumentException("Chosen operating system is not available");
			        
		 }			 
	 }

	 /**
	  * Writes text into an element found by id, on Android only.
	  */
	 public void sendTextById(String locator, String texto) throws Exception
	 {		 
		 switch (enviroment) 
		 {		 
		 	case "ANDROID" : 
		 					
		 				String desc = "";
		 				
		 				try {
		 					AndroidElement element = androidDriver.findElement(By.id(locator));
		     				desc = "Escrever '" + texto + "' no elemento '" + locator+"'";
		     				if(element.isDisplayed())
		     				{
	     						// Unlike the click methods, this logs PASSED only after sendKeys
	     						// succeeds, so a typing failure produces a single FAILED line.
	     						element.sendKeys(texto);
			     				logger.saida(desc, "PASSED");
		     				}
		     				
		     				break;
		 					
		 				} catch (Exception e) {
		 					desc = "Clicar elemento \"" + locator + "\"";
		 					logger.saida(desc, "FAILED");
		 					// As with the click methods, the failure reaches the caller as a bare
		 					// Exception.
		 					throw new Exception();
		 					
		 				}
		 
		 	case "IOS" :break; 
		 			
		 	default : throw new IllegalArgumentException("Chosen operating system is not available");
			        
		 }			 
	 }
	 
	 /**
	  * Android only. The element is found through the dictionary, then an Actions chain moves the
	  * pointer onto it. Nothing is logged.
	  */
	 public void setFocus(String element) throws Exception
	 {
		 AndroidElement elemento = dictionary.buscaElementoAndroid(element);
		 new Actions(androidDriver).moveToElement(elemento).perform();
	 }
	 
	 
	/**
	 *  Registra no relatorio se a condicao informada e verdadeira.
	 *  Lanca AssertionError quando a condicao e falsa.
	 * 
	 * @param condition
	 * @throws IOException 
	 */
	 @SuppressWarnings("rawtypes")
	public void assertTrue(boolean condition) throws IOException
	 {
		 // On iOS or any other value the method returns without checking the condition.
		 switch (enviroment) 
		 {		 
	 		case "ANDROID" : 
	 					
	     				String desc = "";
	     				
	     				try {
	     					if(condition)
	     					{
	     						// For example, with condition true and language "EN-US", desc
	     						// becomes "true is true. Expected true.". Any language other than
	     						// PT-BR gets the English text.
	     						switch (language) 
	     						{
	     							case "PT-BR" : desc = condition + " é verdadeira. Eeperava verdadeira.";
	     								break;
		     				 
	     							case "EN-US" : desc = condition + " is true. Expected true.";
	     								break;
	     								
	     							default : desc = condition + " is true. Expected true.";
	     								break;
								}
	     						
	 		     				logger.saida(desc, "PASSED");
	 		     				// This break leaves the outer switch, skipping the failure path
	 		     				// below.
	 		     				break;		     					
	     					}	
	     					
	 						switch (language) 
	 						{
	 							case "PT-BR" : desc = condition + " é falsa. Eeperava verdadeira.";
	 								break;
	     						 
	 							case "EN-US" : desc = condition + " is false. Expected true.";
	 								break;
	 								
	 							default : desc = condition + " is false. Expected true.";
	 								break;
							}
	 								
	     				logger.saida(desc, "FAILED");							
	 				    // AssertionError is an Error, not an Exception, so the catch below does
	 				    // not intercept it and FAILED is logged once.
	 				    throw new AssertionError(desc);
	     					
	     				} catch (Exception e) {
	     					// This catch handles Exceptions such as a failure inside logger.saida.
	     					// It logs a second FAILED line with the message and rethrows the same
	     					// object.
	     					switch (language) 
	     					{
	     						case "PT-BR" : desc = "Exceção inesperada. " + e.getMessage();
     								break;
     				 
	     						case "EN-US" : desc = "Unexpected exception. " + e.getMessage();
     								break;
     								
	     						default : desc = "Unexpected exception. " + e.getMessage();
     								break;
							}
	     					
	 						logger.saida(desc, "FAILED");
							throw e;
	     					
	     				}
	 
		 	case "IOS" :break; 	
		 	default : break;
		 }

	 }
	 
	 /**
	 * 
	 * Verifica se o elemento esta presente na página web
	 *
	 * @param locator - verifica a presença do elemento selecionado
	 * @return boolean - retorna verdadeiro ou falso, de acordo com a presença ou não
	 */
	 public boolean isElementPresent(String locator)
	 {
		 switch (enviroment)
		 {
		 	case "ANDROID" :
		 					 try{
		 					
		 						 // waitForPresence can block for a long time. On a new instance
		 						 // the budget starts at 30000 ms, about 30.5 s of sleeping. After
		 						 // any success or timeout it restarts at 10000, so 21 failed polls
		 						 // (10000 − 21×500 = −500) take about 10.5 s.
		 						 if (!waitForPresence(locator))
		 						 {
		 							 return false;
		 						 }
		 						 
		 						 // The element is looked up again because waitForPresence returns
		 						 // only a boolean, not the element.
		 						 AndroidElement element = dictionary.buscaElementoAndroid(locator);	
		 						 return element.isDisplayed();

		 					 }catch(Exception e){
		 						 // Any exception, including ones thrown by waitForPresence itself,
		 						 // turns into false.
		 						 return false;
		 						 
		 					 }

		 	case "IOS" :
		 					 try{
	
		 						 if (!waitForPresence(locator))
		 						 {
		 							 return false;
		 						 }
			 						 
			 					 IOSElement element = dictionary.buscaElementoIos(locator);		
			 					 return element.isDisplayed();
		 						 
		 					}
		 					catch(Exception e){
		 						return false;
		 			}
		 	
		 	// The default branch is outside any try, so an unknown environment throws rather than
		 	// returning false.
		 	default : throw new IllegalArgumentException("Chosen operating system is not available");
		 }
	 	}
	 
	 /**
	 * Comparar textos
	 *
	 * @param by        - localizador do elemento
	 * @param resultado - texto esperado
	 * 
	 * @return boolean - retorna se foi possivel encotrar o elemento
	 */
	 public boolean validarTexto(By by, String resultado)
	 {
		 
		 switch (enviroment) 
		 {		 
		 	case "ANDROID" :

				 	String desc = "";
				 	AndroidElement element = null;
	        	
		 	
				 	try {
	        			  
		        			  // A missing element throws into the catch, which returns false
		        			  // without logging anything.
		        			  element = androidDriver.findElement(by);
		        	
		        			  String mensagem = element.getText();
		        		
		        			  if(mensagem.equals(resultado)==false){
		        				  desc = "Texto "+resultado+" nao encontrado.";
			        			  logger.saida(desc, "FAILED");
			        			  // The AssertionError of the texts' comparison passes the catch;
			        			  // any Exception makes the method return false.
			        			  org.junit.Assert.assertEquals(mensagem, resultado);
			        			  throw new Exception();
		        			  }
		        			  else
		        			  {
		        				  // Reached only when the texts are equal, so this assertion
		        				  // passes and the method logs PASSED and returns true.
		        				  org.junit.Assert.assertEquals(mensagem, resultado);
		        				  desc = "Texto "+resultado+" encontrado.";
		        				  logger.saida(desc, "PASSED");
		        				  return true;
		        			  }
				        	
				        	  	  				
				        	} catch (Exception  e) {	 
				        		return false;       
	        		
				}
				 
		 	// iOS returns false without any lookup.
		 	case "IOS" : return false;		        	
		 			
		 	default : throw new IllegalArgumentException("Chosen operating system is not available");
		 }

	 }
	 
	 /**
		 * 
		 * encontrar elementos por xpath
		 *
		 * @param locator
		 */
		 public List<AndroidElement> findElementsByXpath(String locator)
		 {		 
			 // Android only. When nothing matches, findElements returns an empty list rather than
			 // throwing.
			 return androidDriver.findElements(By.xpath(locator));	 
		 }
		 
		 /**
		 * 
		 * Ending the remote WebDriver session
		 *
		 * 
		 */
	 public void endTest()
	 {
		 switch (enviroment) 
		 {
		 	// quit() ends the remote session, so any later call on this instance runs against a
		 	// closed session.
		 	case "ANDROID" : androidDriver.quit();
		 	    break;
		 	case "IOS" : iosDriver.quit();
		 		break;
		 		
		 	default : throw new IllegalArgumentException("Chosen operating system is not available");
		 }

	 }

	 
		 /**
		 * 
		 * apagar todo o texto de um campo de texto
		 *
		 * 
		 */
	 public boolean clearTextById(String locator) 
	 {
		 switch (enviroment) 
		 {
		 	case "ANDROID":
		 		// There is no try here: lookup and clear() errors go straight to the caller. When
		 		// the method does return, the result is true.
		 		AndroidElement element = androidDriver.findElement(By.id(locator));
		 		element.clear();
		 		return true;

		 	case "IOS" : 
				IOSElement iosElement = iosDriver.findElement(By.id(locator));
				iosElement.clear();
				return true;
		 
		 	default : throw new IllegalArgumentException("Chosen operating system is not available");
		 }

	 }
	 
		 /**
		 * 
		 * apagar todo o texto de um campo de texto
		 *
		 * 
		 */
	 public boolean clearTextByXpath(String locator) 
	 {
		 switch (enviroment) 
		 {
		 	case "ANDROID":
		 		AndroidElement element = androidDriver.findElement(By.xpath(locator));
		 		element.clear();
		 		return true;

		 	case "IOS" : 
				IOSElement iosElement = iosDriver.findElement(By.xpath(locator));
				// The click puts focus in the field so that the BACK_SPACE keys below act there.
				// For example, a field reading "abc" has length 3, so three BACK_SPACE keys go out
				// in one sendKeys call.
				iosElement.click();
				// One BACK_SPACE for each character, so the whole field is cleared as on Android.
				iosElement.sendKeys(Keys.BACK_SPACE.toString().repeat(iosElement.getText().length()));
				return true;
		 
		 	default : throw new IllegalArgumentException("Chosen operating system is not available");
		 }

	 }
	 
	 /**
	 * 
	 * apagar todo o texto de um campo de texto
	 *
	 * 
	 */
 public boolean clearText(String locator) throws ElementNotFoundException 
 {
	 // An unrecognised enviroment leaves the field untouched and returns false.
	 switch (enviroment) 
	 {
	 	case "IOS" : 	
			// ElementNotFoundException from either dictionary lookup propagates to the caller
			// unlogged.
			IOSElement iosElement = dictionary.buscaElementoIos(locator);
			iosElement.clear();
			return true;
	 		
	 	case "ANDROID":	 		
	 		AndroidElement element = dictionary.buscaElementoAndroid(locator);
	 		element.clear();
	 		return true;

	 		
	 
	 	default : break;
	 }
	 return false;

 }
 
public void sendKeys(String locator) throws ElementNotFoundException 
{
	 String desc = "";
     AndroidElement element = dictionary.buscaElementoAndroid(locator);
     
     if(element.isDisplayed())
     {
	 }

}
	 
		 /**
		 * 
		 * enviar valores para campos de texto
		 *
		 * 
		 */
	 public void sendTextByXpath(String locator, String texto) throws Exception
	 {		 
		 switch (enviroment) 
		 {
		 	case "ANDROID" :
		 						String desc = "";	    		
				 				
				 				try {
				 					// Same flow as sendTextById, but the lookup is by XPath.
				 					// PASSED is logged after the typing succeeds.
				 					AndroidElement element = androidDriver.findElement(By.xpath(locator));
				     				desc = "Escrever '" + texto + "' no elemento '" + locator+"'";	
				     				if(element.isDisplayed())
				     				{
						     				element.sendKeys(texto);
						     				logger.saida(desc, "PASSED");
		
				     				}				     				
				     				break;
				 					
				 				} catch (Exception e) {
				 					desc = "Clicar elemento \"" + locator + "\"";
				 					logger.saida(desc, "FAILED");
				 					throw new Exception();
				 					
				 				}
		 	
		 	case "IOS" : break;
		 	default : throw new IllegalArgumentException("Chosen operating system is not available");
			        
			 }
		 
    }
	 
	 	 /**
		 * 
		 * enviar valores para campos de texto
		 *
		 * 
		 */
	 public void sendTextByName(String locator, String texto) throws Exception
	 {		 
		 switch (enviroment) 
		 {
		 	case "ANDROID" :
		 						String desc = "";	    		
				 				
				 				try {
				 					// Same flow as sendTextById, but the lookup is By.name.
				 					AndroidElement element = androidDriver.findElement(By.name(locator));
				     				desc = "Escrever '" + texto + "' no elemento '" + locator+"'";	
				     				if(element.isDisplayed())
				     				{
						     				element.sendKeys(texto);
						     				logger.saida(desc, "PASSED");
		
				     				}				     				
				     				break;
				 					
				 				} catch (Exception e) {
				 					desc = "Clicar elemento \"" + locator + "\"";
				 					logger.saida(desc, "FAILED");
				 					throw new Exception();
				 					
				 				}
		 	
		 	case "IOS" : break;
		 	default : throw new IllegalArgumentException("Chosen operating system is not available");
			        
			 }
		 
    }
	 
	 /**
		 * 
		 * enviar valores para campos de texto
		 *
		 * 
		 */
	 public void sendTextByClass(String locator, String texto) throws Exception
	 {		 
		 switch (enviroment) 
		 {
		 	case "ANDROID" :
		 		
		 		String desc = "";
		 		WebElement element = null;
		 		
		 				
		 				try {
	
		     				// The lookup is by class name and goes through the driver directly.
		     				element = androidDriver.findElement(By.className(locator));
		    
		     				if(element.isDisplayed())
		     				{
		     						// The click focuses the field before typing. desc is built
		     						// only after typing succeeds, so the catch has to rebuild it
		     						// for the FAILED line.
		     						element.click();
				     				element.sendKeys(texto);
				     				desc = "Escrever '" + texto + "' no elemento '" + locator+"'";
				     				logger.saida(desc, "PASSED");
		     				}
		     				
		     				break;
		 					
		 				} catch (Exception e) {
		 					desc = "Escrever '" + texto + "' no elemento '" + locator+"'";
		 					logger.saida(desc, "FAILED");
		 					throw new Exception();
		 					
		 				}
		 	
		 	case "IOS" : break;
		 	default : throw new IllegalArgumentException("Chosen operating system is not available");
			        
		 }
		 
   }
	 
	 public AndroidElement createElement(String elemento, String tipo)
	 {
		 AndroidElement element = null;
		 
		 // tipo is lower-cased, so "XPath" or "ID" match. A class lookup needs the single word
		 // "classname", and a null tipo throws NullPointerException.
		 tipo = tipo.toLowerCase();
		 
		 switch (tipo) 
		 {
		 	case "id":
		 		element = androidDriver.findElement(By.id(elemento));
		 	break;
		 	case "xpath":
		 		element = androidDriver.findElement(By.xpath(elemento));
		 	break;
		 	case "name":
		 		element = androidDriver.findElement(By.name(elemento));
		 	break;
		 	case "classname":
		 		element = androidDriver.findElement(By.className(elemento));
		 	break;
		 	// An unrecognised tipo does no lookup and returns null. A recognised tipo whose
		 	// element is missing throws from findElement instead.
		 	default :	
		 	{
		 	}
		 }
		 
		 return element;
	 }
	 
		/**
		 * 
		 * clicar no elemento localizado pelo dicionario
		 *
		 * @param locator
		 * @throws Exception 
		 */
		 public void clickElement(String locator) throws Exception
		 {		 
			 switch (enviroment) 
			 {		 
			 	case "ANDROID" : 
			 					
			 				String desc = "";
			 				
			 				try {
			 					
			 					// There is a fixed 1 s pause before waiting on Android, against
			 					// 500 ms on iOS, and a 500 ms pause after each successful click.
			 					Thread.sleep(1000);
			 					
			 					// This call can take about 30.5 s on a new instance, or about 10.5
			 					// s once the budget has been reset, before it reports the element
			 					// absent.
			 					if(waitForPresence(locator))
			 					{
				 					AndroidElement element = dictionary.buscaElementoAndroid(locator);
				     				desc = "Clicar elemento \"" + locator + "\"";
				     				element.click();
				     				logger.saida(desc, "PASSED");
				     				Thread.sleep(500);
			 					}
			 					else
			 					{
			 						desc = "Nï¿½o foi possï¿½vel encontrar o elemento "+locator;
							     	logger.saida(desc, "FAILED");
							     	// This ElementNotFoundException is thrown inside the try, so
							     	// the catch below logs FAILED a second time and replaces it
							     	// with a bare Exception. Callers therefore never see
							     	// ElementNotFoundException.
							     	throw new ElementNotFoundException(desc);
			 					}
			 					
			 					break;
			 					
			 					
			 				} catch (Exception e) {
			 					desc = "Clicar elemento \"" + locator + "\"";
			 					logger.saida(desc, "FAILED");
			 					throw new Exception();
			 					
			 				}
			 
			 	case "IOS" : 
			 		String descIos = "";
	 				
	 				try {
	 					
	 					Thread.sleep(500);
	 					
	 					if(waitForPresence(locator))
	 					{
		 					// The iOS branch repeats the Android flow through buscaElementoIos,
		 					// with the shorter initial pause.
		 					IOSElement element = dictionary.buscaElementoIos(locator);
		     				descIos = "Clicar elemento \"" + locator + "\"";
		     				element.click();
		     				logger.saida(descIos, "PASSED");
		     				Thread.sleep(500);
	 					}
	 					else
	 					{
	 						descIos = "Nï¿½o foi possï¿½vel encontrar o elemento "+locator;
					     	logger.saida(descIos, "FAILED");
					     	throw new ElementNotFoundException(descIos);
	 					}
	 					
	 					break;
	 					
	 					
	 				} catch (Exception e) {
	 					descIos = "Clicar elemento \"" + locator + "\"";
	 					logger.saida(descIos, "FAILED");
	 					throw new Exception();
	 					
	 				} 	
			 			
			 	default : throw new IllegalArgumentException("Chosen operating system is not available");
				        
			 }			 
		 }
		 
		 private void highlight(AndroidElement element)
		 {
			 // Runs a script with the element as arguments[0] that sets a 3px solid red border on
			 // its style.
			 androidDriver.executeScript("arguments[0].style.border='3px solid red'", element);
		 }
		 
		 private void removeHighlight(AndroidElement element)
		 {
		 }
		 
		 public void swipeUp()
		 {
			// TODO implementar solução robusta para swipe android/IOS
			
			switch (enviroment) 
			{		 
				// Passes a prefixed command string rather than JavaScript to executeScript, asking
				// for a swipe with direction "Down" and different numeric arguments per platform.
				// It works only on a driver that accepts that command.
				case "ANDROID" :  androidDriver.executeScript("seetest:client.swipe(\"Down\", 1251, 2500)");
				    break;
				case "IOS" : iosDriver.executeScript("seetest:client.swipe(\"Down\", 800, 2500)");
					break;
					
				default : throw new IllegalArgumentException("Chosen operating system is not available");
			}			
		 }	
		 
		 public void swipeLeft()
		 {			
			// TODO implementar solução robusta para swipe android/IOS
			
			switch (enviroment) 
			{		 
				// Same mechanism as swipeUp, but with direction "Left".
				case "ANDROID" :   androidDriver.executeScript("seetest:client.swipe(\"Left\", 1251, 2500)");
				    break;
				case "IOS" : iosDriver.executeScript("seetest:client.swipe(\"Left\", 800, 2500)");
					break;
					
				default : throw new IllegalArgumentException("Chosen operating system is not available");
			}			
		 }	
		 /**
		 * Espera implicita para aguardar a mudanca de telas
		 *
		 * @param element
		 * @param waitThread
		 * 
		 */
		 public boolean waitForPresence(String element, Thread waitThread) throws InterruptedException
		 {	
				 
			 try {
				 	 
					 // If the first lookup succeeds, the method returns true at once.
					 dictionary.buscaElemento(element);
					 return true;
					 
					 
				} catch (Exception e) {
					
					try {
						
						 // Once waitThread has finished, the method returns true even though the
						 // element was not found, so a true result does not by itself prove
						 // presence. A null waitThread throws NullPointerException here.
						 if (!waitThread.isAlive())
						 {
							 return true;
						 }
						 
						 dictionary.buscaElemento(element);
					     // If the element is found on the immediate retry, waitThread is
					     // interrupted and the method returns true.
					     waitThread.interrupt();
					     return true;

					} catch (Exception e2) {
						
						// While the thread is alive and both lookups fail, the method sleeps 1 s
						// and recurses with no count limit. It ends only when the element appears
						// or the thread finishes, adding one stack frame per second.
						Thread.sleep(1000);
						return waitForPresence(element, waitThread);
					}
				} 
		 }	
		 
		 /**
		  * Returns true once the element is found and displayed. It retries by recursion, sleeping
		  * 500 ms and taking 500 from timeout after each failed lookup or isDisplayed error, and
		  * after each check that finds the element hidden. It returns false once timeout is below
		  * zero. Starting from 30000, the 61st failure brings it to -500 and the next call returns
		  * false. That is about 30.5 s of sleeping, plus lookup time, and one stack frame per retry.
		  */
		 public boolean waitForPresence(String locator) throws InterruptedException, Exception
		 {	
				// Unlike the other methods, this one upper-cases enviroment. An unknown value
				// falls to the default branch and returns false.
				switch (enviroment.toUpperCase()) {
					case "ANDROID" :
						
						try {				
							// timeout is shared by every caller on this instance, so any budget
							// left after a hidden-element poll carries into the next recursive
							// call.
							if((timeout)<0)
							{							
								// Resetting before returning false gives the next caller a fresh
								// 10000 ms. Only the very first wait on an instance starts from
								// 30000.
								timeout = 10000;
								return false;
							}
							
							// Only ElementNotFoundException from this lookup is retried, by the
							// outer catch. Any other exception propagates out of the method.
							AndroidElement element = dictionary.buscaElementoAndroid(locator);
						
					        try {
					            // This inner loop polls every 500 ms while the element is hidden and
					            // spends the same budget, so the check above ends it.
					            while (!(element.isDisplayed())){
					            Thread.sleep(500);
					            timeout = timeout - 500;
					            if((timeout)<0) return waitForPresence(locator);}
					            timeout = 10000;
					            return true;
					        }
					        catch (Exception e) {
					        	// A failing isDisplayed or an interrupted sleep is retried with a
					        	// fresh lookup, which covers an element that became stale.
					        	Thread.sleep(500);
					            timeout = timeout - 500;
					            return waitForPresence(locator);
					        }
							
						} catch (ElementNotFoundException e) {
				        	Thread.sleep(500);
				            timeout = timeout - 500;
				            return waitForPresence(locator);
						}
					 
					case "IOS" : 
						
						try {					
							
							// As on Android, running out resets timeout to 10000.
							if((timeout)<0)
							{								
								timeout = 10000;
								return false;
							}
							
							new JsonDataProvider(System.getProperty("user.dir") + "/resources/dictionary.json");
							// The iOS branch follows the Android flow through buscaElementoIos,
							// with the same shared budget.
							IOSElement element = dictionary.buscaElementoIos(locator);
						
					        try {
					            while (!(element.isDisplayed())){
					            Thread.sleep(500);
					            timeout = timeout - 500;
					            if((timeout)<0) return waitForPresence(locator);}
					            // Success on iOS resets the budget to 10000 ms, as on Android.
					            timeout = 10000;
					            return true;
					        }
					        catch (Exception e) {
					        	Thread.sleep(500);
					            timeout = timeout - 500;
					            return waitForPresence(locator);	             
					        }
							
						} catch (ElementNotFoundException e) {
				        	Thread.sleep(500);
				            timeout = timeout - 500;
				            return waitForPresence(locator);
						}
				
				default : 
					break;

				}
				return false;
		 }	
		 
		 public boolean waitForPageLoad(String locator) throws InterruptedException, Exception
		 {	
			 try {	
				 	 
					// The lookup runs before the wait, so a lookup failure goes straight to the
					// catch without waiting the 12 s.
					el = dictionary.buscaElementoAndroid(locator);
					// Selenium's WebDriverWait with a 12-second limit polls until the element is
					// visible, or else throws TimeoutException.
					WebDriverWait wait = new WebDriverWait(androidDriver, 12);
					wait.until(ExpectedConditions.visibilityOf(el));
					isElementPresent = el.isDisplayed();
					return isElementPresent;
				} catch (Exception e) {
					
					isElementPresent = false;
					// Every failure, including the timeout, prints its message to standard output
					// and returns false.
					System.out.println(e.getMessage());
					return isElementPresent;
					
				} 
		 }	
		 

		 

		 
		/**
		 * 
		 *  Preenche o campo
		 *
		 * @param locator
		 * @param keys
		 * @throws IllegalArgumentException 
		 * 
		 */
		 
		 public void sendText(String locator, String keys) throws Exception, IllegalArgumentException
		 {
			// The Android branch types into the element itself. The iOS branch types through the
			// device keyboard and then hides it.
			switch (enviroment) 
			{
			
			case "ANDROID" :   
	
				String desc = "";
				try 
				{
					AndroidElement element = dictionary.buscaElementoAndroid(locator);
					desc = "Escrever \"" + locator + "\"";
					// A hidden element is not typed into, and the method neither logs anything nor
					// throws.
					if(element.isDisplayed())
					{
						element.click();
						element.sendKeys(keys);
						logger.saida(desc, "PASSED");								
					}
	
				} 
				catch (Exception e)
				{
					desc = "Clicar elemento \"" + locator + "\"";
					logger.saida(desc, "FAILED");
					// The failure reaches the caller as a bare Exception after FAILED has been
					// logged.
					throw new Exception();
	
				}
				break;
			case "IOS" :   
	
				String descIos = "";
				try 
				{
					IOSElement element = dictionary.buscaElementoIos(locator);
					descIos = "Escrever \"" + locator + "\"";
					if(element.isDisplayed())
					{
						element.click();
						// The keyboard sends keys to whatever has focus, which is why the element
						// is clicked first.
						iosDriver.getKeyboard().sendKeys(keys);
						// hideKeyboard sits inside the try, so if it fails the step is logged
						// FAILED even though the text was already typed.
						hideKeyboard();
						logger.saida(descIos, "PASSED");								
					}
	
				} 
				catch (Exception e)
				{
					descIos = "Clicar elemento \"" + locator + "\"";
					logger.saida(descIos, "FAILED");
					throw new Exception();
	
				}
				
				break;
				
			default : throw new IllegalArgumentException("Chosen operating system is not available");
			}
			
		}
		
		public IOSElement getElement(String locator) throws ElementNotFoundException
		{
			// The lookup has no wait and no visibility check. Lookup errors go straight to the
			// caller.
			return dictionary.buscaElementoIos(locator);
		}
		
		public void hideKeyboard()
		{
			
			switch (enviroment) 
			{		 
				// Delegates to the active driver's hideKeyboard.
				case "ANDROID" :  androidDriver.hideKeyboard();
				    break;
				case "IOS" : iosDriver.hideKeyboard();
					break;
					
				default : throw new IllegalArgumentException("Chosen operating system is not available");
			}	
			
		}
		
		/**
		 * Faz swipe dentro do elemento pai na direcao indicada ate encontrar o
		 * elemento filho ou esgotar as tentativas.
		 */

		public void buscarElementoAte(String elementoPai, String elementoFilho, String direcao, int tentativas) throws Exception	{

            // The parent is looked up four times to read its bounds. For example, a parent at
            // (100,200) that is 400 wide and 600 high gives leftX 100, rightX 500, middleX 300,
            // upperY 200, lowerY 800 and middleY 500.
            int leftX = dictionary.buscaElementoAndroid(elementoPai).getLocation().getX();
            int rightX = leftX + dictionary.buscaElementoAndroid(elementoPai).getSize().getWidth();
            int middleX = (rightX + leftX) / 2;

            int upperY = dictionary.buscaElementoAndroid(elementoPai).getLocation().getY();
            int lowerY = upperY + dictionary.buscaElementoAndroid(elementoPai).getSize().getHeight();
            int middleY = (upperY + lowerY) / 2;

            int i = 0;
            Boolean achou = false;
            direcao = direcao.toUpperCase();

            // An unrecognised direction matches no case, so nothing is swiped and no error is
            // raised. The method never reports whether the child was found.
            switch (direcao) {
					case "UP":

						 // The loop checks up to tentativas+1 times and swipes after each miss.
						 // With tentativas 2 it gives three checks and three swipes, the last
						 // swipe unchecked. Each miss can also spend the waitForPresence budget.
						 while(!achou && i<=tentativas) {

								if(waitForPresence(elementoFilho)){
									achou = true;
								} else {
									i++;
									// The drag runs from the centre to the top edge, (300,500) to
									// (300,200) in the example.
									realizaSwipe(middleX, middleX, middleY, upperY, 1);
								}

						}

					break;

					case "DOWN":

						while(!achou && i<=tentativas) {

							if(waitForPresence(elementoFilho)){
								achou = true;
							} else {
								i++;
								// The drag runs from the centre to the bottom edge, (300,500) to
								// (300,800) in the example.
								realizaSwipe(middleX, middleX, middleY, lowerY, 1);
							}

						}

					break;

					case "LEFT":

						while(!achou && i<=tentativas) {

							if(waitForPresence(elementoFilho)){
								achou = true;
							} else {
								i++;
								// The drag runs from the centre to the left edge, (300,500) to
								// (100,500) in the example.
								realizaSwipe(middleX, leftX, middleY, middleY, 1);
							}

						}

					break;

					case "RIGHT":

						while(!achou && i<=tentativas) {

							if(waitForPresence(elementoFilho)){
								achou = true;
							} else {
								i++;
								// Drags from the centre to the right edge, from (300,500) to
								// (500,500) in the example.
								realizaSwipe(middleX, rightX, middleY, middleY, 1);
							}

						}

					break;

			}

		}


		private void realizaSwipe(int xInicial, int xFinal, int yInicial, int yFinal, int duracao)throws Exception	{

			// The gesture presses at the start point, holds for duracao seconds, moves to the end
			// point and releases. perform() sends it to the driver, and every caller passes 1,
			// which gives a one-second hold.
			touchAction.press(PointOption.point(xInicial, yInicial))
					.waitAction(WaitOptions.waitOptions(Duration.ofSeconds(duracao)))
					.moveTo(PointOption.point(xFinal, yFinal))
					.release()
					.perform();

		}
		
		 /**
		 * 
		 * Retorna o elemento Android se estiver visivel, ou null caso contrario
		 *
		 * @param locator
		 */
		 public AndroidElement getAndroidElement(String locator) throws Exception
		 {
			 
			 try {


					// When waitForPresence reports absence, the method skips to the final return
					// and gives null.
					if(waitForPresence(locator))
					{ 
						// The element is looked up again because waitForPresence returns only a
						// boolean.
						AndroidElement element = dictionary.buscaElementoAndroid(locator);
						
						if(element.isDisplayed())
						{
							return element;
						}
					}
			 	} catch (Exception e) {
			 		// Lookup or wait failures reach the caller as a bare Exception with no cause.
			 		throw new Exception();
			 		
			 	}
			 
			 return null;
		 }
		 
		 /**
		 * 
		 * Retorna o elemento iOS se estiver visivel, ou null caso contrario
		 *
		 * @param locator
		 */
		 public IOSElement getIosElement(String locator) throws Exception
		 {
			 
			 try {


					if(waitForPresence(locator))
					{ 
						IOSElement element = dictionary.buscaElementoIos(locator);
						
						if(element.isDisplayed())
						{
							// The found element is also kept in the elemento field.
							elemento = element;
							return elemento;
						}
					}
			 	} catch (Exception e) {
			 		throw new Exception();
			 		
			 	} 
			 // As on Android, an element that is not displayed gives null.
			 return null;
		 }
		 
		 /**
		 * Recupera um texto de um elemento a partir da especificacao
		 *
		 * @param locator - elemento de onde o texto esta contido
		 * @return String - retorna o texto referente ao texto encontrado
		 */
		 public String getText(String locator) throws Exception
		 {
			 
			 switch (enviroment) 
			 {		 
			 	case "ANDROID" : 
			 					
			 				String desc = "";
			 				
			 				try {
			 					
			 					if(waitForPresence(locator))
			 					{
				 					AndroidElement element = dictionary.buscaElementoAndroid(locator);
				     				
				     				if(element.isDisplayed())
				     				{
					     				String resultado = element.getText();
					     				desc = "Text: \"" + resultado + "\". Encontrado em: " + locator;
					     				logger.saida(desc, "PASSED");
					     				return resultado;
				     				}
			 					}
			 					
			 					// If the element is absent or hidden, this break leaves the switch
			 					// and reaches the final throw. The caller then gets
			 					// IllegalArgumentException with the OS message rather than null.
			 					break;
			 					
			 					} catch (Exception e) {
			 						desc = "Nï¿½o foi possivel encontrar o texto em " + locator;
							     	logger.saida(desc, "FAILED");
			 					     // Failures are logged, then rethrown as a bare Exception.
			 					     throw  new Exception();			 					
			 				}
			 
			 
			 	// The iOS branch mirrors Android, including the fall-through to the
			 	// IllegalArgumentException when the element is absent or hidden.
			 	case "IOS" : 
			 		String descIOS = "";
	 				
	 				try {
	 					
	 					if(waitForPresence(locator))
	 					{
		 					IOSElement element = dictionary.buscaElementoIos(locator);
		     				
		     				if(element.isDisplayed())
		     				{
			     				String resultado = element.getText();
			     				descIOS = "Text: \"" + resultado + "\". Encontrado em: " + locator;
			     				logger.saida(descIOS, "PASSED");
			     				return resultado;
		     				}
	 					}
	 					
	 					break;
	 					
	 					} catch (Exception e) {
	 						descIOS = "Nï¿½o foi possivel encontrar o texto em " + locator;
					     	logger.saida(descIOS, "FAILED");
	 					     throw  new Exception();			 					
	 				}
			 
			 	default : throw new IllegalArgumentException("Chosen operating system is not available");
			        
			 }
			 
			throw new IllegalArgumentException("Chosen operating system is not available");
			
		}
		
		/**
		 *   Puts a record in the report concerning an assertion in relation to the equality of two expected and founded String values.
		 * 
		 * 
		 * 
		 * @param locator
		 * @param expected your comparison
		 */
		 public void assertEquals(String locator, String expected) throws Exception
		 {
			 switch (enviroment) 
			 {		 
			 	case "ANDROID" : 
	
	    				String desc = "";
	         			try {
	         				// There is no wait before the lookup. A hidden element skips the
	         				// comparison and breaks at the end, so the assertion passes without
	         				// logging.
	         				AndroidElement element = dictionary.buscaElementoAndroid(locator);
	         				
	         				if(element.isDisplayed())
	         				{        			  
		        				String resultado = element.getText();
		        				if(resultado.equals(expected))
		        				{
		        					desc = "Texto esperado:  " + expected + ". Encontrado: " + resultado;
		     					    logger.saida(desc, "PASSED");	
		     					   break;
		        				}
		        				else
		        				{
		        					desc = "Texto esperado:  " + expected + ".  Encontrado:  " + resultado;
		        					logger.saida(desc, "FAILED");	
		        					// Only the Android branch adds a screenshot on mismatch.
		        					getScreenshot();
		        					// AssertionError is not an Exception, so it passes the catch
		        					// and keeps this detailed message.
		        					throw new AssertionError(desc);
		        				}
	    				
	         				}
	         				break;
			         	
		        		} catch (Exception  e) {
		        			// Exceptions such as a failed lookup become an AssertionError with
		        			// this generic message, and nothing is logged.
		        			desc = "Falha ao realizar assert";
		        			throw new AssertionError(desc);
		        		}
			 
			 	case "IOS" : 
	
	         			String descIOS = "";
	         			try {
	         				IOSElement element = dictionary.buscaElementoIos(locator);
	         				
	         				if(element.isDisplayed())
	         				{        			  
		        				String resultado = element.getText();
		        				if(resultado.equals(expected))
		        				{
		        					descIOS = "Texto esperado:  " + expected + ". Encontrado: " + resultado;
		     					    logger.saida(descIOS, "PASSED");	
		     					   break;
		        				}
		        				else
		        				{
		        					descIOS = "Texto esperado:  " + expected + ".  Encontrado:  " + resultado;
		        					logger.saida(descIOS, "FAILED");	
		        					// The iOS mismatch logs FAILED and throws without a
		        					// screenshot.
		        					throw new AssertionError(descIOS);
		        				}
	    				
	         				}
	         				break;
			         	
		        		} catch (Exception  e) {
		        			descIOS = "Falha ao realizar assert";
		        			throw new AssertionError(descIOS);
		        		}
			 
			 	default : throw new IllegalArgumentException("Chosen operating system is not available");
	        
		 }
		 }
		
		/**
		 *   Adds a screenshot to the report
		 */
		 public void getScreenshot()
		 {
			 // Delegates to LogBuilder.takeScreenshot.
			 logger.takeScreenshot();
		 }
		 
		 public void assertEquals(String locator, boolean expected)
		 {
			 
		 }
	 
			 
	public void takeScreenshot() throws Exception
	{
		// Delegates to LogBuilder.saveScreenshot.
		logger.saveScreenshot();
	}
	
	public void getFullScreenshot() throws IOException
	{
		// Delegates to LogBuilder.TakeFullScreenshot, whose IOException reaches the caller.
		logger.TakeFullScreenshot();
	}
	 
	

}
