/*
 * Stand-in for the TM4J (Zephyr Scale) cloud API: the test executions and issue links that
 * LibTm4j posts, with a Bearer token. Projects, cycles and test cases come from
 * stubs/standins.json; executions and links are kept in memory. See stubs/README.md.
 */
package standins;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Tm4jStandIn extends HttpStandIn {

	/** Each execution as posted, with its "id". */
	public final List<JsonObject> executions = new ArrayList<>();
	/** Each link: "executionId", "issueId", "type". */
	public final List<JsonObject> links = new ArrayList<>();

	private final JsonObject data;
	private final String token;

	public Tm4jStandIn(String url, String token, JsonObject data) throws Exception {
		super(url);
		this.token = token;
		this.data = data;
	}

	@Override
	protected void handle(HttpExchange exchange, String method, String path) throws Exception {
		JsonObject body;
		try {
			// Strict parsing: a malformed body is a 400
			body = new Gson().getAdapter(JsonElement.class)
					.fromJson(new String(body(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (Exception e) {
			error(exchange, 400, "Malformed body: " + e.getMessage());
			return;
		}
		if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			error(exchange, 401, "Invalid token");
		} else if (method.equals("POST") && path.equals("/testexecutions")) {
			JsonObject project = null;
			for (JsonElement candidate : data.getAsJsonArray("projects")) {
				if (candidate.getAsJsonObject().get("key").equals(body.get("projectKey"))) {
					project = candidate.getAsJsonObject();
				}
			}
			if (project == null || !project.getAsJsonArray("cycles").contains(body.get("testCycleKey"))
					|| !project.getAsJsonArray("testCases").contains(body.get("testCaseKey"))) {
				error(exchange, 404, "Project, test cycle or test case not found");
			} else if (!body.has("statusName")) {
				error(exchange, 400, "statusName is required");
			} else {
				body.addProperty("id", executions.size() + 1);
				executions.add(body);
				json(exchange, 201, created(body.get("id").getAsInt()));
			}
		} else if (method.equals("POST") && path.matches("/testexecutions/\\d+/links/issues")) {
			int executionId = Integer.parseInt(path.split("/")[2]);
			if (executionId < 1 || executionId > executions.size()) {
				error(exchange, 404, "Test execution not found");
			} else if (!body.has("issueId") || !body.getAsJsonPrimitive("issueId").isNumber()) {
				error(exchange, 400, "issueId must be a number");
			} else {
				body.addProperty("executionId", executionId);
				links.add(body);
				json(exchange, 201, created(links.size()));
			}
		} else {
			error(exchange, 404, "No resource " + method + " " + path);
		}
	}

	private static JsonObject created(int id) {
		JsonObject created = new JsonObject();
		created.addProperty("id", id);
		return created;
	}
}
