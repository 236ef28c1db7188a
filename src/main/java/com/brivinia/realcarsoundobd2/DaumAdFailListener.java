package com.brivinia.realcarsoundobd2;

import android.util.Log;

import net.daum.adam.publisher.y;

class DaumAdFailListener implements y {
  final RealCarSoundActivity activity;
  
  DaumAdFailListener(final RealCarSoundActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void a(final String message) {
    Log.i("BluetoothChat", "전면광고 실패: " + message);
    MyApp.sendButtonEvent("아담전면광고 실패");
    // A failed load goes on to the screen, as AdMobListener does for AdMob.
    activity.initViews();
  }
}
