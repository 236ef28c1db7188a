/*
 * Logs that the interstitial loaded and reports this through MyApp.sendButtonEvent; unlike the
 * fail and close listeners, it leaves the screen alone.
 */
package com.brivinia.realcarsoundobd2;

import android.util.Log;

import net.daum.adam.publisher.z;

class DaumAdLoadListener implements z {
  final RealCarSoundActivity activity;
  
  DaumAdLoadListener(final RealCarSoundActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void a() {
    Log.i("BluetoothChat", "전면광고가 정상적으로 로딩되었습니다.");
    MyApp.sendButtonEvent("아담전면광고 성공");
  }
}
