// Stand-in for the Ad@m SDK's digest helper.
package net.daum.adam.common.a;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class g {
	/** The text's digest by the named algorithm, as lower-case hex; null for an unknown algorithm. */
	public static String a(String text, String algorithm) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (java.io.UnsupportedEncodingException e) {
			return null;
		}
	}
}
