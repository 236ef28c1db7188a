package com.brivinia.realcarsoundobd2;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * Sends each changed preference to analytics as an event: the key is the action, the new value
 * the label.
 */
class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
  final Context context;
  
  PrefsChangeListener(final Context context) {
    this.context = context;
  }
  
  @Override
  public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
    EasyTracker.getInstance(context).send(MapBuilder.createEvent("preference", key,
        String.valueOf(prefs.getAll().get(key)), null).build());
  }
}
