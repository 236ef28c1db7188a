/*
 * Only logs that a banner ad is being requested; the activity it keeps is never used here.
 */
package com.brivinia.realcarsoundobd2;

import android.util.Log;

import net.daum.adam.publisher.ab;

class DaumBannerWillLoadListener implements ab {
  final RealCarSoundActivity activity;
  
  DaumBannerWillLoadListener(final RealCarSoundActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void a() {
    Log.i("BluetoothChat", "배너광고를 요청합니다.");
  }
}
