/*
 * Configures the push manager singleton once at application start with the registration values and
 * this context, then installs a custom notification layout builder for incoming pushes.
 */
package com.evladex.remoteshot;

import android.app.Application;

import com.evladex.remoteshot.smartpush.regist.NotificationView;
import com.evladex.smartpush.smartpushmng.SmartPushManager;

public class RemoteShotApplication extends Application {


	@Override
	public void onCreate() {
		super.onCreate();

		// push service registration info
		SmartPushManager mSmartPushManager = SmartPushManager.getInstance();
		mSmartPushManager.setInfo("YOUR_SMARTPUSH_APP_KEY",
				"YOUR_SENDER_ID", "notification", RemoteShotApplication.this);

		// custom notification layout
		NotificationView notificationView = new NotificationView();
		mSmartPushManager.setNotificationBuilder(notificationView);
	}

}
