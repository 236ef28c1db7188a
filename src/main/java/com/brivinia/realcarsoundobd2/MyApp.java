package com.brivinia.realcarsoundobd2;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class MyApp extends Application {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final Logger.LogLevel LOG_LEVEL = Logger.LogLevel.INFO;

	// ===========================================================
	// Fields
	// ===========================================================

	private static GoogleAnalytics sAnalytics;
	/**
	 * Null until onCreate has run initAnalytics.
	 */
	private static Tracker sTracker;
	private static EasyTracker easyTracker;
	/**
	 * Kept here: the preferences hold their listeners only weakly.
	 */
	private static PrefsChangeListener prefListener;

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public static Tracker getTracker() {
		return sTracker;
	}

	/**
	 * Relies on easyTracker, which initAnalytics sets in onCreate.
	 */
	public static void sendButtonEvent(String value) {
		easyTracker.send(MapBuilder.createEvent(value,
				"button_press", "play_button", null).build());
	}

	// ===========================================================
	// Methods
	// ===========================================================

	private void initAnalytics() {
		sAnalytics = GoogleAnalytics.getInstance(this);
		sTracker = sAnalytics.getTracker("UA-00000000-0");
		easyTracker = EasyTracker.getInstance(this.getApplicationContext());
		// Set the period of time (in seconds) the GAServices will collect your
		// analytics locally and send
		// these in one batch instead of sending every single action
		// immediately.
		GAServiceManager.getInstance().setLocalDispatchPeriod(30);

		// False, so hits are really sent instead of only logged.
		sAnalytics.setDryRun(false);
		sAnalytics.getLogger().setLogLevel(LOG_LEVEL);

		// Create a new OnSharedPreferenceChangeListener to handle changed
		// preferences
		prefListener = new PrefsChangeListener(this);

		// Retrieve the default shared preferences and register the new
		// OnSharedPreferenceChangeListener
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Watches the default shared preferences, which the Prefs screen edits.
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.initAnalytics();
	}
}
