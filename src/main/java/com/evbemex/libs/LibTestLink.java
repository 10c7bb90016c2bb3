/*
 * Calls a TestLink server's XML-RPC API. Each public method fills the shared paramMap with a
 * developer key and its arguments, wraps it as the single element of params, sends it with
 * client.execute under a tl.* method name, and converts the reply. Replies that arrive as arrays
 * are filtered into lists of maps. The name-to-id helpers call a list method and then scan every
 * value of each map for the given name. paramMap, params, results, resultMap and maps are instance
 * fields that the calls overwrite, so calls on one instance must not overlap.
 */
package com.evbemex.libs;

import com.evbemex.utilities.IConstantes;
import com.evbemex.utilities.PropertiesManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class LibTestLink implements IConstantes {

	/**
	 * Each instance calls the URL its constructor was given.
	 */
	private XmlRpcClient client;
	/**
	 * Request arguments for the next call. Only the two reporting methods clear it, so keys put by
	 * an earlier call (for example testplanid) are sent again with later calls unless overwritten.
	 */
	private HashMap<String, String> paramMap = new HashMap<String, String>();
	private Map resultMap = null;
	private Object response = null;
	/**
	 * Reassigned to a fresh list by each list-returning method, so a list handed back to a caller
	 * is not changed by later calls.
	 */
	private List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
	private Object[] results = null;
	/**
	 * XML-RPC argument list with one slot; each method points slot 0 at paramMap, so the server
	 * receives a single struct holding every key.
	 */
	private Object[] params = { null };

	/**
	 * Construtor
	 * 
	 * @param testLinkURL
	 */
	public LibTestLink(String testLinkURL) {

		// configClient yields null for a URL it cannot parse, and every request method then
		// dereferences client.
		client = configClient(testLinkURL);

		createTrustCertificate(testLinkURL);

	}

	private void createTrustCertificate(String testLinkURL) {
		// Install the platform's default trust managers, which validate certificate chains
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, tmf.getTrustManagers(), new SecureRandom());
			// This static setter replaces the default factory for every HttpsURLConnection opened
			// afterwards in the whole JVM, not just for this object. If any step above throws, the
			// previous default stays in place and nothing is reported.
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

		} catch (GeneralSecurityException e) {
		}

		// Now you can access an https URL whose certificate is trusted by the truststore
		try {
			new URL(testLinkURL);
		} catch (MalformedURLException e) {
		}
	}

	/**
	 * Construtor sobre carregado
	 * 
	 */
	public LibTestLink() {
		// Takes the URL from the "testlink.prop.url" setting. Unlike the other constructor, it
		// does not install the SSL socket factory.
		client = configClient(PropertiesManager.getProperty("testlink.prop.url"));
	}

	/**
	 * Método para configurar o CLIENT XMLRPC informando a URL da aplicação TestLink
	 * 
	 * @param testLinkURL
	 * @return client XMLRPC, ou null em caso de erro
	 */

	public static XmlRpcClient configClient(String testLinkURL) {

		// Any failure, such as a malformed URL, is printed to standard error and turned into a
		// null return instead of an exception.
		try {
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(testLinkURL));
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			return client;

		} catch (Exception exception) {
			System.err.println("Erro ao instanciar o Client XMLRPC");
			System.err.println(exception.getMessage());
			return null;
		}
	}

	/**
	 * Upload de artefatos para o Test link.
	 * 
	 * @param executionId
	 * @param title
	 * @param description
	 * @param fileName
	 * @param fileType
	 * @param content
	 * @param devKey
	 * @return true, or false when the request fails
	 */
	public Boolean uploadAttachmentExecution(String executionId, String title, String description, String fileName,
			String fileType, String content, String devKey) {

		paramMap.put("devKey", devKey);
		paramMap.put("executionid", executionId);
		paramMap.put("title", title);
		paramMap.put("description", description);
		paramMap.put("filename", fileName);
		paramMap.put("filetype", fileType);
		paramMap.put("content", content);

		// slot 0 holds the map itself, so the puts above are what the server receives.
		params[0] = paramMap;

		try {
			// A transport or fault error is printed and reported as false.
			response = client.execute("tl.uploadExecutionAttachment", params);
		} catch (XmlRpcException e) {
			e.printStackTrace();
			return false;
		}

		try {
			// A Map reply, or a null one since casting null succeeds, counts as success without
			// its contents being checked.
			resultMap = (Map) response;
			return true;

		} catch (Exception e) {

			// Reached only when the reply is not a Map. This cast assumes an array; its map
			// elements are collected into maps before the ClassCastException from the first cast
			// propagates.
			results = (Object[]) response;
			maps = new ArrayList<Map<String, String>>();
			for (int i = 0; i < results.length; i++) {
				if (results[i] instanceof Map)
					maps.add((Map) results[i]);
			}

			throw e;

		}

	}

	/**
	 * Obter o ID do testcase pelo nome
	 */

	public String getTestCaseIDByName(String testCaseName, String devKey) {

		paramMap.put("devKey", devKey);
		paramMap.put("testcasename", testCaseName);

		params[0] = paramMap;

		try {
			// The reply is expected as an array whose first element is a struct; an empty array
			// throws ArrayIndexOutOfBoundsException, which is not caught here.
			results = (Object[]) client.execute("tl.getTestCaseIDByName", params);
			resultMap = (Map) results[0];

		} catch (XmlRpcException e) {
			e.printStackTrace();
			return null;
		}
		// Returns the server's "id" entry, or null when the first struct has no such key.
		return (String) resultMap.get("id");
	}

	/**
	 * Obter Lista de Build informando o ID do Test Plan
	 */
	public List<Map<String, String>> getBuildsForTestPlan(String testPlanId, String devKey) {
		paramMap.put("devKey", devKey);
		paramMap.put("testplanid", testPlanId);

		params[0] = paramMap;

		// Reset before the request, so a failed request returns an empty list rather than the
		// previous call's results.
		maps = new ArrayList<Map<String, String>>();
		try {
			results = (Object[]) client.execute("tl.getBuildsForTestPlan", params);

			for (int i = 0; i < results.length; i++) {
				if (results[i] instanceof HashMap) {
					maps.add((Map<String, String>) results[i]);
				}
			}
		} catch (XmlRpcException e) {
			e.printStackTrace();
		}
		// A plan without builds gives an empty list.
		return maps;
	}

	/**
	 * Obter o ID da build pelo nome
	 */

	public String getBuildId(String testPlanId, String buildName, String devKey) {
		// Matches buildName against every value of each build, not only a name field: with builds
		// {id "5", name "B1"} and {id "6", name "B2"}, "B2" yields "6". Returns null when nothing
		// matches, including when the request failed.
		List<Map<String, String>> builds = getBuildsForTestPlan(testPlanId, devKey);

		for (Map<String, String> map : builds) {

			for (Map.Entry<String, String> entry : map.entrySet()) {
				String value = entry.getValue();
				if (buildName.equals(value)) {
					return map.get("id");
				}
			}
		}
		return null;
	}

	/**
	 * Report Test Case Result
	 */
	public String reportTCResult(String testCaseId, String testPlanId, String status, String buildId, String notes,
			String bugId, String platformId, String devKey) throws Exception {
		// Cleared so that keys left by earlier calls, such as testcasename or testcaseexternalid,
		// are not sent with the report.
		paramMap.clear();
		paramMap.put("devKey", devKey);
		paramMap.put("testcaseid", testCaseId);
		paramMap.put("testplanid", testPlanId);
		paramMap.put("status", status);
		paramMap.put("buildid", buildId);
		paramMap.put("notes", notes);
		paramMap.put("bugid", bugId);
		paramMap.put("platformid", platformId);

		params[0] = paramMap;

		try {
			results = (Object[]) client.execute("tl.reportTCResult", params);
			resultMap = (Map) results[0];
		} catch (XmlRpcException e) {
			e.printStackTrace();
			// A failed request must not be read from the reply of an earlier one.
			throw e;
		}
		// Success is detected by any value in the first reply struct equal to "Success!"; its "id"
		// is then returned as text.
		if (resultMap.containsValue("Success!")) {
			return resultMap.get("id").toString();
		} else {
			// On any other reply the exception carries only the reply's "id" entry.
			throw new Exception("TestExecutionId: " + resultMap.get("id"));
		}
	}

	/**
	 * Repport Test Case Result (uses testCaseExternalId)
	 */
	public String reportTCResultExternalId(String testCaseExternalId, String testPlanId, String status, String buildId,
			String notes, String bugId, String platformId, String devKey) throws Exception {
		// Cleared so that a testcaseid left by reportTCResult does not travel alongside
		// testcaseexternalid.
		paramMap.clear();
		paramMap.put("devKey", devKey);
		paramMap.put("testcaseexternalid", testCaseExternalId);
		paramMap.put("testplanid", testPlanId);
		paramMap.put("status", status);
		paramMap.put("buildid", buildId);
		paramMap.put("notes", notes);
		paramMap.put("bugid", bugId);
		paramMap.put("platformid", platformId);

		params[0] = paramMap;

		try {
			results = (Object[]) client.execute("tl.reportTCResult", params);
			resultMap = (Map) results[0];
		} catch (XmlRpcException e) {
			e.printStackTrace();
			// A failed request must not be read from the reply of an earlier one.
			throw e;
		}
		// Same success test as reportTCResult, but a failure reports the server's "message" entry,
		// printed and placed in the exception.
		if (resultMap.containsValue("Success!")) {
			return resultMap.get("id").toString();
		} else {
			System.out.println("An error occured: " + resultMap.get("message"));
			throw new Exception("An error occured: " + resultMap.get("message"));
		}
	}

	/**
	 * Obter Lista de Platforms informando o ID do Test Plan
	 */
	public List<Map<String, String>> getTestPlanPlatforms(String testPlanId, String devKey) throws Exception {
		// Not cleared, so a testcaseid or testcasename from an earlier call is sent along as well.
		paramMap.put("devKey", devKey);
		paramMap.put("testplanid", testPlanId);

		params[0] = paramMap;

		maps = new ArrayList<Map<String, String>>();
		try {
			results = (Object[]) client.execute("tl.getTestPlanPlatforms", params);

			for (int i = 0; i < results.length; i++) {
				if (results[i] instanceof HashMap) {
					maps.add((Map<String, String>) results[i]);
				}
			}
		} catch (XmlRpcException e) {
			e.printStackTrace();
		}
		// Only the first struct is checked: a struct without "name" is taken as an error reply,
		// and its "message" becomes the exception text. If the request failed or returned no
		// structs, maps is empty and get(0) throws IndexOutOfBoundsException.
		if (!maps.get(0).containsKey("name")) {
			throw new Exception("An error occured: " + maps.get(0).get("message"));
		}

		return maps;
	}

	/**
	 * Get Last Execution Result for Test Case on a Test Plan
	 */
	public List<Map<String, String>> getLastExecutionResult(String testPlanId, String testCaseId, String devKey)
			throws Exception {
		paramMap.put("devKey", devKey);
		paramMap.put("testplanid", testPlanId);
		paramMap.put("testcaseid", testCaseId);

		params[0] = paramMap;

		maps = new ArrayList<Map<String, String>>();
		try {
			results = (Object[]) client.execute("tl.getLastExecutionResult", params);

			for (int i = 0; i < results.length; i++) {
				if (results[i] instanceof HashMap) {
					maps.add((Map<String, String>) results[i]);
				}
			}
		} catch (XmlRpcException e) {
			e.printStackTrace();
		}
		// Same check as for platforms, keyed on "id": a first struct without it is read as an
		// error reply, and an empty list makes get(0) throw IndexOutOfBoundsException.
		if (!maps.get(0).containsKey("id")) {
			throw new Exception("An error occured: " + maps.get(0).get("message"));
		}

		return maps;
	}

	/**
	 * Obter o ID da última Execution do test case no Test Plan
	 */

	public String getLastExecutionResultId(String testPlanId, String testCaseId, String devKey) throws Exception {
		// Returns the "id" of the first execution map holding any value equal to testPlanId, or
		// null if none does.
		List<Map<String, String>> executions = getLastExecutionResult(testPlanId, testCaseId, devKey);

		for (Map<String, String> map : executions) {

			for (Map.Entry<String, String> entry : map.entrySet()) {
				String value = entry.getValue();
				if (testPlanId.equals(value)) {
					return map.get("id");
				}
			}
		}
		return null;
	}

	/**
	 * Obter o ID da Platform pelo nome
	 */

	public String getTestPlanPlatformId(String testPlanId, String platformName, String devKey) throws Exception {
		// Scans every value of each platform map for platformName. Unlike getBuildId, no match
		// throws instead of returning null.
		List<Map<String, String>> platforms = getTestPlanPlatforms(testPlanId, devKey);

		for (Map<String, String> map : platforms) {

			for (Map.Entry<String, String> entry : map.entrySet()) {
				String value = entry.getValue();
				if (platformName.equals(value)) {
					return map.get("id");
				}
			}
		}
		// Also reached when getTestPlanPlatforms returned maps none of whose values equal
		// platformName.
		throw new Exception("Platform " + platformName + " not found.");

	}

	/**
	 * Obter o Test Plan pelo nome
	 */
	public List<Map<String, String>> getTestPlanByName(String projectName, String testPlanName, String devKey) {
		paramMap.put("devKey", devKey);
		paramMap.put("testprojectname", projectName);
		paramMap.put("testplanname", testPlanName);

		params[0] = paramMap;

		maps = new ArrayList<Map<String, String>>();
		try {
			results = (Object[]) client.execute("tl.getTestPlanByName", params);

			for (int i = 0; i < results.length; i++) {
				if (results[i] instanceof HashMap) {
					maps.add((Map<String, String>) results[i]);
				}
			}
		} catch (XmlRpcException e) {
			e.printStackTrace();
		}

		return maps;
	}

	/**
	 * Obter o ID do Test Plan
	 */

	public String getTestPlanIdByName(String testPlanName, String projectName, String devKey) throws Exception {

		// The list call takes projectName first, the reverse of this method's own parameters.
		List<Map<String, String>> plans = getTestPlanByName(projectName, testPlanName, devKey);

		for (Map<String, String> map : plans) {

			for (Map.Entry<String, String> entry : map.entrySet()) {
				String value = entry.getValue();
				if (testPlanName.equals(value)) {
					return map.get("id");
				}

			}
		}
		// Thrown when no value in any returned plan equals testPlanName, including when the
		// request failed and the list is empty.
		throw new Exception("TestPlan " + testPlanName + " not found.");
	}

	/**
	 * Get informações do TestCase
	 */
	public List<Map<String, String>> getTestCase(String testCaseExternalId, String devKey) {
		paramMap.put("devKey", devKey);
		paramMap.put("testcaseexternalid", testCaseExternalId);

		params[0] = paramMap;
		maps = new ArrayList<Map<String, String>>();
		try {
			results = (Object[]) client.execute("tl.getTestCase", params);

			for (int i = 0; i < results.length; i++) {
				if (results[i] instanceof HashMap) {
					maps.add((Map<String, String>) results[i]);
				}
			}

		} catch (XmlRpcException e) {
			e.printStackTrace();
		}
		return maps;
	}

	/**
	 * Get Test Case Steps do TestLink
	 */
	public String getTestCaseSteps(String testCaseExternalId, String devKey) {
		paramMap.put("devKey", devKey);
		paramMap.put("testcaseexternalid", testCaseExternalId);

		List<Map<String, String>> steps = new ArrayList<Map<String, String>>();
		// Stays empty when the request fails or no step has "actions".
		String actions = "";

		params[0] = paramMap;
		try {
			results = (Object[]) client.execute("tl.getTestCase", params);

			maps = new ArrayList<Map<String, String>>();
			for (int i = 0; i < results.length; i++) {
				if (results[i] instanceof HashMap) {
					maps.add((Map<String, String>) results[i]);
				}
			}
			// Only entries keyed "steps" are used; their value is read as an array and its map
			// elements are gathered across all returned test cases.
			for (Map<String, String> map : maps) {

				for (Map.Entry<String, String> entry : map.entrySet()) {
					String key = entry.getKey();
					Object value = entry.getValue();
					if (key.equals("steps")) {

						// results is reused here, so after this line it holds the last steps
						// array, not the top-level reply.
						results = (Object[]) value;
						for (int i = 0; i < results.length; i++) {
							if (results[i] instanceof HashMap) {
								steps.add((Map<String, String>) results[i]);
							}
						}
					}
				}
			}

			// Actions are joined in step order with no separator: steps with "Open" and "Click"
			// give "OpenClick".
			for (Map<String, String> step : steps) {
				for (Map.Entry<String, String> entry : step.entrySet()) {
					String key = entry.getKey();
					Object value = entry.getValue();
					if (key.equals("actions")) {
						actions = actions.concat((String) value);
					}
				}
			}

		} catch (XmlRpcException e) {
			e.printStackTrace();
		}
		return actions;
	}

	/**
	 * Get Test Case Preconditions do TestLink
	 */
	public String getTestCasePreconditions(String testCaseExternalId, String devKey) {
		paramMap.put("devKey", devKey);
		paramMap.put("testcaseexternalid", testCaseExternalId);

		// Each "preconditions" value is followed by the system line separator, so one test case
		// yields its text plus one line break, and none yields "".
		String preconditions = "";

		params[0] = paramMap;
		try {
			results = (Object[]) client.execute("tl.getTestCase", params);

			maps = new ArrayList<Map<String, String>>();
			for (int i = 0; i < results.length; i++) {
				if (results[i] instanceof HashMap) {
					maps.add((Map<String, String>) results[i]);
				}
			}
			for (Map<String, String> map : maps) {

				for (Map.Entry<String, String> entry : map.entrySet()) {
					String key = entry.getKey();
					Object value = entry.getValue();
					if (key.equals("preconditions")) {
						// TestLink sends the preconditions as one string.
						preconditions = preconditions.concat((String) value)
								.concat(System.getProperty("line.separator"));
					}
				}
			}

		} catch (XmlRpcException e) {
			e.printStackTrace();
		}
		return preconditions;
	}

	/**
	 * Get Test Case Expected Results do TestLink
	 */
	public List<String> getTestCaseExpectedResults(String testCaseExternalId, String devKey) {
		paramMap.put("devKey", devKey);
		paramMap.put("testcaseexternalid", testCaseExternalId);

		// Collects step maps from every "steps" array before reading them, the same way
		// getTestCaseSteps does.
		List<Map<String, String>> steps = new ArrayList<Map<String, String>>();
		List<String> expectedResults = new ArrayList<String>();

		params[0] = paramMap;
		try {
			results = (Object[]) client.execute("tl.getTestCase", params);

			maps = new ArrayList<Map<String, String>>();
			for (int i = 0; i < results.length; i++) {
				if (results[i] instanceof HashMap) {
					maps.add((Map<String, String>) results[i]);
				}
			}
			for (Map<String, String> map : maps) {

				for (Map.Entry<String, String> entry : map.entrySet()) {
					String key = entry.getKey();
					Object value = entry.getValue();
					if (key.equals("steps")) {

						results = (Object[]) value;
						for (int i = 0; i < results.length; i++) {
							if (results[i] instanceof HashMap) {
								steps.add((Map<String, String>) results[i]);
							}
						}
					}
				}
			}

			for (Map<String, String> step : steps) {
				for (Map.Entry<String, String> entry : step.entrySet()) {
					String key = entry.getKey();
					Object value = entry.getValue();
					// One list entry per step that has this key, in step order; steps without it
					// add nothing.
					if (key.equals("expected_results")) {
						expectedResults.add((String) value);
					}
				}
			}

		} catch (XmlRpcException e) {
			e.printStackTrace();
		}
		return expectedResults;
	}

	/**
	 * Get Total de Test Cases for a Test Plan
	 * 
	 * @param testPlan
	 * @param devKey
	 * @return HashMap com os totais
	 */
	public HashMap<String, Map<String, String>> getTotalForTestPlan(String testPlan, String devKey) {
		HashMap<String, Map<String, String>> totals = new HashMap<String, Map<String, String>>();
		// Assigned before the puts, which still reach the server because slot 0 refers to the same
		// map object.
		params[0] = paramMap;
		paramMap.put("devKey", devKey);
		paramMap.put("testplanid", testPlan);

		try {
			// The reply must be a map keyed by name with a map of totals under each key; a failed
			// request prints its error and returns the empty map built above.
			totals = (HashMap<String, Map<String, String>>) client.execute("tl.getTotalsForTestPlan", params);
		} catch (XmlRpcException e) {
			e.printStackTrace();
		}

		return totals;

	}

}
