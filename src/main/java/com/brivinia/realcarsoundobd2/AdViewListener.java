/*
 * Holds the activity passed in and adds no methods of its own.
 */
package com.brivinia.realcarsoundobd2;

import net.daum.adam.publisher.aa;

class AdViewListener implements aa {
  final RealCarSoundActivity activity;
  
  AdViewListener(final RealCarSoundActivity activity) {
    this.activity = activity;
  }
}
