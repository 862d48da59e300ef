/*
 * Checks how a received push is displayed. push() broadcasts a RECEIVE intent and lets the host
 * run. The test then inspects the shadowed NotificationManager, Vibrator, log and started
 * activities. Settings are changed through the SmartPushManager singleton before the next push,
 * and no server is started here.
 */
package com.evladex.smartpush.smartpushmng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.evladex.remoteshot.HostSteps;
import com.evladex.remoteshot.smartpush.regist.PushProcessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** How a push is shown, under the library's settings; GCM's part is played by broadcasting RECEIVE. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SmartPushManager manager = SmartPushManager.getInstance();

	private void push(String message) throws Exception {
		// Each message gets its own msgTag, e.g. tag-one for "one".
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", message)
				.putExtra("type", "normal").putExtra("msgTag", "tag-" + message));
		// Lets the host deliver and handle the broadcast before anything is asserted.
		HostSteps.idleFor(20);
	}

	private int shown() {
		// Counts only notifications currently posted, so cancelled ones drop out of the count.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
	}

	private boolean soundTried() {
		// no default notification sound on this host: trying it logs that the ringtone is null
		boolean tried = !ShadowLog.getLogsForTag("DEVICE").isEmpty();
		// Clearing the log means the next call sees only what the next push logs.
		ShadowLog.clear();
		return tried;
	}

	@Test
	public void soundAndVibrationFollowTheirSettings() throws Exception {
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		push("one");
		assertEquals(1, shown());
		assertTrue(soundTried());
		// 500 ms is the vibration length expected while vibration is enabled.
		assertEquals(500, shadowOf(vibrator).getMilliseconds());

		manager.setSoundEnable(false, app);
		manager.setVibrationEnable(false, app);
		// Stops the earlier vibration so that isVibrating below reflects only the second push.
		vibrator.cancel();
		push("two");
		assertEquals(2, shown());
		assertFalse(soundTried());
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void disabledPushShowsNothingAndCancelAllClears() throws Exception {
		push("one");
		push("two");
		assertEquals(2, shown());
		// Both posted notifications must be removed by this call.
		manager.notificationCancleAll(app);
		assertEquals(0, shown());

		manager.setPushServiceEnable(false, app);
		push("three");
		assertEquals(0, shown());

		// with no notification builder registered a push shows nothing
		manager.setPushServiceEnable(true, app);
		manager.setNotificationBuilder(null);
		push("four");
		assertEquals(0, shown());
	}

	@Test
	public void dialogAlarmTypeStartsTheDialogClass() throws Exception {
		// The three-argument setInfo switches the alarm type to dialog. Together with
		// setDialogViewFormat, the push then starts that activity instead of posting a
		// notification.
		manager.setInfo("YOUR_SMARTPUSH_APP_KEY", "dialog", app);
		manager.setDialogViewFormat(PushProcessActivity.class);
		push("as a dialog");
		Intent dialog = shadowOf(app).getNextStartedActivity();
		assertEquals(PushProcessActivity.class.getName(), dialog.getComponent().getClassName());
		// The message text reaches the activity in its msg extra.
		assertEquals("as a dialog", dialog.getStringExtra("msg"));
		assertEquals(0, shown());
	}
}
