/*
 * Shows one switch that decides whether track points are uploaded instantly, plus a shortcut to
 * the system location settings. onCreate finds the views, wires the clicks and sets the switch
 * from MySportActivity's current value, keeping that value in m_bSwitch1 as the baseline. When the
 * user leaves through the on-screen back button or the hardware back key, updateSettingParamsDB
 * compares the switch with the baseline. Only when they differ does it write Y or N to the
 * settings store and push the new flag back to MySportActivity.
 */
package com.lannozo.android.gogosports.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.util.Utils;
import com.lannozo.android.gogosports.wrapper.SettingParamsWrapper;
import com.google.analytics.tracking.android.Tracker;

public class SettingLoctionActivity extends Activity implements OnClickListener
{
	//===========================================================
	// Constants
	//===========================================================
	private final String SETTING_LOCTION = "instant_upload_track_point";
	
	//===========================================================
	// Fields
	//===========================================================
	private Switch m_switchLoctionSetting = null;
	private ImageButton m_imagebtnBack = null;
	private TextView m_tvTitle = null;
	private TextView m_tvGps = null;
	
	/**
	 * Last value known to be saved; updateSettingParamsDB writes only when the switch differs from
	 * it, so a second save without a change does nothing.
	 */
	private boolean m_bSwitch1 = false;
	
	private Tracker m_Tracker = null;

	//===========================================================
	// Methods for/from SuperClass/Interfaces
	//===========================================================
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Slides this screen in from the right while the previous one holds still; onPause plays
		// the reverse animation.
		overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
		
		setContentView(R.layout.setting_loction);

		m_Tracker = Utils.GAEasyTracker(this);

		findView();
		listener();
		// Must run after findView, because it reads m_switchLoctionSetting.
		setInitial();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		m_tvTitle.setText(getString(R.string.setting_loc_title));
	}
	
	@Override
	protected void onPause()
	{
		overridePendingTransition(R.anim.hold, R.anim.push_out_to_right);
		
		super.onPause();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Save the setting when the back key is pressed
		if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			updateSettingParamsDB();
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	//===========================================================
	// Methods
	//===========================================================
	private void findView()
	{
		m_tvTitle = (TextView)findViewById(R.id.textView_title);
		m_tvGps = (TextView)findViewById(R.id.textView_gps_setting);
		m_imagebtnBack = (ImageButton)findViewById(R.id.imageButton_back);
		
		m_switchLoctionSetting = (Switch)findViewById(R.id.switch_loction_setting);
	}
	
	private void listener()
	{
		m_imagebtnBack.setOnClickListener(this);
		m_tvGps.setOnClickListener(this);
	}
	
	private void setInitial()
	{
		// Reset to off first, so the switch starts unchecked when MySportActivity has no instance.
		m_bSwitch1 = false;
		if (MySportActivity.getInstance() != null)
			m_bSwitch1 = MySportActivity.getInstance().getLoadTrackPoint();
		m_switchLoctionSetting.setChecked(m_bSwitch1);
	}

	@Override
	public void onClick(View v) 
	{
		if (v.getId() == m_imagebtnBack.getId())
		{
			// Saving here before finish is what persists a change on the button path; onDestroy
			// does not save in this class.
			updateSettingParamsDB();
			finish();
		}else if (v.getId() == m_tvGps.getId()) {
			// Opens the system location source settings screen; nothing is saved on this path.
			Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(callGPSSettingIntent);
		}
	}
	
	private void updateSettingParamsDB()
	{
		// Example: baseline false and switch now on, so m_bSwitch1 becomes true, "Y" is stored for
		// the current user and MySportActivity is told; if the switch is still off, nothing is
		// written.
		if (m_switchLoctionSetting.isChecked() != m_bSwitch1) {
			m_bSwitch1 = m_switchLoctionSetting.isChecked();
			String strValue;
			if (m_bSwitch1)
				strValue = "Y";
			else
				strValue = "N";
			SettingParamsWrapper settingParamsWrapper = new SettingParamsWrapper();
			settingParamsWrapper.memberId = WelcomeActivity.m_strUserGuid;
			settingParamsWrapper.key = SETTING_LOCTION;
			settingParamsWrapper.value = strValue;
			// The record is keyed by the user guid held in WelcomeActivity and by SETTING_LOCTION,
			// and is written through MySportActivity's static mDBBean.
			MySportActivity.mDBBean.updateSettingParamsDB(settingParamsWrapper);
			if (MySportActivity.getInstance() != null)
				MySportActivity.getInstance().setLoadTrackPoint(m_bSwitch1);
		}
	}
}
