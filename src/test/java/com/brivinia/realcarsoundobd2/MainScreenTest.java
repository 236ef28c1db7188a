/*
 * Robolectric tests of the main screen: launch and its timed tasks, the seek bar as accelerator,
 * the sound-mode button, the options menu, the how-to dialog and the lifecycle. Private fields of
 * the gauge, the activity and the sound engine are read by reflection, and each element of
 * lowBandSources and highBandSources is checked only through its a() and c() results.
 */
package com.brivinia.realcarsoundobd2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Menu;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Timer;

import elm327.Elm327Adapter;

import org.junit.Test;
import org.pielot.openal.c;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MainScreenTest extends AppTest {
	/**
	 * Reads a float field of rpmGauge by name, such as target or value, by reflection.
	 */
	static float gauge(RealCarSoundActivity activity, String field) {
		return ReflectionHelpers.getField(activity.rpmGauge, field);
	}

	static c[] sources(SoundEngine engine, String band) {
		return ReflectionHelpers.getField(engine, band);
	}

	@Test
	public void launchSetsTheScreenSendsTheAppViewAndRunsTheNeedleTask() {
		RealCarSoundActivity activity = start();
		// The start interstitial fails to load: the screen comes up.
		assertEquals("not connected", text(activity, R.id.Status));
		assertTrue(ShadowLog.getLogsForTag("GAv3").stream().anyMatch(log -> log.msg.contains("에드몹팝업전면 실패")));
		assertTrue(ShadowLog.getLogsForTag("GAv3").stream()
				.anyMatch(log -> log.msg.contains("&t=appview") && log.msg.contains("리얼카사운드")));
		// After 5 s the start-up task takes the needle, and hands it back 1 s later.
		waitFor("needle task", () -> activity.gaugeActive);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(activity.gaugeActive);
	}

	@Test
	public void theSeekBarIsTheAccelerator() {
		RealCarSoundActivity activity = start();
		SeekBar bar = activity.rpmBar;
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		// The listener is called directly in start, change and stop order, as a drag would call
		// it.
		drag.onStartTrackingTouch(bar);
		bar.setProgress(1600);
		drag.onProgressChanged(bar, 1600, true);
		drag.onStopTrackingTouch(bar);
		// Progress 1600 reads as 5000 RPM, and the load bar follows at 50.
		assertEquals("5000 RPM", text(activity, R.id.Center_text));
		waitFor("gauge at 5000", () -> gauge(activity, "value") > 4990);
		c[] low = sources(activity.soundController, "lowBandSources");
		// At this speed low-band sources 27 and 28 are expected to be on, with 28's a() above
		// zero.
		waitFor("bands 27 and 28 play", () -> low[27].c() && low[28].c() && low[28].a() > 0);
		assertEquals(50, activity.engineLoadBar.getProgress());
		assertEquals("Engine Load\n50%", text(activity, R.id.Engineload));

		// One second after release gaugeActive drops, the bar sweeps back to 900 or below and the
		// centre text clears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(activity.gaugeActive);
		waitFor("sweep to idle", () -> bar.getProgress() <= 900 && gauge(activity, "target") <= 900);
		assertEquals("", text(activity, R.id.Center_text));
	}

	@Test
	public void theSoundButtonSwitchesTheEngineMode() {
		RealCarSoundActivity activity = start();
		activity.changeSoundButton.performClick();
		// Each tap flips between SOUND_TYPE_MULTI and SOUND_TYPE_SINGLE, and the button background
		// names the mode the next tap switches to.
		assertEquals(Constants.SOUND_TYPE_MULTI, activity.soundController.getCurrentSoundType());
		assertEquals(R.drawable.selector_multictlr_change_singleengine_btn,
				shadowOf(activity.changeSoundButton.getBackground()).getCreatedFromResId());
		activity.changeSoundButton.performClick();
		assertEquals(Constants.SOUND_TYPE_SINGLE, activity.soundController.getCurrentSoundType());
		assertEquals(R.drawable.selector_singlectlr_change_multiengine_btn,
				shadowOf(activity.changeSoundButton.getBackground()).getCreatedFromResId());
	}

	@Test
	public void theOptionsMenu() throws Exception {
		RealCarSoundActivity activity = start();
		Menu menu = new RoboMenu(activity);
		// A RoboMenu is filled by onCreateOptionsMenu, so items can be selected directly with no
		// action bar.
		activity.onCreateOptionsMenu(menu);
		// Before the Bluetooth button was ever tapped.
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_reset));
		assertEquals(activity.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_settings));
		assertEquals(Prefs.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		pairAdapter();
		// menu_connect_scan opens the device list; pick answers it and connectAdapter waits until
		// the init list is done.
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_connect_scan));
		Elm327Adapter adapter = connectAdapter(activity, pick(activity));
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_command));
		assertEquals("GAUGES", menu.findItem(R.id.menu_command).getTitle());
		// In SETPID mode polling stops, so an rpm of 3000 set on the adapter never reaches the
		// gauge target; the sleeps give the adapter thread time to answer while the looper runs.
		assertTrue(activity.setPidMode);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		adapter.setRpm(3000);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(3000f, gauge(activity, "target"), 0);
		// GAUGES sends ATRV, whose reply starts the polling again.
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_command));
		assertEquals("SETPID", menu.findItem(R.id.menu_command).getTitle());
		waitFor("polling again", () -> gauge(activity, "target") == 3000f);

		// Reset sends ATZ: its reply, the version, restarts the init list.
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_reset));
		waitFor("version again", () -> text(activity, R.id.Status).equals("ELM327v1.5"));
		waitFor("init again", () -> activity.initComplete);
	}

	@Test
	public void theHowToDialogShowsItsTextAndCloses() {
		RealCarSoundActivity activity = start();
		activity.questionButton.performClick();
		assertTrue(ShadowLog.getLogsForTag("GAv3").stream().anyMatch(log -> log.msg.contains("메뉴얼버튼")));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message is the howtouse string; its view uses LinkMovementMethod and white text,
		// checked against a theme background with luminance below 0.2.
		assertEquals(activity.getString(R.string.howtouse), shadowOf(dialog).getMessage().toString());
		// The web address is a link, in light text on the dark theme.
		TextView message = dialog.findViewById(android.R.id.message);
		assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
		assertEquals(Color.WHITE, message.getCurrentTextColor());
		TypedValue background = new TypedValue();
		dialog.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
		assertTrue(Color.luminance(background.data) < 0.2f);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		// setQualifiers changes the locale for the next activity only, whose dialog then starts
		// with the Korean manual text.
		RuntimeEnvironment.setQualifiers("ko");
		RealCarSoundActivity korean = start();
		korean.questionButton.performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("1 : OBD2 단말기"));
	}

	@Test
	public void lifecyclePausesResumesAndReleases() {
		ActivityController<RealCarSoundActivity> app = launch();
		RealCarSoundActivity activity = app.get();
		SoundEngine engine = activity.soundController;
		// Committed before pause so that resume reads them: the stored strings 3000, 2 and 1 come
		// out as engineDisplacement 2, faceColor 2 and engineType 1.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("Enginedisplacement", "3000")
				.putString("FaceColor", "2").putString("EngineType", "1").commit();
		// Pause mutes the engine and stops low-band source 0; resume unmutes it.
		app.pause();
		assertTrue(engine.muted);
		assertFalse(sources(engine, "lowBandSources")[0].c());
		app.resume();
		assertFalse(engine.muted);
		assertEquals(2, (int) ReflectionHelpers.getField(activity, "engineDisplacement"));
		assertEquals(2, (int) ReflectionHelpers.getField(activity, "faceColor"));
		assertEquals(1, (int) ReflectionHelpers.getField(activity, "engineType"));

		// After destroy the sound controller and its timer are released, the wake lock is no
		// longer held, the cancelled Timer throws IllegalStateException on schedule, and no thread
		// is still running GaugeColorLoop code.
		Timer timer = activity.timer;
		app.pause().stop().destroy();
		assertNull(activity.soundController);
		assertNull(engine.soundTimer);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertThrows(IllegalStateException.class, () -> timer.schedule(new MessageTask(activity), 1));
		waitFor("needle loop ended", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> Arrays
				.stream(thread.getStackTrace()).anyMatch(call -> call.getClassName().equals(GaugeColorLoop.class.getName()))));
	}
}
