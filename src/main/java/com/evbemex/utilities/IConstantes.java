/*
 * Exposes configuration values as constants, each read once through PropertiesManager when the
 * interface is initialized and fixed for the rest of the run. The part of a key before the first
 * dot names the properties file and the rest is the key inside it, so "mantis.prop.url" reads
 * "prop.url" from mantis.properties. Classes that implement the interface, such as LogBuilder,
 * Massa and ReportGenerator, use the names unqualified. A missing file or key yields null, and
 * PropertiesManager.project must be set before first use for the values to come from a project
 * subfolder.
 */
package com.evbemex.utilities;

public interface IConstantes {
	
	/**
	 * Read from mantis.properties under the prop. prefix; the other groups follow the same pattern
	 * with their own file.
	 */
	public static final String MANTIS_URL = PropertiesManager.getProperty("mantis.prop.url");
	public static final String MANTIS_USER = PropertiesManager.getProperty("mantis.prop.user");
	public static final String MANTIS_PWD = PropertiesManager.getProperty("mantis.prop.password");
	public static final String MANTIS_PROJETO = PropertiesManager.getProperty("mantis.prop.project");
	
	public static final String TESTLINK_DEVKEY = PropertiesManager.getProperty("testlink.prop.devkey");
	public static final String TESTLINK_URL = PropertiesManager.getProperty("testlink.prop.url");
	public static final String TESTLINK_TESTPLAN = PropertiesManager.getProperty("testlink.prop.testplanname");
	public static final String TESTLINK_BUILD = PropertiesManager.getProperty("testlink.prop.buildname");
	public static final String TESTLINK_PROJECT = PropertiesManager.getProperty("testlink.prop.projectname");
	public static final String TESTLINK_PLATFORM = PropertiesManager.getProperty("testlink.prop.platformname");
	
	public static final String TM4J_TOKEN = PropertiesManager.getProperty("tm4j.prop.token");
	public static final String TM4J_URL = PropertiesManager.getProperty("tm4j.prop.tm4jurl");
	public static final String TM4J_CYCLE = PropertiesManager.getProperty("tm4j.prop.testcycle");
	public static final String TM4J_PROJECT = PropertiesManager.getProperty("tm4j.prop.testproject");
	
	/**
	 * Like every entry, each constant here opens and parses its file again on its own.
	 */
	public static final String JIRA_URL = PropertiesManager.getProperty("jira.prop.url");
	public static final String JIRA_USERNAME = PropertiesManager.getProperty("jira.prop.username");
	public static final String JIRA_KEY = PropertiesManager.getProperty("jira.prop.key");
	public static final String JIRA_PROJECT = PropertiesManager.getProperty("jira.prop.projectname");
	public static final String JIRA_ISSUE = PropertiesManager.getProperty("jira.prop.issuename");
	
	public static final String MICROFOCUS_URL = PropertiesManager.getProperty("microfocus.prop.url");
	public static final String MICROFOCUS_USERNAME = PropertiesManager.getProperty("microfocus.prop.username");
	public static final String MICROFOCUS_KEY = PropertiesManager.getProperty("microfocus.prop.key");
	public static final String MICROFOCUS_OWNER = PropertiesManager.getProperty("microfocus.prop.owner");
	public static final String MICROFOCUS_DOMAIN = PropertiesManager.getProperty("microfocus.prop.domain");
	public static final String MICROFOCUS_PROJECT = PropertiesManager.getProperty("microfocus.prop.projectname");
	public static final String MICROFOCUS_ISSUE = PropertiesManager.getProperty("microfocus.prop.issuename");
	public static final String MICROFOCUS_SEVERITY = PropertiesManager.getProperty("microfocus.prop.severity");
	public static final String MICROFOCUS_DEFECT_PROJECT = PropertiesManager.getProperty("microfocus.prop.defectproject");
	public static final String MICROFOCUS_DEFECT_SUBJECT = PropertiesManager.getProperty("microfocus.prop.defectsubject");

	/**
	 * The file name keeps its case, so these come from serviceNow.properties.
	 */
	public static final String SERVICENOW_URL = PropertiesManager.getProperty("serviceNow.prop.url");
    public static final String SERVICENOW_USER = PropertiesManager.getProperty("serviceNow.prop.user");
    public static final String SERVICENOW_PASSWORD = PropertiesManager.getProperty("serviceNow.prop.password");

	/**
	 * LogBuilder.saida takes screenshots automatically only when this is "ON" in any letter case;
	 * null turns them off.
	 */
	public static final String CONFIG_AUTOSCREENSHOT = PropertiesManager.getProperty("config.prop.autoscreenshot");
	/**
	 * Printed in the Browser row of the PDF report built by ReportGenerator.
	 */
	public static final String CONFIG_BROWSER = PropertiesManager.getProperty("config.prop.browser");
	public static final String CONFIG_REPORT = PropertiesManager.getProperty("config.prop.report");
	public static final String CONFIG_SELENIUMSERVER = PropertiesManager.getProperty("config.prop.seleniumaddress");
	public static final String CONFIG_APPIUMSERVER = PropertiesManager.getProperty("config.prop.appiumaddress");
	public static final String CONFIG_MOBILEOS = PropertiesManager.getProperty("config.prop.mobileOS");
	public static final String CONFIG_DEVICEID = PropertiesManager.getProperty("config.prop.deviceId");
	public static final String CONFIG_APPID = PropertiesManager.getProperty("config.prop.appId");
	public static final String CONFIG_APPACTIVITY = PropertiesManager.getProperty("config.prop.appactivity");
	/**
	 * The test manager and bug tracker choices are plain strings; nothing in this interface checks
	 * their values.
	 */
	public static final String CONFIG_TESTMANAGER = PropertiesManager.getProperty("config.prop.testmanager");
	public static final String CONFIG_BUGTRACKER = PropertiesManager.getProperty("config.prop.bugtracker");
	public static final String CONFIG_TIMEOUT = PropertiesManager.getProperty("config.prop.timeout");
	public static final String CONFIG_LANGUAGE = PropertiesManager.getProperty("config.prop.language");
	public static final String CONFIG_DRIVERPATH = PropertiesManager.getProperty("config.prop.driverpath");
	/**
	 * Massa reads this case-insensitively as "JSON" or "CSV"; any other value makes it throw
	 * IllegalArgumentException, and null makes toUpperCase throw NullPointerException.
	 */
	public static final String CONFIG_DATA = PropertiesManager.getProperty("config.prop.datatype");
	public static final String CONFIG_PATHDOWNLOAD = PropertiesManager.getProperty("config.prop.pathdownload");
	
	/**
	 * The only literal here; it is not read from a properties file.
	 */
	public static final String LOCALE_FILE = "locale";
	
}
