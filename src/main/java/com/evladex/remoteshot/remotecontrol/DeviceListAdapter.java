/*
 * Feeds an Android list view from a list of DeviceListEntity, showing each entry's name in a row
 * inflated from device_list_row. The list is either created here or is the caller's own list. A
 * view holder stored as each row's tag avoids repeated findViewById calls. A null list counts as
 * empty, and then getView returns null.
 */
package com.evladex.remoteshot.remotecontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evladex.remoteshot.R;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter 
{
	private Context mContext;
	private ArrayList<DeviceListEntity> mItemDataList;
	
	public DeviceListAdapter( Context context )
	{
		mItemDataList = new ArrayList<DeviceListEntity>();
		mContext = context;
	}
	
	/**
	 * Keeps a reference to the caller's list, not a copy, so the adapter sees the caller's changes
	 * to it.
	 */
	public DeviceListAdapter ( Context mContext, ArrayList<DeviceListEntity> mDeviceData )
	{
		mItemDataList = mDeviceData;
		
		this.mContext = mContext;
	}
	
	@Override
	public int getCount() 
	{
		// A null list is reported as zero rows.
		return (mItemDataList != null)? mItemDataList.size() : 0;
	}

	@Override
	public DeviceListEntity getItem(int position) 
	{
		return (mItemDataList != null)? mItemDataList.get( position ) : null;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	public void addItem( DeviceListEntity mEntity )
	{
		// The list view reflects the change only once notifyDataSetChanged is called.
		mItemDataList.add( mEntity );
	}
	
	public void clear()
	{
		mItemDataList.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		DeviceListHolder viewHolder;
		
		if( mItemDataList != null )
		{
			// Inflates only when the list view has no recycled row to hand over.
			if ( convertView == null )
			{
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				convertView = inflater.inflate( R.layout.device_list_row, null);
				
				viewHolder = new DeviceListHolder();
				viewHolder.name = ( TextView )convertView.findViewById( R.id.tv_row_device_name );
				
				convertView.setTag(viewHolder);
			}
			else
			{
				// A recycled row still carries the holder attached when it was first inflated.
				viewHolder = ( DeviceListHolder )convertView.getTag();
			}
			
			viewHolder.name.setText( getItem( position ).name );
			
		}
		else
		{
			convertView = null;
		}
		
		return convertView;
	}
	
	public class DeviceListHolder
	{
		public TextView name;
	}
}
