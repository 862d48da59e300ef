/*
 * Loads push messages in two chained requests. run asks for the normal list, the normal callback
 * then asks for the rich list, and the rich callback sorts the combined items and posts them to
 * the handler. Items from both lists collect in mPushItems with type set to TYPE_NORMAL or
 * TYPE_RICH. A 201 result from either request adds no items but lets the chain continue, and any
 * other code other than 200 ends the chain with WHAT_LIST_ERROR.
 */
package com.evladex.remoteshot.smartpush.pushlist;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evladex.remoteshot.smartpush.regist.SmartPushUtil;
import com.evladex.remoteshot.value.ConstValues;
import com.evladex.smartpush.servermodel.PushErrorCode;
import com.evladex.smartpush.servermodel.callback.IPushServerInterface;
import com.evladex.smartpush.smartpushmng.SmartPushManager;

import java.util.ArrayList;
import java.util.Collections;

public class PushListLoadRequestRunnable implements Runnable {

	private Activity mActivity;
	private Handler mHandler;

	/**
	 * Created empty in the constructor; normal items are added first, then rich ones, and the list
	 * is sent as msg.obj on success.
	 */
	private ArrayList<PushItem> mPushItems;

	public PushListLoadRequestRunnable(Activity mActivity, Handler mHandler) {
		this.mActivity = mActivity;
		this.mHandler = mHandler;

		mPushItems = new ArrayList<PushItem>();
	}

	public void run() {
		String pushType = SmartPushUtil.getPushType(mActivity);
		String authKey = SmartPushUtil.getAuthKey(mActivity);

		// Only the first request starts here; the rich request is made from the normal callback.
		SmartPushManager.getInstance().getPushList(mNormalCallback, "normal", pushType, authKey, mActivity);
	}

	private IPushServerInterface mNormalCallback = new IPushServerInterface() {

		@Override
		public void sendResult(String resultCode, Object obj) {
			Log.d("Parsing", "Normal Result : " + resultCode);

			// For example, a normal result of 200 with 3 items followed by a rich result of 201
			// posts a success message with those 3 items sorted.
			if (resultCode.equals(PushErrorCode.RESULT_CODE_200)) {
				ArrayList<PushItem> mList = PushListUtil
						.convertToPushItem((ArrayList) obj);
				// The type is set before merging so that the combined list still tells the two
				// kinds apart.
				setType(mList, ConstValues.PushList.TYPE_NORMAL);

				mPushItems.addAll(mList);
				SmartPushManager.getInstance().getPushList(mRichCallback,
						"rich", SmartPushUtil.getPushType(mActivity),
						SmartPushUtil.getAuthKey(mActivity), mActivity);
			} 
			else if (resultCode.equals(PushErrorCode.RESULT_CODE_201))
			{
				// A 201 result here adds nothing but still requests the rich list.
				SmartPushManager.getInstance().getPushList(mRichCallback,
						"rich", SmartPushUtil.getPushType(mActivity),
						SmartPushUtil.getAuthKey(mActivity), mActivity);
			} 
			else 
			{
				// Any other code ends the chain, and the rich list is never requested.
				mHandler.sendEmptyMessage(ConstValues.PushList.WHAT_LIST_ERROR);
			}

		}

		@Override
		public String getResponseResult() {
			return null;
		}

		@Override
		public Object getResponseObject() {
			return null;
		}
	};

	private IPushServerInterface mRichCallback = new IPushServerInterface() {

		@Override
		public void sendResult(String resultCode, Object obj) {
			Log.d("Parsing", "Rich Result : " + resultCode);

			Message msg = mHandler.obtainMessage();

			if (resultCode.equals(PushErrorCode.RESULT_CODE_200)) {
				ArrayList<PushItem> mList = PushListUtil
						.convertToPushItem((ArrayList) obj);
				setType(mList, ConstValues.PushList.TYPE_RICH);

				mPushItems.addAll(mList);

				// Sorts in place, oldest first, through PushItemSorter.
				mPushItems = alignItem(mPushItems);

				msg.what = ConstValues.PushList.WHAT_LIST_SUCCESS;
				msg.obj = mPushItems;
				mHandler.sendMessage(msg);

			} 
			else if (resultCode.equals(PushErrorCode.RESULT_CODE_201))
			{
				msg.what = ConstValues.PushList.WHAT_LIST_SUCCESS;
				// A 201 result sends whatever normal items were collected, which may be an empty
				// list.
				msg.obj = alignItem(mPushItems);
				mHandler.sendMessage(msg);
			} 
			else 
			{
				msg.what = ConstValues.PushList.WHAT_LIST_ERROR;
				mHandler.sendMessage(msg);
			}

		}

		@Override
		public String getResponseResult() {
			return null;
		}

		@Override
		public Object getResponseObject() {
			return null;
		}
	};

	/**
	 * Sorts the given list in place and returns that same list object.
	 */
	private ArrayList<PushItem> alignItem(ArrayList<PushItem> mList) {
		// sort
		Collections.sort(mList, new PushItemSorter());

		return mList;
	}

	/**
	 * Overwrites the type on every item in the list.
	 */
	private void setType(ArrayList<PushItem> mList, int type) {
		int size = mList.size();
		for (int i = 0; i < size; i++) {
			mList.get(i).type = type;
		}
	}

}
