/*
 * Stand-in for a ServiceNow instance: the Table API on tm_test_instance and the Attachment API, as
 * LibServiceNow uses them, with Basic auth. Test case instances come from stubs/standins.json;
 * updates and attachments are kept in memory. See stubs/README.md.
 */
package standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServiceNowStandIn extends HttpStandIn {

	private static final String TABLE = "/api/now/table/tm_test_instance";

	/** The test case instances: "sys_id", "number", then what was set. */
	public final List<JsonObject> records = new ArrayList<>();
	/** Each attachment: "table_name", "table_sys_id", "file_name", "content_type", "size_bytes". */
	public final List<JsonObject> attachments = new ArrayList<>();

	private final String user;
	private final String password;

	public ServiceNowStandIn(String url, String user, String password, JsonObject data) throws Exception {
		super(url);
		this.user = user;
		this.password = password;
		for (JsonElement number : data.getAsJsonArray("testInstances")) {
			JsonObject record = new JsonObject();
			// The sys_ids here are short sequential strings rather than ServiceNow's 32-character
			// hex ids.
			record.addProperty("sys_id", "sys" + (records.size() + 1));
			record.add("number", number);
			records.add(record);
		}
	}

	@Override
	protected void handle(HttpExchange exchange, String method, String path) throws Exception {
		Map<String, String> query = query(exchange);
		if (!basic(exchange, user, password)) {
			error(exchange, 401, "User Not Authenticated");
		} else if (method.equals("GET") && path.equals(TABLE)) {
			// Only one field=value condition is understood. A query with several terms or
			// operators, or no query at all, finds nothing here, whereas ServiceNow evaluates the
			// encoded query and returns every record when none is given.
			String[] condition = query.getOrDefault("sysparm_query", "").split("=", 2);
			JsonArray result = new JsonArray();
			for (JsonObject record : records) {
				if (condition.length == 2 && record.has(condition[0])
						&& record.get(condition[0]).getAsString().equals(condition[1])) {
					result.add(record);
				}
			}
			json(exchange, 200, result(result));
		} else if (method.equals("PATCH") && path.startsWith(TABLE + "/")) {
			JsonObject record = find(path.substring(TABLE.length() + 1));
			if (record == null) {
				error(exchange, 404, "No Record found");
				return;
			}
			for (Map.Entry<String, JsonElement> field : json(exchange).getAsJsonObject().entrySet()) {
				record.add(field.getKey(), field.getValue());
			}
			json(exchange, 200, result(record));
		} else if (method.equals("POST") && path.equals("/api/now/attachment/file")) {
			if (!"tm_test_instance".equals(query.get("table_name")) || find(query.get("table_sys_id")) == null) {
				error(exchange, 400, "Invalid table or record");
				return;
			}
			JsonObject attachment = new JsonObject();
			attachment.addProperty("sys_id", "att" + (attachments.size() + 1));
			attachment.addProperty("table_name", query.get("table_name"));
			attachment.addProperty("table_sys_id", query.get("table_sys_id"));
			attachment.addProperty("file_name", query.get("file_name"));
			attachment.addProperty("content_type", exchange.getRequestHeaders().getFirst("Content-Type"));
			attachment.addProperty("size_bytes", body(exchange).length);
			attachments.add(attachment);
			json(exchange, 201, result(attachment));
		} else {
			error(exchange, 400, "Invalid request " + method + " " + path);
		}
	}

	private JsonObject find(String sysId) {
		return records.stream().filter(record -> record.get("sys_id").getAsString().equals(sysId)).findFirst()
				.orElse(null);
	}

	private static JsonObject result(JsonElement value) {
		JsonObject result = new JsonObject();
		result.add("result", value);
		return result;
	}
}
