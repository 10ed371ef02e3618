/*
 * Shows one voice-broadcast switch. setInitial creates the SettingParamsWrapper used for saving
 * and, when MySportActivity has an instance, copies its voice-broadcast flag into both the switch
 * and m_bVoiceBroadcast. The back button only finishes the activity. onDestroy calls
 * saveVoiceBroadcast, which writes and passes on the flag only if the switch has moved away from
 * that starting value.
 */
package com.lannozo.android.gogosports.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.wrapper.SettingParamsWrapper;

public class SettingNotifyActivity extends Activity implements OnClickListener
{
	//===========================================================
	// Fields
	//===========================================================
	private ImageButton m_imagebtnBack = null;
	private Switch m_switchVoiceBroadcast = null;
	private TextView m_tvTitle = null;
	
	/**
	 * Created once in setInitial and reused by saveVoiceBroadcast, which relies on it having been
	 * set.
	 */
	private SettingParamsWrapper mSettingParamsWrapper = null;
	/**
	 * Baseline for change detection; it stays false if MySportActivity has no instance, and in
	 * that case the switch keeps its layout default.
	 */
	private boolean m_bVoiceBroadcast = false;

	//===========================================================
	// Methods for/from SuperClass/Interfaces
	//===========================================================
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
		
		setContentView(R.layout.setting_notify);

		findView();
		listener();
		setInitial();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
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
		
		// The switch is saved here rather than in onClick, so leaving by any route that destroys
		// the activity persists it.
		saveVoiceBroadcast();
	}
	
	//===========================================================
	// Methods
	//===========================================================
	private void findView()
	{
		m_tvTitle = (TextView)findViewById(R.id.textView_title);
		m_switchVoiceBroadcast = (Switch)findViewById(R.id.switch_notify_1);
		m_imagebtnBack = (ImageButton)findViewById(R.id.imageButton_back);
	}
	
	private void listener()
	{
		m_imagebtnBack.setOnClickListener(this);
	}
	
	private void setInitial()
	{
		m_tvTitle.setText(getString(R.string.setting_notify));
		
		if(mSettingParamsWrapper == null)
		{
			mSettingParamsWrapper = new SettingParamsWrapper();
		}
		if (MySportActivity.getInstance() != null) {
			m_bVoiceBroadcast = MySportActivity.getInstance().getVoiceBroadcast();
			m_switchVoiceBroadcast.setChecked(m_bVoiceBroadcast);
		}
	}

	@Override
	public void onClick(View v) 
	{
		if (v.getId() == m_imagebtnBack.getId())
		{
			finish();
		}
	}
	
	private void saveVoiceBroadcast()
	{
		// Example: the flag started true and the user turned it off, so false is stored and sent
		// to MySportActivity; toggling it off and back on again writes nothing.
		if(m_switchVoiceBroadcast.isChecked() != m_bVoiceBroadcast) 
		{
			m_bVoiceBroadcast = m_switchVoiceBroadcast.isChecked();
			// Stored under voice_broadcast through the wrapper's boolean overload, then passed to
			// MySportActivity's setter.
			mSettingParamsWrapper.setSettingParams(mSettingParamsWrapper, "voice_broadcast", m_bVoiceBroadcast);
			if (MySportActivity.getInstance() != null)
				MySportActivity.getInstance().setVoiceBroadcast(m_bVoiceBroadcast);
		}
	}
}
