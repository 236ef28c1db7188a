/*
 * Robolectric tests of the Bluetooth path, from the enable request through the paired-device list
 * to an OBD session and its loss. They drive the real BluetoothChatService over shadow sockets,
 * with Elm327Adapter answering on the socket's streams. Results are read from the status text,
 * toasts and activity results.
 */
package com.brivinia.realcarsoundobd2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Collections;
import java.util.UUID;

import elm327.Elm327Adapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class BluetoothTest extends AppTest {
	/**
	 * DeviceListActivity sets a bare ListView as its content, so the list is the first child of
	 * the content frame.
	 */
	static ListView listOf(Activity activity) {
		return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void theBluetoothButtonAsksToEnableBluetooth() {
		RealCarSoundActivity activity = start();
		activity.bluetoothButton.performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		// Request code 3 is the enable request; a cancel result toasts, while an OK result hides
		// the Bluetooth button and shows the connect button.
		assertEquals(3, request.requestCode);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertEquals("BT not enabled", ShadowToast.getTextOfLatestToast());
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals(View.GONE, activity.bluetoothButton.getVisibility());
		assertEquals(View.VISIBLE, activity.connectRadio.getVisibility());
	}

	@Test
	public void theConnectButtonOpensTheListOfPairedDevices() {
		RealCarSoundActivity activity = start();
		pairAdapter();
		// With Bluetooth on, one tap shows the connect button.
		activity.bluetoothButton.performClick();
		assertEquals(View.VISIBLE, activity.connectRadio.getVisibility());
		assertTrue(ShadowLog.getLogsForTag("GAv3").stream().anyMatch(log -> log.msg.contains("블루투스버튼")));
		activity.connectRadio.performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// Request code 2 marks the device-list request, set apart from the enable request's 3.
		assertEquals(2, request.requestCode);

		ActivityController<DeviceListActivity> list = Robolectric.buildActivity(DeviceListActivity.class,
				request.intent).setup();
		ListView devices = listOf(list.get());
		// The item is name, newline and address, and a tap returns only the address with
		// RESULT_OK.
		assertEquals("OBDII\n" + ADDRESS, devices.getItemAtPosition(0));
		shadowOf(devices).performItemClick(0);
		assertTrue(list.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list.get()).getResultCode());
		assertEquals(ADDRESS, shadowOf(list.get()).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));

		// With no bonded devices the list holds just the placeholder, and a tap on it must leave
		// the activity open.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
		DeviceListActivity none = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		ListView empty = listOf(none);
		assertEquals("No devices have been paired", empty.getItemAtPosition(0));
		shadowOf(empty).performItemClick(0);
		assertFalse(none.isFinishing());
	}

	@Test
	public void anObdSessionDrivesTheGaugeAndTheLoadUntilTheLinkIsLost() throws Exception {
		RealCarSoundActivity activity = start();
		BluetoothSocket socket = pairAdapter().createRfcommSocketToServiceRecord(UUID.randomUUID());
		// The test holds this socket and blocks its connect, so the connecting state shows in the
		// status before the block is lifted.
		shadowOf(socket).blockConnect();
		link(activity);
		waitFor("connecting", () -> text(activity, R.id.Status).equals("connecting…"));
		shadowOf(socket).unblockConnect();
		waitFor("connected", () -> text(activity, R.id.Status).equals("connected to OBDII"));

		Elm327Adapter adapter = new Elm327Adapter(shadowOf(socket).getOutputStreamSink(),
				shadowOf(socket).getInputStreamFeeder());
		adapter.setRpm(2500);
		adapter.setLoad(40);
		new Thread(adapter).start();
		// The status joins the version and protocol replies with their spaces removed.
		waitFor("version and protocol", () -> text(activity, R.id.Status).equals("ELM327v1.5 AUTO,ISO15765-4(CAN11/500)"));
		waitFor("rpm on the gauge", () -> MainScreenTest.gauge(activity, "target") == 2500f);
		waitFor("engine load", () -> text(activity, R.id.Engineload).startsWith("Engine Load\n40"));

		// Closing the adapter ends the app's read loop; failed then toasts the loss and sets state
		// 0, so the connect button opens the device list again.
		adapter.close();
		waitFor("link lost", () -> "Device connection was lost".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("not connected", text(activity, R.id.Status));
		activity.connectRadio.performClick();
		assertEquals(DeviceListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void aFailedConnectionLeavesTheServiceIdle() throws Exception {
		RealCarSoundActivity activity = start();
		// A closed socket cannot connect.
		pairAdapter().createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
		link(activity);
		waitFor("failure told", () -> "Unable to connect device".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, activity.chatService.getState());
		assertEquals("not connected", text(activity, R.id.Status));
	}
}
