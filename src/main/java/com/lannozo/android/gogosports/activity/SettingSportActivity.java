/*
 * Sport settings screen with an auto-pause switch and an auto-countdown length chosen from 5, 10,
 * 15, 20, 30 or 60 seconds. setInitial sets both from MySportActivity when it has an instance and
 * shows the countdown label. The countdown is picked in a dialog that is built on its first
 * opening and reused afterwards. Picking a new value saves it at once, updates MySportActivity and
 * refreshes the label. Auto-pause is saved only in onDestroy through saveAutoPause, and only when
 * the switch differs from its starting value.
 */
package com.lannozo.android.gogosports.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.lannozo.android.gogosports.AlertDialogUtils;
import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.util.Utils;
import com.lannozo.android.gogosports.wrapper.SettingParamsWrapper;
import com.google.analytics.tracking.android.Tracker;

public class SettingSportActivity extends Activity implements OnClickListener
{
	//===========================================================
	// Fields
	//===========================================================
	private Switch m_switchSport2 = null;
	private ImageButton m_imagebtnBack = null;
	private LinearLayout m_linearLayoutAutoCountdown = null;
	private TextView m_tvTitle = null;
	private TextView m_tvSecond = null;
	
	/**
	 * Baseline for the auto-pause switch; saveAutoPause writes only when the switch differs from
	 * it.
	 */
	private boolean m_bAutoPause = false;
	private LinearLayout m_LayoutPrivacy5Second = null;
	private LinearLayout m_LayoutPrivacy10Second = null;
	private LinearLayout m_LayoutPrivacy15Second = null;
	private LinearLayout m_LayoutPrivacy20Second = null;
	private LinearLayout m_LayoutPrivacy30Second = null;
	private LinearLayout m_LayoutPrivacy60Second = null;
	/**
	 * Built on the first autoCountDownDialog call and kept for reuse, together with the radio
	 * buttons and rows found inside it.
	 */
	private AlertDialogUtils mDialogAutoCountDown = null;
	
	private RadioButton m_radioButton5Second = null;
	private RadioButton m_radioButton10Second = null;
	private RadioButton m_radioButton15Second = null;
	private RadioButton m_radioButton20Second = null;
	private RadioButton m_radioButton30Second = null;
	private RadioButton m_radioButton60Second = null;
	
	private Button m_btnCancelDialog = null;
	
	private Tracker m_Tracker = null;
	/**
	 * Selected countdown in seconds; it is 10 until setInitial replaces it with MySportActivity's
	 * value. Only 5, 10, 15, 20, 30 and 60 map to a label and a radio button.
	 */
	private int m_nSelAutoCountDown = 10;
	/**
	 * Created in setInitial; saveAutoPause and the radio handler both write through it.
	 */
	private SettingParamsWrapper mSettingParamsWrapper = null;

	//===========================================================
	// Methods for/from SuperClass/Interfaces
	//===========================================================
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
		
		setContentView(R.layout.setting_sport);
		
		// autoCountDownDialog needs this tracker, because it sends an event each time the dialog
		// opens.
		m_Tracker = Utils.GAEasyTracker(this);
		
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
		
		// Auto-pause is persisted here after super.onDestroy, so a switch change is saved only
		// when the activity is destroyed.
		saveAutoPause();
	}
	
	//===========================================================
	// Methods
	//===========================================================
	private void findView()
	{
		m_tvTitle = (TextView)findViewById(R.id.textView_title);
		// The seconds label is found by the platform id android.R.id.text2, not by an app id.
		m_tvSecond = (TextView)findViewById(android.R.id.text2);
		m_switchSport2 = (Switch)findViewById(R.id.switch_setting_sport_2);
		m_imagebtnBack = (ImageButton)findViewById(R.id.imageButton_back);
		m_linearLayoutAutoCountdown = (LinearLayout)findViewById(R.id.layout_auto_countdown);
	}
	
	private void listener()
	{
		m_linearLayoutAutoCountdown.setOnClickListener(this);
		m_imagebtnBack.setOnClickListener(this);
	}
	
	private void setInitial()
	{	
		if(mSettingParamsWrapper == null)
		{
			mSettingParamsWrapper = new SettingParamsWrapper();
		}
		if (MySportActivity.getInstance() != null) {
			m_nSelAutoCountDown = MySportActivity.getInstance().getCountdown();
			m_bAutoPause = MySportActivity.getInstance().getAutoPause();
			m_switchSport2.setChecked(m_bAutoPause);
		}
		// Runs whether or not MySportActivity had an instance, so in that case the label shows the
		// default of 10 seconds.
		updateAutoCountDown();
		m_tvTitle.setText(getString(R.string.setting_sport));
	}

	@Override
	public void onClick(View v) 
	{
		if (v.getId() == m_linearLayoutAutoCountdown.getId())
		{
			autoCountDownDialog();
		}
		else if (v.getId() == m_imagebtnBack.getId())
		{
			finish();
		}
	}
	
	private void saveAutoPause()
	{
		if(m_switchSport2.isChecked() != m_bAutoPause)
		{
			m_bAutoPause = m_switchSport2.isChecked();
			// Stored under auto_pause with the boolean overload, whereas the countdown is stored
			// as a string.
			mSettingParamsWrapper.setSettingParams(mSettingParamsWrapper, "auto_pause", m_bAutoPause);
			if (MySportActivity.getInstance() != null)
				MySportActivity.getInstance().setAutoPause(m_bAutoPause);
		}
	}
	
	private void updateAutoCountDown()
	{
		// Stays empty for any value outside the six supported ones, which leaves the label blank.
		String strValue = "";

		if (m_nSelAutoCountDown == 5)
		{
			strValue = getString(R.string.second_5);	
		}
		else if (m_nSelAutoCountDown == 10)
		{
			strValue = getString(R.string.second_10);	
		}
		else if (m_nSelAutoCountDown == 15)
		{
			strValue = getString(R.string.second_15);	
		}
		else if (m_nSelAutoCountDown == 20)
		{
			strValue = getString(R.string.second_20);	
		}
		else if (m_nSelAutoCountDown == 30)
		{
			strValue = getString(R.string.second_30);	
		}
		else if (m_nSelAutoCountDown == 60)
		{
			strValue = getString(R.string.second_60);	
		}
		
		m_tvSecond.setText(strValue);
	}
	
	private void autoCountDownDialog()
	{
		// Runs only on the first opening: it inflates, sizes and wires the dialog, and later
		// openings reuse all of these views.
		if(mDialogAutoCountDown == null)
		{
			mDialogAutoCountDown = new AlertDialogUtils(SettingSportActivity.this, R.style.dialog);
			mDialogAutoCountDown.setContentView(R.layout.dialog_auto_countdown);
			
	        Window dialogWindow = mDialogAutoCountDown.getWindow();
	        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
	        // The window size comes from dimension resources, whose pixel values are truncated to
	        // int.
	        lp.width = (int) getResources().getDimension(R.dimen.dialog_width);
	        lp.height = (int) getResources().getDimension(R.dimen.dialog_height);
	        dialogWindow.setAttributes(lp);
			
			m_radioButton5Second = (RadioButton)mDialogAutoCountDown.findViewById(R.id.radioButton_5_second);
			m_radioButton10Second = (RadioButton)mDialogAutoCountDown.findViewById(R.id.radioButton_10_second);
			m_radioButton15Second = (RadioButton)mDialogAutoCountDown.findViewById(R.id.radioButton_15_second);
			m_radioButton20Second = (RadioButton)mDialogAutoCountDown.findViewById(R.id.radioButton_20_second);
			m_radioButton30Second = (RadioButton)mDialogAutoCountDown.findViewById(R.id.radioButton_30_second);
			m_radioButton60Second = (RadioButton)mDialogAutoCountDown.findViewById(R.id.radioButton_60_second);
			
			m_btnCancelDialog = (Button)mDialogAutoCountDown.findViewById(R.id.button_cancel_dailog);
			
			m_LayoutPrivacy5Second = (LinearLayout)mDialogAutoCountDown.findViewById(R.id.layout_5_second);
			m_LayoutPrivacy10Second = (LinearLayout)mDialogAutoCountDown.findViewById(R.id.layout_10_second);
			m_LayoutPrivacy15Second = (LinearLayout)mDialogAutoCountDown.findViewById(R.id.layout_15_second);
			m_LayoutPrivacy20Second = (LinearLayout)mDialogAutoCountDown.findViewById(R.id.layout_20_second);
			m_LayoutPrivacy30Second = (LinearLayout)mDialogAutoCountDown.findViewById(R.id.layout_30_second);
			m_LayoutPrivacy60Second = (LinearLayout)mDialogAutoCountDown.findViewById(R.id.layout_60_second);
			
			m_btnCancelDialog.setOnClickListener(onCancelDialog);
			
			m_radioButton5Second.setOnClickListener(onRadioButton);
			m_radioButton10Second.setOnClickListener(onRadioButton);
			m_radioButton15Second.setOnClickListener(onRadioButton);
			m_radioButton20Second.setOnClickListener(onRadioButton);
			m_radioButton30Second.setOnClickListener(onRadioButton);
			m_radioButton60Second.setOnClickListener(onRadioButton);
			
			// Each row and its radio button share one handler, so tapping anywhere on a row
			// selects that value.
			m_LayoutPrivacy5Second.setOnClickListener(onRadioButton);
			m_LayoutPrivacy10Second.setOnClickListener(onRadioButton);
			m_LayoutPrivacy15Second.setOnClickListener(onRadioButton);
			m_LayoutPrivacy20Second.setOnClickListener(onRadioButton);
			m_LayoutPrivacy30Second.setOnClickListener(onRadioButton);
			m_LayoutPrivacy60Second.setOnClickListener(onRadioButton);
		}
		
		// All six buttons are cleared and then only the one matching m_nSelAutoCountDown is
		// checked, so a reused dialog keeps no earlier tick; for example, after choosing 15 and
		// reopening, only the 15-second button is checked.
		m_radioButton5Second.setChecked(false);
		m_radioButton10Second.setChecked(false);
		m_radioButton15Second.setChecked(false);
		m_radioButton20Second.setChecked(false);
		m_radioButton30Second.setChecked(false);
		m_radioButton60Second.setChecked(false);
		
		if (m_nSelAutoCountDown == 5)
		{
			m_radioButton5Second.setChecked(true);
			// An analytics event labelled with the current value is sent every time the dialog
			// opens, before the user picks anything.
			m_Tracker.sendEvent("運動", "倒數", "5秒", 0L);
		}
		else if (m_nSelAutoCountDown == 10)
		{
			m_radioButton10Second.setChecked(true);
			m_Tracker.sendEvent("運動", "倒數", "10秒", 0L);
		}
		else if (m_nSelAutoCountDown == 15)
		{
			m_radioButton15Second.setChecked(true);
			m_Tracker.sendEvent("運動", "倒數", "15秒", 0L);
		}
		else if (m_nSelAutoCountDown == 20)
		{
			m_radioButton20Second.setChecked(true);
			m_Tracker.sendEvent("運動", "倒數", "20秒", 0L);
		}
		else if (m_nSelAutoCountDown == 30)
		{
			m_radioButton30Second.setChecked(true);
			m_Tracker.sendEvent("運動", "倒數", "30秒", 0L);
		}
		else if (m_nSelAutoCountDown == 60)
		{
			m_radioButton60Second.setChecked(true);
			m_Tracker.sendEvent("運動", "倒數", "60秒", 0L);
		}

		mDialogAutoCountDown.show();
	}
	
	/**
	 * Cancel closes the dialog without changing the stored countdown.
	 */
	private android.view.View.OnClickListener onCancelDialog = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mDialogAutoCountDown.dismiss();
		}
	};
	
	private android.view.View.OnClickListener onRadioButton = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// Records whether the tap chose a value different from the current one; choosing the
			// same value again only closes the dialog.
			boolean bChangeValue = false;
			
			if (v.getId() == m_radioButton5Second.getId() || v.getId() == m_LayoutPrivacy5Second.getId())
			{
				if (m_nSelAutoCountDown != 5)
				{
					m_nSelAutoCountDown = 5;
					bChangeValue = true;
				}
			}
			else if (v.getId() == m_radioButton10Second.getId() || v.getId() == m_LayoutPrivacy10Second.getId())
			{
				if (m_nSelAutoCountDown != 10)
				{
					m_nSelAutoCountDown = 10;
					bChangeValue = true;
				}
			}
			else if (v.getId() == m_radioButton15Second.getId() || v.getId() == m_LayoutPrivacy15Second.getId())
			{
				if (m_nSelAutoCountDown != 15)
				{
					m_nSelAutoCountDown = 15;
					bChangeValue = true;
				}
			}
			else if (v.getId() == m_radioButton20Second.getId() || v.getId() == m_LayoutPrivacy20Second.getId())
			{
				if (m_nSelAutoCountDown != 20)
				{
					m_nSelAutoCountDown = 20;
					bChangeValue = true;
				}
			}
			else if (v.getId() == m_radioButton30Second.getId() || v.getId() == m_LayoutPrivacy30Second.getId())
			{
				if (m_nSelAutoCountDown != 30)
				{
					m_nSelAutoCountDown = 30;
					bChangeValue = true;
				}
			}
			else if (v.getId() == m_radioButton60Second.getId() || v.getId() == m_LayoutPrivacy60Second.getId())
			{
				if (m_nSelAutoCountDown != 60)
				{
					m_nSelAutoCountDown = 60;
					bChangeValue = true;
				}
			}

			// Example: the current value is 10 and the user taps the 30-second row, so
			// m_nSelAutoCountDown becomes 30, MySportActivity gets setCountdown(30), the label
			// changes and "30" is stored under auto_countdown_value.
			if (bChangeValue)
			{
				if (MySportActivity.getInstance() != null)
					MySportActivity.getInstance().setCountdown(m_nSelAutoCountDown);
				updateAutoCountDown();
				mSettingParamsWrapper.setSettingParams(mSettingParamsWrapper, "auto_countdown_value", String.valueOf(m_nSelAutoCountDown));
			}

			// The dialog closes after any tap in it, whether or not the value changed.
			mDialogAutoCountDown.dismiss();
		}
	};
}
