// Stand-in for the Ad@m SDK's crash reporter: a caught error becomes a report for l.
package net.daum.adam.common.report;

import android.util.Log;

import net.daum.adam.common.report.impl.e;
import net.daum.adam.common.report.impl.k;
import net.daum.adam.common.report.impl.l;

public final class a {
	private static final a instance = new a();

	public static a a() {
		return instance;
	}

	/** The stack trace is the report's SERVICE; nothing is reported before l.a(Context). */
	public void a(Throwable error) {
		if (l.a().d() == null) {
			return;
		}
		e report = new e();
		report.put(k.SERVICE, Log.getStackTraceString(error));
		l.a().a(report);
	}
}
