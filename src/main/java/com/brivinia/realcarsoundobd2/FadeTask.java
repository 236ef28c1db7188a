/*
 * Timer task that calls the engine's rampThrottle on each tick; SoundEngine schedules it every 10
 * ms.
 */
package com.brivinia.realcarsoundobd2;

import java.util.TimerTask;

class FadeTask extends TimerTask {

	final SoundEngine engine;

	FadeTask(SoundEngine engine) {
		this.engine = engine;
	}

	@Override
	public void run() {
		this.engine.rampThrottle();
	}

}
