/*
 * Stand-in for the ANT radio service's AntInterface (com.dsi.ant), which no registry here serves.
 * A device is not rebuilt: the radio reports ANT support as the system property
 * gogosports.ant.support says, and delivers to its receiver the broadcast data pages that a test
 * or run hands it for an open channel.
 */
package com.dsi.ant;

import android.content.Context;

public final class AntInterface {
	public static final String SUPPORT_PROPERTY = "gogosports.ant.support";

	/** What the radio hands on from an open channel. */
	public interface Receiver {
		void onBroadcastData(byte channel, short deviceNumber, byte[] page);
		void onChannelLost(byte channel);
	}

	private static Receiver sReceiver;
	private static boolean sEnabled;
	private static final short[] sOpenDevice = new short[8];
	private static final boolean[] sOpen = new boolean[8];

	private AntInterface() { }

	public static boolean hasAntSupport(Context context) {
		return Boolean.getBoolean(SUPPORT_PROPERTY);
	}

	/** A new client starts with every channel closed. */
	public static void setReceiver(Receiver receiver) {
		sReceiver = receiver;
		java.util.Arrays.fill(sOpen, false);
	}
	public static boolean isEnabled() { return sEnabled; }
	public static void enable() { sEnabled = hasAntSupport(null); }

	/** Opens a channel that listens for deviceNumber, or for any device when it is 0. */
	public static boolean openChannel(byte channel, short deviceNumber, byte deviceType, byte transmissionType,
			short period, byte freq, byte proxSearch) {
		if (!sEnabled) {
			return false;
		}
		sOpen[channel] = true;
		sOpenDevice[channel] = deviceNumber;
		return true;
	}

	public static void closeChannel(byte channel) { sOpen[channel] = false; }

	/** The sensor side: a device sends one 8-byte data page; it arrives only on an open, matching channel. */
	public static boolean deliverBroadcast(byte channel, short deviceNumber, byte[] page) {
		if (!sOpen[channel] || (sOpenDevice[channel] != 0 && sOpenDevice[channel] != deviceNumber) || sReceiver == null) {
			return false;
		}
		sReceiver.onBroadcastData(channel, deviceNumber, page);
		return true;
	}

	/** The sensor side: the device on an open channel stops sending. */
	public static void loseSensor(byte channel) {
		if (sOpen[channel] && sReceiver != null) {
			sReceiver.onChannelLost(channel);
		}
	}
}
