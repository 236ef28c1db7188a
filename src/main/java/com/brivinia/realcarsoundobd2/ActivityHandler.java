package com.brivinia.realcarsoundobd2;

import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

/**
 * Every case writes into the activity's fields and views, so the msg.what and msg.arg1 values
 * handled here must match what the senders post.
 */
class ActivityHandler extends Handler {
  final RealCarSoundActivity activity;
  
  /** Posted after the spoken notice, so the main thread does not wait for it. */
  final Runnable resumeSound = new Runnable() {
    public void run() {
      if (activity.soundController != null) {
        activity.soundController.resume();
      }
    }
  };
  
  ActivityHandler(final RealCarSoundActivity activity) {
    this.activity = activity;
  }
  
  public void handleMessage(final Message msg) {
    switch (msg.what) {
    case 2: {
      // msg.obj must be non-null here; its toString() is what the activity receives.
      activity.handleResponse(msg.obj.toString());
      break;
    }
    
    case 1: {
      Log.i("BluetoothChat", "MESSAGE_STATE_CHANGE: " + msg.arg1);
      // arg1 is the connection state: 3 connected, 2 connecting, 1 and 0 not connected; any other
      // value changes nothing.
      switch (msg.arg1) {
      case 3: {
        activity.statusText.setText(activity.getString(R.string.title_connected_to,
            activity.connectedDeviceName));
        // "ATZ" is sent before connectedFlag is set, so the sounds and rpmGauge see true only
        // after the command is queued.
        activity.sendCommand("ATZ");
        activity.connectedFlag = true;
        if (activity.soundController != null) {
          activity.soundController.setManualThrottle(activity.connectedFlag);
        }
        if (activity.secondarySoundController != null) {
          activity.secondarySoundController.setManualThrottle(activity.connectedFlag);
        }
        // rpmGauge has no null check, unlike both sounds, so it must exist before any state
        // message arrives.
        activity.rpmGauge.setdelta(activity.connectedFlag);
        break;
      }
      
      case 2: {
        activity.statusText.setText(R.string.title_connecting);
        activity.connecting = true;
        break;
      }
      
      case 1:
      case 0: {
        // States 1 and 0 clear both flags, so the sounds and rpmGauge always get false here.
        activity.connecting = false;
        activity.statusText.setText(R.string.title_not_connected);
        activity.connectedFlag = false;
        if (activity.soundController != null) {
          activity.soundController.setManualThrottle(activity.connectedFlag);
        }
        if (activity.secondarySoundController != null) {
          activity.secondarySoundController.setManualThrottle(activity.connectedFlag);
        }
        activity.rpmGauge.setdelta(activity.connectedFlag);
        break;
      }
      default:
        break;
      }
      
      break;
    }
    case 4:
      // save the connected device's name
      activity.connectedDeviceName = msg.getData().getString(
          "device_name");
      Toast.makeText(activity.getApplicationContext(),
          "Connected to " + activity.connectedDeviceName, Toast.LENGTH_SHORT)
          .show();
      break;
    
    case 5:
      Toast.makeText(activity.getApplicationContext(),
          msg.getData().getString("toast"),
          Toast.LENGTH_SHORT).show();
      break;
    
    // 로드 후 보여 줄 아이템
    case 90: {
      // On a Korean device, an even adRotationCount shows daumAdView and an odd one shows
      // admobAdView; the count rises once per message, so 0 Daum, 1 AdMob, 2 Daum.
      if (activity.isKoreanLocale) {
        if (activity.adRotationCount % 2 == 0) {
          if (activity.admobAdView != null) {
            activity.admobAdView.setVisibility(View.GONE);
          }
          
          if (activity.daumAdView != null) {
            activity.daumAdView.setVisibility(View.VISIBLE);
          }
        } else {
          if (activity.admobAdView != null) {
            activity.admobAdView.setVisibility(View.VISIBLE);
          }
          
          if (activity.daumAdView != null) {
            activity.daumAdView.setVisibility(View.GONE);
          }
        }
        
        // Each ad is loaded only while its flag is false, so repeated messages do not reload an ad
        // already loaded.
        if (!activity.daumAdShown) {
          activity.initDaumAd();
        }
        
        if (!activity.secondaryAdLoaded) {
          activity.initAdmobBanner();
        }
        activity.adRotationCount++;
        
      } else {
        if (!activity.secondaryAdLoaded) {
          activity.initAdmobBanner();
        }
        
        if (activity.admobAdView != null) {
          activity.admobAdView.setVisibility(View.VISIBLE);
        }
        
        if (activity.daumAdView != null) {
          activity.daumAdView.setVisibility(View.GONE);
        }
      }
      
      // 네트워크 상태 체크
      // 네트워크를 사용할 수 없는 경우 안내 문구 걸어 줌
      if (!RealCarSoundActivity.isNetworkAvailable(activity)) {
        // Sound is paused for the spoken notice and resumed after a fixed 3500 ms, whether or not
        // speech has finished.
        if (activity.soundController != null) {
          activity.soundController.pause();
        }
        activity.textToSpeech.speak(
          "Please connect to the Internet for advertising.",
            TextToSpeech.QUEUE_FLUSH, null);
        
        postDelayed(resumeSound, 3500);
      }
      
      // This check is separate from the network one, so offline with no ad loaded speaks the notice
      // again; QUEUE_FLUSH drops the first.
      if (!activity.daumAdShown && !activity.secondaryAdLoaded) {
        
        if (activity.soundController != null) {
          activity.soundController.pause();
        }
        
        activity.textToSpeech.speak(
          "Please connect to the Internet for advertising.",
            TextToSpeech.QUEUE_FLUSH, null);
        
        postDelayed(resumeSound, 3500);
      }
    }
      break;
    
    case 100:
      // The bar takes arg1 as given; the text changes only for 0 to 100, so an out-of-range value
      // keeps the previous text.
      activity.engineLoadBar.setProgress(msg.arg1);
      if ((msg.arg1 >= 0) && (msg.arg1 <= 100)) {
        activity.engineLoadText.setText("Engine Load\n" + msg.arg1 + "%");
      }
      break;
    }
  }
}
