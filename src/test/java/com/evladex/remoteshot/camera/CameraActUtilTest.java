/*
 * Checks three pure helpers of CameraActUtil: building command bytes, turning second counts into
 * clock text, and snapping orientation angles to quarter turns.
 */
package com.evladex.remoteshot.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraActUtilTest {

	@Test
	public void commandIsHeaderColonAndFourValueBytes() {
		// A command is a five-letter header chosen by the code, a colon, then the four given bytes
		// copied unchanged, negatives included.
		assertArrayEquals(new byte[] { 'S', 'C', 'R', 'O', 'L', ':', 0, 0, 1, 2 },
				CameraActUtil.createCommandByte(9, new byte[] { 0, 0, 1, 2 }));
		assertArrayEquals(new byte[] { 'E', 'R', 'R', 'E', 'C', ':', -1, -1, -1, -3 },
				CameraActUtil.createCommandByte(13, new byte[] { -1, -1, -1, -3 }));
	}

	@Test
	public void secondsBecomeHoursMinutesSeconds() {
		assertEquals("00:00:00", CameraActUtil.secondToTimeString(0));
		assertEquals("00:01:00", CameraActUtil.secondToTimeString(60));
		assertEquals("01:02:05", CameraActUtil.secondToTimeString(3725));
		// Hours do not wrap at 24: 93601 seconds is 26 × 3600 + 1, shown as 26:00:01.
		assertEquals("26:00:01", CameraActUtil.secondToTimeString(93601));
	}

	@Test
	public void orientationSnapsToQuarterTurnsWithinThirtyDegrees() {
		assertEquals(0, CameraActUtil.getCurrentRotate(10));
		assertEquals(1, CameraActUtil.getCurrentRotate(95));
		assertEquals(2, CameraActUtil.getCurrentRotate(151));
		assertEquals(3, CameraActUtil.getCurrentRotate(299));
		// 45 lies more than 30 degrees from both 0 and 90 and still gives 0.
		assertEquals(0, CameraActUtil.getCurrentRotate(45));

		assertFalse(CameraActUtil.isChangeRotate(110, 1));
		assertFalse(CameraActUtil.isChangeRotate(61, 1));
		assertTrue(CameraActUtil.isChangeRotate(120, 1));
		assertTrue(CameraActUtil.isChangeRotate(60, 1));
		// From quarter 1 (95 maps there) a change needs 30 degrees or more from 90: 120 and 60
		// change, 110 and 61 do not. 350 against quarter 0 also counts as a change.
		assertTrue(CameraActUtil.isChangeRotate(350, 0));
	}
}
