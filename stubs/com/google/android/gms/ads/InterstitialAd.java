// Stand-in for the AdMob SDK's interstitial: no ad network here, so every load fails (later, on
// the main looper: the listener may be set after loadAd) and nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	private final AdListener[] listener = new AdListener[1];

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		listener[0] = adListener;
	}

	public void loadAd(AdRequest request) {
		AdRequest.fail(listener);
	}

	public void show() {
	}
}
