// Stand-in for the OpenAL wrapper's audio device: makes buffers and sources that play nothing
// and needs no sound files.
package org.pielot.openal;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class b {
	private final List<c> sources = new ArrayList<c>();

	public b(Activity activity) {
	}

	/** The buffer of the named sound. */
	public a a(String name) {
		return new a(name);
	}

	/** A new source playing the buffer. */
	public c a(a buffer) {
		c source = new c(buffer);
		sources.add(source);
		return source;
	}

	/** Sets the rolloff distance; nothing plays, so it changes nothing. */
	public void a(double distance) {
	}

	/** Stops all sources. */
	public void a() {
		for (c source : sources) {
			source.b();
		}
	}

	/** Releases the device. */
	public void b() {
		sources.clear();
	}
}
