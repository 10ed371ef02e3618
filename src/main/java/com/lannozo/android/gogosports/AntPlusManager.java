/*
 * Turns ANT+ broadcast pages from two fixed channels into readings and change callbacks.
 * openChannel and closeChannel drive the radio and each channel's state, while onBroadcastData and
 * onChannelLost arrive through AntInterface, because the constructor registers this object as the
 * receiver. State moves only through setState, which calls notifyChannelStateChanged only on a
 * real change. The combo channel turns two successive pages into cadence and speed, so it keeps
 * the last page, and requestReset or a lost channel drops it. All readers share one set of fields;
 * getBPM, getSpeed and getCadence return the latest values.
 */
package com.lannozo.android.gogosports;

import com.dsi.ant.AntInterface;

/**
 * The ANT+ radio manager. Channel 0 listens to a heart-rate monitor, channel 1 to a bike speed and
 * cadence sensor; each broadcast data page is decoded into beats per minute, km/h and rpm, and
 * the app is called back on each change.
 */
public class AntPlusManager implements AntInterface.Receiver {
	public enum ChannelStates { CLOSED, PENDING_OPEN, SEARCHING, TRACKING_STATUS, TRACKING_DATA, OFFLINE }

	public interface Callbacks {
		void errorCallback();
		void notifyAntStateChanged();
		void notifyChannelStateChanged(byte channel);
		void notifyChannelDataChanged(byte channel);
	}

	private static final byte HRM_CHANNEL = 0;
	private static final byte COMBO_CHANNEL = 1;
	/** Wheel circumference in mm. */
	private static int sWheelSize = 2096;

	/**
	 * Both arrays are indexed by channel number, so only channels 0 and 1 have a slot.
	 */
	private final ChannelConfiguration[] mConfig = { new ChannelConfiguration(), new ChannelConfiguration() };
	private final ChannelStates[] mState = { ChannelStates.CLOSED, ChannelStates.CLOSED };
	private Callbacks mCallbacks;
	private short mBufferThreshold = 0;
	private int mBPM;
	/**
	 * -1 means no speed or cadence has been computed yet; requestReset restores it.
	 */
	private float mSpeed = -1;
	private float mCadence = -1;
	/** The previous combo page's event times and revolution counts, or null before the first. */
	private int[] mLastCombo;

	public AntPlusManager() {
		// Only the device type and period differ between the two channels; setChannel gives both
		// the same frequency and proximity search.
		setChannel(mConfig[HRM_CHANNEL], (byte) 120, (short) 8070);
		setChannel(mConfig[COMBO_CHANNEL], (byte) 121, (short) 8086);
		AntInterface.setReceiver(this);
	}

	private static void setChannel(ChannelConfiguration config, byte deviceType, short period) {
		config.deviceType = deviceType;
		config.period = period;
		config.freq = 57;
		config.proxSearch = 7;
	}

	public static void setWheelSize(int wheelSize) { sWheelSize = wheelSize; }

	public void setCallbacks(Callbacks callbacks) { mCallbacks = callbacks; }

	public boolean isEnabled() { return AntInterface.isEnabled(); }

	public void doEnable() {
		AntInterface.enable();
		if (mCallbacks != null) {
			mCallbacks.notifyAntStateChanged();
		}
	}

	public boolean checkAntState() { return AntInterface.isEnabled(); }

	/**
	 * The states are set directly, not through setState, so no notifyChannelStateChanged call is
	 * made here.
	 */
	public void clearChannelStates() {
		mState[HRM_CHANNEL] = ChannelStates.CLOSED;
		mState[COMBO_CHANNEL] = ChannelStates.CLOSED;
		requestReset();
	}

	public boolean isChannelOpen(byte channel) { return mState[channel] != ChannelStates.CLOSED; }

	/** The first channel to open also switches the radio on. */
	public void openChannel(byte channel, boolean isFirstChannel) {
		ChannelConfiguration config = mConfig[channel];
		if (isFirstChannel && !AntInterface.isEnabled()) {
			AntInterface.enable();
		}
		// isInitializing is true only while AntInterface.openChannel runs.
		config.isInitializing = true;
		setState(channel, ChannelStates.PENDING_OPEN);
		boolean opened = AntInterface.openChannel(channel, config.deviceNumber, config.deviceType,
				config.TransmissionType, config.period, config.freq, config.proxSearch);
		config.isInitializing = false;
		if (opened) {
			setState(channel, ChannelStates.SEARCHING);
		} else {
			setState(channel, ChannelStates.CLOSED);
			if (mCallbacks != null) {
				mCallbacks.errorCallback();
			}
		}
	}

	public void closeChannel(byte channel) {
		// Same bracketing as in openChannel: isDeinitializing is true only during the close call.
		mConfig[channel].isDeinitializing = true;
		AntInterface.closeChannel(channel);
		mConfig[channel].isDeinitializing = false;
		setState(channel, ChannelStates.CLOSED);
	}

	/** Forgets the readings, so that the next pages start afresh. */
	public void requestReset() {
		mBPM = 0;
		mSpeed = -1;
		mCadence = -1;
		mLastCombo = null;
	}

	@Override
	public void onBroadcastData(byte channel, short deviceNumber, byte[] page) {
		// A device number of 0 is filled from the first page heard; after that later pages never
		// overwrite it, unless setDeviceNumberHRM or setDeviceNumberSDM sets it again.
		if (mConfig[channel].deviceNumber == 0) {
			mConfig[channel].deviceNumber = deviceNumber;
		}
		if (channel == HRM_CHANNEL) {
			// The computed heart rate is the last byte of every heart-rate page.
			mBPM = page[7] & 0xFF;
			setState(channel, ChannelStates.TRACKING_DATA);
		} else {
			// Read as 16-bit words in the order the differences below use: cadence event time,
			// cadence revolutions, speed event time, speed revolutions.
			int[] combo = { word(page, 0), word(page, 2), word(page, 4), word(page, 6) };
			// The first page after a reset or a lost channel is only a baseline, so nothing can be
			// computed from it yet.
			if (mLastCombo == null) {
				setState(channel, ChannelStates.TRACKING_STATUS);
			} else {
				// The masks undo the 16-bit counter wrap. For example, a last value of 65530 and a
				// new value of 10 give (10 - 65530) & 0xFFFF = 16.
				int cadenceTime = (combo[0] - mLastCombo[0]) & 0xFFFF;
				int cadenceRevs = (combo[1] - mLastCombo[1]) & 0xFFFF;
				int speedTime = (combo[2] - mLastCombo[2]) & 0xFFFF;
				int speedRevs = (combo[3] - mLastCombo[3]) & 0xFFFF;
				// Event times count 1/1024 s; an unchanged time means no new revolution.
				if (cadenceTime > 0) {
					// 1 revolution in 1024 ticks (one second) gives 60 * 1024 * 1 / 1024 = 60 rpm.
					mCadence = 60f * 1024f * cadenceRevs / cadenceTime;
				}
				if (speedTime > 0) {
					// With 2 revolutions of a 2096 mm wheel in 2048 ticks: 4.192 m / 2 s = 2.096
					// m/s, times 3.6 = about 7.55 km/h.
					mSpeed = 3.6f * (speedRevs * sWheelSize / 1000f) / (speedTime / 1024f);
				}
				setState(channel, ChannelStates.TRACKING_DATA);
			}
			// Stored on every page, so the next page is measured against this one.
			mLastCombo = combo;
		}
		if (mCallbacks != null) {
			mCallbacks.notifyChannelDataChanged(channel);
		}
	}

	@Override
	public void onChannelLost(byte channel) {
		// Clearing the baseline makes the first page after reacquisition a new baseline, so the
		// gap spent offline is never treated as one interval.
		if (channel == COMBO_CHANNEL) {
			mLastCombo = null;
		}
		setState(channel, ChannelStates.OFFLINE);
	}

	private static int word(byte[] page, int index) {
		// Little-endian: bytes 0x34 then 0x12 give 0x1234. The masks stop sign extension of bytes
		// of 0x80 and above.
		return (page[index] & 0xFF) | ((page[index + 1] & 0xFF) << 8);
	}

	private void setState(byte channel, ChannelStates state) {
		// Repeated calls with the same state are dropped, so callbacks fire once per transition
		// even though each heart-rate page sets TRACKING_DATA again.
		if (mState[channel] != state) {
			mState[channel] = state;
			if (mCallbacks != null) {
				mCallbacks.notifyChannelStateChanged(channel);
			}
		}
	}

	public ChannelStates getHrmState() { return mState[HRM_CHANNEL]; }
	public ChannelStates getComboState() { return mState[COMBO_CHANNEL]; }
	public int getBPM() { return mBPM; }
	public float getSpeed() { return mSpeed; }
	public float getCadence() { return mCadence; }
	public short getDeviceNumberHRM() { return mConfig[HRM_CHANNEL].deviceNumber; }
	public void setDeviceNumberHRM(short deviceNumber) { mConfig[HRM_CHANNEL].deviceNumber = deviceNumber; }
	public short getDeviceNumberSDM() { return mConfig[COMBO_CHANNEL].deviceNumber; }
	public void setDeviceNumberSDM(short deviceNumber) { mConfig[COMBO_CHANNEL].deviceNumber = deviceNumber; }
	public byte getProximityThreshold() { return mConfig[HRM_CHANNEL].proxSearch; }

	public void setProximityThreshold(byte threshold) {
		mConfig[HRM_CHANNEL].proxSearch = threshold;
		mConfig[COMBO_CHANNEL].proxSearch = threshold;
	}

	public short getBufferThreshold() { return mBufferThreshold; }
	public void setBufferThreshold(short threshold) { mBufferThreshold = threshold; }
}
