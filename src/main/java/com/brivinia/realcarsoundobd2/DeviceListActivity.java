/*
 * Builds a bare ListView over an ArrayAdapter of bonded devices, each item the name and address on
 * two lines, and hands the tapped address back to the caller.
 */
package com.brivinia.realcarsoundobd2;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the paired devices. A tap returns RESULT_OK with the device's address in
 * EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Select a device");

		final ArrayAdapter<String> devices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		// Only bonded devices are listed and no discovery runs, so the adapter must be paired
		// before it can be picked.
		for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			devices.add(device.getName() + "\n" + device.getAddress());
		}
		// Taken before the placeholder is added, since the list is no longer empty after that; a
		// tap on the placeholder then returns without a result or a finish.
		final boolean nonePaired = devices.isEmpty();
		if (nonePaired) {
			devices.add("No devices have been paired");
		}

		ListView list = new ListView(this);
		list.setAdapter(devices);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (nonePaired) {
					return;
				}
				// The address is the last line of the item.
				String item = devices.getItem(position);
				Intent intent = new Intent();
				// For "OBDII\n00:11:22:33:44:55" the text after the last newline is the address,
				// even if the name itself holds a newline.
				intent.putExtra(EXTRA_DEVICE_ADDRESS, item.substring(item.lastIndexOf('\n') + 1));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		setContentView(list);
	}
}
