/*
 * Reacts to interstitial ad events: a loaded ad is shown at once, closing or failing to load calls
 * initViews on the activity, and load, open and failure are each sent as an event through MyApp.
 */
package com.brivinia.realcarsoundobd2;

import com.google.android.gms.ads.AdListener;

class AdMobListener extends AdListener {
  final RealCarSoundActivity activity;
  
  AdMobListener(final RealCarSoundActivity activity) {
    this.activity = activity;
  }
  
  public void onAdClosed() {
    super.onAdClosed();
    activity.initViews();
  }
  
  public void onAdFailedToLoad(final int errorCode) {
    super.onAdFailedToLoad(errorCode);
    activity.initViews();
    MyApp.sendButtonEvent("에드몹팝업전면 실패");
  }
  
  public void onAdLeftApplication() {
    super.onAdLeftApplication();
  }
  
  public void onAdLoaded() {
    super.onAdLoaded();
    MyApp.sendButtonEvent("에드몹팝업전면 성공");
    activity.interstitialAd.show();
  }
  
  public void onAdOpened() {
    super.onAdOpened();
    MyApp.sendButtonEvent("에드몹팝업전면 오픈");
  }
}
