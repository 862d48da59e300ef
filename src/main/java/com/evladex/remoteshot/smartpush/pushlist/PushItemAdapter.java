/*
 * Adapter that shows each push item as a row with a shared rounded icon, the message text and a
 * formatted date. It keeps the list it was given and reads and removes items directly through it.
 * As a result getCount, getItem and both remove methods all act on the caller's list.
 */
package com.evladex.remoteshot.smartpush.pushlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evladex.remoteshot.R;
import com.evladex.smartpush.entity.PushItemEntity;

import java.util.ArrayList;

public class PushItemAdapter extends ArrayAdapter<PushItem>{

	private ArrayList<PushItem> mList;
	private Context mContext;
	/**
	 * Built once in the constructor and reused by every row.
	 */
	private Bitmap iconThumb;

	public PushItemAdapter(Context context, ArrayList<PushItem> objects) {
		super(context, R.layout.row_pushlist, objects);

		mList = objects;
		mContext = context;

		Bitmap tempImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
		iconThumb = PushListUtil.getRoundedCornerFromBitmap(tempImg, 6);
		// The decoded source is recycled right after rounding; only iconThumb is kept.
		tempImg.recycle();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public PushItem getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id.
		return position;
	}

	@Override
	public void remove(PushItem object) {
		// Removal does not notify the view, so callers must call notifyDataSetChanged to refresh
		// the list.
		mList.remove(object);
	}

	public void remove(int index) {
		mList.remove(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is reused when one is passed in; its child views are looked up again on
		// each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_pushlist, null);
		}

		PushItem item = getItem(position);

		if (item != null) {

			PushItemEntity entity = item.mItem;

			ImageView iv_thumb = (ImageView) convertView.findViewById(R.id.iv_row_pushlist_thumb);
			TextView tv_content = (TextView) convertView.findViewById(R.id.tv_row_pushlist_content);
			TextView tv_date = (TextView) convertView.findViewById(R.id.tv_row_pushlist_date);

			iv_thumb.setImageBitmap(iconThumb);
			tv_content.setText(entity.getMessage());

			tv_date.setText(PushListUtil.convertDate(entity));
		}

		return convertView;
	}

	

	/**
	 * Reads the row index from the button's tag, which must be an Integer, stores the checked
	 * state on that item and refreshes the list.
	 */
	private CompoundButton.OnCheckedChangeListener mCheckClick = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int position = (Integer) buttonView.getTag();

			PushItem item = getItem(position);
			item.isChecked = isChecked;

			notifyDataSetChanged();
		}
	};


}
