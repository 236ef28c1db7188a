package com.brivinia.realcarsoundobd2;

import android.content.Intent;
import android.view.View;

class BluetoothToggleClick implements android.view.View.OnClickListener
{

    final RealCarSoundActivity activity;

    BluetoothToggleClick(RealCarSoundActivity realcarsoundactivity)
    {
        activity = realcarsoundactivity;
    }

    @Override
    public void onClick(View view)
    {
        // Logged before branching, so every tap is counted whether or not Bluetooth is on.
        MyApp.sendButtonEvent("블루투스버튼");
        if (!activity.bluetoothAdapter.isEnabled())
        {
            Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            // 3 is the request code the enable result comes back with.
            activity.startActivityForResult(intent, 3);
        } else
        {
            // 8 is View.GONE and 0 is View.VISIBLE, so the OBD button takes the Bluetooth button's
            // place.
            activity.bluetoothButton.setVisibility(8);
            activity.connectRadio.setVisibility(0);
            // The service is built only once, however often this is tapped.
            if (activity.chatService == null)
            {
                activity.setupChatService();
            }
        }
    }
}
