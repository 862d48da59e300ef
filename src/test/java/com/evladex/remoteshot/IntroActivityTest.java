package com.evladex.remoteshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evladex.remoteshot.camera.CameraActivity;
import com.evladex.smartpush.smartpushmng.SmartPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

	@Test
	public void handsOverToCameraWhenRegistrationFails() throws Exception {
		// nothing listens on port 1: the registration chain ends with a connection error
		SmartPushManager.getInstance().setSmartPushServerURL("http://127.0.0.1:1", RuntimeEnvironment.getApplication());

		ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
		IntroActivity intro = controller.get();

		Intent next = HostSteps.waitForStartedActivity(intro);
		assertNotNull("IntroActivity never left", next);
		assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}
}
