package com.brivinia.realcarsoundobd2;

import android.util.Log;

import net.daum.adam.publisher.x;

class DaumAdCloseListener implements x {
  final RealCarSoundActivity activity;
  
  DaumAdCloseListener(final RealCarSoundActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void a() {
    Log.i("BluetoothChat", "전면광고를 닫았습니다.");
    // The closed start interstitial goes on to the screen, as AdMobListener does for AdMob.
    activity.initViews();
  }
}
