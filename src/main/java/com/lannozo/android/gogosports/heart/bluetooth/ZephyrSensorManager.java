/*
 * Specializes BluetoothSensorManager only by passing a new ZephyrMessageParser to its constructor.
 */
package com.lannozo.android.gogosports.heart.bluetooth;

import android.content.Context;

public class ZephyrSensorManager extends BluetoothSensorManager {

    public ZephyrSensorManager(final Context context) {
        super(context, new ZephyrMessageParser());
    }
}
