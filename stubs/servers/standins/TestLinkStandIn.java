/*
 * Stand-in for a TestLink server: its XML-RPC API (lib/api/xmlrpc/v1/xmlrpc.php) for the calls
 * LibTestLink makes, served by Apache XML-RPC's WebServer on localhost. Projects, plans, builds,
 * platforms and test cases come from stubs/standins.json; executions and attachments are kept in
 * memory. See stubs/README.md.
 */
package standins;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.webserver.WebServer;

public class TestLinkStandIn {

	public final List<Map<String, Object>> executions = new ArrayList<>();
	public final List<Map<String, Object>> attachments = new ArrayList<>();

	private final List<Map<String, Object>> plans = new ArrayList<>();
	private final List<Map<String, Object>> builds = new ArrayList<>();
	private final List<Map<String, Object>> platforms = new ArrayList<>();
	private final List<Map<String, Object>> testCases = new ArrayList<>();
	private final String devKey;
	private final WebServer server;
	private int nextId = 1;

	public TestLinkStandIn(String url, String devKey, JsonObject data) throws Exception {
		this.devKey = devKey;
		for (JsonElement project : data.getAsJsonArray("projects")) {
			for (JsonElement plan : project.getAsJsonObject().getAsJsonArray("plans")) {
				Map<String, Object> planRecord = record("name", plan.getAsJsonObject().get("name").getAsString(),
						"project", project.getAsJsonObject().get("name").getAsString(), "active", "1");
				plans.add(planRecord);
				for (JsonElement build : plan.getAsJsonObject().getAsJsonArray("builds")) {
					builds.add(record("name", build.getAsString(), "testplan_id", planRecord.get("id")));
				}
				for (JsonElement platform : plan.getAsJsonObject().getAsJsonArray("platforms")) {
					platforms.add(record("name", platform.getAsString(), "testplan_id", planRecord.get("id")));
				}
			}
		}
		for (JsonElement testCase : data.getAsJsonArray("testcases")) {
			JsonObject source = testCase.getAsJsonObject();
			List<Object> steps = new ArrayList<>();
			for (JsonElement step : source.getAsJsonArray("steps")) {
				steps.add(record("step_number", String.valueOf(steps.size() + 1), "actions",
						step.getAsJsonObject().get("actions").getAsString(), "expected_results",
						step.getAsJsonObject().get("expected_results").getAsString()));
			}
			Map<String, Object> record = record("name", source.get("name").getAsString(), "full_tc_external_id",
					source.get("externalid").getAsString(), "preconditions", source.get("preconditions").getAsString());
			record.put("steps", steps.toArray());
			testCases.add(record);
		}
		PropertyHandlerMapping mapping = new PropertyHandlerMapping();
		Api api = new Api();
		mapping.setRequestProcessorFactoryFactory(type -> request -> api);
		// Only the public methods of Api exist under the "tl." prefix, so any other TestLink call,
		// such as tl.about or tl.ping, gets an XML-RPC fault from this server instead of the
		// answer the real TestLink API gives.
		mapping.addHandler("tl", Api.class);
		server = new WebServer(URI.create(url).getPort(), InetAddress.getByName("localhost"));
		server.getXmlRpcServer().setHandlerMapping(mapping);
		server.start();
	}

	public void stop() {
		server.shutdown();
	}

	private Map<String, Object> record(Object... pairs) {
		Map<String, Object> record = new HashMap<>();
		record.put("id", String.valueOf(nextId++));
		for (int i = 0; i < pairs.length; i += 2) {
			record.put((String) pairs[i], pairs[i + 1]);
		}
		return record;
	}

	/**
	 * Records keep their ids as strings and match by Java equals, so an id sent as an XML-RPC int
	 * never matches here. The real TestLink server, written in PHP, accepts either form.
	 */
	private static Map<String, Object> find(List<Map<String, Object>> records, String key, Object value) {
		for (Map<String, Object> record : records) {
			if (value != null && value.equals(record.get(key))) {
				return record;
			}
		}
		return null;
	}

	private static Object[] error(int code, String message) {
		Map<String, Object> error = new HashMap<>();
		error.put("code", String.valueOf(code));
		error.put("message", message);
		return new Object[] { error };
	}

	/** The "tl." methods. Each takes the one struct LibTestLink sends. */
	public class Api {

		private Object[] denied(Map<String, Object> p) {
			return devKey.equals(p.get("devKey")) ? null
					: error(2000, "Can not authenticate client: invalid developer key");
		}

		private Object[] list(List<Map<String, Object>> records, String key, Object value) {
			List<Object> found = new ArrayList<>();
			for (Map<String, Object> record : records) {
				if (value != null && value.equals(record.get(key))) {
					found.add(record);
				}
			}
			return found.toArray();
		}

		public Object[] getTestPlanByName(Map<String, Object> p) {
			if (denied(p) != null) {
				return denied(p);
			}
			for (Map<String, Object> plan : plans) {
				if (plan.get("project").equals(p.get("testprojectname")) && plan.get("name").equals(p.get("testplanname"))) {
					return new Object[] { plan };
				}
			}
			return error(3033, "Test plan " + p.get("testplanname") + " does not exist on test project "
					+ p.get("testprojectname"));
		}

		public Object[] getBuildsForTestPlan(Map<String, Object> p) {
			return denied(p) != null ? denied(p) : list(builds, "testplan_id", p.get("testplanid"));
		}

		public Object[] getTestPlanPlatforms(Map<String, Object> p) {
			return denied(p) != null ? denied(p) : list(platforms, "testplan_id", p.get("testplanid"));
		}

		public Object[] getTestCase(Map<String, Object> p) {
			if (denied(p) != null) {
				return denied(p);
			}
			Map<String, Object> testCase = find(testCases, "full_tc_external_id", p.get("testcaseexternalid"));
			return testCase == null ? error(5040, "Test case " + p.get("testcaseexternalid") + " does not exist")
					: new Object[] { testCase };
		}

		public Object[] getTestCaseIDByName(Map<String, Object> p) {
			if (denied(p) != null) {
				return denied(p);
			}
			Map<String, Object> testCase = find(testCases, "name", p.get("testcasename"));
			return testCase == null ? error(5030, "Test case " + p.get("testcasename") + " does not exist")
					: new Object[] { record("id", testCase.get("id"), "name", testCase.get("name")) };
		}

		public Object[] reportTCResult(Map<String, Object> p) {
			if (denied(p) != null) {
				return denied(p);
			}
			Map<String, Object> testCase = p.containsKey("testcaseid") ? find(testCases, "id", p.get("testcaseid"))
					: find(testCases, "full_tc_external_id", p.get("testcaseexternalid"));
			if (testCase == null) {
				return error(5040, "Test case does not exist");
			}
			// Every result here needs a platform id that matches a stored platform. The real
			// TestLink lets reportTCResult leave out the platform when the test plan has no
			// platforms.
			if (find(plans, "id", p.get("testplanid")) == null || find(builds, "id", p.get("buildid")) == null
					|| find(platforms, "id", p.get("platformid")) == null) {
				return error(3000, "Test plan, build or platform does not exist");
			}
			if (!"p".equals(p.get("status")) && !"f".equals(p.get("status")) && !"b".equals(p.get("status"))) {
				return error(6000, "Invalid status " + p.get("status"));
			}
			Map<String, Object> execution = record("testcase_id", testCase.get("id"), "testplan_id", p.get("testplanid"),
					"build_id", p.get("buildid"), "platform_id", p.get("platformid"), "status", p.get("status"),
					"notes", p.get("notes"), "bugid", p.get("bugid"));
			executions.add(execution);
			Map<String, Object> result = new HashMap<>();
			result.put("status", "true");
			result.put("operation", "reportTCResult");
			result.put("message", "Success!");
			result.put("id", execution.get("id"));
			return new Object[] { result };
		}

		public Object uploadExecutionAttachment(Map<String, Object> p) {
			if (denied(p) != null) {
				return denied(p);
			}
			if (find(executions, "id", p.get("executionid")) == null) {
				return error(12000, "Execution " + p.get("executionid") + " does not exist");
			}
			Map<String, Object> attachment = record("fk_id", p.get("executionid"), "fk_table", "executions", "title",
					p.get("title"), "description", p.get("description"), "file_name", p.get("filename"), "file_type",
					p.get("filetype"), "content", p.get("content"));
			attachments.add(attachment);
			return attachment;
		}

		public Object[] getLastExecutionResult(Map<String, Object> p) {
			if (denied(p) != null) {
				return denied(p);
			}
			for (int i = executions.size() - 1; i >= 0; i--) {
				Map<String, Object> execution = executions.get(i);
				if (execution.get("testplan_id").equals(p.get("testplanid"))
						&& execution.get("testcase_id").equals(p.get("testcaseid"))) {
					return new Object[] { execution };
				}
			}
			Map<String, Object> none = new HashMap<>();
			none.put("id", "-1");
			return new Object[] { none };
		}

		public Object getTotalsForTestPlan(Map<String, Object> p) {
			if (denied(p) != null) {
				return denied(p);
			}
			Map<String, Object> totals = new HashMap<>();
			for (Map<String, Object> execution : executions) {
				if (execution.get("testplan_id").equals(p.get("testplanid"))) {
					String status = (String) execution.get("status");
					Map<String, Object> total = (Map<String, Object>) totals.computeIfAbsent(status,
							s -> new HashMap<>(Map.of("status", s, "qty", "0")));
					total.put("qty", String.valueOf(Integer.parseInt((String) total.get("qty")) + 1));
				}
			}
			return totals;
		}
	}
}
