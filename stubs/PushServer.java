/*
 * Stand-in for the push server that the push library (com.evladex.smartpush) talks to. The real
 * server can't be had here, so this small program serves the endpoints the library calls, from
 * state it keeps in memory: the apps it was told about, the auth keys it issued, the registered
 * devices and their notifications with read state. Its own side (publishing a message, looking at
 * its state) is under /admin/.
 *
 * With --xmpp=HOST:PORT:DOMAIN it also plays the server's part on the XMPP server (stubs/xmpp):
 * registering a hydro or mix device creates the device's account there, publishing sends the
 * message to those devices from the stand-in's own account, and their acknowledgements are kept.
 *
 * Run: java -cp CLASSPATH stubs/PushServer.java PORT [--xmpp=HOST:PORT:DOMAIN] APPKEY=PUSHTYPE...
 * CLASSPATH holds org.json and Smack (the project's own dependencies, e.g. from
 * mvn dependency:build-classpath). It listens on 127.0.0.1:PORT only.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushServer {

	static final String[] REGIST_FIELDS = { "appkey", "deviceId", "uniqueId", "osType", "pushType", "osVersion", "model" };

	final Map<String, String> apps = new HashMap<String, String>();           // appkey -> push type
	final Map<String, String> authKeys = new HashMap<String, String>();       // auth key -> appkey
	final Map<String, JSONObject> devices = new LinkedHashMap<String, JSONObject>(); // appkey/uniqueId -> device
	final List<JSONObject> notifications = new ArrayList<JSONObject>();       // one per device and message
	final List<JSONObject> acks = new ArrayList<JSONObject>();                // chat messages devices sent back
	int nextIdx = 1;
	String[] xmppServer;   // host, port, domain
	XMPPConnection xmpp;

	public static void main(String[] args) throws IOException {
		PushServer server = new PushServer();
		for (int i = 1; i < args.length; i++) {
			String[] app = args[i].split("=", 2);
			if (app[0].equals("--xmpp")) {
				server.xmppServer = app[1].split(":");
			} else {
				server.apps.put(app[0], app[1]);
			}
		}
		if (server.xmppServer != null) {
			server.startXmpp();
		}
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		http.createContext("/", server::handle);
		http.start();
		System.out.println("push server stand-in on 127.0.0.1:" + args[0] + " apps " + server.apps);
	}

	synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
		form.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
		try {
			if (path.equals("/push/rich")) {
				rich(exchange, form.get("msgTag"));
			} else if (path.startsWith("/admin/")) {
				reply(exchange, 200, admin(path, form).toString());
			} else if (ENDPOINTS.contains(path) && form.containsKey("msg")) {
				reply(exchange, 200, api(path, new JSONObject(form.get("msg"))).toString());
			} else {
				reply(exchange, 404, "not found");
			}
		} catch (JSONException e) {
			reply(exchange, 200, "{\"resultCode\":\"500\"}");
		}
	}

	static final List<String> ENDPOINTS = List.of("/auth/sendAuthClient", "/device/checkPushType", "/device/regist",
			"/noti/list", "/noti/check", "/noti/delete", "/device/userid/update");

	JSONObject api(String path, JSONObject msg) throws JSONException {
		String appkey = msg.optString("appkey", null);
		switch (path) {
		case "/auth/sendAuthClient":
			if (!apps.containsKey(appkey)) {
				return result("501");
			}
			String authKey = UUID.randomUUID().toString().replace("-", "");
			authKeys.put(authKey, appkey);
			return result("200").put("authKey", authKey);
		case "/device/checkPushType":
			if (!authorized(appkey, msg)) {
				return result("501");
			}
			return result("200").put("pushType", apps.get(appkey));
		case "/device/regist":
			for (String field : REGIST_FIELDS) {
				if (!msg.has(field)) {
					return result("500");
				}
			}
			if (!apps.containsKey(appkey)) {
				return result("501");
			}
			JSONObject device = new JSONObject(msg.toString());
			JSONObject old = devices.get(appkey + "/" + msg.getString("uniqueId"));
			if (old != null && old.has("userId")) {
				device.put("userId", old.get("userId"));
			}
			devices.put(appkey + "/" + msg.getString("uniqueId"), device);
			String pushType = msg.getString("pushType");
			if (xmppServer != null && (pushType.equals("hydro") || pushType.equals("mix"))) {
				String id = msg.getString("uniqueId").replace(":", "");
				createAccount(id.toLowerCase(), encryptChatRule(id));
			}
			return result("200");
		case "/noti/list":
			if (!authorized(appkey, msg) || !msg.has("uniqueId") || !msg.has("type")) {
				return result(authorized(appkey, msg) ? "500" : "501");
			}
			JSONArray list = new JSONArray();
			for (JSONObject noti : notifications) {
				if (noti.getString("appkey").equals(appkey) && noti.getString("uniqueId").equals(msg.getString("uniqueId"))
						&& noti.getString("type").equals(msg.getString("type"))) {
					list.put(new JSONObject(noti, new String[] { "message", "created", "status", "idx", "msgTag" }));
				}
			}
			return list.length() == 0 ? result("201") : result("200").put("notiList", list);
		case "/noti/check":
			if (!authorized(appkey, msg)) {
				return result("501");
			}
			for (JSONObject noti : notifications) {
				if (noti.getString("appkey").equals(appkey) && noti.getString("uniqueId").equals(msg.optString("uniqueId"))
						&& noti.getString("msgTag").equals(msg.optString("msgTag"))) {
					noti.put("status", "c");
					return result("200");
				}
			}
			return result("500");
		case "/noti/delete":
			JSONArray idxs = msg.getJSONArray("idx");
			for (int i = 0; i < idxs.length(); i++) {
				String idx = idxs.getString(i);
				notifications.removeIf(noti -> noti.optString("idx").equals(idx));
			}
			return result("200");
		default: // "/device/userid/update"
			JSONObject known = devices.get(appkey + "/" + msg.optString("uniqueId"));
			if (known == null || !msg.has("userId")) {
				return result("500");
			}
			known.put("userId", msg.getString("userId"));
			return result("200");
		}
	}

	/** The server's own side: publish a message to every device of an app, or show the state. */
	JSONObject admin(String path, Map<String, String> form) throws JSONException {
		if (path.equals("/admin/publish")) {
			String appkey = form.get("appkey");
			String msgTag = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
			String created = form.getOrDefault("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(new Date()));
			int count = 0;
			for (JSONObject device : devices.values()) {
				if (device.getString("appkey").equals(appkey)) {
					notifications.add(new JSONObject().put("appkey", appkey).put("uniqueId", device.getString("uniqueId"))
							.put("type", form.get("type")).put("message", form.get("msg")).put("created", created)
							.put("status", "n").put("idx", String.valueOf(nextIdx++)).put("msgTag", msgTag));
					count++;
					String pushType = device.getString("pushType");
					if (xmpp != null && (pushType.equals("hydro") || pushType.equals("mix"))) {
						Message message = new Message(device.getString("uniqueId").replace(":", "").toLowerCase() + "@" + xmppServer[2],
								Message.Type.chat);
						message.setBody(new JSONObject().put("appkey", appkey).put("msg", form.get("msg"))
								.put("type", form.get("type")).put("msgTag", msgTag).toString());
						message.setProperty("receiver", xmpp.getUser());
						xmpp.sendPacket(message);
					}
				}
			}
			return result("200").put("msgTag", msgTag).put("devices", count);
		}
		return result("200").put("devices", new JSONArray(devices.values())).put("notifications", new JSONArray(notifications))
				.put("acks", new JSONArray(acks));
	}

	ConnectionConfiguration xmppConfiguration() {
		ConnectionConfiguration config = new ConnectionConfiguration(xmppServer[0], Integer.parseInt(xmppServer[1]), xmppServer[2]);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSendPresence(true);
		return config;
	}

	/** Creates an account by in-band registration; an existing one is kept as it is. */
	void createAccount(String user, String password) {
		XMPPConnection connection = new XMPPConnection(xmppConfiguration());
		try {
			connection.connect();
			connection.getAccountManager().createAccount(user, password);
		} catch (XMPPException e) {
			if (e.getXMPPError() == null || !"conflict".equals(e.getXMPPError().getCondition())) {
				System.out.println("account " + user + " not created: " + e);
			}
		} finally {
			connection.disconnect();
		}
	}

	/** Logs in with the stand-in's own account and keeps every chat message a device sends back. */
	void startXmpp() {
		SASLAuthentication.supportSASLMechanism("PLAIN", 0);
		createAccount("pushserver", "pushserver-standin");
		xmpp = new XMPPConnection(xmppConfiguration());
		try {
			xmpp.connect();
			xmpp.login("pushserver", "pushserver-standin", "standin");
		} catch (XMPPException e) {
			throw new IllegalStateException("XMPP login of the stand-in failed", e);
		}
		xmpp.addPacketListener(packet -> {
			synchronized (this) {
				try {
					Object resultCode = packet.getProperty("resultCode");
					acks.add(new JSONObject().put("from", packet.getFrom()).put("body", ((Message) packet).getBody())
							.put("resultCode", resultCode == null ? "" : resultCode.toString()));
				} catch (JSONException e) {
					System.out.println("unreadable message " + packet.toXML());
				}
			}
		}, new MessageTypeFilter(Message.Type.chat));
	}

	/** The server's side of the device password rule (Utils.encryptChatRule of the library). */
	static String encryptChatRule(String id) {
		String key = "nstopqrdefmabuvwxyzcghijkl";
		StringBuilder password = new StringBuilder();
		for (int i = 0; id.length() > 0 && i < 10; i++) {
			int pass = i / id.length();
			int position = i % id.length();
			password.append(key.charAt((id.charAt(position) + 9 + pass * 3) * (position + 1) % 26));
		}
		return password.toString();
	}

	void rich(HttpExchange exchange, String msgTag) throws IOException {
		for (JSONObject noti : notifications) {
			if (noti.optString("msgTag").equals(msgTag) && noti.optString("type").equals("rich")) {
				reply(exchange, 200, "<html><body><p>" + noti.optString("message").replace("<", "&lt;") + "</p></body></html>");
				return;
			}
		}
		reply(exchange, 404, "<html><body>no such message</body></html>");
	}

	boolean authorized(String appkey, JSONObject msg) {
		return appkey != null && appkey.equals(authKeys.get(msg.optString("authKey")));
	}

	static JSONObject result(String code) throws JSONException {
		return new JSONObject().put("resultCode", code);
	}

	static Map<String, String> parseForm(String encoded) {
		Map<String, String> form = new HashMap<String, String>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return form;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/html; charset=UTF-8" : "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
