/*
 * Splash screen that shows the logo layout, then after DELAYED_TIME milliseconds opens
 * WelcomeActivity and finishes itself. Destroying the activity earlier cancels the pending start.
 */
package com.lannozo.android.gogosports.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.lannozo.android.gogosports.R;

public class LogoActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo_activity);
		mPostDelayedHandler.postDelayed(startConnecting, DELAYED_TIME);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		// Removing the pending runnable stops WelcomeActivity from opening after the splash has
		// already been closed.
		mPostDelayedHandler.removeCallbacks(startConnecting);
	}
	
	private Handler mPostDelayedHandler = new Handler();
	/**
	 * Splash duration in milliseconds (3 seconds).
	 */
	private final int DELAYED_TIME = 3000;
	
	private Runnable startConnecting = new Runnable(){
		@Override
		public void run() {
			Intent intent = new Intent(LogoActivity.this, WelcomeActivity.class);
			startActivity(intent);
			finish();
		}
			
	};
	
	private String getVersionName() {
		String versionName =null;
		try {
			ComponentName comp = new ComponentName(this, LogoActivity.class);
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(
					comp.getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return versionName;
	}
}
