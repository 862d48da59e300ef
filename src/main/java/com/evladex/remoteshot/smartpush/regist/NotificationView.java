/*
 * Overrides NotificationBuilder's getters to supply this app's notification layout, its icon,
 * title and message view IDs, the icon drawable and two target activities.
 */
package com.evladex.remoteshot.smartpush.regist;

import com.evladex.remoteshot.R;
import com.evladex.smartpush.view.NotificationBuilder;

/**
 *
 * Notification(푸시) 시 필요한 리소스 설정을 위해
 * NotificationBuilder를 상속 받아 리소스 설정을 한다.
 *
 */
public class NotificationView extends NotificationBuilder {

	@Override
	public int getNotiIconLayout() {
		return R.id.status_icon;
	}

	@Override
	public int getTitleLayout() {
		return R.id.status_text;
	}

	@Override
	public int getMessageLayout() {
		return R.id.content_text;
	}

	@Override
	public int getLayout() {
		return R.layout.notification;
	}

	@Override
	public int getNotiIcon() {
		return R.drawable.icon;
	}

	/**
	 * Normal pushes open PushProcessActivity, which marks the push read and forwards to
	 * IntroActivity; rich pushes open RichView.
	 */
	@Override
	public Class<?> getNormalView() {
		return PushProcessActivity.class;
	}

	@Override
	public Class<?> getRichView() {
		return RichView.class;
	}
}
