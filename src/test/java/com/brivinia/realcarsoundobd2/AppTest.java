package com.brivinia.realcarsoundobd2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import elm327.Elm327Adapter;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as its manifest does and drives it: the main looper, Bluetooth and the adapter. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String ADDRESS = "00:11:22:33:44:55";
	private final List<ActivityController<RealCarSoundActivity>> started = new ArrayList<>();

	ActivityController<RealCarSoundActivity> launch() {
		ActivityController<RealCarSoundActivity> controller = Robolectric.buildActivity(RealCarSoundActivity.class)
				.setup();
		started.add(controller);
		return controller;
	}

	RealCarSoundActivity start() {
		return launch().get();
	}

	@After
	public void stopApp() {
		for (ActivityController<RealCarSoundActivity> controller : started) {
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
	}

	/** Runs the main looper until done, while the app's threads go on; fails after 8 s. */
	static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 8000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("never: " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Bluetooth on with the adapter paired. */
	static BluetoothDevice pairAdapter() {
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bluetooth).setEnabled(true);
		BluetoothDevice device = bluetooth.getRemoteDevice(ADDRESS);
		shadowOf(device).setName("OBDII");
		shadowOf(bluetooth).setBondedDevices(Collections.singleton(device));
		return device;
	}

	/**
	 * Connects as a user does: the Bluetooth button sets the service up and shows the connect
	 * button, which opens the device list, whose answer connects. Returns the link's socket.
	 */
	static BluetoothSocket link(RealCarSoundActivity activity) throws Exception {
		pairAdapter();
		activity.findViewById(R.id.bluetoothBtn).performClick();
		activity.findViewById(R.id.btn_connect).performClick();
		return pick(activity);
	}

	/** Answers the device list that the app opened with the adapter. Returns the link's socket. */
	static BluetoothSocket pick(RealCarSoundActivity activity) throws Exception {
		Intent list = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(DeviceListActivity.class.getName(), list.getComponent().getClassName());
		shadowOf(activity).receiveResult(list, Activity.RESULT_OK,
				new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, ADDRESS));
		// Robolectric hands every RFCOMM socket out once: this is the app's.
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
				.createRfcommSocketToServiceRecord(UUID.randomUUID());
	}

	/** Links the app and waits until it has taken the connection. */
	static BluetoothSocket connected(RealCarSoundActivity activity) throws Exception {
		BluetoothSocket socket = link(activity);
		waitFor("connected", () -> activity.connectedFlag);
		return socket;
	}

	/** Waits until the app has taken the link, then answers on it as a stand-in ELM327, until it polls. */
	static Elm327Adapter connectAdapter(RealCarSoundActivity activity, BluetoothSocket socket) throws Exception {
		waitFor("connected", () -> activity.connectedFlag);
		Elm327Adapter adapter = new Elm327Adapter(shadowOf(socket).getOutputStreamSink(),
				shadowOf(socket).getInputStreamFeeder());
		new Thread(adapter).start();
		waitFor("polling", () -> activity.initComplete);
		return adapter;
	}
}
