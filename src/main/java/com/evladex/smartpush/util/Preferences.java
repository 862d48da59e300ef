package com.evladex.smartpush.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evladex.smartpush.smartpushmng.SmartPushManager;

/**
 * 라이브 러리 Preference 설정 클래스
 *
 */
public class Preferences {

	/**
	 * All instances share the same private file, so a value written through one instance is seen
	 * by every later one.
	 */
	private SharedPreferences mPref;
	private SharedPreferences.Editor mEditor;

	public Preferences(Context context) {
		mPref = context.getSharedPreferences(
				"DaouSmartpushSetting", Context.MODE_PRIVATE);
		// Each setter commits synchronously and blocks until the write to disk is done.
		mEditor = mPref.edit();
	}

	/**
	 * @param isSetting
	 *            boolean 진동 설정값
	 */
	public void setVibration(boolean isSetting) {
		mEditor.putBoolean("vibration", isSetting);
		mEditor.commit();
	}

	/**
	 * @param isSetting
	 *            boolean 소리 설정값
	 */
	public void setSound(boolean isSetting) {
		mEditor.putBoolean("sound", isSetting);
		mEditor.commit();
	}

	/**
	 * @param notiType
	 *            알람타입 설정 dialog : 다이얼로그를 통한 알람 노출 notification : 노티를 통한 알람 노출
	 */
	public void setAlarmType(String notiType) {
		// Storing null removes the key, so getAlarmType then falls back to dialog.
		mEditor.putString("alarmType", notiType);
		mEditor.commit();
	}

	/**
	 * @param appKey
	 *            AppKey설정
	 */
	public void setAppKey(String appKey) {
		mEditor.putString("appKey", appKey);
		mEditor.commit();
	}

	/**
	 * @param isFirstRun
	 *            boolean 설정값
	 * 
	 */
	public void setIsFirstRun(boolean isFirstRun) {
		mEditor.putBoolean("isFirstRun", isFirstRun);
		mEditor.commit();
	}

	/**
	 * @param pushType
	 *            pushType 설정값
	 * 
	 */
	public void setPushType(String pushType) {
		mEditor.putString("pushType", pushType);
		mEditor.commit();
	}

	/**
	 * @param enalbe
	 *            푸시 서비스 enable 설정값
	 * 
	 */
	public void setPushServiceEnable(boolean enalbe) {
		mEditor.putBoolean("pushEnable",
				enalbe);
		mEditor.commit();
	}

	/**
	 * SmartPushServer URL 등록
	 * 
	 * @param serverURL
	 */
	public void setPushServerURL(String serverURL) {
		mEditor.putString("serverURL", serverURL);
		mEditor.commit();
	}
	/**
	 * xmppServer host
	 * 
	 * @param xmppServerHost
	 */
	public void setXmppServerHost(String xmppServerHost){
		mEditor.putString("xmppServerHost", xmppServerHost);
		mEditor.commit();
	}
	
	/**
	 * xmppServer Domain
	 * @param xmppServerDomain
	 */
	
	public void setXmppServerDomain(String xmppServerDomain){
		mEditor.putString("xmppServerDomain", xmppServerDomain);
		mEditor.commit();
	}
	
	/**
	 * xmppServer Port
	 * @param xmppServerPort
	 */
	public void setXmppServerPort(String xmppServerPort){
		mEditor.putString("xmppServerPort", xmppServerPort);
		mEditor.commit();
	}

	public void setSender(String sender) {
		mEditor.putString("sender", sender);
		mEditor.commit();
	}

	/**
	 * @return boolean 설정값
	 * 
	 */
	public boolean getVibration() {
		// Sound and vibration default to on until set otherwise.
		return mPref.getBoolean("vibration", true);
	}

	/**
	 * @return boolean 설정값
	 * 
	 */
	public boolean getSound() {
		return mPref.getBoolean("sound", true);
	}

	/**
	 * @return 알림 type 설정값
	 * 
	 */
	public String getAlarmType() {
		// Defaults to dialog mode when nothing has been stored.
		return mPref.getString("alarmType",
				SmartPushManager.ALARM_TYPE_DIALOG);
	}

	/**
	 * @return App Key
	 * 
	 */
	public String getAppKey() {
		// Null default; server requests are sent with a null key until setInfo runs.
		return mPref.getString("appKey", null);
	}

	/**
	 * @return IsFirstRun 설정값
	 * 
	 */
	public boolean getIsFirstRun() {
		return mPref.getBoolean("isFirstRun", true);
	}

	/**
	 * @return pushType 설정값
	 * 
	 */
	public String getPushType() {
		return mPref.getString("pushType", "");
	}

	/**
	 * @return 푸시 서비스 enable
	 * 
	 */
	public boolean getPushServiceEnable() {
		// Push handling is on unless explicitly disabled.
		return mPref.getBoolean("pushEnable",true);
	}

	/**
	 * SmartPushServer 조회
	 * 
	 * @return
	 */
	public String getPushServerURL() {
		// Defaults used whenever the matching setter has never been called.
		return mPref.getString("serverURL", "https://api.notify-service.example:23000");
	}
	
	/**
	 * xmppServer host 조회
	 * 
	 * @return
	 */
	public String getXmppServerHost(){
		return mPref.getString("xmppServerHost", "chat.notify-service.example");
	}
	
	/**
	 * xmppServer Port 조회
	 * @return
	 */
	
	public String getXmppServerPort(){
		return mPref.getString("xmppServerPort", "5222");
	}
	
	/**
	 * xmppServer Domain 조회
	 * @return
	 */
	public String getXmppServerDomain(){
		return mPref.getString("xmppServerDomain", "notify-service.example");
	}

	public String getSender() {
		return mPref.getString("sender", "");
	}
}
