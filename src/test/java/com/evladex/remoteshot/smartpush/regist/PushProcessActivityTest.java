package com.evladex.remoteshot.smartpush.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evladex.remoteshot.HostSteps;
import com.evladex.remoteshot.IntroActivity;
import com.evladex.smartpush.PushStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushProcessActivityTest {

	@Test
	public void tappedNotificationMarksThePushReadAndOpensTheIntro() throws Exception {
		PushStandIn server = new PushStandIn("YOUR_SMARTPUSH_APP_KEY=hydro");
		try {
			HostSteps.startApp(server.url);
			// This is one normal push with the current time, and it is the only notification, so
			// index 0 below refers to it.
			String msgTag = server.publish("YOUR_SMARTPUSH_APP_KEY", "normal", "hello", null);
			Intent tap = new Intent(RuntimeEnvironment.getApplication(), PushProcessActivity.class).putExtra("msgTag", msgTag);
			// Only create() runs, so both the redirect and the finish happen in onCreate.
			PushProcessActivity activity = Robolectric.buildActivity(PushProcessActivity.class, tap).create().get();

			assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			assertTrue(activity.isFinishing());
			long end = System.currentTimeMillis() + 10000;
			JSONObject noti;
			do {
				Thread.sleep(50);
				noti = server.state().getJSONArray("notifications").getJSONObject(0);
			} while (!noti.getString("status").equals("c") && System.currentTimeMillis() < end);
			assertEquals("c", noti.getString("status"));
		} finally {
			// Stopped in finally so that a failing assertion does not leave the server process
			// running.
			server.stop();
		}
	}
}
