// Stand-in for the Ad@m SDK's Java crash handler: an uncaught error is reported through
// report.a before the handler that was there before it takes over.
package net.daum.adam.common.report.impl;

import android.content.Context;

public final class i {
	private static final i instance = new i();

	public static i a() {
		return instance;
	}

	public void a(Context context) {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable error) {
				net.daum.adam.common.report.a.a().a(error);
				if (previous != null) {
					previous.uncaughtException(thread, error);
				}
			}
		});
	}
}
