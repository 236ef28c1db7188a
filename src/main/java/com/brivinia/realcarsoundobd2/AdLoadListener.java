package com.brivinia.realcarsoundobd2;

import android.util.Log;
import android.view.View;

import net.daum.adam.publisher.z;

class AdLoadListener implements z {
  final RealCarSoundActivity activity;
  
  AdLoadListener(final RealCarSoundActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void a() {
    // Setting daumAdShown makes later rotation messages skip initDaumAd; daumAdView must be
    // non-null here.
    Log.i("BluetoothChat", "광고가 정상적으로 로딩되었습니다.");
    MyApp.sendButtonEvent("아담배너광고 성공");
    activity.daumAdShown = true;
    activity.daumAdView.setVisibility(View.VISIBLE);
  }
}
