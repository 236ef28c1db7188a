// Stand-in for the OpenAL wrapper's sound source: keeps pitch, gain and whether it plays, and
// plays nothing.
package org.pielot.openal;

public class c {
	final a buffer;
	private float pitch = 1f;
	private float gain = 1f;
	private boolean playing;

	c(a buffer) {
		this.buffer = buffer;
	}

	/** Sets the pitch. */
	public void a(float pitch) {
		this.pitch = pitch;
	}

	/** Sets the gain. */
	public void b(float gain) {
		this.gain = gain;
	}

	/** Plays, looping or once. */
	public void a(boolean loop) {
		playing = true;
	}

	public boolean c() {
		return playing;
	}

	/** Stops. */
	public void b() {
		playing = false;
	}

	/** The gain in whole percent. */
	public int a() {
		return (int) (gain * 100);
	}
}
