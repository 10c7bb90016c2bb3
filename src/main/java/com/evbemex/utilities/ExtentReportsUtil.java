/*
 * Builds a dark-themed HTML test report with a timeline through the ExtentReports library, using
 * static fields that all callers share. configureReport must run first to create the reporter.
 * addTest then opens a test that later steps attach to. addStep logs a pass or fail with a
 * screenshot embedded as Base64, and closeReport flushes everything to the file.
 */
package com.evbemex.utilities;

import com.aventstack.extentreports.ExtentReports;
import com.aventstack.extentreports.ExtentTest;
import com.aventstack.extentreports.MediaEntityBuilder;
import com.aventstack.extentreports.reporter.ExtentHtmlReporter;
import com.aventstack.extentreports.reporter.ExtentKlovReporter;
import com.aventstack.extentreports.reporter.configuration.Theme;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

public class ExtentReportsUtil {
	
	static ExtentHtmlReporter htmlReporter;
	static ExtentKlovReporter klov;
	static ExtentReports extent;
	static ExtentTest logger;
	
	public static void configureReport(String project, String build, String sufixo)
    {
        // With project "P", build "7" and sufixo "rc", the report goes to
        // <user.dir>/Report/ReportExecution_P_7_rc.html.
        htmlReporter = new ExtentHtmlReporter(System.getProperty("user.dir") + "/Report/ReportExecution_"+project+"_"+build+"_"+sufixo+".html");
        extent = new ExtentReports();
        
        htmlReporter.loadXMLConfig(System.getProperty("user.dir") + "/resources/extentconfig.xml");
        extent.attachReporter(htmlReporter);
        htmlReporter.config().enableTimeline(true);
        htmlReporter.config().setTheme(Theme.DARK);
    }
	
	public void addStep(String step, String status, String pathimg)
    {
        File file = new File(pathimg);
        // A screenshot that cannot be read leaves the step with an empty image.
        byte[] fileContent = new byte[0];
        try {
            fileContent = Files.readAllBytes(file.toPath());
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        String encodedString = Base64.getEncoder().encodeToString(fileContent);
        // The match is exact and case-sensitive, so every other status, such as "PASSED", "INFO"
        // or "failed", is logged as a pass.
        if("FAILED".equals(status))
        {
			try {
				logger.fail(step, MediaEntityBuilder.createScreenCaptureFromBase64String(encodedString).build());
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        else
        {
            try {
				logger.pass(step, MediaEntityBuilder.createScreenCaptureFromBase64String(encodedString).build());
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
	
    public static void closeReport()
    {
        extent.flush();
    }
	
    public static void addTest(String testCaseName)
    {
        // Replaces the current test; steps added afterwards belong to this one.
        logger = extent.createTest(testCaseName);
    }
}
