/*
 * Finds a bonded strap whose name starts with the parser's prefix, opens an RFCOMM socket to it on
 * a background thread, and feeds fixed-size messages to the parser, keeping the latest valid
 * reading. start() and stop() hold the object's lock, and mSocket marks a running connection:
 * start() does nothing while it is set, and the reader's failure path uses it to tell a dropped
 * link from a stop(). mState and mHeartRate are volatile so another thread can poll getState() and
 * getHeartRate() while the reader thread writes them.
 */
package com.lannozo.android.gogosports.heart.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Connects to the paired heart-rate strap over Bluetooth (serial port profile) and hands each
 * message it sends to the parser; the state and the last heart rate can be read at any time.
 */
public class BluetoothSensorManager {
	/**
	 * The well-known Serial Port Profile service UUID, used to open the RFCOMM channel.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public static final String STATE_NONE = "NONE";
	public static final String STATE_CONNECTING = "CONNECTING";
	public static final String STATE_CONNECTED = "CONNECTED";
	/**
	 * The failure state's string value is DISCONNECTED, so callers comparing strings see that
	 * word.
	 */
	public static final String STATE_FAILED = "DISCONNECTED";

	private final ZephyrMessageParser mParser;
	private volatile String mState = STATE_NONE;
	/**
	 * -1 means no valid reading yet; stop() puts it back to -1.
	 */
	private volatile int mHeartRate = -1;
	private BluetoothSocket mSocket;

	public BluetoothSensorManager(Context context, ZephyrMessageParser parser) {
		mParser = parser;
	}

	/** Connects in the background to the first paired device whose name the parser knows. */
	public synchronized void start() {
		if (mSocket != null) {
			return;
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			mState = STATE_FAILED;
			return;
		}
		BluetoothDevice strap = null;
		// The loop does not break on a match, so when several bonded devices share the prefix the
		// last one in iteration order is used.
		for (BluetoothDevice device : adapter.getBondedDevices()) {
			if (device.getName() != null && device.getName().startsWith(mParser.getDeviceNamePrefix())) {
				strap = device;
			}
		}
		if (strap == null) {
			mState = STATE_FAILED;
			return;
		}
		// Set before the thread starts, so a poll right after start() already sees CONNECTING.
		mState = STATE_CONNECTING;
		final BluetoothDevice device = strap;
		new Thread() {
			@Override
			public void run() {
				read(device);
			}
		}.start();
	}

	private void read(BluetoothDevice device) {
		try {
			BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			// Published under the lock before the blocking connect(), so stop() can close this
			// socket and make connect() or readFully() throw.
			synchronized (this) {
				mSocket = socket;
			}
			socket.connect();
			mState = STATE_CONNECTED;
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] message = new byte[ZephyrMessageParser.MESSAGE_LENGTH];
			while (true) {
				// readFully blocks until all 60 bytes arrive, and throws EOFException, an
				// IOException, when the stream ends, which leaves the loop.
				in.readFully(message);
				int nHeartRate = mParser.parseHeartRate(message);
				// Rejected frames come back as -1 and leave the previous reading in place.
				if (nHeartRate >= 0) {
					mHeartRate = nHeartRate;
				}
			}
		} catch (IOException e) {
			// A stop closes the socket on purpose and says so itself.
			if (mSocket != null) {
				mState = STATE_FAILED;
			}
		}
	}

	public synchronized void stop() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mSocket = null;
		}
		// Reset even when no socket exists, so a stop after a failed start turns STATE_FAILED back
		// into STATE_NONE.
		mState = STATE_NONE;
		mHeartRate = -1;
	}

	public String getState() { return mState; }
	public int getHeartRate() { return mHeartRate; }
}
