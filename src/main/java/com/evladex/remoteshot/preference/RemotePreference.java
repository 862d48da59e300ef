package com.evladex.remoteshot.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class RemotePreference
{
	// 앱실행의 첫 실행 경우
	// - Preference 에 내용을 넣어 한번만 실행되도록 한다.
	public static boolean getInitApp( Context mContext, String keyRemoteApp )
	{
		SharedPreferences mPreferences;
		mPreferences = mContext.getSharedPreferences("RemoteSetting", Context.MODE_PRIVATE );
		return mPreferences.getBoolean( keyRemoteApp, true );			
	}
	
	// 앱실행의 첫 실행 경우
	// - Preference 에 내용을 넣어 한번만 실행되도록 한다.
	public static void setInitApp( Context mContext, String keyRemoteApp )
	{
		SharedPreferences mPreferences;
		mPreferences = mContext.getSharedPreferences("RemoteSetting", Context.MODE_PRIVATE );
		// commit() writes synchronously, so the flag is stored before this returns.
		mPreferences.edit().putBoolean(keyRemoteApp, false).commit();
	}
}
