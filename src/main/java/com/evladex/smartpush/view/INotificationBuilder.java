package com.evladex.smartpush.view;

import java.util.HashMap;

/**
 * customize된 노티
 */
public interface INotificationBuilder {
	
	/**
	 * Notification icon을 담고 있는 Layout을 정의합니다.
	 * @return notification icon layout 리소스 id
	 */
	public int getNotiIconLayout();
	
	/**
	 * Notification icon을 정의합니다. always 사용 시 badge로 사용됩니다.
	 * @return 노티 아이콘 리소스 id
	 */
	public int getNotiIcon();
	
	
	/**
	 * 타이틀을 나타내는 Layout을 정의합니다.
 	 * @return 타이틀 레이아웃 리소스 id
	 */
	public int getTitleLayout();
	
	/**
	 * 메시지를 보여주는 Layout을 정의입니다.
	 * @return 메세지 레이아웃 리소스 id
	 */
	public int getMessageLayout();

	/**
	 * 종합적으로 Notification을 나타내는 Layout을 정의합니다.
	 */
	public int getLayout();
	
	
	/**
	 * rich-view activity 설정.
	 * @return rich-view 액티비티 지정
	 */
	public Class<?> getRichView();
	
	/**
	 * notification-view activity 설정.
	 * @return notification-view 액티비티 지정
	 */
	public Class<?> getNormalView();
	
	
	/**
	 * message(intent로 넘어온 정보) 세팅
	 * @param map
	 */
	public void setValues(HashMap<String, String> map);
	
	/**
	 * Despite the set prefix, this takes no argument and returns the title text for the
	 * notification.
	 */
	public String setTitleText();
	
	/**
	 * Like setTitleText, this takes nothing and returns the message text rather than storing it.
	 */
	public String setMessageText();
	
	
}
