/*
 * Mutable holder for one channel's transmission settings plus initializing and deinitializing
 * flags, both set false on construction.
 */
package com.lannozo.android.gogosports;

public class ChannelConfiguration {
	// WORKING DATA
	public boolean isInitializing;
	public boolean isDeinitializing;

	// TRANSMISSION DATA
	public short deviceNumber;
	public byte deviceType;
	public byte TransmissionType;
	public short period;
	public byte freq;
	public byte proxSearch;

	public ChannelConfiguration() {
		isInitializing = false;
		isDeinitializing = false;
	}
}
