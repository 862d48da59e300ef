package com.evladex.remoteshot.smartpush.regist;

import android.content.Context;
import android.content.SharedPreferences;

import com.evladex.smartpush.smartpushmng.SmartPushManager;

/**
 * 
 * Push 연동시 사용하거나 반환 값과 관련된 처리를 관리하는 클래스
 * 
 * 
 */
public class SmartPushUtil {

	/**
	 * AuthKey를 SharedPreferences에 저장한다.
	 * 
	 * @param authKey
	 */
	public static void setAuthKey(String authKey, Context context) {
		// All getters and setters here share the "setting" file.
		SharedPreferences pref = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("authKey", authKey);
		// commit() writes synchronously, so a getter called right after sees the new value.
		editor.commit();
	}

	/**
	 * PushType(local/cloud)를 SharedPreferences에 저장한다.
	 * 
	 * @param pushType
	 */
	public static void setPushType(String pushType, Context context) {
		SharedPreferences pref = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("pushType", pushType);
		editor.commit();
	}

	/**
	 * AuthKey를 가져온다.
	 * 
	 * @param context
	 * @return
	 */
	public static String getAuthKey(Context context) {
		SharedPreferences pref = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// An empty string means no key has been stored yet.
		return pref.getString("authKey", "");
	}
	
	/**
	 * PushType(local/cloud)를 가져온다.
	 * 
	 * @param context
	 * @return
	 */
	public static String getPushType(Context context) {
		SharedPreferences pref = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// An empty string means the push type was never received.
		return pref.getString("pushType", "");
	} 
	
	/**
	 * Push 수신/거부 설정
	 * 
	 * @param mContext
	 * @param isEnable
	 */
	public static void setPushEnabled(Context mContext, boolean isEnable) {
		// The flag is kept by SmartPushManager, not in the "setting" preferences.
		SmartPushManager.getInstance().setPushServiceEnable(isEnable, mContext);
	}
	
	/**
	 * Push 수신/거부 설정값 가져오기
	 * 
	 * @param mContext
	 */
	public static boolean getPushEnabled(Context mContext) {
		return SmartPushManager.getInstance().getPushServiceEnable(mContext);
	}
}
