// Stand-in for the AdMob SDK's AdRequest: no ad network here, so a request carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";

	/** The error code a stand-in load fails with: no network to reach. */
	static final int ERROR_CODE_NETWORK_ERROR = 2;

	private AdRequest() {
	}

	/** Answers the listener that is set when the main looper gets to it: the load failed. */
	static void fail(final AdListener[] listener) {
		new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener[0] != null) {
					listener[0].onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
				}
			}
		});
	}

	public static final class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
