// Stand-in for the Ad@m SDK's settings and log: the crash report address (system property
// adam.report.url) and whether reports are sent (adam.report.send, default off).
package net.daum.adam.publisher.impl;

import android.util.Log;

public final class a_2 {
	public static String a = System.getProperty("adam.report.url", "");
	public static boolean b = Boolean.getBoolean("adam.report.send");

	public static void a(String tag, String message) {
		Log.d("AdamSDK", tag + ": " + message);
	}
}
