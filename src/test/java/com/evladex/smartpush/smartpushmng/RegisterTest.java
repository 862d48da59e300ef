/*
 * Calls Register.sendGcmRegistrationResult directly with REGISTRATION intents and reads the code
 * handed to the listener. All cases run in sequence on one Register: no extras, then error, then
 * unregistered, then a registration_id with the push type set to hydro.
 */
package com.evladex.smartpush.smartpushmng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.evladex.smartpush.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void gcmRegistrationResultIsErrorUnregisteredOrSuccess() throws Exception {
		SmartPushManagerTest.Results results = new SmartPushManagerTest.Results();
		Register register = new Register(RuntimeEnvironment.getApplication());
		register.setOnRegistrationListener(results);
		Intent result = new Intent("com.google.android.c2dm.intent.REGISTRATION");

		register.sendGcmRegistrationResult(result);
		// An intent with none of the three extras reports nothing. poll() without waiting
		// therefore returns null.
		assertNull(results.queue.poll());

		// an error wins over everything else in the intent
		register.sendGcmRegistrationResult(new Intent(result).putExtra("error", "ACCOUNT_MISSING")
				.putExtra("unregistered", "x").putExtra("registration_id", "id"));
		assertEquals("0001", results.next()[0]);

		register.sendGcmRegistrationResult(new Intent(result).putExtra("unregistered", "x").putExtra("registration_id", "id"));
		// Without an error, unregistered takes precedence over registration_id and gives 0002.
		assertEquals("0002", results.next()[0]);

		// success goes on to the push server only for gcm and mix
		new Preferences(RuntimeEnvironment.getApplication()).setPushType("hydro");
		register.sendGcmRegistrationResult(new Intent(result).putExtra("registration_id", "id"));
		// With push type hydro, the id is not forwarded to a server and the listener gets 001.
		assertEquals("001", results.next()[0]);
	}
}
