/*
 * Stand-in for a Micro Focus ALM server: sign-in (authentication-point), site session, defects and
 * defect attachments, as LibMicroFocus uses them, with the session kept in cookies. Domains and
 * projects come from stubs/standins.json; defects and attachments are kept in memory. See
 * stubs/README.md.
 */
package standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Sign-in tokens and site sessions stay valid for the whole life of this server and never time
 * out, unlike ALM sessions.
 */
public class AlmStandIn extends HttpStandIn {

	/** Each defect by field name, with its "id", "domain" and "project". */
	public final List<Map<String, String>> defects = new ArrayList<>();
	/** Each attachment: "defectId", "filename", "size". */
	public final List<Map<String, String>> attachments = new ArrayList<>();

	private final List<String> projects = new ArrayList<>();
	private final List<String> signIns = new ArrayList<>();
	private final List<String> sessions = new ArrayList<>();
	private final String context;
	private final String user;
	private final String key;

	public AlmStandIn(String url, String user, String key, JsonObject data) throws Exception {
		super(url);
		this.context = URI.create(url).getPath();
		this.user = user;
		this.key = key;
		for (JsonElement domain : data.getAsJsonArray("domains")) {
			for (JsonElement project : domain.getAsJsonObject().getAsJsonArray("projects")) {
				projects.add(domain.getAsJsonObject().get("name").getAsString() + "/" + project.getAsString());
			}
		}
	}

	@Override
	protected void handle(HttpExchange exchange, String method, String path) throws Exception {
		String cookies = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
		String[] parts = path.substring(context.length()).split("/");
		if (path.equals(context + "/authentication-point/authenticate")) {
			if (!basic(exchange, user, key)) {
				error(exchange, 401, "Authentication failed");
				return;
			}
			String token = UUID.randomUUID().toString();
			signIns.add(token);
			exchange.getResponseHeaders().add("Set-Cookie", "LWSSO_COOKIE_KEY=" + token + "; Path=/");
			reply(exchange, 200, "text/plain", "");
		} else if (signIns.stream().noneMatch(token -> cookies.contains("LWSSO_COOKIE_KEY=" + token))) {
			error(exchange, 401, "Not signed in");
		} else if (method.equals("POST") && path.equals(context + "/rest/site-session")) {
			String session = UUID.randomUUID().toString();
			sessions.add(session);
			exchange.getResponseHeaders().add("Set-Cookie", "QCSession=" + session + "; Path=/");
			reply(exchange, 201, "text/plain", "");
		} else if (sessions.stream().noneMatch(session -> cookies.contains("QCSession=" + session))) {
			error(exchange, 401, "No site session");
		} else if (method.equals("POST") && path.startsWith(context + "/rest/domains/") && parts.length >= 7
				&& parts[6].equals("defects")) {
			if (!projects.contains(parts[3] + "/" + parts[5])) {
				error(exchange, 404, "Domain or project not found");
			} else if (parts.length == 7) {
				Map<String, String> defect = new HashMap<>();
				for (JsonElement field : json(exchange).getAsJsonObject().getAsJsonArray("Fields")) {
					JsonArray values = field.getAsJsonObject().getAsJsonArray("values");
					defect.put(field.getAsJsonObject().get("Name").getAsString(),
							values.size() == 0 ? "" : values.get(0).getAsJsonObject().get("value").getAsString());
				}
				// Only name is checked here, while an ALM project can make more defect fields
				// required, so a defect accepted here may be refused by a real server.
				if (defect.getOrDefault("name", "").isEmpty()) {
					error(exchange, 400, "The field name is required");
					return;
				}
				// Ids count across all domains and projects together: the first defect is 1 and
				// the second is 2, even when each goes to a different project, unlike ALM, where
				// each project numbers its own defects.
				defect.put("id", String.valueOf(defects.size() + 1));
				defect.put("domain", parts[3]);
				defect.put("project", parts[5]);
				defects.add(defect);
				JsonArray fields = new JsonArray();
				for (Map.Entry<String, String> entry : defect.entrySet()) {
					JsonObject value = new JsonObject();
					value.addProperty("value", entry.getValue());
					JsonArray values = new JsonArray();
					values.add(value);
					JsonObject field = new JsonObject();
					field.addProperty("Name", entry.getKey());
					field.add("values", values);
					fields.add(field);
				}
				JsonObject created = new JsonObject();
				created.add("Fields", fields);
				created.addProperty("Type", "defect");
				json(exchange, 201, created);
			} else if (parts.length == 9 && parts[8].equals("attachments")
					&& defects.stream().anyMatch(defect -> defect.get("id").equals(parts[7]))) {
				String name = null;
				int size = -1;
				for (Multipart part : Multipart.parse(exchange.getRequestHeaders().getFirst("Content-Type"), body(exchange))) {
					if ("filename".equals(part.name)) {
						name = part.text();
					} else if ("file".equals(part.name)) {
						size = part.content.length;
					}
				}
				if (name == null || size < 0) {
					error(exchange, 400, "filename and file are required");
					return;
				}
				attachments.add(Map.of("defectId", parts[7], "filename", name, "size", String.valueOf(size)));
				reply(exchange, 201, "application/json", "{\"Type\":\"attachment\",\"name\":\"" + name + "\"}");
			} else {
				error(exchange, 404, "Defect not found");
			}
		} else {
			error(exchange, 404, "No resource " + method + " " + path);
		}
	}
}
