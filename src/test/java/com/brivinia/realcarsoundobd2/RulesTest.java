/*
 * Tests of handleResponse, of the handler's state messages and of SoundEngine's band crossfade,
 * calling them directly on the test thread. sent drains what the app wrote, so each check sees
 * only the commands since the last one.
 */
package com.brivinia.realcarsoundobd2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

import org.junit.Test;
import org.pielot.openal.c;

public class RulesTest extends AppTest {
	/** What the app has written to the adapter since the last call. */
	static String sent(BluetoothSocket socket) throws Exception {
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		// available() is taken as all pending output; the read empties the sink, so the next call
		// starts fresh.
		byte[] bytes = new byte[sink.available()];
		sink.read(bytes);
		return new String(bytes);
	}

	@Test
	public void handleResponseReadsTheAdapterAndSendsTheNextCommand() throws Exception {
		RealCarSoundActivity activity = start();
		BluetoothSocket socket = connected(activity);
		assertEquals("ATZ\r", sent(socket));

		activity.handleResponse("ATZ\r\rELM327 v1.5\r\r>");
		assertEquals("ELM327v1.5", text(activity, R.id.Status));
		activity.handleResponse("ATDP\rAUTO, ISO 9141-2\r\r>");
		assertEquals("ELM327v1.5 AUTO,ISO9141-2", text(activity, R.id.Status));
		// After the version, the protocol and these five OK replies, the app has sent the init
		// commands up to ATRV and initComplete is set.
		for (int i = 0; i < 5; i++) {
			activity.handleResponse("OK\r\r>");
		}
		assertEquals("ATDP\rATS0\rATL0\rATAT0\rATST10\rATSPA0\rATE0\rATRV\r", sent(socket));
		assertTrue(activity.initComplete);

		// An rpm reply: 0x1AF8 is 6904 and a quarter of that is 1726, set on both the bar and the
		// gauge target.
		activity.handleResponse("41 0C 1A F8\r>");
		assertEquals(1726, activity.rpmBar.getProgress());
		assertEquals(1726f, MainScreenTest.gauge(activity, "target"), 0);
		// An engine-load reply: 0x80 is 128, and 128 × 100 / 255 is about 50.2, shown as 50 and
		// given to the engine as throttle 0.5.
		activity.handleResponse("41 04 80\r>");
		assertEquals("Engine Load\n50", text(activity, R.id.Engineload));
		assertEquals(.5f, activity.soundController.throttle, 0);
		// Polling alternates 010C and 0104, and a NO DATA reply still sends the next poll.
		activity.handleResponse("NO DATA\r>");
		assertEquals("010C\r0104\r010C\r", sent(socket));
	}

	@Test
	public void stateMessagesSetTheStatusAndTheThrottle() throws Exception {
		RealCarSoundActivity activity = start();
		BluetoothSocket socket = connected(activity);
		sent(socket);
		Handler handler = activity.handler;

		// handleMessage is called directly with the state in arg1, as BluetoothChatService posts
		// it; state 3 sends ATZ again and turns manual throttle on, and state 0 turns it off and
		// clears connecting.
		handler.handleMessage(handler.obtainMessage(1, 2, -1));
		assertEquals("connecting…", text(activity, R.id.Status));
		assertTrue(activity.connecting);

		handler.handleMessage(handler.obtainMessage(1, 3, -1));
		assertEquals("connected to OBDII", text(activity, R.id.Status));
		assertEquals("ATZ\r", sent(socket));
		assertTrue(activity.soundController.manualThrottle);

		handler.handleMessage(handler.obtainMessage(1, 0, -1));
		assertEquals("not connected", text(activity, R.id.Status));
		assertFalse(activity.connecting);
		assertFalse(activity.soundController.manualThrottle);
	}

	@Test
	public void theEngineCrossfadesTheTwoBandsAroundTheRpm() {
		RealCarSoundActivity activity = start();
		// A separate engine, so the activity's own updates leave these sources alone; it is
		// released at the end.
		SoundEngine engine = new SoundEngine(activity, new Handler(Looper.getMainLooper()));
		c[] low = MainScreenTest.sources(engine, "lowBandSources");
		c[] high = MainScreenTest.sources(engine, "highBandSources");
		engine.setManualThrottle(true);

		// Throttle 80 at 1000 rpm returns -1 and sets low sources 3 and 4 to 76 and 23 and high
		// source 3 to 61; at 6700 rpm the fade has moved to low sources 30 and 31.
		engine.setThrottle(80);
		assertEquals(-1, engine.updateEngine(1000));
		assertEquals(76, low[3].a());
		assertEquals(23, low[4].a());
		assertTrue(low[3].c() && low[4].c() && high[3].c());
		assertEquals(61, high[3].a());
		engine.setThrottle(50);
		assertEquals(-2, engine.updateEngine(6700));
		assertEquals(0, low[3].a());
		assertEquals(95, low[30].a());
		assertEquals(64, low[31].a());
		engine.setThrottle(25);
		assertEquals(-3, engine.updateEngine(2000));

		// At 100 rpm the return stays -3 and every source in both bands has a() of 0.
		assertEquals(-3, engine.updateEngine(100));
		for (int i = 0; i < 32; i++) {
			assertEquals(0, low[i].a());
			assertEquals(0, high[i].a());
		}
		engine.release();
	}
}
