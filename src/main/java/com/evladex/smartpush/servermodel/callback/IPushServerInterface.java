package com.evladex.smartpush.servermodel.callback;

/**
 * ServerModel 통신 결과를 전달받는 Interface
 */
public interface IPushServerInterface {
	/**
	 * sendResult delivers the outcome; the two getters read a result back.
	 */
	public void sendResult(String resultCode, Object obj);
	public String getResponseResult();
	public Object getResponseObject();
}
