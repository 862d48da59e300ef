package com.evladex.remoteshot.smartpush.pushlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evladex.remoteshot.R;
import com.evladex.remoteshot.smartpush.regist.RichView;
import com.evladex.remoteshot.value.ConstValues;
import com.evladex.smartpush.entity.PushItemEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 *
 * pushlist 클래스에서 사용하는 유틸 클래스
 *
 *
 */
public class PushListUtil {

	/**
	 * 푸시 목록 클릭시 PUSH_TYPE에 따라 알람 다이얼로그 or 내용 표시 activity로 이동한다.
	 *
	 * @param mActivity
	 * @param mItem
	 */
	public static void clickPushList(Activity mActivity, PushItem mItem) {
		// Normal : 5001
		if (mItem.type == ConstValues.PushList.TYPE_NORMAL) {
			// Type 5001 is a plain text push shown in a dialog; every other type opens RichView
			// keyed by msgTag.
			AlertDialog mAlertDialog = createNormalPushDialog(mActivity, mItem.mItem.getMessage());
			mAlertDialog.show();
		} else {
			Intent nextIntent = new Intent(mActivity, RichView.class);
			nextIntent.putExtra("msgTag", mItem.mItem.getMsgTag());
			mActivity.startActivity(nextIntent);
		}

		// n -> c로 Update(Read) (PushItem Read)
		if ("n".equals(mItem.mItem.getStatus())) {
			// The status flips to "c" locally before the server call, so the list shows it as read
			// even if that request fails; only "n" items trigger a request, so repeat clicks send
			// nothing.
			mItem.mItem.setStatus("c");
			Thread t = new Thread(new PushItemReadRequestRunnable(mActivity, mItem.mItem.getMsgTag()));
			t.start();
		}
	}

	/**
	 * 일반 푸시 클릭시에 생성되는 다이얼로그 생성 메소드
	 *
	 * @param mActivity
	 * @param message
	 * @return
	 */
	public static AlertDialog createNormalPushDialog(Activity mActivity, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.notice);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.confirm, null);

		// The dialog has only a confirm button with no listener, so it just dismisses.
		return builder.create();
	}

	/**
	 * 푸시 리스트를 가져오기 위해 Thread로 통신 한다.
	 *
	 * @param mActivity
	 * @param mHandler
	 */
	public static void requestList(Activity mActivity, Handler mHandler) {
		// The load runs off the UI thread; results come back through mHandler.
		Thread t = new Thread(new PushListLoadRequestRunnable(mActivity, mHandler));
		t.start();
	}

	/**
	 * 어댑터의 사이즈를 체크하여 text를 보여줄 지 말지를 결정하는 메소드
	 *
	 * @param mAdapter
	 * @param mTextView
	 */
	public static void checkAdapterSize(BaseAdapter mAdapter, TextView mTextView) {
		// An empty adapter shows the "no push list" text; any item hides the view entirely.
		if (mAdapter.getCount() == 0) {
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(R.string.no_pushlist);
		} else {
			mTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * PushItemEntity(통신 결과)를 Adapter에 사용하기 위해
	 * PushItem로 변경해주는 작업을 한다.
	 *
	 * @param mEntities
	 * @return
	 */
	public static ArrayList<PushItem> convertToPushItem(ArrayList<PushItemEntity> mEntities) {
		// 최종 적용될 PushItem 리스트
		ArrayList<PushItem> mList = new ArrayList<PushItem>();

		PushItem temp = null;
		int size = mEntities.size();
		PushItemEntity item = null;

		for (int i = 0; i < size; i++) {
			temp = new PushItem();
			item = mEntities.get(i);
			// The entity's createTime is overwritten in place, so converting the same list twice
			// feeds an already short date back into the parser.
			item.setCreateTime(convertDate(item));
			temp.mItem = item;
			temp.isChecked = false;

			mList.add(temp);
		}

		return mList;

	}

	/**
	 * 리스트에 표시할 때 날짜 포맷을 설정하기 위함 (ex. 2014-01-05 10:00 이런식)
	 * 파싱 실패 시 원래 값을 그대로 사용한다.
	 *
	 */
	public static String convertDate(PushItemEntity entity) {
		String dateString = entity.getCreateTime();
		// HH is the 0-23 hour field, so "2014-01-05 13:00:00.0" is formatted as "2014-01-05 13:00".
		SimpleDateFormat originDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
		SimpleDateFormat convertDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		try {
			Date date = originDateFormat.parse(dateString);
			dateString = convertDateFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
			// On a parse failure the raw server string is kept unchanged.
			dateString = entity.getCreateTime();
		}

		return dateString;
	}
	
	
	/**
	 * 받은 비트맵을 모서리가 둥근 비트맵으로
	 * 만들어주는 기능
	 * 
	 * @param bitmap
	 * @param pixels
	 * @return
	 */
	public static Bitmap getRoundedCornerFromBitmap(Bitmap bitmap, int pixels) {
		// ARGB_8888 keeps an alpha channel so the cut corners can stay transparent.
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		float roundPx = pixels;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// The rounded rectangle is drawn first as a mask; its colour does not show, only its
		// alpha.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps bitmap pixels only where the mask was drawn, clipping the corners to radius
		// pixels.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return result;
	}
}
