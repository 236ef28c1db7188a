/*
 * Closing the exit ad finishes the activity, so this is what ends the app when an exit ad was
 * shown.
 */
package com.brivinia.realcarsoundobd2;

import android.util.Log;

import net.daum.adam.publisher.x;

class DaumExitAdCloseListener implements x {
  final RealCarSoundActivity activity;
  
  DaumExitAdCloseListener(final RealCarSoundActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void a() {
    Log.i("BluetoothChat", "종료광고를 닫았습니다.");
    activity.finish();
  }
}
