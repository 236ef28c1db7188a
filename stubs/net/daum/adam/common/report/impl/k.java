// Stand-in for the Ad@m SDK: the fields of a crash report.
package net.daum.adam.common.report.impl;

public enum k {
	SERVICE, REFERER
}
