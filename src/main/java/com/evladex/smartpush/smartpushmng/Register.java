/*
 * Drives device registration for push as a chain of asynchronous server calls, each step started
 * from the previous step's callback. Authentication with the stored app key yields an auth key,
 * which is used to ask for the push type. That type is saved to Preferences and decides the path:
 * gcm and mix first register with GCM, whose result must be fed back through
 * sendGcmRegistrationResult, while hydro goes straight to device registration with the push
 * server. Failures and the final result go to the listener set by setOnRegistrationListener, if
 * any.
 */
package com.evladex.smartpush.smartpushmng;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evladex.smartpush.pushservice.ServiceStarter;
import com.evladex.smartpush.servermodel.PushErrorCode;
import com.evladex.smartpush.servermodel.ServerModel;
import com.evladex.smartpush.servermodel.callback.IPushServerInterface;
import com.evladex.smartpush.servermodel.callback.IRegistrationInterface;
import com.evladex.smartpush.util.Preferences;
import com.evladex.smartpush.util.Utils;

public class Register {
	private Context mContext;
	/**
	 * Set from a successful GCM registration intent and sent with gcm and mix device registration;
	 * it is null until sendGcmRegistrationResult sees a registration_id.
	 */
	private String mRegistrationId;

	/**
	 * Receives the outcomes; it is null-checked at each use, so it has to be set before
	 * startRegistration for results to be delivered.
	 */
	private IPushServerInterface mRegistrationListener;
	private IRegistrationInterface mGcmRegistrationListenerFromLibrary = new IRegistrationInterface() {
		@Override
		public void registSuccess() {
			Preferences pref = new Preferences(mContext);
			String pushType = pref.getPushType();
			// The push type is re-read from Preferences here; any type other than gcm or mix
			// reports S_OTHER_ERROR instead of registering.
			if (pushType.equals("gcm") || pushType.equals("mix")) {
				registrationToSmartPush();
			} else {
				if (mRegistrationListener != null) {
					mRegistrationListener.sendResult(PushErrorCode.S_OTHER_ERROR, null);
				}
			}
		}

		@Override
		public void registError() {
			if (mRegistrationListener != null) {
				mRegistrationListener.sendResult(PushErrorCode.GCM_REGISTRATION_FAIL, null);
			}
		}

		@Override
		public void unregisterd() {
			if (mRegistrationListener != null) {
				mRegistrationListener.sendResult(PushErrorCode.GCM_UNRAGISTRATION, null);
			}
		}
	};
	private IPushServerInterface mAuthListenerFromLibrary = new IPushServerInterface() {
		@Override
		public String getResponseResult() {
			return null;
		}

		@Override
		public Object getResponseObject() {
			return null;
		}

		@Override
		public void sendResult(String result, Object obj) {
			// A 200 code without an auth key object is treated as failure and forwarded with the
			// server's code.
			if (result.equals(PushErrorCode.RESULT_CODE_200) && obj != null) {
				isUseAblePushService((String) obj);
			} else {
				if (mRegistrationListener != null) {
					mRegistrationListener.sendResult(result, null);
				}
			}
		}
	};
	
	private IPushServerInterface mIsUseAblePushServiceListenerFromLibrary = new IPushServerInterface() {
		@Override
		public String getResponseResult() {
			return null;
		}

		@Override
		public Object getResponseObject() {
			return null;
		}

		@Override
		public void sendResult(String result, Object obj) {
			if (result.equals(PushErrorCode.RESULT_CODE_200) && obj != null) {
				// The type is saved before selectCase because selectCase reads it back from
				// Preferences rather than taking it as an argument.
				savePushType((String) obj);
				selectCase();
			} else {
				if (mRegistrationListener != null) {
					mRegistrationListener.sendResult(result, null);
				}
			}
		}
	};
	
	private IPushServerInterface mDeviceRegistratinListenerFromLibrary = new IPushServerInterface() {
		@Override
		public String getResponseResult() {
			return null;
		}

		@Override
		public Object getResponseObject() {
			return null;
		}

		@Override
		public void sendResult(String result, Object obj) {
			if (result.equals(PushErrorCode.RESULT_CODE_200)) {
				if (mRegistrationListener != null) {
					mRegistrationListener.sendResult(PushErrorCode.RESULT_CODE_200, null);
				}
			} else {
				if (mRegistrationListener != null) {
					mRegistrationListener.sendResult(result, null);
				}
			}
		}
	};
	

	public Register(Context context) {
		this.mContext = context;
	}

	public void startRegistration() {
		authToPushServer();
	}

	private void authToPushServer() {
		ServerModel sm = new ServerModel();
		sm.setOnServerInterface(mAuthListenerFromLibrary);
		Preferences pref = new Preferences(mContext);
		sm.sendAuthRequest(pref.getAppKey(), mContext);
	}
	
	private void isUseAblePushService(String authKey) {
		ServerModel sm = new ServerModel();
		sm.setOnServerInterface(mIsUseAblePushServiceListenerFromLibrary);
		Preferences pref = new Preferences(mContext);
		sm.sendIsUseAblePushServiceRequest(pref.getAppKey(), authKey, mContext);
	}
	

	/**
	 * Expects the GCM registration callback intent; the error extra is checked first, then
	 * unregistered, then registration_id, and an intent with none of them is ignored.
	 */
	public void sendGcmRegistrationResult(Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
		if (intent.getStringExtra("error") != null) {
			Log.i("PUSH_MANAGER",
					"setRegistrationResult/Registration failed, should try again later.");
			mGcmRegistrationListenerFromLibrary.registError();

		} else if (intent.getStringExtra("unregistered") != null) {
			Log.i("PUSH_MANAGER",
					"setRegistrationResult/unregistration done, new messages from the authorized sender will be rejected");
			mGcmRegistrationListenerFromLibrary.unregisterd();

		} else if (registrationId != null) {
			Log.i("PUSH_MANAGER",
					"setRegistrationResult/registration_id complete!!");
			// Stored before registSuccess so that registrationToSmartPush can send it for gcm and
			// mix.
			mRegistrationId = registrationId;
			mGcmRegistrationListenerFromLibrary.registSuccess();
		}
	}
	
	private void registrationToGCM() {
		Log.i("REG", "registrationToGCM/registrationToGCM");

		Preferences pref = new Preferences(mContext);
		Intent registrationIntent = new Intent(
				"com.google.android.c2dm.intent.REGISTER");
		// GCM registration is served by the Google Services Framework package.
		registrationIntent.setPackage("com.google.android.gsf");
		// The empty-intent PendingIntent lets the GCM service identify the requesting application.
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(
				mContext, 0, new Intent(), 0));
		registrationIntent.putExtra("sender", pref.getSender());
		mContext.startService(registrationIntent);
	}

	private void registrationToSmartPush() {
		Preferences pref = new Preferences(mContext);
		ServerModel sm = new ServerModel();
		String pushType = pref.getPushType();
		String appKey = pref.getAppKey();
		
		sm.setOnServerInterface(mDeviceRegistratinListenerFromLibrary);
		// For hydro and mix, setOnServerInterface is called again with the ServiceStarter's
		// interface, after the device-registration listener was set.
		if (pushType.equals("hydro") || pushType.equals("mix")) {
			// setup hydro notification service
			ServiceStarter serviceManager = new ServiceStarter(mContext); 
			sm.setOnServerInterface(serviceManager.getServerInterface());
		}
		
		String macAddress = Utils.getCurrentMacAddress(mContext);
		// The arguments differ by type: gcm sends an empty first argument and the GCM id, hydro
		// sends the MAC address and an empty id, and mix sends both.
		if (pushType.equals("gcm")) {
			sm.sendRegistrationRequest("", appKey, pushType, macAddress, mRegistrationId, mContext);
		} else if (pushType.equals("hydro")) {
			sm.sendRegistrationRequest(macAddress, appKey, pushType, macAddress, "", mContext);
		} else if (pushType.equals("mix")) {
			sm.sendRegistrationRequest(macAddress, appKey, pushType, macAddress, mRegistrationId, mContext);
		}else {
			if (mRegistrationListener != null) {
				mRegistrationListener.sendResult(PushErrorCode.S_OTHER_ERROR, null);
			}
		}
	}
	
	public void setOnRegistrationListener(IPushServerInterface registratinListener) {
		mRegistrationListener = registratinListener;
	}
	
	private void savePushType(String pushType) {
		Preferences pref = new Preferences(mContext);
		pref.setPushType(pushType);
	}
	
	/**
	 * For example, a saved type of mix starts GCM registration and device registration follows
	 * later from registSuccess, while hydro skips GCM.
	 */
	private void selectCase() {
		Preferences pref = new Preferences(mContext);
		String pushType = pref.getPushType();
		if (pushType.equals("gcm") || pushType.equals("mix")) {
			registrationToGCM();
		} else if (pushType.equals("hydro")) {
			registrationToSmartPush();
		} else {
			if (mRegistrationListener != null) {
				mRegistrationListener.sendResult(PushErrorCode.S_OTHER_ERROR, null);
			}
		}
	}
}
