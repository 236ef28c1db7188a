package com.brivinia.realcarsoundobd2;

/**
 * Polls the gauge on its own thread until the activity is destroyed. Each pass feeds the rpm to
 * the engines and recolours the gauge from the level they return.
 */
class GaugeColorLoop implements Runnable {
   final RealCarSoundActivity activity;
   GaugeColorLoop(RealCarSoundActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public void run()
   {
      do {
         try {
            int rpm = activity.rpmGauge.advanceValue();
            int level = 0;
            if (activity.soundController != null)
               level = activity.soundController.updateEngine(rpm);
            // When both engines exist, both still get the rpm, but secondarySoundController's level
            // replaces soundController's.
            if (activity.secondarySoundController != null)
               level = activity.secondarySoundController.updateEngine(rpm);
            switch (level) {
               case -3:
                  activity.rpmGauge.setColor(0xffc0c0c0);
                  break;
               case -2:
                  activity.rpmGauge.setColor(0xff7f8cdb);
                  break;
               case -1:
                  activity.rpmGauge.setColor(0xffff0000);
                  break;
               // Any other value, including 0 when neither engine exists, keeps the current
               // colour.
               default:
                  break;
            }
            // 40 ms gives about 25 passes a second. The catch also swallows InterruptedException:
            // only the activity's end ends this loop.
            Thread.sleep(40);
         } catch (Exception e) { }
      } while(!activity.isDestroyed());
   }
}
