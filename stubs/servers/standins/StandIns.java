/*
 * Starts the stand-ins of stubs/ on the addresses and credentials of the shipped settings
 * (properties/*.properties, through IConstantes), with the data of stubs/standins.json. Tests start
 * the ones they need in-process; main starts them all for a manual run. See stubs/README.md.
 */
package standins;

import com.evbemex.utilities.IConstantes;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;

public final class StandIns implements IConstantes {

	private StandIns() {
	}

	static JsonObject data(String service) throws Exception {
		File file = new File(System.getProperty("user.dir"), "stubs/standins.json");
		return new JsonParser().parse(new String(Files.readAllBytes(file.toPath()))).getAsJsonObject()
				.getAsJsonObject(service);
	}

	public static TestLinkStandIn testLink() throws Exception {
		return new TestLinkStandIn(TESTLINK_URL, TESTLINK_DEVKEY, data("testlink"));
	}

	public static MantisStandIn mantis() throws Exception {
		return new MantisStandIn(MANTIS_URL, MANTIS_USER, MANTIS_PWD, data("mantis"));
	}

	public static JiraStandIn jira() throws Exception {
		return new JiraStandIn(JIRA_URL, JIRA_USERNAME, JIRA_KEY, data("jira"));
	}

	public static Tm4jStandIn tm4j() throws Exception {
		return new Tm4jStandIn(TM4J_URL, TM4J_TOKEN, data("tm4j"));
	}

	public static ServiceNowStandIn serviceNow() throws Exception {
		return new ServiceNowStandIn(SERVICENOW_URL, SERVICENOW_USER, SERVICENOW_PASSWORD, data("servicenow"));
	}

	public static AlmStandIn alm() throws Exception {
		return new AlmStandIn(MICROFOCUS_URL, MICROFOCUS_USERNAME, MICROFOCUS_KEY, data("alm"));
	}

	public static AppiumStandIn appium() throws Exception {
		return new AppiumStandIn(CONFIG_APPIUMSERVER, new File(System.getProperty("user.dir"), "stubs/appium-screen.json"));
	}

	public static void main(String[] args) throws Exception {
		testLink();
		mantis();
		jira();
		tm4j();
		serviceNow();
		alm();
		appium();
		System.out.println("Stand-ins listening: " + CONFIG_APPIUMSERVER + " " + TESTLINK_URL + " " + MANTIS_URL + " " + JIRA_URL + " " + TM4J_URL
				+ " " + SERVICENOW_URL + " " + MICROFOCUS_URL + " (Ctrl+C ends them)");
	}
}
