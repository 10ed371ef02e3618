/*
 * About page that shows the installed version name, closes on the back button, and opens the Play
 * Store web address when the advice text is tapped. Version data comes from the package manager
 * through getVersionData, which falls back to defaults when the lookup fails.
 */
package com.lannozo.android.gogosports.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannozo.android.gogosports.R;

public class SettingAboutActivity extends Activity{
	private ImageButton m_imageBtnBack;
	private TextView m_tvTitle,m_tvAdvice,m_tvVersion;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
		setContentView(R.layout.setting_about);
		findView();
		setListensers();
		// Index 0 of getVersionData is the version name. It is an empty string if the lookup
		// failed.
		m_tvVersion.setText(getVersionData()[0]);

		m_tvTitle.setText(getString(R.string.setting_about));
		// While this screen is in front, the hardware volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);	
	}
	
	@Override
	protected void onPause() {
		overridePendingTransition(R.anim.hold, R.anim.push_out_to_right);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void findView(){
		m_tvTitle = (TextView)findViewById(R.id.textView_title);
		m_imageBtnBack = (ImageButton)findViewById(R.id.imageButton_back);
		m_tvAdvice = (TextView)findViewById(R.id.textView_advice);
		m_tvVersion = (TextView)findViewById(R.id.textView_version);
	}
	
	private void setListensers(){
		m_imageBtnBack.setOnClickListener(onBack);
		m_tvAdvice.setOnClickListener(aboutAdvice);
	}
	
	private View.OnClickListener onBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private View.OnClickListener aboutAdvice = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Uri uri = Uri.parse("https://play.google.com/store/");
			// ACTION_VIEW with a web URI lets the system pick an app, such as a browser or store
			// client, to show the page.
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);	
		}
	};
	
	private String[] getVersionData() {
		// The defaults are version name "", package name "" and version code "0". Any exception
		// during lookup leaves them unchanged.
		String[] returndata = { "", "", "0" };
		try {
			ComponentName comp = new ComponentName(this,
					SettingAboutActivity.class);
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(
					comp.getPackageName(), 0);
			returndata[0] = pinfo.versionName;
			returndata[1] = pinfo.packageName;
			// The integer version code is stored as a string so all three values fit in one String
			// array.
			returndata[2] = String.valueOf(pinfo.versionCode);
		} catch (Exception e) {
		}
		return returndata;
	}
}
