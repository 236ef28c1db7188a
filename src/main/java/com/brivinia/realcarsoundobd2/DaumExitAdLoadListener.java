/*
 * Logs that the exit ad loaded and reports this through MyApp.sendButtonEvent; finishing is left
 * to the close listener.
 */
package com.brivinia.realcarsoundobd2;

import android.util.Log;

import net.daum.adam.publisher.z;

class DaumExitAdLoadListener implements z {
  final RealCarSoundActivity activity;
  
  DaumExitAdLoadListener(final RealCarSoundActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void a() {
    Log.i("BluetoothChat", "종료광고가 정상적으로 로딩되었습니다.");
    MyApp.sendButtonEvent("아담종료광고 성공");
  }
}
