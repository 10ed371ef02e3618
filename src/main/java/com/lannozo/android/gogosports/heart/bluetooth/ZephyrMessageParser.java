/*
 * Checks a 60-byte frame's fixed framing bytes and reads the heart rate out of it as an unsigned
 * byte.
 */
package com.lannozo.android.gogosports.heart.bluetooth;

/**
 * Reads the Zephyr HxM strap's general data message: STX 0x02, message id 0x26, a 55-byte
 * payload, CRC and ETX 0x03, 60 bytes in all. The heart rate is the payload's tenth byte.
 */
public class ZephyrMessageParser {
	public static final int MESSAGE_LENGTH = 60;
	private static final int STX = 0x02;
	private static final int ETX = 0x03;
	private static final int MESSAGE_ID = 0x26;
	private static final int PAYLOAD_LENGTH = 55;

	/** The heart rate in beats per minute, or -1 when the bytes are no data message. */
	public int parseHeartRate(byte[] message) {
		// STX, ETX and 55 are below 128, so comparing the signed bytes to them directly is exact;
		// the id byte is masked to compare it unsigned.
		if (message.length < MESSAGE_LENGTH || message[0] != STX || (message[1] & 0xFF) != MESSAGE_ID
				|| message[2] != PAYLOAD_LENGTH || message[MESSAGE_LENGTH - 1] != ETX) {
			return -1;
		}
		// The payload starts at index 3, so index 12 is its tenth byte; the mask gives 0 to 255,
		// e.g. a raw byte of -76 becomes 180.
		return message[3 + 9] & 0xFF;
	}

	/** The strap's Bluetooth name starts so. */
	public String getDeviceNamePrefix() {
		return "HXM";
	}
}
