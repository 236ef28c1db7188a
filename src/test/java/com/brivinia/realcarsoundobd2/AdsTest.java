/*
 * Robolectric tests of the ad flow and of analytics: back with no exit ad, the rotating banner
 * message with its spoken notice, and a changed setting. Analytics events are checked in the log
 * lines under the GAv3 tag.
 */
package com.brivinia.realcarsoundobd2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.EditTextPreference;
import android.view.KeyEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

public class AdsTest extends AppTest {
	static final String NOTICE = "Please connect to the Internet for advertising.";

	/**
	 * Back is consumed without finishing at once; the finish comes only after the main looper
	 * runs, so callers check isFinishing after this.
	 */
	static void pressBack(RealCarSoundActivity activity) {
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backWithoutAnExitAdFinishes() {
		RealCarSoundActivity activity = start();
		pressBack(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "ko")
	public void backWithoutADaumExitAdFinishes() {
		RealCarSoundActivity activity = start();
		pressBack(activity);
		assertTrue(activity.isFinishing());
		// Under the ko qualifier the finish comes from the exit-ad fail listener, whose event
		// shows up in the GAv3 log.
		assertTrue(ShadowLog.getLogsForTag("GAv3").stream().anyMatch(log -> log.msg.contains("아담종료광고 실패")));
	}

	@Test
	public void theBannerMessageShowsAdMobAndGivesTheNotice() {
		RealCarSoundActivity activity = start();
		waitFor("banner message", () -> NOTICE.equals(shadowOf(activity.textToSpeech).getLastSpokenText()));
		assertEquals(View.VISIBLE, activity.admobAdView.getVisibility());
		// The main thread goes on while the notice plays; the sound comes back 3.5 s later.
		assertTrue(activity.soundController.muted);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertFalse(activity.soundController.muted);
	}

	@Test
	@Config(qualifiers = "ko")
	public void theBannerMessageAlternatesDaumAndAdMob() {
		RealCarSoundActivity activity = start();
		// The first rotation shows daumAdView and hides admobAdView; message 90 advances the count
		// to 2 and swaps the two views.
		waitFor("banner message", () -> activity.adRotationCount == 1);
		assertEquals(View.VISIBLE, activity.daumAdView.getVisibility());
		assertEquals(View.GONE, activity.admobAdView.getVisibility());
		activity.handler.sendEmptyMessage(90);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, activity.adRotationCount);
		assertEquals(View.GONE, activity.daumAdView.getVisibility());
		assertEquals(View.VISIBLE, activity.admobAdView.getVisibility());
	}

	@Test
	public void aChangedSettingIsSentToAnalytics() {
		start();
		// The settings screen is built first so its preferences exist; EngineType set to 1 should
		// come out as action EngineType and label 1, as PrefsChangeListener builds the event.
		Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
		// The preferences hold their listeners weakly.
		System.gc();
		((EditTextPreference) prefs.findPreference("EngineType")).setText("1");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("GAv3").stream()
				.anyMatch(log -> log.msg.contains("&ea=EngineType") && log.msg.contains("&el=1")));
	}
}
