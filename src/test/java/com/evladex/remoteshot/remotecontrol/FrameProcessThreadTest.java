/*
 * Runs a FrameProcessThread on bytes pushed in by hand and checks the messages it posts to a
 * main-looper handler. The cases are a command split across two reads, stray bytes before a
 * header, and an image whose body arrives in pieces after its length header.
 */
package com.evladex.remoteshot.remotecontrol;

import static com.evladex.remoteshot.HostSteps.command;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evladex.remoteshot.HostSteps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameProcessThreadTest {

	private final List<Message> received = new ArrayList<Message>();
	private FrameProcessThread thread;

	@Before
	public void startThread() {
		thread = new FrameProcessThread(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Each message is copied because the looper recycles a Message after handleMessage
				// returns, which would clear the stored one.
				Message copy = new Message();
				copy.copyFrom(msg);
				received.add(copy);
			}
		});
		thread.start();
	}

	@After
	public void stopThread() {
		thread.setThreadRun(false);
		// The empty feed wakes the waiting thread so that it sees the stop flag.
		feed(new byte[0]);
	}

	private void feed(byte[] data) {
		thread.addData(data, data.length);
		// notify needs the thread's monitor, so it runs inside synchronized(thread).
		synchronized (thread) {
			thread.notify();
		}
	}

	private void waitFor(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (received.size() < count && System.currentTimeMillis() < end) {
			HostSteps.idleFor(20);
		}
		// The count must match exactly, so an extra message fails the test too.
		assertEquals(count, received.size());
	}

	@Test
	public void commandSplitAcrossReadsIsOneMessage() throws Exception {
		byte[] timer = command(2, 3);
		feed(Arrays.copyOfRange(timer, 0, 4));
		HostSteps.idleFor(150);
		assertEquals(0, received.size());
		feed(Arrays.copyOfRange(timer, 4, 10));
		waitFor(1);
		assertEquals(2, received.get(0).what);
		// arg1 is 10100 plus the command number: 10102 here, and later 10112 for 12, 10110 for 10,
		// 10100 for 0 and 10101 for 1.
		assertEquals(10102, received.get(0).arg1);
		assertEquals(3, received.get(0).arg2);
	}

	@Test
	public void strayBytesAreSkippedUntilTheNextHeader() throws Exception {
		byte[] stray = { 'x', 'y', 'z' };
		byte[] data = new byte[23];
		System.arraycopy(stray, 0, data, 0, 3);
		System.arraycopy(command(12, 0), 0, data, 3, 10);
		System.arraycopy(command(10, 2), 0, data, 13, 10);
		feed(data);
		waitFor(2);
		assertEquals(10112, received.get(0).arg1);
		assertEquals(10110, received.get(1).arg1);
		assertEquals(2, received.get(1).arg2);
	}

	@Test
	public void imageFrameArrivesWholeAfterItsLengthHeader() throws Exception {
		byte[] jpeg = new byte[2500];
		for (int i = 0; i < jpeg.length; i++) {
			jpeg[i] = (byte) i;
		}
		feed(command(0, jpeg.length));
		feed(Arrays.copyOfRange(jpeg, 0, 1000));
		HostSteps.idleFor(250);
		// With 1000 of the 2500 announced bytes in, no message may be posted yet.
		assertEquals(0, received.size());
		feed(Arrays.copyOfRange(jpeg, 1000, 2500));
		feed(command(1, 0));
		waitFor(2);
		assertEquals(10100, received.get(0).arg1);
		assertArrayEquals(jpeg, (byte[]) received.get(0).obj);
		assertEquals(10101, received.get(1).arg1);
	}
}
