/*
 * Stand-in for an Appium server with its device: the W3C WebDriver calls that java-client 7.6.0 and
 * Selenium 3.141.59 send from MobileCore, under /wd/hub. Not a device: its screen is the list of
 * elements in stubs/appium-screen.json (locator attributes, text, displayed, position and size, and
 * some that only come after a swipe or some time after the app starts). Clicks, typing and clearing
 * change that state; swipes (the seetest:client.swipe scripts and touch actions) reveal elements;
 * pointer moves are kept; a screenshot is a PNG drawn from the screen. See stubs/README.md.
 */
package standins;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AppiumStandIn extends HttpStandIn {

	private static final String ELEMENT = "element-6066-11e4-a52e-4f735466cecf";
	private static final Pattern SWIPE = Pattern.compile("seetest:client\\.swipe\\(\"(\\w+)\", (\\d+), (\\d+)\\)");

	/** The capabilities of the last session opened, or null once every session has ended. */
	public JsonObject capabilities;
	/** Each swipe as "direction" (scripts) or "touch x,y" (touch actions, with the point pressed). */
	public final List<String> swipes = new ArrayList<>();
	public boolean keyboardShown;
	/** The id of the element that the pointer last moved onto. */
	public String pointerOn;

	private final File screenFile;
	private JsonObject screen;
	private final List<JsonObject> elements = new ArrayList<>();
	private final List<String> sessions = new ArrayList<>();
	private JsonObject focused;
	private long launched;

	public AppiumStandIn(String url, File screenFile) throws Exception {
		super(url);
		this.screenFile = screenFile;
		launch();
	}

	/** A new session starts the app again: the screen of the file, no swipes. */
	private void launch() throws Exception {
		screen = new JsonParser().parse(new String(Files.readAllBytes(screenFile.toPath()))).getAsJsonObject();
		elements.clear();
		for (JsonElement element : screen.getAsJsonArray("elements")) {
			elements.add(element.getAsJsonObject());
		}
		swipes.clear();
		focused = null;
		pointerOn = null;
		launched = System.currentTimeMillis();
	}

	/** The state of the element with this id. */
	public JsonObject element(String id) {
		return elements.stream().filter(e -> e.get("id").getAsString().equals(id)).findFirst().orElse(null);
	}

	@Override
	protected void handle(HttpExchange exchange, String method, String path) throws Exception {
		String route = path.replaceFirst("^/wd/hub", "");
		JsonObject body = method.equals("POST") ? bodyObject(exchange) : new JsonObject();
		if (method.equals("POST") && route.equals("/session")) {
			// Only the legacy desiredCapabilities object is read, so a request that sends just the
			// W3C capabilities form opens a session with empty capabilities here. A real Appium
			// server reads the W3C form as well.
			JsonObject caps = body.has("desiredCapabilities") ? body.getAsJsonObject("desiredCapabilities") : new JsonObject();
			launch();
			String sessionId = UUID.randomUUID().toString();
			sessions.add(sessionId);
			capabilities = caps.deepCopy();
			JsonObject session = new JsonObject();
			session.addProperty("sessionId", sessionId);
			session.add("capabilities", caps);
			value(exchange, session);
			return;
		}
		String sessionId = route.startsWith("/session/") ? route.split("/")[2] : "";
		if (!sessions.contains(sessionId)) {
			error(exchange, 404, "invalid session id", "No session " + route);
			return;
		}
		String command = route.substring(("/session/" + sessionId).length());
		Matcher onElement = Pattern.compile("/element/([^/]+)/(\\w+)").matcher(command);
		if (method.equals("DELETE") && command.isEmpty()) {
			sessions.remove(sessionId);
			capabilities = sessions.isEmpty() ? null : capabilities;
			value(exchange, JsonNull.INSTANCE);
		} else if (command.equals("/window/rect") || command.equals("/window/current/size")) {
			JsonObject rect = new JsonObject();
			rect.addProperty("x", 0);
			rect.addProperty("y", 0);
			rect.add("width", screen.get("width"));
			rect.add("height", screen.get("height"));
			value(exchange, rect);
		} else if (command.equals("/log") || command.equals("/se/log")) {
			value(exchange, new JsonArray());
		} else if (command.equals("/element") || command.equals("/elements")) {
			List<Integer> found = find(body.get("using").getAsString(), body.get("value").getAsString());
			if (command.equals("/elements")) {
				JsonArray references = new JsonArray();
				found.forEach(index -> references.add(reference(index)));
				value(exchange, references);
			} else if (found.isEmpty()) {
				error(exchange, 404, "no such element", "An element could not be located on the page using the given"
						+ " search parameters: " + body.get("using").getAsString() + " " + body.get("value").getAsString());
			} else {
				value(exchange, reference(found.get(0)));
			}
		} else if (onElement.matches()) {
			// An element id that is not "el-" followed by an index inside the list throws here and
			// is answered as a plain-text 500. A real WebDriver server answers an unknown element
			// with a JSON no such element error.
			JsonObject element = elements.get(Integer.parseInt(onElement.group(1).substring(3)));
			elementCommand(exchange, onElement.group(2), element, body);
		} else if (command.equals("/appium/device/hide_keyboard")) {
			keyboardShown = false;
			value(exchange, JsonNull.INSTANCE);
		} else if (command.equals("/execute/sync")) {
			// Only the seetest swipe script is understood here, and any other script fails as a
			// javascript error, while a real Appium server runs it.
			Matcher swipe = SWIPE.matcher(body.get("script").getAsString());
			if (!swipe.matches()) {
				error(exchange, 500, "javascript error", "Unknown script " + body.get("script").getAsString());
				return;
			}
			swipes.add(swipe.group(1));
			value(exchange, JsonNull.INSTANCE);
		} else if (command.equals("/touch/perform")) {
			// Only the press point of the first action is recorded and nothing on the screen
			// moves, whereas a real server performs the whole gesture on the device.
			if (body.toString().contains("\"moveTo\"")) {
				JsonObject press = body.getAsJsonArray("actions").get(0).getAsJsonObject().getAsJsonObject("options");
				swipes.add("touch " + press.get("x").getAsInt() + "," + press.get("y").getAsInt());
			}
			value(exchange, JsonNull.INSTANCE);
		} else if (command.equals("/actions")) {
			// Key actions type into the element that was clicked last; a pointer move onto an element
			// puts the pointer there.
			for (JsonElement source : body.getAsJsonArray("actions")) {
				for (JsonElement action : source.getAsJsonObject().getAsJsonArray("actions")) {
					JsonObject step = action.getAsJsonObject();
					if (focused != null && "keyDown".equals(step.get("type").getAsString())) {
						focused.addProperty("text", text(focused) + step.get("value").getAsString());
					}
					if ("pointerMove".equals(step.get("type").getAsString()) && step.get("origin").isJsonObject()) {
						int index = Integer.parseInt(step.getAsJsonObject("origin").get(ELEMENT).getAsString().substring(3));
						pointerOn = elements.get(index).get("id").getAsString();
					}
				}
			}
			value(exchange, JsonNull.INSTANCE);
		} else if (command.equals("/screenshot")) {
			value(exchange, new JsonPrimitive(screenshot()));
		} else {
			error(exchange, 404, "unknown command", method + " " + route);
		}
	}

	private void elementCommand(HttpExchange exchange, String command, JsonObject element, JsonObject body)
			throws Exception {
		switch (command) {
		case "displayed":
			value(exchange, new JsonPrimitive(displayed(element)));
			break;
		case "enabled":
			value(exchange, new JsonPrimitive(true));
			break;
		case "text":
			value(exchange, new JsonPrimitive(text(element)));
			break;
		case "location":
		case "size":
		// Location, size and rect all give the full x, y, width and height here. A real server
		// returns only x and y for location and only width and height for size.
		case "rect":
			JsonObject rect = new JsonObject();
			for (String key : new String[] { "x", "y", "width", "height" }) {
				rect.add(key, element.get(key));
			}
			value(exchange, rect);
			break;
		case "click":
			if (!displayed(element)) {
				error(exchange, 400, "element not interactable", "The element is not displayed");
				return;
			}
			focused = element;
			keyboardShown = element.get("class").getAsString().endsWith("EditText");
			if (element.has("onClick")) {
				JsonObject onClick = element.getAsJsonObject("onClick");
				String text = onClick.get("text").getAsString();
				for (JsonObject other : elements) {
					text = text.replace("{" + other.get("id").getAsString() + "}", text(other));
				}
				element(onClick.get("target").getAsString()).addProperty("text", text);
			}
			value(exchange, JsonNull.INSTANCE);
			break;
		case "value":
			// Each BACK_SPACE key deletes the last character.
			StringBuilder typed = new StringBuilder(text(element));
			body.getAsJsonArray("value").forEach(key -> key.getAsString().chars().forEach(c -> {
				// Only the backspace key code is interpreted. Other WebDriver key codes in the
				// private-use range are appended as plain characters, unlike a real driver, which
				// turns them into key presses.
				if (c == '\uE003') {
					typed.setLength(Math.max(0, typed.length() - 1));
				} else {
					typed.append((char) c);
				}
			}));
			element.addProperty("text", typed.toString());
			value(exchange, JsonNull.INSTANCE);
			break;
		case "clear":
			element.addProperty("text", "");
			value(exchange, JsonNull.INSTANCE);
			break;
		default:
			error(exchange, 404, "unknown command", "element " + command);
		}
	}

	/** Indexes of the present elements that match, in screen order. */
	private List<Integer> find(String using, String value) throws Exception {
		List<Integer> found = new ArrayList<>();
		if (using.equals("xpath")) {
			NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(value, source(), XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); i++) {
				String index = ((Element) nodes.item(i)).getAttribute("index");
				if (!index.isEmpty()) {
					found.add(Integer.parseInt(index));
				}
			}
			return found;
		}
		for (int i = 0; i < elements.size(); i++) {
			JsonObject element = elements.get(i);
			boolean matches = (using.equals("id") || using.equals("name") || using.equals("accessibility id"))
					&& element.get("id").getAsString().equals(value)
					|| using.equals("class name") && element.get("class").getAsString().equals(value);
			if (matches && present(element)) {
				found.add(i);
			}
		}
		return found;
	}

	/** The present elements as a page source, for XPath. */
	private Document source() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = document.createElement("hierarchy");
		document.appendChild(root);
		for (int i = 0; i < elements.size(); i++) {
			JsonObject element = elements.get(i);
			if (present(element)) {
				Element node = document.createElement(element.get("class").getAsString());
				node.setAttribute("index", String.valueOf(i));
				node.setAttribute("resource-id", element.get("id").getAsString());
				node.setAttribute("name", element.get("id").getAsString());
				node.setAttribute("text", text(element));
				node.setAttribute("displayed", String.valueOf(displayed(element)));
				root.appendChild(node);
			}
		}
		return document;
	}

	private boolean present(JsonObject element) {
		return (!element.has("afterSwipes") || swipes.size() >= element.get("afterSwipes").getAsInt())
				&& (!element.has("afterMillis")
						|| System.currentTimeMillis() - launched >= element.get("afterMillis").getAsLong());
	}

	private static boolean displayed(JsonObject element) {
		return !element.has("displayed") || element.get("displayed").getAsBoolean();
	}

	private static String text(JsonObject element) {
		return element.get("text").getAsString();
	}

	private String screenshot() throws Exception {
		// The PNG is a quarter of the screen's width and height, whereas a real device screenshot
		// matches the device's resolution.
		BufferedImage image = new BufferedImage(screen.get("width").getAsInt() / 4, screen.get("height").getAsInt() / 4,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		graphics.setColor(Color.DARK_GRAY);
		for (JsonObject element : elements) {
			if (present(element) && displayed(element)) {
				graphics.drawRect(element.get("x").getAsInt() / 4, element.get("y").getAsInt() / 4,
						element.get("width").getAsInt() / 4, element.get("height").getAsInt() / 4);
				graphics.drawString(text(element), element.get("x").getAsInt() / 4 + 4, element.get("y").getAsInt() / 4 + 14);
			}
		}
		graphics.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return Base64.getEncoder().encodeToString(png.toByteArray());
	}

	private static JsonObject reference(int index) {
		JsonObject reference = new JsonObject();
		reference.addProperty(ELEMENT, "el-" + index);
		reference.addProperty("ELEMENT", "el-" + index);
		return reference;
	}

	private static JsonObject bodyObject(HttpExchange exchange) throws Exception {
		String text = new String(body(exchange), "UTF-8").trim();
		return text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
	}

	private static void value(HttpExchange exchange, JsonElement value) throws Exception {
		JsonObject reply = new JsonObject();
		reply.add("value", value);
		json(exchange, 200, reply);
	}

	private static void error(HttpExchange exchange, int status, String error, String message) throws Exception {
		JsonObject details = new JsonObject();
		details.addProperty("error", error);
		details.addProperty("message", message);
		details.addProperty("stacktrace", "");
		JsonObject reply = new JsonObject();
		reply.add("value", details);
		reply(exchange, status, "application/json", new Gson().toJson(reply));
	}
}
