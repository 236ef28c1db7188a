/*
 * Runs on a background thread, lowering the rpm bar and dial one step every 20 ms until the bar is
 * at or below 900 or stopSweep turns true.
 */
package com.brivinia.realcarsoundobd2;

class GaugeSweepTask implements Runnable {
    final RealCarSoundActivity activity;
    GaugeSweepTask(RealCarSoundActivity activity) { this.activity = activity; }
    // winds the rpm bar and gauge back down to idle
    @Override
    public void run() {
        int total = activity.rpmBar.getProgress();
        while (total > 900 && activity.stopSweep != true) {
            // Steps are 100 above 2000 and 30 otherwise, so 2050 becomes 1950, then 1920.
            if (total > 2000) {
                total = activity.rpmBar.getProgress() - 100;
            } else if (activity.rpmBar.getProgress() <= 2000) {
                total = activity.rpmBar.getProgress() - 30;
            }
            activity.rpmBar.setProgress(total);
            activity.rpmGauge.setTarget(total);
            try {
                Thread.sleep(20L);
            } catch (Exception e) {}
        }
    }
}
