// Stand-in for the Ad@m SDK: keeps a crash report in a file (an XML property list) under the
// app's files.
package net.daum.adam.common.report.impl;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

public class d {
	private final Context context;

	public d(Context context) {
		this.context = context;
	}

	public void a(e report, String name) {
		Properties fields = new Properties();
		for (Map.Entry<k, String> field : report.entrySet()) {
			if (field.getValue() != null) {
				fields.setProperty(field.getKey().name(), field.getValue());
			}
		}
		try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
			fields.storeToXML(out, null);
		} catch (IOException ignored) {
		}
	}

	/** The stored report, or null when there is none or it cannot be read. */
	public e a(String name) {
		File file = context.getFileStreamPath(name);
		if (!file.exists()) {
			return null;
		}
		Properties fields = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			fields.loadFromXML(in);
		} catch (IOException ex) {
			return null;
		}
		e report = new e();
		for (k field : k.values()) {
			if (fields.getProperty(field.name()) != null) {
				report.put(field, fields.getProperty(field.name()));
			}
		}
		return report;
	}

	public void b(String name) {
		context.deleteFile(name);
	}
}
