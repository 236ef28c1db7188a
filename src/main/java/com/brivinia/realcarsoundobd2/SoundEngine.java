/*
 * Turns an rpm value into settings for 64 band sources and one idle source. findBand picks the
 * band around the rpm. updateEngine then weights the two sources at the band's ends by where the
 * rpm sits, divides rpm by the band's end values for their pitch, scales the high set by a
 * throttle estimate and reports that estimate to handler. Throttle rises or falls with each rpm
 * change between calls, while fadeTimer's 10 ms ticks pull it back toward .5 unless manualThrottle
 * is on. pause and resume toggle muted, and release stops both timers before the device.
 */
package com.brivinia.realcarsoundobd2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.pielot.openal.a;
import org.pielot.openal.b;

import java.util.Timer;
import java.util.TimerTask;

public class SoundEngine {

	private b audioDevice;
	private org.pielot.openal.c idleSource;
	private org.pielot.openal.c v12IdleSource;

	int currentBand = -1;
	/**
	 * Index k of lowBandSources and index k of highBandSources belong together. updateEngine
	 * drives k and k + 1 for band k; band 31 has no index 32, so for it updateEngine drives 30 and
	 * 31.
	 */
	private org.pielot.openal.c[] lowBandSources = new org.pielot.openal.c[32];
	private org.pielot.openal.c[] highBandSources = new org.pielot.openal.c[32];
	private int[] bandSlots = new int[32];
	private int[] bandStartRpm = new int[32];
	private int[] bandEndRpm = new int[32];
	private int[] bandPlayCount = new int[32];
	boolean ready = false;

	/**
	 * Static, so every SoundEngine shares it. It starts at -1, so the first call with rpm above
	 * 100 counts as a rise of more than 10 rpm.
	 */
	private static int lastRpm = -1;
	float lowGain;
	float highGain;

	float targetVolume = 0.f;
	float volumeOffset = 0.f;

	boolean warmUp = false;

	boolean flagG = false;

	int currentSoundType = Constants.SOUND_TYPE_SINGLE;

	/**
	 * Flags
	 */
	boolean muted = false;
	/**
	 * Load estimate, normally 0 to about 1.1. Times 100 and truncated, it becomes message 100's
	 * arg1 and picks the returned level. updateEngine, rampThrottle on the fade timer's thread,
	 * setThrottle and setRPM all write it.
	 */
	float throttle = 0.f;
	/**
	 * When true, rampThrottle and updateEngine's rpm-based steps leave throttle alone, so only
	 * setThrottle and setRPM change it.
	 */
	boolean manualThrottle = false;
	/**
	 * Multiplies rpm in every band pitch: 1 in mode 1, 1.65 in mode 2.
	 */
	float pitchFactor = 1.f;
	/**
	 * Set on a rise of more than 10 rpm, cleared on a drop of more than 10, kept otherwise; it
	 * picks the pitch divisors.
	 */
	boolean accelerating = false;
	int risingRpm = 0, fallingRpm = 0;
	/**
	 * Holds -1, -2 or -3 from the last unmuted call above 100 rpm, chosen by throttle percent.
	 */
	int lastLevel = -1;

	Context context;
	Timer soundTimer = new Timer();
	Timer fadeTimer = new Timer();
	TimerTask soundTask;
	TimerTask fadeTask;
	Handler handler;

	/**
	 * The context must be an Activity. The cast and all source building sit in one try, so any
	 * failure is printed and leaves the rest of the arrays null. The two timers start either way,
	 * each after 1 s.
	 */
	public SoundEngine(Context context, final Handler _handler) {

		this.context = context;
		this.handler = _handler;
		this.soundTask = new SoundUpdateTask(this);
		this.fadeTask = new FadeTask(this);

		try {
			audioDevice = new b((Activity) this.context);

			a idleSound = audioDevice.a("idle_2");
			a v12IdleSound = audioDevice.a("v12idle");
			idleSource = audioDevice.a(idleSound);
			v12IdleSource = audioDevice.a(v12IdleSound);
			idleSound.b();
			v12IdleSound.b();

			// init all low bands
			a r859_Sound = audioDevice.a("r859");
			// Indexes 0 and 1 are both built from "r859", so band 0 pairs two separate objects
			// from one name.
			a r859_Sound_1 = audioDevice.a("r859");
			// The variable names differ from the strings passed; what updateEngine relies on is
			// the array index each result lands at.
			a r900_Sound = audioDevice.a("r919");
			a r1000_Sound = audioDevice.a("r984");
			a r1100_Sound = audioDevice.a("r1052");
			a r1200_Sound = audioDevice.a("r1126");
			a r1300_Sound = audioDevice.a("r1205");
			a r1400_Sound = audioDevice.a("r1289");
			a r1600_Sound = audioDevice.a("r1380");
			a r1800_Sound = audioDevice.a("r1476");
			a r2000_Sound = audioDevice.a("r1579");
			a r2400_Sound = audioDevice.a("r1690");
			a r2800_Sound = audioDevice.a("r1808");
			a r3300_Sound = audioDevice.a("r1935");
			a r3600_Sound = audioDevice.a("r2070");
			a r3900_Sound = audioDevice.a("r2215");
			a r4200_Sound = audioDevice.a("r2370");
			a r4400_Sound = audioDevice.a("r2536");
			a r4500_realRSound = audioDevice.a("r2714");
			a r4500_realLSound = audioDevice.a("r2904");
			a r4700_Sound = audioDevice.a("r3107");
			a r4750_Sound = audioDevice.a("r3324");
			a r4900_Sound = audioDevice.a("r3557");
			a r5000_Sound = audioDevice.a("r3806");
			a r5100_Sound = audioDevice.a("r4073");
			a r5200_Sound = audioDevice.a("r4358");
			a r5400_Sound = audioDevice.a("r4663");
			a r5600_Sound = audioDevice.a("r4989");
			a r5800_Sound = audioDevice.a("r5338");
			a r6000_Sound = audioDevice.a("r5712");
			a rEnd_Sound = audioDevice.a("r6112");
			a rGlitch_Sound = audioDevice.a("r6540");

			// all high bands
			a r859_Sound_Hi = audioDevice.a("r859_p");
			a r859_Sound_Hi_1 = audioDevice.a("r859_p");
			a r900_Sound_Hi = audioDevice.a("r919_p");
			a r1000_Sound_Hi = audioDevice.a("r984_p");
			a r1100_Sound_Hi = audioDevice.a("r1052_p");
			a r1200_Sound_Hi = audioDevice.a("r1126_p");
			a r1300_Sound_Hi = audioDevice.a("r1205_p");
			a r1400_Sound_Hi = audioDevice.a("r1289_p");
			a r1600_Sound_Hi = audioDevice.a("r1380_p");
			a r1800_Sound_Hi = audioDevice.a("r1476_p");
			a r2000_Sound_Hi = audioDevice.a("r1579_p");
			a r2400_Sound_Hi = audioDevice.a("r1690_p");
			a r2800_Sound_Hi = audioDevice.a("r1808_p");
			a r3300_Sound_Hi = audioDevice.a("r1935_p");
			a r3600_Sound_Hi = audioDevice.a("r2070_p");
			a r3900_Sound_Hi = audioDevice.a("r2215_p");
			a r4200_Sound_Hi = audioDevice.a("r2370_p");
			a r4400_Sound_Hi = audioDevice.a("r2536_p");
			a r4500_realRSound_Hi = audioDevice.a("r2714_p");
			a r4500_realLSound_Hi = audioDevice.a("r2904_p");
			a r4700_Sound_Hi = audioDevice.a("r3107_p");
			a r4750_Sound_Hi = audioDevice.a("r3324_p");
			a r4900_Sound_Hi = audioDevice.a("r3557_p");
			a r5000_Sound_Hi = audioDevice.a("r3806_p");
			a r5100_Sound_Hi = audioDevice.a("r4073_p");
			a r5200_Sound_Hi = audioDevice.a("r4358_p");
			a r5400_Sound_Hi = audioDevice.a("r4663_p");
			a r5600_Sound_Hi = audioDevice.a("r4989_p");
			a r5800_Sound_Hi = audioDevice.a("r5338_p");
			a r6000_Sound_Hi = audioDevice.a("r5712_p");
			a rEnd_Sound_Hi = audioDevice.a("r6112_p");
			a rGlitch_Sound_Hi = audioDevice.a("r6540_p");

			// From index 1 up, index k's name carries findBand's lower bound for band k. The pair
			// k, k + 1 therefore matches the band's start and end rpm, as in band 2 with "r919"
			// and "r984".
			lowBandSources[0] = audioDevice.a(r859_Sound);
			lowBandSources[1] = audioDevice.a(r859_Sound_1);
			lowBandSources[2] = audioDevice.a(r900_Sound);
			lowBandSources[3] = audioDevice.a(r1000_Sound);
			lowBandSources[4] = audioDevice.a(r1100_Sound);
			lowBandSources[5] = audioDevice.a(r1200_Sound);
			lowBandSources[6] = audioDevice.a(r1300_Sound);
			lowBandSources[7] = audioDevice.a(r1400_Sound);
			lowBandSources[8] = audioDevice.a(r1600_Sound);
			lowBandSources[9] = audioDevice.a(r1800_Sound);
			lowBandSources[10] = audioDevice.a(r2000_Sound);
			lowBandSources[11] = audioDevice.a(r2400_Sound);
			lowBandSources[12] = audioDevice.a(r2800_Sound);
			lowBandSources[13] = audioDevice.a(r3300_Sound);
			lowBandSources[14] = audioDevice.a(r3600_Sound);
			lowBandSources[15] = audioDevice.a(r3900_Sound);
			lowBandSources[16] = audioDevice.a(r4200_Sound);
			lowBandSources[17] = audioDevice.a(r4400_Sound);
			lowBandSources[18] = audioDevice.a(r4500_realRSound);
			lowBandSources[19] = audioDevice.a(r4500_realLSound);
			lowBandSources[20] = audioDevice.a(r4700_Sound);
			lowBandSources[21] = audioDevice.a(r4750_Sound);
			lowBandSources[22] = audioDevice.a(r4900_Sound);
			lowBandSources[23] = audioDevice.a(r5000_Sound);
			lowBandSources[24] = audioDevice.a(r5100_Sound);
			lowBandSources[25] = audioDevice.a(r5200_Sound);
			lowBandSources[26] = audioDevice.a(r5400_Sound);
			lowBandSources[27] = audioDevice.a(r5600_Sound);
			lowBandSources[28] = audioDevice.a(r5800_Sound);
			lowBandSources[29] = audioDevice.a(r6000_Sound);
			lowBandSources[30] = audioDevice.a(rEnd_Sound);
			lowBandSources[31] = audioDevice.a(rGlitch_Sound);

			r859_Sound.b();
			r859_Sound_1.b();
			r900_Sound.b();
			r1000_Sound.b();
			r1100_Sound.b();
			r1200_Sound.b();
			r1300_Sound.b();
			r1400_Sound.b();
			r1600_Sound.b();
			r1800_Sound.b();
			r2000_Sound.b();
			r2400_Sound.b();
			r2800_Sound.b();
			r3300_Sound.b();
			r3600_Sound.b();
			r3900_Sound.b();
			r4200_Sound.b();
			r4400_Sound.b();
			r4500_realRSound.b();
			r4500_realLSound.b();
			r4700_Sound.b();
			r4750_Sound.b();
			r4900_Sound.b();
			r5000_Sound.b();
			r5100_Sound.b();
			r5200_Sound.b();
			r5400_Sound.b();
			r5600_Sound.b();
			r5800_Sound.b();
			r6000_Sound.b();
			rEnd_Sound.b();
			rGlitch_Sound.b();

			highBandSources[0] = audioDevice.a(r859_Sound_Hi);
			highBandSources[1] = audioDevice.a(r859_Sound_Hi_1);
			highBandSources[2] = audioDevice.a(r900_Sound_Hi);
			highBandSources[3] = audioDevice.a(r1000_Sound_Hi);
			highBandSources[4] = audioDevice.a(r1100_Sound_Hi);
			highBandSources[5] = audioDevice.a(r1200_Sound_Hi);
			highBandSources[6] = audioDevice.a(r1300_Sound_Hi);
			highBandSources[7] = audioDevice.a(r1400_Sound_Hi);
			highBandSources[8] = audioDevice.a(r1600_Sound_Hi);
			highBandSources[9] = audioDevice.a(r1800_Sound_Hi);
			highBandSources[10] = audioDevice.a(r2000_Sound_Hi);
			highBandSources[11] = audioDevice.a(r2400_Sound_Hi);
			highBandSources[12] = audioDevice.a(r2800_Sound_Hi);
			highBandSources[13] = audioDevice.a(r3300_Sound_Hi);
			highBandSources[14] = audioDevice.a(r3600_Sound_Hi);
			highBandSources[15] = audioDevice.a(r3900_Sound_Hi);
			highBandSources[16] = audioDevice.a(r4200_Sound_Hi);
			highBandSources[17] = audioDevice.a(r4400_Sound_Hi);
			highBandSources[18] = audioDevice.a(r4500_realRSound_Hi);
			highBandSources[19] = audioDevice.a(r4500_realLSound_Hi);
			highBandSources[20] = audioDevice.a(r4700_Sound_Hi);
			highBandSources[21] = audioDevice.a(r4750_Sound_Hi);
			highBandSources[22] = audioDevice.a(r4900_Sound_Hi);
			highBandSources[23] = audioDevice.a(r5000_Sound_Hi);
			highBandSources[24] = audioDevice.a(r5100_Sound_Hi);
			highBandSources[25] = audioDevice.a(r5200_Sound_Hi);
			highBandSources[26] = audioDevice.a(r5400_Sound_Hi);
			highBandSources[27] = audioDevice.a(r5600_Sound_Hi);
			highBandSources[28] = audioDevice.a(r5800_Sound_Hi);
			highBandSources[29] = audioDevice.a(r6000_Sound_Hi);
			highBandSources[30] = audioDevice.a(rEnd_Sound_Hi);
			highBandSources[31] = audioDevice.a(rGlitch_Sound_Hi);

			r859_Sound_Hi.b();
			r859_Sound_Hi_1.b();
			r900_Sound_Hi.b();
			r1000_Sound_Hi.b();
			r1100_Sound_Hi.b();
			r1200_Sound_Hi.b();
			r1300_Sound_Hi.b();
			r1400_Sound_Hi.b();
			r1600_Sound_Hi.b();
			r1800_Sound_Hi.b();
			r2000_Sound_Hi.b();
			r2400_Sound_Hi.b();
			r2800_Sound_Hi.b();
			r3300_Sound_Hi.b();
			r3600_Sound_Hi.b();
			r3900_Sound_Hi.b();
			r4200_Sound_Hi.b();
			r4400_Sound_Hi.b();
			r4500_realRSound_Hi.b();
			r4500_realLSound_Hi.b();
			r4700_Sound_Hi.b();
			r4750_Sound_Hi.b();
			r4900_Sound_Hi.b();
			r5000_Sound_Hi.b();
			r5100_Sound_Hi.b();
			r5200_Sound_Hi.b();
			r5400_Sound_Hi.b();
			r5600_Sound_Hi.b();
			r5800_Sound_Hi.b();
			r6000_Sound_Hi.b();
			rEnd_Sound_Hi.b();
			rGlitch_Sound_Hi.b();

			// These are the same two values setEngineMode(1) passes, so a new engine starts with
			// mode 1's idle settings.
			idleSource.a(1f);
			idleSource.b(1f);
			idleSource.a(true);

			this.audioDevice.a(20.0);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both timers run their tasks on their own threads: restartSources every 400 ms and
		// rampThrottle every 10 ms, beside updateEngine on the gauge loop's thread.
		this.soundTimer
				.scheduleAtFixedRate(this.soundTask, 1000, RPM_UPDATE_MSEC);
		this.fadeTimer
				.scheduleAtFixedRate(this.fadeTask, 1000, THROTTLE_RAMP_MSEC);
	}

	/**
	 * Returns {band, lower, upper}. Each band excludes its lower bound and includes its upper one:
	 * 919 is band 1, 920 is band 2. Anything at or below 859 is band 0 with lower 800, and
	 * anything above 6540 is band 31 with upper 7000, so an rpm outside 800 to 7000 yields weights
	 * outside 0 to 1.
	 */
	private int[] findBand(int rpm) {
		int[] ret = new int[3];
		if (rpm <= 859) {
			ret[0] = 0;// The band

			ret[1] = 800;// Band min
			ret[2] = 859;// Band max
		} else if (rpm > 859 && rpm <= 919) {
			ret[0] = 1;

			ret[1] = 859;
			ret[2] = 919;
		} else if (rpm > 919 && rpm <= 984) {
			ret[0] = 2;

			ret[1] = 919;
			ret[2] = 984;
		} else if (rpm > 984 && rpm <= 1052) {
			ret[0] = 3;

			ret[1] = 984;
			ret[2] = 1052;
		} else if (rpm > 1052 && rpm <= 1126) {
			ret[0] = 4;

			ret[1] = 1052;
			ret[2] = 1126;
		} else if (rpm > 1126 && rpm <= 1205) {
			ret[0] = 5;

			ret[1] = 1126;
			ret[2] = 1205;
		} else if (rpm > 1205 && rpm <= 1289) {
			ret[0] = 6;

			ret[1] = 1205;
			ret[2] = 1289;
		} else if (rpm > 1289 && rpm <= 1380) {
			ret[0] = 7;

			ret[1] = 1289;
			ret[2] = 1380;
		} else if (rpm > 1380 && rpm <= 1476) {
			ret[0] = 8;

			ret[1] = 1380;
			ret[2] = 1476;
		} else if (rpm > 1476 && rpm <= 1579) {
			ret[0] = 9;

			ret[1] = 1476;
			ret[2] = 1579;
		} else if (rpm > 1579 && rpm <= 1690) {
			ret[0] = 10;

			ret[1] = 1579;
			ret[2] = 1690;
		} else if (rpm > 1690 && rpm <= 1808) {
			ret[0] = 11;

			ret[1] = 1690;
			ret[2] = 1808;
		} else if (rpm > 1808 && rpm <= 1935) {
			ret[0] = 12;

			ret[1] = 1808;
			ret[2] = 1935;
		} else if (rpm > 1935 && rpm <= 2070) {
			ret[0] = 13;

			ret[1] = 1935;
			ret[2] = 2070;
		} else if (rpm > 2070 && rpm <= 2215) {
			ret[0] = 14;

			ret[1] = 2070;
			ret[2] = 2215;
		} else if (rpm > 2215 && rpm <= 2370) {
			ret[0] = 15;

			ret[1] = 2215;
			ret[2] = 2370;
		} else if (rpm > 2370 && rpm <= 2536) {
			ret[0] = 16;

			ret[1] = 2370;
			ret[2] = 2536;
		} else if (rpm > 2536 && rpm <= 2714) {
			ret[0] = 17;

			ret[1] = 2536;
			ret[2] = 2714;
		} else if (rpm > 2714 && rpm <= 2904) {
			ret[0] = 18;

			ret[1] = 2714;
			ret[2] = 2904;
		} else if (rpm > 2904 && rpm <= 3107) {
			ret[0] = 19;

			ret[1] = 2904;
			ret[2] = 3107;
		} else if (rpm > 3107 && rpm <= 3324) {
			ret[0] = 20;

			ret[1] = 3107;
			ret[2] = 3324;
		} else if (rpm > 3324 && rpm <= 3557) {
			ret[0] = 21;

			ret[1] = 3324;
			ret[2] = 3557;
		} else if (rpm > 3557 && rpm <= 3806) {
			ret[0] = 22;

			ret[1] = 3557;
			ret[2] = 3806;
		} else if (rpm > 3806 && rpm <= 4073) {
			ret[0] = 23;

			ret[1] = 3806;
			ret[2] = 4073;
		} else if (rpm > 4073 && rpm <= 4358) {
			ret[0] = 24;

			ret[1] = 4073;
			ret[2] = 4358;
		} else if (rpm > 4358 && rpm <= 4663) {
			ret[0] = 25;

			ret[1] = 4358;
			ret[2] = 4663;
		} else if (rpm > 4663 && rpm <= 4989) {
			ret[0] = 26;

			ret[1] = 4663;
			ret[2] = 4989;
		} else if (rpm > 4989 && rpm <= 5338) {
			ret[0] = 27;

			ret[1] = 4989;
			ret[2] = 5338;
		} else if (rpm > 5338 && rpm <= 5712) {
			ret[0] = 28;

			ret[1] = 5338;
			ret[2] = 5712;
		} else if (rpm > 5712 && rpm <= 6112) {
			ret[0] = 29;

			ret[1] = 5712;
			ret[2] = 6112;
		} else if (rpm > 6112 && rpm <= 6540) {
			ret[0] = 30;

			ret[1] = 6112;
			ret[2] = 6540;
		} else if (rpm > 6540) {
			ret[0] = 31;

			ret[1] = 6540;
			ret[2] = 7000;
		}

		return ret;
	}

	/**
	 * Steps throttle .01 toward .5 per 10 ms tick: 1.0 takes 50 ticks, half a second, to settle.
	 * Math.max and Math.min land it on exactly .5, so the inequality test then stops further
	 * steps.
	 */
	protected void rampThrottle() {

		if (!this.manualThrottle) {
			if (throttle > .5f) {
				throttle = Math.max(.5f, throttle - .01f);
			} else if (throttle != .5f) {
				throttle = Math.min(.5f, throttle + .01f);
			}
		}
	}

	/**
	 * Only modes 1 and 2 do anything; any other value leaves every field and the idle source
	 * unchanged. Mode 2's pitchFactor of 1.65 raises every band pitch by that factor.
	 */
	public void setEngineMode(int mode) {
		switch (mode) {
		case 1:
			currentSoundType = mode;
			pitchFactor = 1f;
			idleSource.a(1f);
			idleSource.b(1f);
			break;
		case 2:
			currentSoundType = mode;
			pitchFactor = 1.65f;
			idleSource.a(1.35f);
			idleSource.b(.70f);
			break;
		}
	}

	public int getCurrentSoundType() {
		return currentSoundType;
	}

	public void setManualThrottle(boolean _manualThrottle) {
		this.manualThrottle = _manualThrottle;
	}

	float prevLow;
	float prevHigh;

	/**
	 * The gauge loop calls it about every 40 ms. It returns -3 when muted or at 100 rpm or less;
	 * otherwise it returns -1, -2 or -3 for a throttle percent above 75, above 25, or lower. It
	 * passes 0 to every source outside the band pair, sets the pair's pitch and weights, adjusts
	 * throttle from the rpm change and posts message 100 to handler.
	 */
	protected int updateEngine(int rpm) {
		if (!muted) {

			// Returns before lastRpm is stored, so the next call compares with the last rpm above
			// 100; no message 100 is sent.
			if (rpm <= 100) {
				// mute all
				idleSource.b(0);
				for (int i = 0; i < lowBandSources.length; i++) {
					lowBandSources[i].b(0);
					highBandSources[i].b(0);
				}

				return -3;
			}

			int[] bandData = findBand(rpm);

			int bandNum = bandData[0];

			int startRpm = bandData[1];
			int endRpm = bandData[2];
			int bandTotal = endRpm - startRpm;
			int diffLow = (endRpm - rpm);
			int diffHigh = (rpm - startRpm);

			// crossfade weights of the two neighbouring bands
			float lowVolume = (float) diffLow / (float) bandTotal;
			// Example: 1000 rpm is band 3, 984 to 1052. 52 / 68 gives .76 low and 16 / 68 gives
			// .24 high; inside a band the two always sum to 1.
			float highVolume = (float) diffHigh / (float) bandTotal;

			// Example: 1000 rpm gives .93. It reaches 0 at 2860 rpm and stays 0 above that.
			float idleEngGain = Math.max(0f, 1.43f - (float) rpm / 2000);
			idleSource.b(idleEngGain);

			float newHighGain;
			if (0.1f <= 0 || 0.1f >= 2) {
				newHighGain = highGain;
				highVolume = prevHigh;
				lowVolume = prevLow;
			} else {
				newHighGain = 0.1f;
			}
			float newLowGain;
			if (0.1f <= 0 || 0.1f >= 2) {
				newLowGain = lowGain;
				lowVolume = prevLow;
				highVolume = prevHigh;
			} else {
				newLowGain = 0.1f;
			}

			// keep the previous weight when out of range
			if (lowVolume < 0 || lowVolume > 1f)
				lowVolume = prevLow;
			// Example: 500 rpm in band 0 gives 359 / 59 and -300 / 59, so both weights fall back
			// to the previous call's, which are 0 before any call.
			if (highVolume < 0 || highVolume > 1f)
				highVolume = prevHigh;

			lowGain = newLowGain;
			highGain = newHighGain;
			// Kept for the next call's fallback.
			prevLow = lowVolume;
			prevHigh = highVolume;

			// Passes 0 to each index outside the pair. For band 31 the pair counts as 31 and 32,
			// so index 30 gets 0 here and then its own values below.
			for (int i = 0; i < lowBandSources.length; i++) {
				if (i != bandNum && i != bandNum + 1) {
					lowBandSources[i].b(0);
					highBandSources[i].b(0);
				}
			}

			if (!manualThrottle) {

				// A change of 10 rpm or less either way leaves throttle to rampThrottle. The test
				// against 1 comes before the add, so throttle can reach 1.1 and the percent 110.
				if ((rpm - lastRpm) > 10) {
					// Rising ramp
					if (throttle <= 1) {
						throttle += .10f;
					}
					accelerating = true;
					risingRpm = rpm;
				} else if ((rpm - lastRpm) < -10 || (rpm - lastRpm) > 10) {
					// Slowing down
					accelerating = false;
					// It stops at 0. Example: .1 becomes 0.
					if (throttle > 0)
						throttle = Math.max(0f, throttle - .20f);
					fallingRpm = rpm;
				}
			}

			// Example at 1000 rpm with pitchFactor 1: rising gives 1000 / 984 = 1.02 and 1000 /
			// 1052 = .95. Otherwise both divisors grow by 300, giving .78 and .74.
			float lowPitch = 1;
			float highPitch = 1;
			if (this.pitchFactor > 1.2f) {

				if (accelerating) {
					lowPitch = (rpm * pitchFactor) / startRpm;
					highPitch = (rpm * pitchFactor) / endRpm;
				} else {
					lowPitch = (rpm * pitchFactor) / (startRpm + 300);
					highPitch = (rpm * pitchFactor) / (endRpm + 300);
				}
			} else {
				if (accelerating) {
					lowPitch = (rpm * pitchFactor) / startRpm;
					highPitch = (rpm * pitchFactor) / endRpm;
				} else {
					lowPitch = (rpm * pitchFactor) / (startRpm + 300);
					highPitch = (rpm * pitchFactor) / (endRpm + 300);
				}

			}

			// Set gain and pitch for the appropriate sounds

			// top band: crossfade with the band below it
			if (bandNum == 31) {

				// This differs from the other bands: both pitches get +.1, both weights get +.3,
				// and the high set takes the same weights as the low set, without the throttle.
				lowBandSources[bandNum - 1].a(lowPitch + 0.1f);
				lowBandSources[bandNum].a(highPitch + 0.1f);

				lowBandSources[bandNum - 1].b(lowVolume + .3f);
				lowBandSources[bandNum].b(highVolume + .3f);

				highBandSources[bandNum - 1].a(lowPitch + 0.1f);
				highBandSources[bandNum].a(highPitch + 0.1f);

				highBandSources[bandNum - 1].b(lowVolume + .3f);
				highBandSources[bandNum].b(highVolume + .3f);

				if (!lowBandSources[bandNum - 1].c())
					lowBandSources[bandNum - 1].a(true);
				if (!lowBandSources[bandNum].c())
					lowBandSources[bandNum].a(true);
				if (!highBandSources[bandNum - 1].c())
					highBandSources[bandNum - 1].a(true);
				if (!highBandSources[bandNum].c())
					highBandSources[bandNum].a(true);

			}
			else {

				// Index bandNum gets the pitch against startRpm and the low weight; bandNum + 1
				// gets the pitch against endRpm and the high weight.
				lowBandSources[bandNum].a(lowPitch);
				lowBandSources[bandNum + 1].a(highPitch);

				lowBandSources[bandNum].b(lowVolume);
				lowBandSources[bandNum + 1].b(highVolume);

				highBandSources[bandNum].a(lowPitch);
				highBandSources[bandNum + 1].a(highPitch);

				// high band gain follows the throttle
				highBandSources[bandNum].b(throttle * lowVolume);
				// Example: throttle .5 at 1000 rpm gives .38 and .12.
				highBandSources[bandNum + 1].b(highVolume * throttle);

				// start all that are not playing
				if (!lowBandSources[bandNum].c())
					lowBandSources[bandNum].a(true);
				if (!lowBandSources[bandNum + 1].c())
					lowBandSources[bandNum + 1].a(true);
				if (!highBandSources[bandNum].c())
					highBandSources[bandNum].a(true);
				if (!highBandSources[bandNum + 1].c())
					highBandSources[bandNum + 1].a(true);

			}

			// arg1 truncates, so a throttle of .999 sends 99. The message is handled on the
			// handler's looper thread.
			Message msg = new Message();
			msg.what = 100;
			msg.arg1 = (int) (throttle * 100);

			handler.sendMessage(msg);

			// Example: 50 gives -2, 25 gives -3, 76 gives -1. The gauge loop colours the gauge
			// from this value.
			if (msg.arg1 > 75) {
				// throttle high
				lastLevel = -1;
			} else if (msg.arg1 <= 75 && msg.arg1 > 25) {
				// throttle medium
				lastLevel = -2;
			} else {
				// throttle low
				lastLevel = -3;
			}
			// Remember last band & rpm
			currentBand = bandNum;
			// Stored only on unmuted calls above 100 rpm.
			lastRpm = rpm;

			return lastLevel;
		}

		// While muted, no source is touched and no message is sent.
		return -3;
	}

	private static final int RPM_UPDATE_MSEC = 400;
	/**
	 * At .01 per tick, throttle moves toward .5 at 1 per second.
	 */
	private static final int THROTTLE_RAMP_MSEC = 10;

	/**
	 * Runs every 400 ms on soundTimer's thread. For each index it calls b() on a source whose a()
	 * returns 0; the null checks skip entries the constructor left unset after a failure.
	 */
	protected void restartSources() {

		for (int i = 0; i < lowBandSources.length; i++) {
			if (lowBandSources[i] != null && lowBandSources[i].a() == 0)
				lowBandSources[i].b();
			if (highBandSources[i] != null && highBandSources[i].a() == 0)
				highBandSources[i].b();
		}
	}

	@SuppressLint("NewApi")
	public void pause() {

		// While muted, updateEngine returns -3 at once and leaves every source as pause left it,
		// until resume.
		muted = true;
		for (int i = 0; i < 32; i++) {
			lowBandSources[i].b();
			highBandSources[i].b();
		}
		idleSource.b();
	}

	/**
	 * Converts percent to fraction: 75 gives .75. Unless manualThrottle is set, rampThrottle and
	 * updateEngine keep moving it afterwards.
	 */
	public void setThrottle(int level) {
		throttle = (float) level / 100;
	}

	/**
	 * The seek bar's reading in hundreds of rpm, taken as the engine load: 50 gives .5. The rpm
	 * itself reaches updateEngine through the gauge.
	 */
	public void setRPM(float rpm) {
		throttle = rpm / 100;
	}

	@SuppressLint("NewApi")
	public void resume() {
		// The band sources get values again only on the next updateEngine call.
		muted = false;
		idleSource.a(true);
	}

	@SuppressLint("NewApi")
	public void release() {
		// Call once. The timers, tasks and device are set to null, so a second call throws
		// NullPointerException.
		soundTimer.cancel();
		soundTask.cancel();
		soundTimer = null;
		soundTask = null;

		fadeTimer.cancel();
		fadeTask.cancel();
		fadeTimer = null;
		fadeTask = null;

		// The timers are stopped first, so no tick touches the released sources.
		audioDevice.a();
		audioDevice.b();
		audioDevice = null;

	}

}
