/*
 * Runs SmartPushManager's start chain against a PushStandIn server, then checks what the server
 * recorded and what the listener reported. Each test first calls startRegistration, which
 * configures the manager and waits until the outgoing REGISTER service intent appears. Only then
 * does the test broadcast the REGISTRATION answer: an id or an error. Results, from
 * SmartPushManagerTest, queues each listener report. device() reads the first device in the
 * server's state.
 */
package com.evladex.smartpush.smartpushmng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evladex.remoteshot.HostSteps;
import com.evladex.smartpush.PushStandIn;
import com.evladex.smartpush.pushservice.PushMessageService;
import com.evladex.smartpush.util.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Registration for the gcm and mix push types: GCM's part is played by broadcasting its intents. */
@RunWith(RobolectricTestRunner.class)
public class GcmRegistrationTest {

	private PushStandIn server;
	private final Application app = RuntimeEnvironment.getApplication();
	private final SmartPushManager manager = SmartPushManager.getInstance();
	private final SmartPushManagerTest.Results results = new SmartPushManagerTest.Results();

	@Before
	public void startServer() throws Exception {
		// The server knows two app keys: GCM_APP with push type gcm and MIX_APP with push type
		// mix. The --xmpp flag is passed along as well.
		server = new PushStandIn("--xmpp", "GCM_APP=gcm", "MIX_APP=mix");
		// This runs in @Before, so every manager call made by a test, including start(), already
		// goes to this server.
		manager.setSmartPushServerURL(server.url, app);
	}

	@After
	public void stopServer() {
		// Each test gets its own server instance, which is started in @Before and stopped here.
		server.stop();
	}

	/** Starts the registration chain and returns the GCM REGISTER intent it sends out. */
	private Intent startRegistration(String appKey) throws Exception {
		manager.setInfo(appKey, "SENDER-9", "notification", app);
		manager.setOnRegistrationListener(results, app);
		manager.start(app);
		Intent register = null;
		// The REGISTER intent is not there yet when start() returns. So the host runs in 20 ms
		// steps for up to 10 seconds. If nothing arrives, register stays null and the first
		// assertion below fails with a NullPointerException.
		long end = System.currentTimeMillis() + 10000;
		while (register == null && System.currentTimeMillis() < end) {
			HostSteps.idleFor(20);
			register = shadowOf(app).getNextStartedService();
		}
		// The sender given to setInfo, SENDER-9, must reach GCM as the sender extra.
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("SENDER-9", register.getStringExtra("sender"));
		return register;
	}

	private JSONObject device() throws Exception {
		// Only index 0 is read, so each test expects exactly one registered device. With none,
		// getJSONObject throws JSONException.
		return server.state().getJSONArray("devices").getJSONObject(0);
	}

	@Test
	public void gcmRegistersTheDeviceWithItsGcmId() throws Exception {
		startRegistration("GCM_APP");
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "gcm-id-1"));
		HostSteps.idleFor(20);
		assertEquals("200", results.next()[0]);
		assertEquals("gcm", device().getString("pushType"));
		assertEquals("gcm-id-1", device().getString("gcmId"));
		// A gcm device is registered with an empty deviceId. The mix test below expects the MAC
		// address there instead.
		assertEquals("", device().getString("deviceId"));
	}

	@Test
	public void mixAlsoGetsItsXmppAccountAndThePushService() throws Exception {
		startRegistration("MIX_APP");
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "gcm-id-2"));
		HostSteps.idleFor(20);
		assertEquals("200", results.next()[0]);
		assertEquals("gcm-id-2", device().getString("gcmId"));
		assertEquals(Utils.getCurrentMacAddress(app), device().getString("deviceId"));

		// getNextStartedService already consumed the REGISTER intent, so the next started service,
		// awaited for up to 5 seconds, is the one started after registration.
		long end = System.currentTimeMillis() + 5000;
		Intent start;
		while ((start = shadowOf(app).getNextStartedService()) == null && System.currentTimeMillis() < end) {
			HostSteps.idleFor(20);
		}
		assertEquals(PushMessageService.class.getName(), start.getComponent().getClassName());
		// The MAC address is the id PushStandIn is asked to log in with.
		assertTrue(PushStandIn.deviceCanLogIn(Utils.getCurrentMacAddress(app)));
	}

	@Test
	public void gcmErrorEndsTheChain() throws Exception {
		startRegistration("GCM_APP");
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		HostSteps.idleFor(20);
		// 0001 is the listener code for a GCM error. No device list entry exists, because the
		// server was never asked to register one.
		assertEquals("0001", results.next()[0]);
		assertEquals(0, server.state().getJSONArray("devices").length());
	}
}
