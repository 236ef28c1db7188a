/*
 * Any button press in the dialog connects to the activity's selectedDevice through
 * RealCarSoundActivity.connectDevice; which is ignored.
 */
package com.brivinia.realcarsoundobd2;

import android.content.DialogInterface;

class ConnectDialogListener implements DialogInterface.OnClickListener {
  final RealCarSoundActivity activity;
  
  ConnectDialogListener(final RealCarSoundActivity activity) {
    this.activity = activity;
  }
  
  public void onClick(final DialogInterface dialog, final int which) {
    RealCarSoundActivity.connectDevice(activity, activity.selectedDevice);
  }
}
