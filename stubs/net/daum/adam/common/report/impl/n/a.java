// Stand-in for the Ad@m SDK's native crash library: there is none here.
package net.daum.adam.common.report.impl.n;

public final class a {
	/** Loads the native library. */
	public static void b() {
	}

	/** Whether the native crash handler can be used. */
	public static boolean a() {
		return false;
	}
}
