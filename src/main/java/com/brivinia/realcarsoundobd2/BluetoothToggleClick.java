/*
 * Handles the Bluetooth button tap. After logging it, it asks the system to enable Bluetooth under
 * request code 3 when the adapter is off. When the adapter is on, it hides the button, shows
 * connectRadio and calls setupChatService only if chatService is still null.
 */
package com.brivinia.realcarsoundobd2;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

class BluetoothToggleClick implements View.OnClickListener
{

    final RealCarSoundActivity activity;

    BluetoothToggleClick(RealCarSoundActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        MyApp.sendButtonEvent("블루투스버튼");
        if (!activity.bluetoothAdapter.isEnabled())
        {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(intent, 3);
        } else
        {
            // The OBD button takes the Bluetooth button's place.
            activity.bluetoothButton.setVisibility(View.GONE);
            activity.connectRadio.setVisibility(View.VISIBLE);
            if (activity.chatService == null)
            {
                activity.setupChatService();
            }
        }
    }
}
