/*
 * Plain holder that pairs a push entity with a checked flag and a type tag.
 */
package com.evladex.remoteshot.smartpush.pushlist;

import com.evladex.smartpush.entity.PushItemEntity;

public class PushItem {

	public PushItemEntity mItem;
	public boolean isChecked;
	public int type; // 5000:rich, 5001:normal
}
