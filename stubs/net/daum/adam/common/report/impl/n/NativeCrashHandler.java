// Stand-in for the Ad@m SDK's native crash handler: no native library here (n.a.a() is false).
package net.daum.adam.common.report.impl.n;

public class NativeCrashHandler {
	public void a() {
	}
}
