/*
 * A bound service whose binder returns the AntPlusManager built in onCreate, so every client bound
 * to this service instance shares one manager and its readings.
 */
package com.lannozo.android.gogosports;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/** A local-binder service that owns the single AntPlusManager and hands it to who binds. */
public class AntPlusService extends Service {
	public class LocalBinder extends Binder {
		public AntPlusManager getManager() {
			return mManager;
		}
	}

	private AntPlusManager mManager;
	private final IBinder mBinder = new LocalBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		// Building the manager also registers it as the AntInterface receiver.
		mManager = new AntPlusManager();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
