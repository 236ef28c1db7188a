// Stand-in for the OpenAL wrapper's sound buffer: holds no samples.
package org.pielot.openal;

public class a {
	final String name;

	a(String name) {
		this.name = name;
	}

	/** Releases the buffer; the sources made from it keep their state. */
	public void b() {
	}
}
