package com.brivinia.realcarsoundobd2;

/**
 * The two modes of SoundEngine.setEngineMode.
 */
class Constants {
	static final int SOUND_TYPE_SINGLE = 1;
	static final int SOUND_TYPE_MULTI = 2;
}
