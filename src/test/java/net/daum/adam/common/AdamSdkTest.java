/*
 * Sets up a local HTTP server that stands in for the report address, then checks network naming,
 * the user agent and report sending under Robolectric. The server records each request as its
 * REFERER header, a space and its body, and answers with whatever status the test last set. The
 * report URL and the send switch go into system properties that a_2 reads once. setNetwork changes
 * the active network between calls, so the tests can check the network names and whether reports
 * go out.
 */
package net.daum.adam.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import net.daum.adam.common.a.d;
import net.daum.adam.common.report.impl.e;
import net.daum.adam.common.report.impl.k;
import net.daum.adam.common.report.impl.l;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AdamSdkTest {
	static HttpServer server;
	/**
	 * The handler threads write received and read status while the test thread does the reverse,
	 * hence a copy-on-write list and a volatile field.
	 */
	static final List<String> received = new CopyOnWriteArrayList<>();
	static volatile int status;

	/** The report server of the settings, on this machine; it answers with status. */
	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from getAddress below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Example: a report with REFERER test and SERVICE "a b" arrives as "test service=a+b",
			// with the body form-encoded.
			received.add(exchange.getRequestHeaders().getFirst("REFERER") + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// A length of -1 sends headers with no body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
		// a_2 reads both properties in static initializers, so they must be set before that class
		// loads.
		System.setProperty("adam.report.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/report");
		System.setProperty("adam.report.send", "true");
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	static void setNetwork(int type, boolean connected) {
		ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0,
				true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	@Test
	public void networkTypeAndUserAgent() {
		Application app = RuntimeEnvironment.getApplication();
		// Before ACCESS_NETWORK_STATE is granted, the expected answer is unknown rather than
		// offline.
		assertEquals("unknown", d.d(app));
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		assertEquals("wifi", d.d(app));
		setNetwork(ConnectivityManager.TYPE_MOBILE, true);
		assertEquals("3g", d.d(app));
		setNetwork(ConnectivityManager.TYPE_MOBILE, false);
		assertEquals("offline", d.d(app));
		// No active network at all is expected to read as offline, like a disconnected one.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals("offline", d.d(app));

		assertEquals(System.getProperty("http.agent") + " com.brivinia.realcarsoundobd2 1.0", d.f(app));
	}

	static e report(String service) {
		e report = new e();
		report.put(k.SERVICE, service);
		report.put(k.REFERER, "test");
		return report;
	}

	/** Waits until l's sender threads are done. */
	static void waitForSender() throws InterruptedException {
		// Only threads alive at this snapshot are joined; a sender started afterwards is not
		// waited for.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("CrashReportSender")) {
				thread.join();
			}
		}
	}

	@Test
	public void aReportIsSentStoredOnFailureAndSentAgainLater() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The report that failed to send is expected to stay in this file under the app's files
		// directory.
		File stored = app.getFileStreamPath("crash_info.xml");
		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		l.a().a(app);
		// Field names are the same whatever the device's language.
		Locale.setDefault(new Locale("tr", "TR"));

		// A 500 answer counts as a failure: the test expects the request to arrive and the report
		// to be stored.
		status = 500;
		l.a().a(report("a b"));
		waitForSender();
		assertEquals(List.of("test service=a+b"), received);
		assertTrue(stored.exists());

		status = 200;
		// The cast picks the overload that takes e. With the network up, the stored file is
		// expected to be gone on return and its report sent again on the sender thread.
		l.a().a((e) null);
		assertFalse(stored.exists());
		waitForSender();
		assertEquals(List.of("test service=a+b", "test service=a+b"), received);
		assertFalse(stored.exists());

		// No SERVICE: neither sent nor stored. Offline: nothing happens.
		l.a().a(report(null));
		setNetwork(ConnectivityManager.TYPE_WIFI, false);
		l.a().a(report("offline"));
		waitForSender();
		assertEquals(2, received.size());
		assertFalse(stored.exists());
	}
}
