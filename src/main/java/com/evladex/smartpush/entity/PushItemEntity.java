/*
 * Holds one push-list entry: message, creation time, status, index and tag, each a string filled
 * through setters.
 */
package com.evladex.smartpush.entity;

/**
 * 푸시 목록(notiList)의 한 항목
 */
public class PushItemEntity {
	private String message;
	/**
	 * Times, status and index stay strings as received; nothing here parses or checks them.
	 */
	private String createTime;
	private String status;
	private String idx;
	private String msgTag;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setIdx(String idx) {
		this.idx = idx;
	}

	public String getMsgTag() {
		return msgTag;
	}

	public void setMsgTag(String msgTag) {
		this.msgTag = msgTag;
	}
}
