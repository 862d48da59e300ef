package com.evladex.smartpush;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import com.evladex.smartpush.util.Utils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;

/**
 * Runs stubs/PushServer.java, the push server stand-in, on a free local port for a test, with the
 * test's own classpath (org.json, Smack); its admin side publishes messages and shows its state.
 * An argument "--xmpp" has it use the XMPP server that stubs/xmpp runs on 127.0.0.1:5222.
 */
public class PushStandIn {
	public final String url;
	private final Process process;

	public PushStandIn(String... apps) throws Exception {
		int port;
		// Port 0 lets the OS choose a free port. It is released again so the child process can
		// bind it.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		List<String> command = new ArrayList<String>();
		// The child runs on the same JVM and classpath as the tests, so the server source file can
		// use the same libraries.
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add("stubs/PushServer.java");
		command.add(String.valueOf(port));
		for (String app : apps) {
			// "--xmpp" expands to the local XMPP server's address and domain. Every other argument
			// is passed through unchanged.
			command.add(app.equals("--xmpp") ? "--xmpp=127.0.0.1:5222:notify-service.example" : app);
		}
		// inheritIO puts the server's output in the test log.
		process = new ProcessBuilder(command).inheritIO().start();
		url = "http://127.0.0.1:" + port;
		// Waits up to 30 s for the port to accept connections, and fails early if the process has
		// exited.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			try {
				new Socket("127.0.0.1", port).close();
				break;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end || !process.isAlive()) {
					throw new IllegalStateException("push server stand-in did not start", e);
				}
				Thread.sleep(100);
			}
		}
	}

	/**
	 * Publishes a message (type normal or rich) to every device of the app, created at the given
	 * time (yyyy-MM-dd HH:mm:ss.S) or now when null; returns its msgTag.
	 */
	public String publish(String appkey, String type, String message, String created) throws Exception {
		// The type is not URL-encoded, so it must be a plain word. The created field is left out
		// when null, so the server uses the current time.
		return post("/admin/publish", "appkey=" + URLEncoder.encode(appkey, "UTF-8") + "&type=" + type + "&msg="
				+ URLEncoder.encode(message, "UTF-8") + (created == null ? "" : "&created=" + URLEncoder.encode(created, "UTF-8")))
				.getString("msgTag");
	}

	/** The stand-in's state: devices and notifications. */
	public JSONObject state() throws Exception {
		return post("/admin/state", "");
	}

	/**
	 * Every admin call is a form POST answered with JSON. A non-2xx status makes getInputStream
	 * throw instead of returning a body.
	 */
	public JSONObject post(String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		return new JSONObject(body.toString("UTF-8"));
	}

	/** Whether a device can log in to the XMPP server with the account PushMessageService uses. */
	public static boolean deviceCanLogIn(String macAddress) throws Exception {
		// The login name is the MAC address without colons, in lower case. The password is derived
		// from the colon-free id in its original case.
		String id = macAddress.replace(":", "");
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "notify-service.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection connection = new XMPPConnection(config);
		try {
			connection.connect();
			connection.login(id.toLowerCase(), Utils.encryptChatRule(id));
			return connection.isAuthenticated();
		} finally {
			// Disconnecting in finally means a refused login or a failed connect leaves no
			// connection open.
			connection.disconnect();
		}
	}

	public void stop() {
		// This does not wait for the process to exit.
		process.destroy();
	}
}
