// Stand-in for the Ad@m SDK: sends one report on the sender thread.
package net.daum.adam.common.report.impl;

class m implements Runnable {
	private final e report;

	m(l owner, e report) {
		this.report = report;
	}

	@Override
	public void run() {
		l.d(report);
	}
}
