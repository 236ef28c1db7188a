// Stand-in for the Ad@m SDK's interstitial: no ad network here, so b() answers "failed" later on
// the main looper and nothing is shown.
package net.daum.adam.publisher;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class b {
	private y failedListener;

	public b(Activity activity) {
	}

	public void a(String clientId) {
	}

	public void a(z listener) {
	}

	public void a(y listener) {
		failedListener = listener;
	}

	public void a(x listener) {
	}

	/** Loads an ad and shows it once loaded. */
	public void b() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (failedListener != null) {
					failedListener.a("no ad network");
				}
			}
		});
	}
}
