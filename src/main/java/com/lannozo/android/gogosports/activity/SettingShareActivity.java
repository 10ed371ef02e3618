/*
 * Shows one switch for automatic Facebook sharing, stored as Y or N under auto_share_on_facebook.
 * setInitial reads the stored string through a fresh SettingParamsWrapper and sets both the switch
 * and the baseline m_bSwitch from it. On destroy, updateSettingParamsDB writes the new value and
 * informs MySportActivity only when the switch differs from the baseline. The shared mDBBean's
 * dialog is then closed if that bean exists.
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

public class SettingShareActivity extends Activity implements OnClickListener
{
	private ImageButton m_imagebtnBack = null;
	private TextView m_tvTitle = null;
	private Switch mShareSwitch;
	/**
	 * Value read at startup; it is compared with the switch on destroy to decide whether a write
	 * is needed.
	 */
	private boolean m_bSwitch = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
		
		setContentView(R.layout.setting_share);
		
		findView();
		listener();
		setInitial();
		m_tvTitle.setText(getString(R.string.setting_share));
		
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
		
		updateSettingParamsDB();
		
		if (MySportActivity.mDBBean != null)
			MySportActivity.mDBBean.closeDialog();
	}
	
	private void findView()
	{	
		m_tvTitle = (TextView)findViewById(R.id.textView_title);
		
		m_imagebtnBack = (ImageButton)findViewById(R.id.imageButton_back);
		mShareSwitch = (Switch) findViewById(R.id.switch_share);
	}
	
	private void listener()
	{
		m_imagebtnBack.setOnClickListener(this);
	}
	
	private void setInitial()
	{
		SettingParamsWrapper settingParamsWrapper = new SettingParamsWrapper();
		String flag = settingParamsWrapper.getSettingParams("auto_share_on_facebook");
		// Only the exact string "Y" turns the switch on; "N" or any other stored text leaves it
		// off.
		if (flag.equals("Y"))
			m_bSwitch = true;
		else
			m_bSwitch = false;

		mShareSwitch.setChecked(m_bSwitch);
	}

	@Override
	public void onClick(View v) 
	{
		if (v.getId() == m_imagebtnBack.getId())
		{
			finish();
		}
	}
	
	private void updateSettingParamsDB()
	{
		// Example: stored "N" and the switch turned on, so "Y" is written and
		// setAutoShareFacebook(true) is called; if it was turned back off before leaving, nothing
		// is written.
		if (mShareSwitch.isChecked() != m_bSwitch) {
			String strValue;
			if (mShareSwitch.isChecked())
				strValue = "Y";
			else
				strValue = "N";

			SettingParamsWrapper settingParamsWrapper = new SettingParamsWrapper();
			settingParamsWrapper.setSettingParams(settingParamsWrapper, "auto_share_on_facebook", strValue);
			if (MySportActivity.getInstance() != null)
				MySportActivity.getInstance().setAutoShareFacebook(mShareSwitch.isChecked());
		}
	}

}
