// Stand-in for the Ad@m SDK: the context and start time of the crash reporting.
package net.daum.adam.common.report.impl;

import android.content.Context;
import android.text.format.Time;

public class c {
	final Context context;
	final Time started;

	public c(Context context, Time started) {
		this.context = context;
		this.started = started;
	}
}
