/*
 * Listens to the exit interstitial: it shows the ad once loaded, finishes the activity when the ad
 * closes or fails to load, and sends analytics events on load, failure and open.
 */
package com.brivinia.realcarsoundobd2;

import com.google.android.gms.ads.AdListener;

class InterstitialCloseListener extends AdListener {
	final RealCarSoundActivity activity;

	InterstitialCloseListener(RealCarSoundActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdClosed() {
		super.onAdClosed();
		activity.finish();
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
		activity.finish();
		MyApp.sendButtonEvent("에드몹팝업후면 실패");
	}

	@Override
	public void onAdLeftApplication() {
		super.onAdLeftApplication();
	}

	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
		MyApp.sendButtonEvent("에드몹팝업후면 성공");
		// Shows the activity's current interstitialAd, which loadInterstitialAdThenExit pairs with
		// this listener.
		activity.interstitialAd.show();
	}

	@Override
	public void onAdOpened() {
		super.onAdOpened();
		MyApp.sendButtonEvent("에드몹팝업후면 오픈");
	}
}
