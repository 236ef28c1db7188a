package com.brivinia.realcarsoundobd2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Keeps one RFCOMM link to the ELM327 adapter. States: 0 idle, 1 listening, 2 connecting, 3
 * connected. Posts to the handler: 1 state change (arg1), 2 one whole reply up to and including
 * the '>' prompt (obj), 3 bytes written, 4 device name ("device_name"), 5 a toast ("toast") when
 * a connection fails or is lost, after which the state is 0 again.
 */
public class BluetoothChatService {
	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final Handler handler;
	private ConnectThread connectThread;
	private ConnectedThread connectedThread;
	private int state = 0;

	public BluetoothChatService(Context context, Handler handler) {
		this.handler = handler;
	}

	private synchronized void setState(int newState) {
		Log.d("BluetoothChat", "setState() " + state + " -> " + newState);
		state = newState;
		handler.obtainMessage(1, newState, -1).sendToTarget();
	}

	public synchronized int getState() {
		return state;
	}

	/**
	 * Drops any link and waits, idle, for connect(): the app only connects out, it never listens.
	 */
	public synchronized void start() {
		stop();
	}

	public synchronized void connect(BluetoothDevice device) {
		cancelThreads();
		connectThread = new ConnectThread(device);
		connectThread.start();
		setState(2);
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) throws IOException {
		connectThread = null;
		connectedThread = new ConnectedThread(socket);
		connectedThread.start();
		Message msg = handler.obtainMessage(4);
		Bundle bundle = new Bundle();
		bundle.putString("device_name", device.getName());
		msg.setData(bundle);
		handler.sendMessage(msg);
		setState(3);
	}

	public synchronized void stop() {
		cancelThreads();
		setState(0);
	}

	public void write(byte[] out) {
		ConnectedThread thread;
		synchronized (this) {
			if (state != 3) {
				return;
			}
			thread = connectedThread;
		}
		thread.write(out);
	}

	private void cancelThreads() {
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}
	}

	/**
	 * Tells the user and goes idle, unless the thread that failed has already been replaced.
	 */
	private synchronized void failed(Thread thread, String text) {
		if (thread != connectThread && thread != connectedThread) {
			return;
		}
		connectThread = null;
		connectedThread = null;
		Message msg = handler.obtainMessage(5);
		Bundle bundle = new Bundle();
		bundle.putString("toast", text);
		msg.setData(bundle);
		handler.sendMessage(msg);
		setState(0);
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice device;
		private BluetoothSocket socket;

		ConnectThread(BluetoothDevice device) {
			this.device = device;
		}

		@Override
		public void run() {
			try {
				BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
				socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
				socket.connect();
				connected(socket, device);
			} catch (IOException e) {
				cancel();
				failed(this, "Unable to connect device");
			}
		}

		void cancel() {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket socket;
		private final InputStream in;
		private final OutputStream out;

		ConnectedThread(BluetoothSocket socket) throws IOException {
			this.socket = socket;
			in = socket.getInputStream();
			out = socket.getOutputStream();
		}

		@Override
		public void run() {
			StringBuilder reply = new StringBuilder();
			byte[] buffer = new byte[1024];
			try {
				for (int n; (n = in.read(buffer)) != -1;) {
					reply.append(new String(buffer, 0, n));
					// Each reply ends with the adapter's '>' prompt.
					for (int end; (end = reply.indexOf(">")) != -1; reply.delete(0, end + 1)) {
						handler.obtainMessage(2, reply.substring(0, end + 1)).sendToTarget();
					}
				}
			} catch (IOException e) {
			}
			cancel();
			failed(this, "Device connection was lost");
		}

		void write(byte[] bytes) {
			try {
				out.write(bytes);
				out.flush();
				handler.obtainMessage(3, bytes).sendToTarget();
			} catch (IOException e) {
				Log.e("BluetoothChat", "Exception during write", e);
			}
		}

		void cancel() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
