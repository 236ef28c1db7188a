/*
 * When a banner ad fails, logs the library's message and reports the failure through
 * MyApp.sendButtonEvent; the screen stays as it is.
 */
package com.brivinia.realcarsoundobd2;

import android.util.Log;

import net.daum.adam.publisher.y;

class DaumBannerFailListener implements y {
  final RealCarSoundActivity activity;
  
  DaumBannerFailListener(final RealCarSoundActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void a(final String message) {
    Log.i("BluetoothChat", "배너광고 실패: " + message);
    MyApp.sendButtonEvent("아담배너광고 실패");
  }
}
