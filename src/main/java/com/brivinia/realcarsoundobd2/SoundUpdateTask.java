/*
 * Timer task that runs the engine's restartSources; SoundEngine schedules it every 400 ms after a
 * 1 s delay.
 */
package com.brivinia.realcarsoundobd2;

import java.util.TimerTask;

class SoundUpdateTask extends TimerTask {

	final SoundEngine engine;

	SoundUpdateTask(SoundEngine engine) {
		this.engine = engine;
	}

	@Override
	public void run() {
		this.engine.restartSources();
	}

}
