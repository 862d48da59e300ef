package com.evladex.remoteshot;

import com.evladex.remoteshot.bluetooth.BluetoothChatService;
import com.evladex.smartpush.localmodel.DatabaseHelper;
import com.evladex.smartpush.smartpushmng.SmartPushManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app as each test's host starts it: in a fresh process. Robolectric keeps the app's classes
 * loaded from test to test, so the singletons an earlier test made are dropped before the app's
 * own onCreate runs (robolectric.properties names this class).
 */
public class FreshProcessApplication extends RemoteShotApplication {

	@Override
	public void onCreate() {
		// Cleared before super.onCreate so the app's own startup makes new instances; names are
		// looked up by reflection and must match the static fields.
		ReflectionHelpers.setStaticField(SmartPushManager.class, "mSmartPushManager", null);
		ReflectionHelpers.setStaticField(BluetoothChatService.class, "mInstance", null);
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "mInstance", null);
		super.onCreate();
	}
}
