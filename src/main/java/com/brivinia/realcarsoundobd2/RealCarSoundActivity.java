/*
 * Connects over Bluetooth to an ELM327 OBD-II adapter, walks it through a fixed list of setup
 * commands, then polls engine rpm and load, sending one command per reply. Rpm drives the seek bar
 * and dial, and load drives the SoundEngine throttle. Dragging the rpm bar puts dial and sound
 * under manual control for about a second, after which a GaugeSweepTask thread winds the bar down.
 * The UI thread, the Timer thread and sweep threads all share gaugeActive and stopSweep. Ads use
 * the Daum library plus an AdMob banner in Korean locales and AdMob alone otherwise, with ad setup
 * at start and again on the back key.
 */
package com.brivinia.realcarsoundobd2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class RealCarSoundActivity extends Activity {

	private ArrayList receivedLines;

	private static boolean isStarting = true;
	private final static String[] pidList = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "0A", "0B", "0C",
			"0D", "0E", "0F", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "1A", "1B", "1C", "1D",
			"1E", "1F", "20" };
	/**
	 * Protocol state, cleared by connectToDevice and the reset menu. With initComplete false,
	 * handleResponse walks initCommands; with it true, handleResponse walks pollCommands. With
	 * setPidMode true, handleResponse sends nothing.
	 */
	boolean elmDetected = false;
	boolean protocolDetected = false;
	boolean setPidMode = false;
	boolean pendingReset = false;
	boolean initComplete = false;
	boolean connectedFlag = false;
	boolean connecting = false;
	String connectedDeviceName;
	Intent selectedDevice;
	boolean ready = true;

	// Layout Views
	// engine rpm
	SeekBar rpmBar;
	private int rpmProgress = 0;
	private int coolantTemperature = 0;
	/**
	 * Read from preferences in onResume and then divided by 1500 with integer division, so 1500 to
	 * 2999 become 1 and 3000 becomes 2.
	 */
	private int engineDisplacement = 1500;
	private int engineType = 0;
	private int faceColor = 0;
	float scaleFactor = 0.0f;

	TextToSpeech textToSpeech;
	/**
	 * Cleared by the TTS init callback when US English data is missing or unsupported.
	 */
	String pendingText = null;

	GaugeView rpmGauge;

	TextView statusText;
	private TextView centerText;
	TextView engineLoadText;
	ProgressBar engineLoadBar;

	private LinearLayout bottomLayout;

	Button changeSoundButton;
	Button bluetoothButton;
	Button questionButton;

	LinearLayout rpmLayout;
	RadioButton connectRadio;

	ProgressDialog loadingDialog;

	// Sound Controller
	SoundEngine soundController;
	/**
	 * Follows soundController for throttle, manual mode, pause and resume, with each call guarded
	 * by a null check.
	 */
	SoundEngine secondarySoundController;

	// Adapter version and protocol reported by the ELM327
	String adapterVersion;
	String protocolName;

	// Member object for the services
	BluetoothAdapter bluetoothAdapter = null;
	BluetoothChatService chatService = null;
	/**
	 * Created in setupChatService and emptied after each write, so sendCommand needs
	 * setupChatService to have run first.
	 */
	private StringBuffer commandBuffer;

	// Command list variables
	String[] pollCommands;
	String[] initCommands;
	String lastResponseCode;
	/**
	 * Shared position into initCommands while initComplete is false and into pollCommands
	 * afterwards; it is reset to 0 at each switch between the lists.
	 */
	int commandIndex = 0;

	int gaugeSize = 0;
	/**
	 * When stopSweep is true, a running GaugeSweepTask stops after its current step. gaugeActive
	 * true means dial and sound are under manual control. The rpm bar listeners and the timer task
	 * set it, and their one-second release runnables, or sendCommand while disconnected, clear it.
	 */
	boolean stopSweep = false;
	boolean gaugeActive = false;

	// Daum Ad
	net.daum.adam.publisher.b adController = null;

	private LinearLayout adWrapper = null;
	net.daum.adam.publisher.AdView daumAdView = null;

	// AdMob variables
	AdView admobAdView;
	InterstitialAd interstitialAd;

	boolean daumAdShown = false;
	boolean secondaryAdLoaded = false;
	int adRotationCount = 0;
	boolean interstitialShown = false;
	AlertDialog howToUseDialog = null;

	/**
	 * Set in onCreate from the system language; it picks the ad networks, the help text and the
	 * bottom margin.
	 */
	boolean isKoreanLocale = true;

	int lastEvent = 0;

	// Wakelock to keep screen on
	private PowerManager.WakeLock wakeLock;

	Timer timer;

	TimerTask timerTask;

	/**
	 * Dismisses only when the dialog exists and is showing, so callers need no checks of their
	 * own.
	 */
	private void dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	// The Handler that gets information back from the BluetoothChatService
	final Handler messageHandler = new Handler() {
		// Handler() binds to the looper of the thread that creates the activity, so the delayed
		// release runnables posted here run there; only String payloads reach handleResponse.
		@Override
		public void handleMessage(Message msg) {
			// a line received from the adapter
			if (msg.obj instanceof String) {
				handleResponse((String) msg.obj);
			}
		}
	};

	/**
	 * Passed to SoundEngine and BluetoothChatService; onPause removes its resumeSound callback.
	 */
	final ActivityHandler handler = new ActivityHandler(this);

	/**
	 * One Runnable shared by every sweep: each release starts a fresh Thread with it, and
	 * stopSweep ends a running one early.
	 */
	Runnable sweepTask = new GaugeSweepTask(this);

	/**
	 * Waits in the background until the adapter connection is up or the activity is destroyed.
	 */
	private Runnable connectTask = new Runnable() {
		public void run() {
			// state 3: connected
			while ((chatService == null || chatService.getState() != 3) && !isDestroyed()) {
				try {
					// Checks every two seconds; sleep exceptions are swallowed, so an interrupt
					// does not end the wait.
					Thread.sleep(2000);
				} catch (Exception e) {
				}
			}
		}

	};

	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		/*
		 * Handles the enter key of a text field
		 */
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			// Only the key-up of a hardware enter returns false and is left to the field; every
			// other action is consumed.
			if (actionId == EditorInfo.IME_NULL) {
				// enter released: let the field handle it
				if (event.getAction() == KeyEvent.ACTION_UP)
					return false;
			}
			return true;
		}
	};

	boolean commandsQueued = false;

	private void connectToDevice(Intent data) {
		// Get the device MAC address
		String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);

		// Get the BluetoothDevice object
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		// Clears every protocol flag and rewinds commandIndex so the next replies restart the
		// setup sequence from its first command. It needs chatService and bluetoothAdapter already
		// set, and data must carry the device address extra.
		elmDetected = false;
		protocolDetected = false;
		setPidMode = false;
		pendingReset = false;
		initComplete = false;
		connectedFlag = false;
		commandIndex = 0;
		// Attempt to connect to the device
		chatService.connect(device);
	}

	static void connectDevice(RealCarSoundActivity activity, Intent data) {
		activity.connectToDevice(data);
	}

	/**
	 * Sends a command line to the adapter, or resets the gauges when not
	 * connected
	 */
	void sendCommand(String message) {

		// Check that we're actually connected (state 3) before trying anything
		if (chatService.getState() != 3) {
			// The state check comes before the empty-message check, so even an empty command shows
			// the toast while disconnected; this path also turns manual mode off on both sound
			// controllers and the dial.
			Toast.makeText(this, R.string.not_connected, Toast.LENGTH_LONG).show();
			gaugeActive = false;
			if (soundController != null) {
				soundController.setManualThrottle(gaugeActive);
			}
			if (secondarySoundController != null) {
				secondarySoundController.setManualThrottle(gaugeActive);
			}
			rpmGauge.setdelta(gaugeActive);

			return;
		}
		// Check that there's actually something to send
		if (message.length() > 0) {
			// Get the message bytes and tell the BluetoothChatService to write
			message = message + "\r";
			// ELM327 commands end with a carriage return, so 010C goes out as 010C followed by CR.
			byte[] send = message.getBytes();
			chatService.write(send);
			// Reset out string buffer to zero

			commandBuffer.setLength(0);
		}
	}

	/**
	 * Checks if mobile network or WIFI is available. Returns true if available
	 * for data transfer, false otherwise.
	 * 
	 * @param context
	 *            The application context.
	 * @return true if network is available, false otherwise.
	 */
	public static boolean isNetworkAvailable(final Context context) {
		final ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		final NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean mobileConnected = mobileInfo != null && mobileInfo.isConnected();
		boolean wifiConnected = wifiInfo != null && wifiInfo.isConnected();
		final NetworkInfo wimaxInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		boolean wimaxConnected = wimaxInfo != null ? wimaxInfo.isConnected() : false;
		// Both branches give the same answer, true when any of mobile, Wi-Fi or WiMAX is
		// connected, because a null mobileInfo already leaves mobileConnected false.
		if (mobileInfo != null) {
			if (mobileConnected || wifiConnected || wimaxConnected) {
				return true;
			}
		} else {
			if (wifiConnected || wimaxConnected) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This updates the application based on the serial event received
	 */
	final void handleResponse(String reply) {

		// Normalises the raw line: a reply such as 41 0C 1A F8 followed by CR and the > prompt
		// becomes 410C1AF8.
		reply = reply.replace("null", "");
		reply = reply.replace(" ", "");
		reply = reply.replace(">", "");
		reply = reply.replaceAll("\n", "");
		reply = reply.replaceAll("\r", "");

		// Setup phase: every reply, whatever it says, triggers the next setup command, so the
		// sequence advances one step per reply.
		if (!initComplete) {
			if (reply.contains("ELM327")) {
				// Strips the echoed ATZ and ATI so only the version banner is kept for the status
				// line.
				reply = reply.replaceAll("ATZ", "");
				reply = reply.replaceAll("ATI", "");
				adapterVersion = reply;
				elmDetected = true;
				statusText.setText(adapterVersion);
			}
			if (reply.contains("ATDP")) {
				// Echo is still on when ATDP is answered (ATE0 comes last), so everything after
				// the command text is taken as the protocol name.
				protocolName = reply.replace("ATDP", "");
				protocolDetected = true;
				statusText.setText(adapterVersion + " " + protocolName);
			}
			sendCommand(initCommands[commandIndex]);
			// At the last setup command (index 6, ATE0) the list rewinds and initComplete is set.
			// ATRV is sent straight after, so from then on replies go to the poll branch.
			if (commandIndex == initCommands.length - 1) {
				// end of the line
				commandIndex = 0;
				initComplete = true;
				sendCommand("ATRV");
			} else {
				// increment pointer
				commandIndex++;
			}

		} else if (!setPidMode) {
			// update the app
			lastResponseCode = "";
			// Only mode 01 replies starting with 41 and carrying data are decoded: the first four
			// characters are the response code and the rest is hex data. Any other reply just
			// advances the poll.
			if (reply.length() > 4 && reply.substring(0, 2).equals("41")) {
				int val = 0;

				try {
					lastResponseCode = reply.substring(0, 4);

					// Parses all data bytes at once; if that fails, val stays 0 while
					// lastResponseCode is kept.
					val = Integer.parseInt(reply.substring(4, reply.length()), 16);
				} catch (NumberFormatException nfe) {
				}
				// Calculate & assess response
				if (lastResponseCode.equals("410C")) {
					try {
						// Rpm is two bytes divided by 4: 410C1AF8 gives 0x1AF8 = 6904, so 1726
						// rpm.
						val = Integer.parseInt(reply.substring(4, 8), 16);
					} catch (NumberFormatException nfe) {
					}
					rpmProgress = val / 4;
					rpmBar.setProgress(rpmProgress);
					rpmGauge.setTarget(rpmProgress);
				} else if (lastResponseCode.equals("410D")) {
				} else if (lastResponseCode.equals("4105")) {
					// Coolant temperature is one byte minus 40, so 0x7B = 123 gives 83 degrees
					// Celsius.
					coolantTemperature = val - 40;
				} else if (lastResponseCode.contains("4104")) {
					// Load uses only the first data byte, scaled to percent with integer math:
					// 0x80 = 128 gives 12800 / 255 = 50.
					val = Integer.parseInt(reply.substring(4, 6), 16);
					val = val * 100 / 255;
					engineLoadText.setText("Engine Load\n" + val);

					if (soundController != null) {
						soundController.setThrottle(val);
					}
					if (secondarySoundController != null) {
						secondarySoundController.setThrottle(val);
					}

				}
			}

			// Polling is reply-driven: each reply sends the next command, alternating 010C and
			// 0104, so the next request waits for an answer to arrive. With setPidMode on, this
			// branch is skipped and nothing is sent.
			sendCommand(pollCommands[commandIndex]);
			if (commandIndex >= pollCommands.length - 1) {
				commandIndex = 0;
			} else {
				commandIndex++;
			}
		}
	}

	/**
	 * Creates and initializes the GUI elements and assigns the button
	 * callbacks.
	 */
	final void initViews() {
		setContentView(R.layout.activity_main);

		// init TTS
		textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				// Switches TTS to US English; when that language is unavailable, any pendingText
				// is dropped.
				if (status == TextToSpeech.SUCCESS) {
					int result = textToSpeech.setLanguage(Locale.US);
					if (((result == TextToSpeech.LANG_MISSING_DATA) || (result == TextToSpeech.LANG_NOT_SUPPORTED))
							&& (pendingText != null)) {
						pendingText = null;
					}
				}
			}
		});

		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);

		// Daum Ad
		adWrapper = (LinearLayout) findViewById(R.id.adWrapper);
		// Korean locales get the Daum banner as well as the AdMob banner.
		if (isKoreanLocale) {
			initDaumAd();
			initAdmobBanner();
		} else {
			initAdmobBanner();
		}
		
		// get screen dimensions
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		// The gauge is a square whose side is the shorter screen side divided by 1.3 and
		// truncated: 1080 by 1920 gives 830.
		if (width > height) {
			gaugeSize = (int) (height / 1.3);
		} else {
			gaugeSize = (int) (width / 1.3);
		}

		rpmLayout = (LinearLayout) findViewById(R.id.rpmlayout);

		statusText = (TextView) findViewById(R.id.Status); // Bluetooth
		centerText = (TextView) findViewById(R.id.Center_text); // RPM Display text
		// engine rpm hand
		rpmGauge = (GaugeView) findViewById(R.id.rpmGauge);
		rpmGauge.setMin(0);
		rpmGauge.setMax(7000);
		rpmGauge.setUnit(" RPM");
		rpmGauge.setTarget(0); // start at min (less sweep)
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rpmGauge.getLayoutParams();
		params.width = gaugeSize;
		params.height = gaugeSize;
		rpmGauge.setLayoutParams(params);
		
		// engine load
		engineLoadText = (TextView) findViewById(R.id.Engineload);
		engineLoadBar = (ProgressBar) findViewById(R.id.engineloadbar);

		receivedLines = new ArrayList();
		// AT filter checked responses shortened to keep life simple
		pollCommands = new String[] { "010C", "0104" };
		// Order matters: ATE0 turns echo off last, after the echoed ATDP reply has been read for
		// the protocol name.
		initCommands = new String[] { "ATDP", "ATS0", "ATL0", "ATAT0", "ATST10", "ATSPA0", "ATE0" };
		commandIndex = 0;
		isStarting = false;
		// get local bluetooth adapter
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// if the adapter is null, then bluetooth is not supported
		if (bluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
			// finish does not stop this method; the else branch is what keeps the rest from
			// running without an adapter.
			finish();
		} else {

			// state 0: none
			if (chatService != null) {
				if (chatService.getState() == 0) {
					chatService.start();
				}
			}
			connectRadio = (RadioButton) findViewById(R.id.btn_connect);
			connectRadio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Launch the DeviceListActivity to see devices and do scan
					if (chatService.getState() == 0) {
						Intent serverIntent = new Intent(RealCarSoundActivity.this, DeviceListActivity.class);
						startActivityForResult(serverIntent, 2);
						MyApp.sendButtonEvent("ODB2 연결성공!!");
					}
				}
			});

			bluetoothButton = (Button) findViewById(R.id.bluetoothBtn);
			bluetoothButton.setOnClickListener(new BluetoothToggleClick(this));

			questionButton = (Button) findViewById(R.id.question);
			questionButton.setOnClickListener(new MenuClickListener(this));

			changeSoundButton = (Button) findViewById(R.id.change_sound);
			changeSoundButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					if (soundController != null) {

						// Toggles the engine between single and multi mode and swaps the button
						// image to offer the other mode.
						if (soundController.getCurrentSoundType() == Constants.SOUND_TYPE_SINGLE) {
							// 다단 사운드엔진 변경
							changeSoundButton
									.setBackgroundResource(R.drawable.selector_multictlr_change_singleengine_btn);
							if (soundController != null) {
								soundController.setEngineMode(Constants.SOUND_TYPE_MULTI);
							}
						} else {
							changeSoundButton
									.setBackgroundResource(R.drawable.selector_singlectlr_change_multiengine_btn);
							if (soundController != null) {
								soundController.setEngineMode(Constants.SOUND_TYPE_SINGLE);
							}
						}
					}

				}
			});

			// 가속기
			rpmBar = (SeekBar) findViewById(R.id.rpmBar);
			rpmBar.setProgress(800);
			rpmBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(final SeekBar seekBar) {

					// (progress - 1000) / 12 is integer division done before the float conversion:
					// progress 1600 gives 50, which is shown and sent to the dial as 5000.
					final float fProgress = (seekBar.getProgress() - 1000) / 12;
					if (soundController != null) {
						soundController.setRPM(fProgress);
					}

					// Entering manual mode sets stopSweep, so any running sweep stops stepping the
					// bar.
					if (gaugeActive == false) {
						gaugeActive = true;
						stopSweep = true;
						// set just the dial active
						rpmGauge.setdelta(true);
					}
					centerText.setText(String.valueOf((int) fProgress * 100) + " RPM");
					if (soundController != null) {
						soundController.setManualThrottle(gaugeActive);
					}
					rpmGauge.setTarget((int) fProgress * 100);
					// One second later, manual mode ends and a sweep thread starts winding the bar
					// down. The gaugeActive check makes this do nothing if another release already
					// ran.
					messageHandler.postDelayed(new Runnable() {
						public void run() {
							if (gaugeActive) {

								rpmGauge.setdelta(false);

								gaugeActive = false;
								stopSweep = false;
								new Thread(sweepTask).start();
								centerText.setText("");
								if (soundController != null) {
									soundController.setManualThrottle(gaugeActive);
								}
							}
						}
					}, 1000);

				}

				@Override
				public void onStartTrackingTouch(final SeekBar seekBar) {

					final float fProgress = (seekBar.getProgress() - 1000) / 12;

					if (soundController != null) {
						soundController.setRPM(fProgress);
					}
					if (gaugeActive == false) {
						gaugeActive = true;
						stopSweep = true;
						// set just the dial active
						rpmGauge.setdelta(true);
					}
					centerText.setText(String.valueOf((int) fProgress * 100) + " RPM");
					if (soundController != null) {
						soundController.setManualThrottle(gaugeActive);
					}
					rpmGauge.setTarget((int) fProgress * 100);
				}

				@Override
				public void onProgressChanged(final SeekBar seekBar, int progress, final boolean fromUser) {

					// The 900 floor only changes the value computed here; progress changes not
					// made by the user, from polling or a sweep, are ignored.
					if (progress < 900) {
						progress = 900;
					}
					final float fProgress = (progress - 1000) / 12;

					if (fromUser) {
						if (gaugeActive == false) {
							gaugeActive = true;
							stopSweep = true;
							// set just the dial active
							rpmGauge.setdelta(true);
						}
						centerText.setText(String.valueOf((int) fProgress * 100) + " RPM");
						if (soundController != null) {
							soundController.setManualThrottle(gaugeActive);
							soundController.setRPM(fProgress);
						}
						rpmGauge.setTarget((int) fProgress * 100);

						// Each drag event posts its own release, so the earliest pending one ends
						// manual mode one second after the event that posted it. Later releases
						// find gaugeActive false and skip, unless manual mode was entered again.
						messageHandler.postDelayed(new Runnable() {
							public void run() {
								if (gaugeActive) {
									rpmGauge.setdelta(false);

									gaugeActive = false;
									stopSweep = false;
									new Thread(sweepTask).start();
									centerText.setText("");
									if (soundController != null) {
										soundController.setManualThrottle(gaugeActive);
									}
								}

							}
						}, 1000);
					}
				}
			});

			// Initialize the loadingDialog
			try {
				// Errors from creating or showing the dialog are swallowed; the dialog is
				// dismissed again further down this same method.
				loadingDialog = new ProgressDialog(RealCarSoundActivity.this);

				loadingDialog.setTitle("Wait...");
				loadingDialog.setMessage("Please wait while loading...");
				loadingDialog.setIndeterminate(true);
				loadingDialog.setCancelable(false);

				// Launch the loadingDialog
				loadingDialog.show();
			} catch (Exception e) {
			}

			new Thread(connectTask).start();

			// Add sound control instance.
			soundController = new SoundEngine(this, handler);
			new Thread(new GaugeColorLoop(this)).start();

			// Dismiss the dialog.
			loadingDialog.dismiss();

			rpmBar.setProgress(900);

			// Needs timer and timerTask from onCreate, and can run only once because a TimerTask
			// can be scheduled only once. timerTask cancels itself on its first run, so it fires
			// once after 5 seconds and the 15-second period never applies. MessageTask repeats
			// every minute.
			timer.scheduleAtFixedRate(timerTask, 5000, 15000);
			timer.scheduleAtFixedRate(new MessageTask(this), 5000, 60000);

			if (isKoreanLocale) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
				layoutParams.bottomMargin = 30;
				bottomLayout.setLayoutParams(layoutParams);
			}

		}
	}

	private void resetDisplay() {
		// NOP
	}

	/**
	 * Creates the Bluetooth service and the command buffer
	 */
	final void setupChatService() {
		Log.d("BluetoothChat", "setupChat()");

		// Initialize the BluetoothChatService to perform bluetooth connections
		chatService = new BluetoothChatService(this, handler);
		// Must run before sendCommand, connectToDevice or the connect button, which all use
		// chatService without a null check; onActivityResult and onOptionsItemSelected call it
		// when chatService is null.
		commandBuffer = new StringBuffer("");
	}

	private void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// getCurrentFocus returns null when nothing has focus; the resulting exception is
			// swallowed, making the call a no-op.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	/**
	 * This method initializes the daumAdView.
	 */
	final void initDaumAd() {
		daumAdView = (net.daum.adam.publisher.AdView) findViewById(R.id.adview);
		daumAdView.setRequestInterval(5);

		daumAdView.setOnAdClickedListener(new AdViewListener(this));
		daumAdView.setOnAdFailedListener(new DaumBannerFailListener(this));
		daumAdView.setOnAdLoadedListener(new AdLoadListener(this));
		daumAdView.setOnAdWillLoadListener(new DaumBannerWillLoadListener(this));
		daumAdView.setOnAdClosedListener(new AdCloseListener(this));

		daumAdView.setClientId("DAN-BANNER_CLIENT_ID");

		daumAdView.setRequestInterval(12);
		daumAdView.setAnimationType(net.daum.adam.publisher.v.FLIP_HORIZONTAL);
	}

	final AlertDialog createHowToUseDialog() {
		TextView tv = new TextView(this);
		SpannableString sp = new SpannableString(
				"1 : OBD2 단말기(ELM327 Ver 1.5)를 구입 합니다. 1~2만원대면 구입 가능합니다.\nhttp://shopping.naver.com/search/all_search.nhn?query=obd2&frm=NVSCPRO\n\n2 : 단말기를 차량의 OBD2단자에 꽂고 폰과 블루투스로 페어링 합니다.\n\n3 : 페어링이 완료 되면 리얼카사운드앱에 들어와 블루투스 버튼을 누릅니다.\n\n4 : 블루투스가 활성화 되었으면 OBD2 connect버튼을 누릅니다.\n\n5 : 잠시후 연결이 되면 차량의 시동을 걸어보세요.\n\n6 : 연결이 성공적이면 엑셀레이터를 밟는데로 소리가 변하는걸 확인할 수 있습니다.\n\n7 : 폰과 차량의 오디오와 AUX선으로 연결하여 크게 감상하시면 됩니다.\n\n* 개발자의 차량은 2001년식 구형 산타페입니다. 정상적으로 작동합니다.\n\n* 혹시나 작동이 되지 않는 차량이 있으면 구글 스토어 리뷰에 남겨주시길 바랍니다.");
		// Non-Korean locales use the howtouse string resource instead of the built-in text.
		if (!isKoreanLocale)
			sp = new SpannableString(getResources().getString(R.string.howtouse));
		// Turns web addresses in the text into tappable links before it goes into the dialog.
		Linkify.addLinks(sp, Linkify.WEB_URLS);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("How to use");
		builder.setMessage(sp);
		// Not cancelable, so only the Close button, whose click dismisses the dialog by default,
		// closes it.
		builder.setCancelable(false);
		builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return builder.create();
	}

	/**
	 * This method loads Interstitial AD, With AdMob.
	 */
	final void loadInterstitialAd() {
		interstitialAd = new InterstitialAd(RealCarSoundActivity.this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);

		interstitialAd.setAdListener(new AdMobListener(this));
	}

	/**
	 * Same ad unit and request as loadInterstitialAd, but with InterstitialCloseListener, which
	 * shows the ad as soon as it loads and finishes the activity once it closes or fails to load.
	 */
	final void loadInterstitialAdThenExit() {
		interstitialAd = new InterstitialAd(RealCarSoundActivity.this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);

		interstitialAd.setAdListener(new InterstitialCloseListener(RealCarSoundActivity.this));
	}

	/**
	 * Clears the received lines and forces the adapter initialization to run
	 * again
	 */
	public void resetConnection() {
		// Setting initComplete false sends handleResponse back to the setup commands, but
		// commandIndex is left as is. Callers that need the sequence from the start rewind it
		// themselves, as the reset menu does.
		receivedLines.clear();
		initComplete = false;
	}

	public void setupDaumExitAd() {
		// 다음광고탭작업
		this.adController = new net.daum.adam.publisher.b(this);

		this.adController.a("DAN-INTERSTITIAL_CLIENT_ID");
		// 다음광고 리스너
		this.adController.a(new DaumExitAdLoadListener(this));
		this.adController.a(new DaumExitAdFailListener(this));
		this.adController.a(new DaumExitAdCloseListener(this));
	}

	public void setupDaumAd() {
		// 다음광고탭작업
		this.adController = new net.daum.adam.publisher.b(this);

		this.adController.a("DAN-INTERSTITIAL_CLIENT_ID");
		// 다음광고 리스너
		this.adController.a(new DaumAdLoadListener(this));
		this.adController.a(new DaumAdFailListener(this));
		this.adController.a(new DaumAdCloseListener(this));
	}

	public void initAdmobBanner() {
		admobAdView = (AdView) findViewById(R.id.admobadView);
		// Reports every banner event to analytics; a successful load also sets secondaryAdLoaded.
		admobAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				MyApp.sendButtonEvent("어드몹배너 성공");
				secondaryAdLoaded = true;
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				MyApp.sendButtonEvent("어드몹배너 오픈(클릭)");
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
				MyApp.sendButtonEvent("어드몹배너 LEAVE(클릭)");
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				MyApp.sendButtonEvent("어드몹배너 CLOSE");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				MyApp.sendButtonEvent("어드몹배너 실패");
			}
		});
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		admobAdView.loadAd(adRequest);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("BluetoothChat", "onActivityResult " + resultCode);
		switch (requestCode) {
		// Request 3 is the Bluetooth enable request. On success the Bluetooth button gives way to
		// the connect radio; either way the chat service is created if missing.
		case 3:
			// enable bluetooth request
			if (resultCode == Activity.RESULT_OK) {
				bluetoothButton.setVisibility(View.GONE);
				connectRadio.setVisibility(View.VISIBLE);

				if (chatService == null)
					setupChatService();
			} else {
				Toast.makeText(this, "BT not enabled", Toast.LENGTH_SHORT).show();
				if (chatService == null)
					setupChatService();
			}
			break;
		// Request 2 is the device list opened by the connect radio or the connect menu; a picked
		// device starts a fresh connection and setup sequence.
		case 2:
			// connect device request
			if (resultCode == Activity.RESULT_OK) {
				elmDetected = false;
				connectToDevice(data);
				MyApp.sendButtonEvent("ODB2 연결성공!!");
			}
			break;

		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PowerManager powerMgr = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = powerMgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		// Held while the activity is in front: released in onPause, taken again in onResume.
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();

		Locale locale = this.getResources().getConfiguration().locale;

		String language = locale.getLanguage();

		// Any language other than these four spellings counts as non-Korean.
		if (!language.equals("ko") && !language.equals("KO") && !language.equals("kr") && !language.equals("KR")) {
			isKoreanLocale = false;
		} else {
			isKoreanLocale = true;
		}
		
		// Korean locales set up the Daum controller; others load an AdMob interstitial at start.
		if (isKoreanLocale) {
			setupDaumAd();
			adController.b();
		} else {
			loadInterstitialAd();
		}

		// Created here but scheduled in initViews, so onCreate must run first.
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs once on the Timer thread: it takes manual control, drops the dial to 0,
				// posts the usual one-second release that starts a sweep, then cancels itself.
				if (gaugeActive == false) {
					gaugeActive = true;
					stopSweep = true;
					// set just the dial active
					rpmGauge.setdelta(true);
				}
				if (soundController != null) {
					soundController.setManualThrottle(gaugeActive);
				}
				rpmGauge.setTarget(0); // start at min (less sweep)

				messageHandler.postDelayed(new Runnable() {
					public void run() {
						if (gaugeActive) {
							rpmGauge.setdelta(false);

							gaugeActive = false;
							stopSweep = false;
							new Thread(sweepTask).start();
							centerText.setText("");
							if (soundController != null) {
								soundController.setManualThrottle(gaugeActive);
							}
						}
					}
				}, 1000);

				timerTask.cancel();
			}
		};
	}

	private Menu optionsMenu;

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		optionsMenu = menu;
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@SuppressLint("Wakelock")
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stop the Bluetooth chat services
		if (chatService != null)
			chatService.stop();

		wakeLock.release();

		// Kill the sound's Thread.
		if (soundController != null) {
			soundController.release();
			soundController = null;
		}

		if (textToSpeech != null) {
			textToSpeech.stop();
			textToSpeech.shutdown();
		}

		// Cancelling the timer stops the MessageTask repeats as well as timerTask.
		if (timer != null) {
			timer.cancel();
		}

		if (timerTask != null) {
			timerTask.cancel();
		}

		if (daumAdView != null) {
			daumAdView.c();
		}

		if (admobAdView != null) {
			admobAdView.destroy();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here; on the AdMob path, InterstitialCloseListener
		// finishes the activity once the ad closes or fails to load.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isKoreanLocale) {
				setupDaumExitAd();
				adController.b();
			} else {
				loadInterstitialAdThenExit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		// Creates the chat service first if needed, since the cases below use it.
		hideKeyboard();
		if (chatService == null)
			setupChatService();

		switch (item.getItemId()) {
		case R.id.menu_connect_scan:
			// The item title holds the connection state. CONNECT opens the device list; any other
			// title disconnects, resets the status and sends handleResponse back to the setup
			// phase.
			if (item.getTitle().equals("CONNECT")) {
				// Launch the DeviceListActivity to see devices and do scan
				Intent serverIntent = new Intent(this, DeviceListActivity.class);
				startActivityForResult(serverIntent, 2);
			} else {
				// Close existing connections
				if (chatService != null) {
					chatService.stop();
				}
				// reset defaults
				item.setTitle("CONNECT");
				statusText.setText("Not Connected");
				resetConnection();
			}
			return true;

		case R.id.menu_command: {
			// SETPID mode stops handleResponse from sending, which halts polling; switching back
			// sends ATRV so its reply restarts the poll loop.
			if (item.getTitle().equals("SETPID")) {

				setPidMode = true;
				item.setTitle("GAUGES");
			} else {
				item.setTitle("SETPID");
				setPidMode = false;
				sendCommand("ATRV");
			}
		}
			return true;

		case R.id.menu_settings:
			Intent settingsActivity = new Intent(this, Prefs.class);
			startActivity(settingsActivity);
			return true;

		// Full reset: the flags are cleared, commandIndex goes to 0, the setup phase is forced,
		// and ATZ restarts the adapter. Its reply then sends ATDP and the setup list is walked
		// again.
		case R.id.menu_reset: {
			elmDetected = false;
			protocolDetected = false;
			setPidMode = false;
			pendingReset = false;
			connectedFlag = false;
			commandIndex = 0;
			setPidMode = false;
			optionsMenu.findItem(R.id.menu_command).setTitle("SETPID");
			resetConnection();
			sendCommand("ATZ");
		}
			return true;
		}

		return false;
	}

	@Override
	public synchronized void onPause() {
		super.onPause();
		Log.e("BluetoothChat", "- ON PAUSE -");

		if (soundController != null) {
			soundController.pause();
		}

		if (secondarySoundController != null) {
			secondarySoundController.pause();
		}
		// onResume resumes the sound; a notice's pending resume must not do it in the background.
		handler.removeCallbacks(handler.resumeSound);
		wakeLock.release();
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		wakeLock.acquire();

		resetDisplay();
		hideKeyboard();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		// Preferences are stored as strings and parsed here; a non-numeric value throws
		// NumberFormatException.
		faceColor = Integer.parseInt(prefs.getString("FaceColor", "0"));
		engineDisplacement = Integer.parseInt(prefs.getString("Enginedisplacement", "1500"));
		engineType = Integer.parseInt(prefs.getString("EngineType", "0"));

		engineDisplacement = engineDisplacement / 1500;

		if (soundController != null) {
			soundController.resume();
		}

		if (secondarySoundController != null) {
			secondarySoundController.resume();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Sets the screen name on the shared tracker before sending, so the app-view hit is
		// recorded under it.
		MyApp.getTracker().set("&cd", "리얼카사운드");
		MyApp.getTracker().send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
