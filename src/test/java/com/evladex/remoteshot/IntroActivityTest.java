/*
 * Runs IntroActivity under Robolectric against a push server that startServer launches once for
 * the class, and checks that in each case tested the intro hands over to CameraActivity and
 * finishes, whatever the push registration does. Each test points SmartPushManager at a server
 * URL, may set the app info, then goes through runIntro or builds the activity itself. Afterwards
 * it checks the devices the server recorded, the push type and auth key kept by SmartPushUtil, and
 * the service the application was asked to start.
 */
package com.evladex.remoteshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evladex.remoteshot.camera.CameraActivity;
import com.evladex.remoteshot.smartpush.regist.SmartPushUtil;
import com.evladex.remoteshot.util.FileUtil;
import com.evladex.smartpush.PushStandIn;
import com.evladex.smartpush.pushservice.PushMessageService;
import com.evladex.smartpush.smartpushmng.SmartPushManager;
import com.evladex.smartpush.util.Utils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

	/**
	 * Shared by every test in the class and stopped only in stopServer, so devices registered by
	 * one test stay on it for the next; the unknown-key test therefore compares counts before and
	 * after instead of an absolute number.
	 */
	private static PushStandIn server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new PushStandIn("YOUR_SMARTPUSH_APP_KEY=hydro", "GCM_APP=gcm");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Builds and sets up a fresh IntroActivity and waits through HostSteps for the activity it
	 * starts. It fails unless that activity is CameraActivity and the intro is finishing itself,
	 * and returns the started intent.
	 */
	private static Intent runIntro() throws Exception {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		Intent next = HostSteps.waitForStartedActivity(intro);
		assertNotNull("IntroActivity never left", next);
		assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(intro.isFinishing());
		return next;
	}

	@Test
	public void handsOverToCameraWhenRegistrationFails() throws Exception {
		// nothing listens on port 1: the registration chain ends with a connection error
		SmartPushManager.getInstance().setSmartPushServerURL("http://127.0.0.1:1", RuntimeEnvironment.getApplication());
		runIntro();

		// in a new process whose log folder cannot be listed (a file stands in its place)
		File log = new File(FileUtil.DIR_LOG);
		// The folder may still hold files from the first run; they are removed first because
		// File.delete does not remove a non-empty directory.
		File[] old = log.listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		log.delete();
		log.getParentFile().mkdirs();
		assertTrue(log.createNewFile());
		// Clears the flag through reflection so FileUtil checks the log folder again, as it would
		// at the start of a new process.
		ReflectionHelpers.setStaticField(FileUtil.class, "hasCheckedDir", false);
		try {
			runIntro();
		} finally {
			// Removes the blocking file even when the second run fails, so it does not stay in
			// place of the log folder.
			log.delete();
		}
	}

	@Test
	public void registersTheDeviceStartsThePushServiceAndKeepsKeyAndType() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SmartPushManager.getInstance().setSmartPushServerURL(server.url, app);
		runIntro();

		JSONArray devices = server.state().getJSONArray("devices");
		assertEquals(1, devices.length());
		JSONObject device = devices.getJSONObject(0);
		assertEquals("YOUR_SMARTPUSH_APP_KEY", device.getString("appkey"));
		assertEquals("hydro", device.getString("pushType"));
		// The unique id the device registered with is the MAC address that Utils reports for the
		// application.
		assertEquals(Utils.getCurrentMacAddress(app), device.getString("uniqueId"));
		// A successful registration has also started PushMessageService, and the push type is kept
		// locally.
		assertEquals(PushMessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("hydro", SmartPushUtil.getPushType(app));
		// the stored auth key is one the server issued: it lists this device's (empty) inbox
		assertEquals("201", server.post("/noti/list", "msg=" + java.net.URLEncoder.encode(new JSONObject()
				.put("appkey", "YOUR_SMARTPUSH_APP_KEY").put("uniqueId", device.getString("uniqueId")).put("type", "normal")
				.put("pushType", "hydro").put("authKey", SmartPushUtil.getAuthKey(app)).toString(), "UTF-8"))
				.getString("resultCode"));
	}

	@Test
	public void aRegistrationResultAfterTheHandOverDoesNotOpenTheCameraAgain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SmartPushManager.getInstance().setSmartPushServerURL(server.url, app);
		SmartPushManager.getInstance().setInfo("GCM_APP", "SENDER-9", "notification", app);
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		long end = System.currentTimeMillis() + 10000;
		// Waits up to 10 seconds of real time, idling 20 ms at a time, until the intro has started
		// a service, so the broadcasts below arrive after that request.
		while (shadowOf(app).getNextStartedService() == null && System.currentTimeMillis() < end) {
			HostSteps.idleFor(20);
		}
		// GCM fails first: the intro goes on to the camera screen
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertEquals(CameraActivity.class.getName(), HostSteps.waitForStartedActivity(intro).getComponent().getClassName());

		// GCM's own retry later completes the registration
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "gcm-late"));
		end = System.currentTimeMillis() + 10000;
		while (!"gcm".equals(SmartPushUtil.getPushType(app)) && System.currentTimeMillis() < end) {
			HostSteps.idleFor(20);
		}
		// A further idle lets any activity start that was queued behind storing the push type run
		// before the check below.
		HostSteps.idleFor(100);
		assertEquals("gcm", SmartPushUtil.getPushType(app));
		// Nothing else is started: the late result stores the gcm type but does not send the
		// finished intro to the camera again.
		assertNull(shadowOf(intro).getNextStartedActivity());
	}

	@Test
	public void unknownAppKeyEndsTheChainEarlyAndStillGoesOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SmartPushManager.getInstance().setSmartPushServerURL(server.url, app);
		SmartPushManager.getInstance().setInfo("UNKNOWN_KEY", "notification", app);
		int before = server.state().getJSONArray("devices").length();
		runIntro();
		assertEquals(before, server.state().getJSONArray("devices").length());
		assertEquals("", SmartPushUtil.getAuthKey(app));
		assertEquals(null, shadowOf(app).getNextStartedService());
	}
}
