// Stand-in for the Ad@m SDK: a crash report, its fields by k.
package net.daum.adam.common.report.impl;

import java.util.EnumMap;

public class e extends EnumMap<k, String> {
	public e() {
		super(k.class);
	}

	public String a(k field) {
		return get(field);
	}
}
