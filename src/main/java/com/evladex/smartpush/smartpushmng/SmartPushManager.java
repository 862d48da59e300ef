package com.evladex.smartpush.smartpushmng;

import android.content.Context;
import android.content.Intent;

import com.evladex.smartpush.servermodel.ServerModel;
import com.evladex.smartpush.servermodel.callback.IPushServerInterface;
import com.evladex.smartpush.smartpushmng.message.PushMessageHandler;
import com.evladex.smartpush.util.Preferences;
import com.evladex.smartpush.util.Utils;
import com.evladex.smartpush.view.NotificationBuilder;

import java.util.ArrayList;

/**
 * Entry point of the library; one shared instance holds the Register, while every other setting
 * lives in SharedPreferences.
 */
public class SmartPushManager {

	public static final String ALARM_TYPE_DIALOG = "dialog";
	public static final String ALARM_TYPE_NOTI = "notification";
	public static final String HYDRO = "hydro"; // 허드로
	public static final String GCM = "gcm"; // 지씨엠
	public static final String MIX = "mix";

	public static final String LIST_TYPE_NORMAL = "normal";
	public static final String LIST_TYPE_RICH = "rich";

	public static final String SERVICE_START_FROM_CONNECTIVITY_CHANGE = "serviceStartFromConnectivityChange";
	public static final String SERVICE_START_FROM_NORMAL = "serviceStartFromNormal";

	private Register mRegister;
	private static SmartPushManager mSmartPushManager;

	/**
	 * Creates the shared instance on first call and hands back that same object afterwards.
	 */
	public static SmartPushManager getInstance() {
		if (mSmartPushManager == null) {
			mSmartPushManager = new SmartPushManager();
		}
		return mSmartPushManager;
	}

	/**
	 * 라이브러리 for GCM start
	 * 
	 * @param context
	 */

	public void start(Context context) {
		// The Register is built once, with the context of whichever call first needs it; later
		// contexts are not used for it.
		if (mRegister == null) {
			mRegister = new Register(context);
		}
		mRegister.startRegistration();
	}

	/**
	 * 라이브러리 init merge (for GCM<->SmartPush)
	 * 
	 * @param appKey
	 * @param sender
	 * @param alarmType
	 *            : dialog / notification
	 */

	public void setInfo(String appKey, String sender, String alarmType,
			Context context) {
		// Stores the alarm type, app key and sender; every later server call reads the app key
		// back from here.
		Preferences pref = new Preferences(context);
		pref.setAlarmType(alarmType);
		pref.setAppKey(appKey);
		pref.setSender(sender);
	}

	/**
	 * 라이브러리 for GCM init
	 * 
	 * @param appKey
	 * @param alarmType
	 *            : dialog / notification
	 */

	public void setInfo(String appKey, String alarmType, Context context) {
		// Same as above but leaves any stored sender untouched.
		Preferences pref = new Preferences(context);
		pref.setAlarmType(alarmType);
		pref.setAppKey(appKey);
	}

	/**
	 * 라이브러리 for GCM Register callback
	 * 
	 * @return
	 */

	public Register getRegister() {
		// Null until start or setOnRegistrationListener has created the Register.
		if (mRegister != null) {
			return mRegister;
		} else {
			return null;
		}
	}

	/**
	 * 라이브러리 for UI setOnRegistrationListener
	 * 
	 * @param registrationListener
	 */

	public void setOnRegistrationListener(
			IPushServerInterface registrationListener, Context context) {
		// Lets a listener be attached before start; start then reuses this same Register.
		if (mRegister == null) {
			mRegister = new Register(context);
		}
		mRegister.setOnRegistrationListener(registrationListener);
	}

	/**
	 * Builds a new handler per message; whether anything is shown depends on the push-enable flag
	 * and alarm type.
	 */
	public void handleMessage(Context context, Intent intent) {
		PushMessageHandler pushMessageHandler = new PushMessageHandler(context,
				intent);
		pushMessageHandler.handleMessage();
	}

	/**
	 * 리파지토리 인터페이스 통신
	 * 
	 * @param onServerInterface
	 * @param listType
	 * @param pushType
	 * @param authkey
	 * @param context
	 */
	public void getPushList(IPushServerInterface onServerInterface,
			String listType, String pushType, String authkey,
			Context context) {
		// If setInfo was never called, appKey is null and is passed on as such.
		Preferences pref = new Preferences(context);
		String appKey = pref.getAppKey();

		ServerModel sm = new ServerModel();
		sm.setOnServerInterface(onServerInterface);
		// Every call reads the device MAC address, which may briefly switch Wi-Fi on.
		sm.sendGetPushListRequest(Utils.getCurrentMacAddress(context), appKey,
				listType, pushType, authkey, context);
	}

	/**
	 * 리파지토리 인터페이스 통신
	 * 
	 * @param onServerInterface
	 * @param msgTag
	 * @param pushType
	 * @param authkey
	 * @param context
	 */
	public void readPushMessage(IPushServerInterface onServerInterface,
			String msgTag, String pushType, String authkey, Context context) {
		Preferences pref = new Preferences(context);
		String appKey = pref.getAppKey();

		ServerModel sm = new ServerModel();
		sm.setOnServerInterface(onServerInterface);
		sm.sendReadPushMessageRequest(msgTag, appKey,
				Utils.getCurrentMacAddress(context), pushType, authkey, context);
	}

	/**
	 * 리파지토리 인터페이스 통신
	 * 
	 * @param onServerInterface
	 * @param idxs
	 * @param context
	 */
	public void deletePushMessage(IPushServerInterface onServerInterface,
			ArrayList<String> idxs, Context context) {
		// Unlike the other requests, this one sends no app key or MAC address.
		ServerModel sm = new ServerModel();
		sm.setOnServerInterface(onServerInterface);
		sm.sendDeletePushMessageRequest(idxs, context);
	}

	/**
	 * 라이브러리 설정 Push Type 가져오기
	 * 
	 * @param context
	 * @return
	 */
	public String getLibraryPushType(Context context) {
		Preferences pref = new Preferences(context);
		// Returns an empty string when no push type has been stored.
		return pref.getPushType();
	}

	/**
	 * 라이브러리 설정 Sound 설정
	 * 
	 * @param enable
	 * @param context
	 */
	public void setSoundEnable(boolean enable, Context context) {
		Preferences pref = new Preferences(context);
		pref.setSound(enable);
	}

	/**
	 * 라이브러리 설정 Sound 가져오기
	 * 
	 * @param context
	 * @return
	 */
	public boolean getSoundEnable(Context context) {
		Preferences pref = new Preferences(context);
		return pref.getSound();
	}

	/**
	 * 라이브러리 설정 Vibration 설정
	 * 
	 * @param enable
	 * @param context
	 */
	public void setVibrationEnable(boolean enable, Context context) {
		Preferences pref = new Preferences(context);
		pref.setVibration(enable);
	}

	/**
	 * 라이브러리 설정 Vibration 가져오기
	 * 
	 * @param context
	 * @return
	 */
	public boolean getVibrationEnable(Context context) {
		Preferences pref = new Preferences(context);

		return pref.getVibration();
	}

	/**
	 * 라이브러리 최초 실행 여부 설정
	 * 
	 * @param isFirstRun
	 * @param context
	 */
	public void setIsFirstRun(boolean isFirstRun, Context context) {
		Preferences pref = new Preferences(context);
		pref.setIsFirstRun(isFirstRun);
	}

	/**
	 * 라이브러리 최초 실행 여부 가져오기
	 * 
	 * @return
	 */
	public boolean getIsFirstRun(Context context) {
		Preferences pref = new Preferences(context);
		return pref.getIsFirstRun();
	}

	/**
	 * 노티 관련 cancleAll
	 * 
	 * @param context
	 */
	public void notificationCancleAll(Context context) {
		// Cancels through a fresh NotiManager; this object keeps no notification state of its own.
		NotiManager notiManager = new NotiManager(context);
		notiManager.cancleAll();
	}

	/**
	 * DialogView를 변경하기 위한 Interface 클래스
	 * 
	 * @param dialogView
	 */
	public void setDialogViewFormat(Class<?> dialogView) {
		// Static, so the choice applies to every caller and lasts for the process; in dialog mode,
		// a null here means no message is shown.
		setDialogView(dialogView);
	}

	/**
	 * DialogView Class
	 */
	private static Class mDialogView;

	/**
	 * DialogView를 변경하기 위한 Interface 클래스
	 * 
	 * @param dialogView
	 */
	private void setDialogView(Class<?> dialogView) {
		mDialogView = dialogView;
	}

	/**
	 * 등록된 DialogView Class를 가져옴
	 * 
	 * @return
	 */
	public Class<?> getDialogViewFormat() {
		return mDialogView;
	}

	/**
	 * Push Notification 변경을 위한 static 필드
	 */
	private static NotificationBuilder mNotificationBuilder;

	/**
	 * Push Notification 변경을 위한 public method
	 * 
	 * @param notificationBuilder
	 * 
	 * @see NotificationBuilder
	 * 
	 */
	public void setNotificationBuilder(NotificationBuilder notificationBuilder) {
		// Stored statically as well; getNotificationBuilder returns null until this is called.
		setStaticNotificationBuilder(notificationBuilder);
	}

	private void setStaticNotificationBuilder(
			NotificationBuilder notificationBuilder) {
		mNotificationBuilder = notificationBuilder;
	}

	/**
	 * 등록된 NotificationBiulder를 가져옴
	 * 
	 * @return
	 */
	public NotificationBuilder getNotificationBuilder() {
		return mNotificationBuilder;
	}

	/**
	 * Advanced userID
	 * 
	 * @param onServerInterface
	 * @param userId
	 * @param pushType
	 * @param context
	 */
	public void setUserId(IPushServerInterface onServerInterface,
			String userId, String pushType, Context context) {
		Preferences pref = new Preferences(context);
		String appKey = pref.getAppKey();
		ServerModel sm = new ServerModel();
		sm.setOnServerInterface(onServerInterface);
		// Sends the user id together with the stored app key and the MAC address.
		sm.sendRegistrationIdRequest(appKey,
				Utils.getCurrentMacAddress(context), userId, pushType, context);
	}

	/**
	 * Push 서비스 설정
	 * 
	 * @param enable
	 * @param context
	 */
	public void setPushServiceEnable(boolean enable, Context context) {
		Preferences pref = new Preferences(context);
		pref.setPushServiceEnable(enable);
	}

	/**
	 * Push 서비스 가져오기
	 * 
	 * @param context
	 * @return
	 */
	public boolean getPushServiceEnable(Context context) {
		Preferences pref = new Preferences(context);
		return pref.getPushServiceEnable();

	}

	/***
	 * SmartPushServer URL 등록
	 * 
	 * @param serverURL
	 * @param context
	 */

	public void setSmartPushServerURL(String serverURL, Context context) {
		// Persisted in preferences, so the URL survives restarts; the getters fall back to
		// built-in defaults when unset.
		Utils.setSmartPushServerUrl(serverURL, context);
	}

	public void setXmppServerHost(String serverHost, Context context) {
		Utils.setXmppServerHost(serverHost, context);
	}

	public void setXmppServerPort(String serverPort, Context context) {
		Utils.setXmppServerPort(serverPort, context);
	}

	public String getSmartPushServerURL(Context context) {
		return Utils.getSmartPushServerUrl(context);
	}

	public String getXmppServerHost(Context context) {
		return Utils.getXmppServerHost(context);
	}

	public String getXmppServerDomain(Context context) {
		return Utils.getXmppServerDomain(context);
	}

	public String getxmppServerPort(Context context) {
		return Utils.getXmppServerPort(context);
	}

	public void getAuthkey(IPushServerInterface onServerInterface,
			Context context) {
		Preferences pref = new Preferences(context);
		String appKey = pref.getAppKey();
		ServerModel sm = new ServerModel();
		sm.setOnServerInterface(onServerInterface);
		// The result arrives through onServerInterface, not as a return value.
		sm.sendAuthRequest(appKey, context);
	}

	public void getPushType(IPushServerInterface onServerInterface,
			String authkey, Context context) {
		Preferences pref = new Preferences(context);
		String appKey = pref.getAppKey();
		ServerModel sm = new ServerModel();
		sm.setOnServerInterface(onServerInterface);
		// Needs an authkey, such as one obtained through getAuthkey.
		sm.sendIsUseAblePushServiceRequest(appKey, authkey, context);
	}
}
