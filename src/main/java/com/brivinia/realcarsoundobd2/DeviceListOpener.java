/*
 * Opens DeviceListActivity for a result under request code 2 when the OBD2 button is tapped, then
 * logs the tap. The reply arrives in the activity's onActivityResult with that code.
 */
package com.brivinia.realcarsoundobd2;

import android.content.Intent;
import android.view.View;

class DeviceListOpener implements View.OnClickListener
{

    final RealCarSoundActivity activity;

    DeviceListOpener(RealCarSoundActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(activity, DeviceListActivity.class);
        activity.startActivityForResult(intent, 2);
        MyApp.sendButtonEvent("OBD2 연결버튼");
    }
}
