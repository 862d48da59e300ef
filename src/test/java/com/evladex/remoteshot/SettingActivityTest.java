/*
 * Opens SettingActivity, checks its version text, then clicks each sharing row in turn. Each row
 * must start an intent carrying the app's link: an SMS view, a mailto send, and a market view that
 * opens the link itself. The back button then finishes the screen.
 */
package com.evladex.remoteshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Test
	public void showsVersionAndSharesTheAppThroughItsRows() {
		SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
		assertEquals("1.0.0", ((TextView) activity.findViewById(R.id.tv_setting_appinfo_value)).getText().toString());

		// Each click starts one activity, and getNextStartedActivity takes the oldest one not yet
		// read, so clicks and reads must stay paired.
		activity.findViewById(R.id.rl_settingact_sms).performClick();
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").endsWith("http://goo.gl/V6iLQ"));

		activity.findViewById(R.id.rl_settingact_email).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://goo.gl/V6iLQ"));

		activity.findViewById(R.id.rl_settingact_review_to_market).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("http://goo.gl/V6iLQ", market.getDataString());

		activity.findViewById(R.id.btn_settingact_back_camera).performClick();
		assertTrue(activity.isFinishing());
	}
}
