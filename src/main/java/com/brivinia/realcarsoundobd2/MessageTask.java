/*
 * Timer task that posts an empty message 90 to the activity's handler on each tick, so the work
 * happens on the handler's thread.
 */
package com.brivinia.realcarsoundobd2;

import java.util.TimerTask;

class MessageTask extends TimerTask
{

    final RealCarSoundActivity activity;

    MessageTask(RealCarSoundActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.handler.sendEmptyMessage(90);
    }
}
