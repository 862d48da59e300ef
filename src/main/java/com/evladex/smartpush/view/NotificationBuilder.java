package com.evladex.smartpush.view;

import java.util.HashMap;

/**
 * StatusBar에 놓일 Notification에 대한 설정
 */
public class NotificationBuilder implements INotificationBuilder {
	
	/**
	 * Base implementation: every resource id getter returns 0 and every text or activity getter
	 * returns null; subclasses override what they need.
	 */
	public int getNotiIconLayout() {
		return 0;
	}
	
	/**
	 * 노티 아이콘 리소스 id 설정 
	 */
	public int getNotiIcon() {
		return 0;
	}
	
	/**
	 * 타이틀을 나타내는 Layout을 정의합니다.
	 */
	public int getTitleLayout() {
		return 0;
	}
	
	/**
	 * 메시지를 보여주는 Layout을 정의합니다.
	 */
	public int getMessageLayout() {
		return 0;
	}
	
	/**
	 * 종합적으로 Notification을 나타내는 Layout을 정의합니다.
	 */
	public int getLayout() {
		return 0;
	}
	
	
	/**
	 * rich-view Activity 설정.
	 */
	public Class<?> getRichView() {
		// Null here means this builder names no rich-view activity of its own.
		return null;
	}
	
	/**
	 * notification-view Activity 설정.
	 */
	public Class<?> getNormalView() {
		return null;
	}
	
	
	/**
	 * message(intent로 넘어온 정보) 세팅
	 */
	public void setValues(HashMap<String, String> map) {
		
	}
	
	/**
	 * setValues ignores the map, so both text getters stay null unless overridden.
	 */
	public String setTitleText() {
		return null;
	}
	
	public String setMessageText() {
		return null;
	}
	
	
}
