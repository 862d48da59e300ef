/*
 * Orders push items oldest first by parsing each entity's create time and comparing the values in
 * milliseconds.
 */
package com.evladex.remoteshot.smartpush.pushlist;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class PushItemSorter implements Comparator<PushItem> {

	@Override
	public int compare(PushItem lhs, PushItem rhs) {
		
		// The same 24-hour pattern (HH) that PushListUtil.convertDate writes.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		String leftDateString = lhs.mItem.getCreateTime();
		String rightDateString = rhs.mItem.getCreateTime();
		
		// If either string fails to parse, the exception is printed and the pair compares as equal
		// (0).
		int difference = 0;
		
		try {
			Date leftDate = dateFormat.parse(leftDateString);
			Date rightDate = dateFormat.parse(rightDateString);
			
			long leftMil = leftDate.getTime();
			long rightMil = rightDate.getTime();
			
			// Long.compare returns a negative value when the left time is earlier, which gives
			// ascending order.
			difference = Long.compare(leftMil, rightMil);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return difference;
	}

}
