// Stand-in for Google Analytics v3's Logger: hits are always logged at INFO.
package com.google.analytics.tracking.android;

public class Logger {
	public enum LogLevel {
		INFO
	}

	public void setLogLevel(LogLevel level) {
	}
}
