/*
 * Runs JUnit 4 test classes against a per-class extent report, unless a suite report is already
 * open, and prints a pass/fail line for each test. beforeBaseMethod and afterClass open and close
 * the report only while BaseSuite.suiteRunning is false. The watchman rule adds a report entry
 * when each test starts and appends its result to the shared static builder. afterClass prints the
 * builder and then empties it. tearDown ends each test through fw.endTest.
 */
package com.evbemex.utilities;

import com.evbemex.core.Framework;

import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.Stopwatch;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;

public class BaseExtent extends TestWatcher {

	static ExtentReportsUtil ext = new ExtentReportsUtil();
	public Framework fw = new Framework();

	@Override
	protected void succeeded(Description description) {
		super.succeeded(description);

	}

	@Override
	protected void failed(Throwable e, Description description) {
		super.failed(e, description);

	}

	public static Map<Thread, StackTraceElement[]> jstack() {
		return Thread.getAllStackTraces();
	}

	@BeforeClass
	public static void beforeBaseMethod() {
		if (BaseSuite.suiteRunning == false) {
			ext.configureReport("Ticket Line", "Test 2.1", "TestCase");
		}
	}
	
	private static final String EOL = System.getProperty("line.separator");
	/**
	 * Static, so one buffer collects lines from every test of the class; afterClass empties it so
	 * the next class starts with no lines.
	 */
	private static StringBuilder builder = new StringBuilder();

	@AfterClass
	public static void afterClass() {
		System.out.print(builder);
		builder.setLength(0);
		
		if (BaseSuite.suiteRunning == false) {
			ext.closeReport();
		}
	}
	
	@Rule
	public TestWatcher watchman = new TestWatcher() {
		@Override
		protected void failed(Throwable e, Description description) {
			if (description != null) {
				// Description prints as "method(fully.qualified.Class)", so a failure gives a line
				// like "login(com.x.LoginTest) java.lang.AssertionError: msg FAIL".
				builder.append(description);
			}
			if (e != null) {
				builder.append(' ').append(e);
			}
			builder.append(" FAIL").append(EOL);
		}

		@Override
		protected void succeeded(Description description) {
			if (description != null) {
				builder.append(description);
			}
			builder.append(" OK").append(EOL);
		}
		
				@Override
		protected void starting(Description description) {
					
			  // The entry is named after the test class and method, so each test has its own.
			  ext.addTest(description.getTestClass().getSimpleName() + "." + description.getMethodName());
			  super.starting(description);
		}
	};
	
	@Rule
	public Stopwatch stopwatcher = new Stopwatch() {

		private void logInfo(Description description, String status, long nanos) {
			description.getMethodName();
		}

		@Override
		protected void finished(long nanos, Description description) {
			logInfo(description, "finished", nanos);
		}
	};

	@After
	public void tearDown() {
		fw.endTest();
	}

}
