/*
 * Pins the four-byte big-endian int encoding used by the remote connection helper, in both
 * directions and on arrays of the wrong length.
 */
package com.evladex.remoteshot.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConnectUtilTest {

	@Test
	public void intsTravelAsFourBigEndianBytes() {
		// 258 is 0x00000102, so its bytes are 0, 0, 1, 2. -2 is 0xFFFFFFFE in two's complement, so
		// as signed bytes it is -1, -1, -1, -2.
		assertArrayEquals(new byte[] { 0, 0, 1, 2 }, RemoteConnectUtil.intToByteArray(258));
		assertArrayEquals(new byte[] { -1, -1, -1, -2 }, RemoteConnectUtil.intToByteArray(-2));
		assertEquals(258, RemoteConnectUtil.byteArrayToInt(new byte[] { 0, 0, 1, 2 }));
		assertEquals(-2, RemoteConnectUtil.byteArrayToInt(new byte[] { -1, -1, -1, -2 }));
		assertEquals(Integer.MAX_VALUE, RemoteConnectUtil.byteArrayToInt(RemoteConnectUtil.intToByteArray(Integer.MAX_VALUE)));
	}

	@Test
	public void shortInputIsZeroPaddedAndLongInputKeepsItsLastFourBytes() {
		// Two bytes are read as if zero-filled on the left, so {1, 2} gives 0x0102 = 258. A lone
		// -1 byte gives 255, so bytes are taken as unsigned.
		assertEquals(258, RemoteConnectUtil.byteArrayToInt(new byte[] { 1, 2 }));
		assertEquals(255, RemoteConnectUtil.byteArrayToInt(new byte[] { -1 }));
		// With six bytes, the leading 9, 9 are dropped and the last four make 0x01020304.
		assertEquals(0x01020304, RemoteConnectUtil.byteArrayToInt(new byte[] { 9, 9, 1, 2, 3, 4 }));
	}
}
