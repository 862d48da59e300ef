package com.evladex.smartpush.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

public class Utils {

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// Static Constants

	public static final String KEY_XMPP_CHAT = "nstopqrdefmabuvwxyzcghijkl";
	public static final int CHAT_RULE_CRYPT_SIZE = 10;

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// Static Methods
	/**
	 * SmartPushServer URL 조회
	 * 
	 * @param context
	 * @return
	 */
	public static String getSmartPushServerUrl(Context context) {
		Preferences pref = new Preferences(context);
		return pref.getPushServerURL();
	}
	
	/**
	 * XmppServer Host URL 조회
	 * 
	 * @param context
	 * @return
	 */
	public static String getXmppServerHost(Context context){
		Preferences pref = new Preferences(context);
		return pref.getXmppServerHost();
	}
	
	/**
	 * XmppServer Port 조회
	 * 
	 * @param context
	 * @return
	 */
	public static String getXmppServerPort(Context context){
		Preferences pref = new Preferences(context);
		return pref.getXmppServerPort();
	}
	/**
	 * XmppServer Domain 주소 조회
	 * @param context
	 * @return
	 */
	public static String getXmppServerDomain(Context context){
		Preferences pref = new Preferences(context);
		return pref.getXmppServerDomain();
	}
	
	

	/**
	 * SmartPushServer URL 등록
	 * 
	 * @param serverURL
	 * @param context
	 */
	public static void setSmartPushServerUrl(String serverURL, Context context) {
		Preferences pref = new Preferences(context);
		pref.setPushServerURL(serverURL);
	}
	
	/**
	 * XmppServer Host URL 등록
	 * 
	 * @param xmppServerHost
	 * @param context
	 */
	public static void setXmppServerHost(String xmppServerHost, Context context){
		Preferences pref = new Preferences(context);
		pref.setXmppServerHost(xmppServerHost);
	}
	
	/**
	 * XmppServer Domain 주소 등록
	 * @param xmppServerDomain
	 * @param context
	 */
	public static void setXmppServerDomain(String xmppServerDomain, Context context){
		Preferences pref = new Preferences(context);
		pref.setXmppServerDomain(xmppServerDomain);
	}
	
	/**
	 * XmppServer Port URL 등록
	 * @param xmppServerPort
	 * @param context
	 */
	public static void setXmppServerPort(String xmppServerPort, Context context){
		Preferences pref = new Preferences(context);
		pref.setXmppServerPort(xmppServerPort);
	}

	public static String getCurrentMacAddress(Context context) {
		boolean bIsWifiOff = false;
		WifiManager wfManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is switched on temporarily to read the MAC address
		if (!wfManager.isWifiEnabled()) {
			// The state is restored below only if this method turned Wi-Fi on.
			wfManager.setWifiEnabled(true);
			bIsWifiOff = true;
		}
		WifiInfo wfInfo = wfManager.getConnectionInfo();
		// The result may be null when no connection info is available.
		String macAddress = wfInfo.getMacAddress();
		if (bIsWifiOff) {
			wfManager.setWifiEnabled(false);
		}

		return macAddress;
	}

	/**
	 * @return 단말 OS 버전 ex) "2.3.3", "4.0.3"
	 */
	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceName() {
		return Build.DEVICE;
	}
	
	/**
	 * Always yields CHAT_RULE_CRYPT_SIZE letters for non-empty input, cycling over the input's
	 * characters; empty or null input gives an empty string.
	 */
	public static String encryptChatRule(String data_py_id) {
		if (data_py_id == null || data_py_id.length() == 0)
			return "";

		StringBuffer sb = new StringBuffer();
		char tc;
		int idx, ltr, lapse;
		for (idx = 0; idx < CHAT_RULE_CRYPT_SIZE; idx++) {
			// lapse counts completed passes over the input and ltr is the position within it. For
			// a 3-char input, idx 0..9 gives ltr 0,1,2,0,1,2,0,1,2,0 and lapse
			// 0,0,0,1,1,1,2,2,2,3.
			lapse = idx / data_py_id.length();
			ltr = idx - (data_py_id.length() * lapse);
			tc = data_py_id.charAt(ltr);
			sb.append(baseChatRule(tc, (ltr + 1), lapse));
		}
		return sb.toString();
	}

	private static char baseChatRule(char idsc, int idx, int clapse) {
		// Each later pass adds 3 to the char value, so a repeated character maps differently; rem
		// stays in 0..25, a valid index into the 26-char key.
		int n = idsc + 9 + (clapse * 3);
		int t = n * idx;
		int rem = t % 26;
		return KEY_XMPP_CHAT.charAt(rem);
	}

	public static String unescape(String description){

		// Turns each literal backslash-n pair into a real newline. The input must not be null;
		// handleMessage checks for null first.
		return description.replaceAll("\\\\n", "\\\n");
		}
}
