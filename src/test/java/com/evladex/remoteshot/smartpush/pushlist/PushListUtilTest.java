/*
 * Checks the inbox's date formatting and its sort on bare items whose only field is the creation
 * time, including text that is not a date.
 */
package com.evladex.remoteshot.smartpush.pushlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evladex.smartpush.entity.PushItemEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushListUtilTest {

	private static PushItem item(String created) {
		PushItem item = new PushItem();
		item.mItem = new PushItemEntity();
		item.mItem.setCreateTime(created);
		return item;
	}

	@Test
	public void serverDatesShortenToMinutesOnTheTwentyFourHourClock() {
		// Seconds and fraction are dropped without rounding, so 13:20:59.9 gives 13:20, and
		// midnight hours keep two digits. A value that does not parse comes back unchanged.
		assertEquals("2014-01-05 13:20", PushListUtil.convertDate(item("2014-01-05 13:20:59.9").mItem));
		assertEquals("2014-01-05 00:05", PushListUtil.convertDate(item("2014-01-05 00:05:00.0").mItem));
		assertEquals("yesterday", PushListUtil.convertDate(item("yesterday").mItem));
	}

	@Test
	public void sorterOrdersByMinuteOldestFirst() {
		PushItemSorter sorter = new PushItemSorter();
		// The result is positive when the first item is later. The day counts, so 23:59 on the 4th
		// sorts before 00:00 on the 5th.
		assertTrue(sorter.compare(item("2014-01-05 13:20"), item("2014-01-05 09:05")) > 0);
		assertTrue(sorter.compare(item("2014-01-04 23:59"), item("2014-01-05 00:00")) < 0);
		assertEquals(0, sorter.compare(item("2014-01-05 09:05"), item("2014-01-05 09:05")));
		// An unparsable time compares equal to anything rather than throwing.
		assertEquals(0, sorter.compare(item("soon"), item("2014-01-05 09:05")));
	}
}
