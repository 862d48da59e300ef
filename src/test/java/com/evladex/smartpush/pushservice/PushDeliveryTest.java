package com.evladex.smartpush.pushservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evladex.remoteshot.HostSteps;
import com.evladex.remoteshot.R;
import com.evladex.remoteshot.smartpush.regist.PushProcessActivity;
import com.evladex.remoteshot.smartpush.regist.RichView;
import com.evladex.smartpush.PushStandIn;
import com.evladex.smartpush.localmodel.DataDao;
import com.evladex.smartpush.smartpushmng.SmartPushManager;
import com.evladex.smartpush.util.Utils;

import java.util.List;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** Pushes over XMPP: prosody (stubs/xmpp) and the push server stand-in, to a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushDeliveryTest {

	static final String APP = "YOUR_SMARTPUSH_APP_KEY";
	private PushStandIn server;
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<PushMessageService> service;

	@Before
	public void startServers() throws Exception {
		server = new PushStandIn("--xmpp", APP + "=hydro");
		SmartPushManager manager = SmartPushManager.getInstance();
		manager.setXmppServerHost("127.0.0.1", app);
		manager.setXmppServerPort("5222", app);
	}

	@After
	public void stopServers() {
		// Only tests that built a service have one to destroy.
		if (service != null) {
			service.destroy();
		}
		server.stop();
	}

	/** Runs the main looper until the condition holds, or 20 s pass. */
	static boolean waitUntil(Callable<Boolean> condition) throws Exception {
		// Checks once more after the deadline, so the result is the condition's final value and a
		// late success still counts.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			HostSteps.idleFor(50);
		}
		return condition.call();
	}

	/** The app starts and registers; the host then creates the service ServiceStarter asked for. */
	private PushMessageService startAppAndService() throws Exception {
		// Robolectric records the start request instead of running the service, so the test builds
		// the service from that intent and keeps the controller for teardown.
		HostSteps.startApp(server.url);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(PushMessageService.class.getName(), start.getComponent().getClassName());
		// create, then startCommand with flags 0 and start id 1.
		service = Robolectric.buildService(PushMessageService.class, start).create().startCommand(0, 1);
		final PushMessageService running = service.get();
		// Waits for the XMPP login first, then for the package map.
		assertTrue("no XMPP login", waitUntil(() -> ReflectionHelpers.getField(running, "mXmppConnected")));
		// the gather broadcasts tell the service this app's package
		assertTrue(waitUntil(() -> ReflectionHelpers.getField(running, "mGateherAppHashMap") != null));
		return running;
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String text(Notification notification, int id) {
		// Inflates the notification's RemoteViews into a throwaway parent so the text of a view id
		// can be read.
		View view = notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void hydroRegistrationCreatesTheDeviceAccount() throws Exception {
		// Only the app start runs here and no service is built, so the account must come from
		// registration alone; logging in with it as the device proves it exists.
		HostSteps.startApp(server.url);
		assertEquals(PushMessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		assertTrue(PushStandIn.deviceCanLogIn(Utils.getCurrentMacAddress(app)));
	}

	@Test
	public void publishedMessagesArriveAsNotificationsAndAreAcknowledged() throws Exception {
		startAppAndService();

		// The Java literal holds a backslash followed by n. The notification shows a real line
		// break, so the escaped sequence is turned into a newline on the way.
		String normalTag = server.publish(APP, "normal", "Hello\\nthere", null);
		assertTrue(waitUntil(() -> notifications().size() == 1));
		Notification normal = notifications().get(0);
		assertEquals(R.layout.notification, normal.contentView.getLayoutId());
		assertEquals("Hello\nthere", text(normal, R.id.content_text));
		// The status line carries a fixed label.
		assertEquals("\uc54c\ub9bc", text(normal, R.id.status_text));
		// For a normal push, the tap goes to PushProcessActivity and carries its msgTag.
		Intent tap = shadowOf(normal.contentIntent).getSavedIntent();
		assertEquals(PushProcessActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(normalTag, tap.getStringExtra("msgTag"));

		String richTag = server.publish(APP, "rich", "Rich one", null);
		// The rich push is the second notification, and its tap opens RichView instead.
		assertTrue(waitUntil(() -> notifications().size() == 2));
		Intent richTap = shadowOf(notifications().get(1).contentIntent).getSavedIntent();
		assertEquals(RichView.class.getName(), richTap.getComponent().getClassName());
		assertEquals(richTag, richTap.getStringExtra("msgTag"));

		assertTrue(waitUntil(() -> server.state().getJSONArray("acks").length() == 2));
		JSONObject ack = server.state().getJSONArray("acks").getJSONObject(0);
		assertEquals("200", ack.getString("resultCode"));
		assertEquals(normalTag, new JSONObject(ack.getString("body")).getString("msgTag"));
	}

	@Test
	public void failedAcknowledgementIsStoredAndResent() throws Exception {
		PushMessageService running = startAppAndService();
		// The message is built by hand so the test controls when it arrives. The receiver property
		// is where its acknowledgement is addressed.
		String body = new JSONObject().put("appkey", APP).put("msg", "late").put("type", "normal").put("msgTag", "t1").toString();
		Message message = new Message("device", Message.Type.chat);
		message.setBody(body);
		message.setProperty("receiver", "pushserver@notify-service.example/standin");

		// the connection is gone when a message comes in: its acknowledgement is kept
		XMPPConnection connection = ReflectionHelpers.getField(running, "mXmppCon");
		// With no connection the ack cannot be sent, so it lands in the table with the receiver as
		// its address. The connection is put back before the resend.
		ReflectionHelpers.setField(running, "mXmppCon", null);
		((PacketListener) ReflectionHelpers.getField(running, "mXmppHeadLineListener")).processPacket(message);
		ReflectionHelpers.setField(running, "mXmppCon", connection);
		DataDao dao = new DataDao(app);
		assertEquals(1, dao.get().size());
		assertEquals("pushserver@notify-service.example/standin", dao.get().get(0).getToId());

		// the service's resend round: the app answers from its database, the service sends again
		ReflectionHelpers.callInstanceMethod(running, "sendBroadCastGetResendFailXmppDataFromApps");
		// The resent ack carries the original body unchanged, and the stored row is gone once it
		// has been sent.
		assertTrue(waitUntil(() -> server.state().getJSONArray("acks").length() == 1));
		assertEquals(body, server.state().getJSONArray("acks").getJSONObject(0).getString("body"));
		assertEquals(0, dao.get().size());
	}

	private static int xmppReaders() {
		int count = 0;
		// Counts the threads named as Smack packet readers.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Smack Packet Reader")) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void aRefusedLoginLeavesNoConnectionOpen() throws Exception {
		// a device the XMPP server has no account for
		WifiInfo info = ShadowWifiInfo.newInstance();
		// A fixed MAC from which the device account is derived; the fresh service is only created
		// and gets no start command.
		shadowOf(info).setMacAddress("02:00:00:00:fe:01");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// Counted before the service exists, so readers left over from earlier tests do not
		// matter.
		int readers = xmppReaders();
		service = Robolectric.buildService(PushMessageService.class).create();
		final PushMessageService running = service.get();
		// A positive retry count shows that a login failed. The reader count then falling back to
		// the baseline shows that no reader thread was left running.
		assertTrue(waitUntil(() -> (Integer) ReflectionHelpers.getField(running, "mRetryConnectCount") > 0));
		assertTrue(waitUntil(() -> xmppReaders() <= readers));
	}

	@Test
	public void connectivityChangeRestartsTheServiceAndItLogsInAgain() throws Exception {
		final PushMessageService running = startAppAndService();
		final XMPPConnection first = ReflectionHelpers.getField(running, "mXmppCon");

		// The connectivity broadcast makes the app ask for the service to be started again. That
		// request is only recorded, so the test keeps using the running instance.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		HostSteps.idleFor(50);
		Intent restart = shadowOf(app).getNextStartedService();
		assertNotNull(restart);
		assertEquals(PushMessageService.class.getName(), restart.getComponent().getClassName());

		// the service closes its connection at its next check and logs in again; the host's clock
		// is moved on to those checks
		Object thread = ReflectionHelpers.getField(running, "mXmppTread");
		assertTrue(waitUntil(() -> {
			ReflectionHelpers.setField(thread, "mXmppManagerSleepIndex", 100);
			// Passes only once a new connection object exists, not just a non-null one, so keeping
			// the first connection fails the check.
			return ReflectionHelpers.getField(running, "mXmppCon") != null && ReflectionHelpers.getField(running, "mXmppCon") != first;
		}));
		// The new connection has also logged in.
		assertTrue((Boolean) ReflectionHelpers.getField(running, "mXmppConnected"));
	}
}
