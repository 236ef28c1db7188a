package com.brivinia.realcarsoundobd2;

import android.util.Log;

import net.daum.adam.publisher.y;

class DaumExitAdFailListener implements y {
  final RealCarSoundActivity activity;
  
  DaumExitAdFailListener(final RealCarSoundActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void a(final String message) {
    // Without an exit ad the app closes at once, as InterstitialCloseListener does for AdMob.
    Log.i("BluetoothChat", "종료광고 실패: " + message);
    activity.finish();
    MyApp.sendButtonEvent("아담종료광고 실패");
  }
}
