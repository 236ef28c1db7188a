/*
 * Logs a BluetoothChat line when a() is called; the stored activity reference is not otherwise
 * used.
 */
package com.brivinia.realcarsoundobd2;

import android.util.Log;

import net.daum.adam.publisher.x;

class AdCloseListener implements x {
  final RealCarSoundActivity activity;
  
  AdCloseListener(final RealCarSoundActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void a() {
    Log.i("BluetoothChat", "광고를 닫았습니다.");
  }
}
