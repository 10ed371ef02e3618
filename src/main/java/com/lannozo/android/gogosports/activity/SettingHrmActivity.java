/*
 * Settings screen for one external sensor: the heart-rate monitor or the speed/cadence combo,
 * picked by the boolean "hrm" extra of the launching intent. It registers itself on the shared
 * MySportActivity instance in onCreate and clears that link in onDestroy, so MySportActivity can
 * call drawChannel, drawChannelData, drawBTState and drawBTData to refresh the status text, button
 * labels and readings. Button and radio handlers pass enable, open, close and rescan requests to
 * MySportActivity, which holds the AntPlusManager. On the heart-rate screen a radio group picks
 * ANT, Zephyr or Polar, and ANT channel actions run only in ANT mode or on the combo screen.
 * onCreate must call findView, listener and setInitial in that order, since each uses views or
 * listeners set up by the step before.
 */
package com.lannozo.android.gogosports.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannozo.android.gogosports.AntPlusManager;
import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.bfo.ShowMessageBFO;

public class SettingHrmActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private Spinner sp_device= null; 
	private TextView m_tvTitle, m_tvNumber, m_tvSignal, m_tvNoSignal, 
						m_tvOrderNumber,
						m_tvDataName, m_tvDataName2, m_tvNumber2;
	private Button m_btnOpen1, m_btnClose1, m_btnConnect, m_btnBluetooth, m_btnRescan;
	private ImageButton m_imagebtnBack;
	
	private LinearLayout m_linearLayoutSwitch;
	/**
	 * Mirrors whether this sensor is enabled in MySportActivity; loaded in setInitial and inverted
	 * in onClick before switchButton redraws the toggle.
	 */
	private boolean m_bSwitch1 = true;
	
	// mainactivity
	MySportActivity mMySportActivity = null;
	
	// 天線資料
	private int m_nAntBPM = 0;
	private float m_fAntSpeed = -1.0f;
	private int m_nAntCadence = -1;
	
	
	/**
	 * Holds one of the SELECT_MODE_* values; -1 until setInitial reads the saved heart-rate mode,
	 * and it stays -1 on the combo screen, where the radio group is hidden.
	 */
	private int m_nSelMode = -1;
	private final int SELECT_MODE_ANT=0;
	private final int SELECT_MODE_ZEPHYR=1;
	private final int SELECT_MODE_POLAR=2;
	public RadioButton mRadioAnt;
	public RadioButton mRadioZephyr;
	public RadioButton mRadioPolar;
	public RadioGroup mRadioGroup;
	/**
	 * True from onCreate until the first setSelMode call, so the radio check made during
	 * setInitial does not open or close the ANT channel.
	 */
	private boolean m_bCreate = false;
	/**
	 * Every radio change goes through setSelMode, which also saves the mode in MySportActivity.
	 */
	private RadioGroup.OnCheckedChangeListener mChangeRadio = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			setSelMode(checkedId);
		}
	};
	
	private RelativeLayout m_linearLayoutShowData;
	
	// 選擇顯示哪一個天線
	private boolean m_bIsHrm = true;
	/**
	 * ANT channel number of this screen, 0 for heart rate and 1 for the combo, set in setInitial
	 * and passed to every channel call and state query.
	 */
	private byte mChannel = 0; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_bCreate = true;
		
		this.overridePendingTransition(R.anim.pull_in_from_right,
				R.anim.hold);
		setContentView(R.layout.setting_hrm);
		
		// 取得mainactivity
		mMySportActivity = MySportActivity.getInstance();
		// Lets MySportActivity push state and data updates into this screen; onDestroy sets the
		// link back to null.
		mMySportActivity.mSettingHrm = this;
		
		findView();
		listener();
		setInitial();
		
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	protected void onPause() {
		this.overridePendingTransition(R.anim.hold, R.anim.push_out_to_right);
		super.onPause();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the device ID each time the screen comes back to the front, since the ID shown
		// depends on MySportActivity's current value and the chosen mode.
		setDeviceId();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMySportActivity.mSettingHrm=null;
	}

	
	/**
	 * 取得xml檔內的物件
	 */
	private void findView(){
		this.m_tvTitle = (TextView) findViewById(R.id.textView_title);
		this.m_tvNumber = (TextView) findViewById(R.id.textView_number);
		this.m_tvSignal = (TextView) findViewById(R.id.textView_signal);
		this.m_tvNoSignal = (TextView) findViewById(R.id.textView_no_signal);
		this.m_tvOrderNumber = (TextView) findViewById(R.id.textView_order_number);
		
		this.m_btnOpen1 = (Button) findViewById(R.id.button_open);
		this.m_btnClose1 = (Button) findViewById(R.id.button_close);
		
		this.m_btnConnect = (Button) findViewById(R.id.button_connect);
		this.m_btnBluetooth = (Button) findViewById(R.id.button_opne_bluetooth);
		this.m_btnRescan = (Button) findViewById(R.id.button_rescan);
		this.m_imagebtnBack = (ImageButton) findViewById(R.id.imageButton_back);
		
		this.m_linearLayoutSwitch = (LinearLayout) findViewById(R.id.layout_switch);
		
		this.m_linearLayoutShowData = (RelativeLayout) findViewById(R.id.layout_show_data);
		
		this.sp_device = (Spinner) findViewById(R.id.spinner1);
		// The signal label stays hidden; only the no-signal label is used for status text.
		this.m_tvSignal.setVisibility(View.GONE);
		
		this.m_tvDataName = (TextView) findViewById(R.id.textView_data_name);
		this.m_tvDataName2 = (TextView) findViewById(R.id.textView_data_name2);
		this.m_tvNumber2 = (TextView) findViewById(R.id.textView_number2);
		mRadioGroup = (RadioGroup)this.findViewById(R.id.radioGroup1);
		mRadioAnt = (RadioButton)this.findViewById(R.id.radio_ant);
		mRadioZephyr  = (RadioButton)this.findViewById(R.id.radio_zephyr);
		mRadioPolar =  (RadioButton)this.findViewById(R.id.radio_polar);
	}
	
	/**
	 * 按鈕事件
	 */
	private void listener(){
		this.m_linearLayoutSwitch.setOnClickListener(this);
		this.m_btnConnect.setOnClickListener(omConnect);
		this.m_btnBluetooth.setOnClickListener(onBluetooth);
		this.m_btnRescan.setOnClickListener(onRescan);
		this.m_imagebtnBack.setOnClickListener(onBack);
		this.mRadioGroup.setOnCheckedChangeListener(mChangeRadio);
		this.sp_device.setOnItemSelectedListener(this);
		
	}
	
	/**
	 * Maps the checked radio to a SELECT_MODE_* value, saves it in MySportActivity, resets the
	 * reading and labels and refreshes the device ID. The device spinner is shown for Zephyr and
	 * Polar and hidden for ANT.
	 */
	private void setSelMode(int checkedId)
	{
		if(m_nSelMode != mRadioAnt.getId())
		{
			sp_device.setVisibility(View.VISIBLE);
			if(checkedId == mRadioAnt.getId())
			{
				m_nSelMode=SELECT_MODE_ANT;
				sp_device.setVisibility(View.GONE);
			}else if(checkedId == mRadioZephyr.getId())
			{	
				m_nSelMode=SELECT_MODE_ZEPHYR;
			}else if(checkedId == mRadioPolar.getId())
			{
				m_nSelMode=SELECT_MODE_POLAR;
			}
			
			mMySportActivity.setHrmSelMode(m_nSelMode);
			m_tvNumber.setText("--");
			m_tvNoSignal.setText(getString(R.string.setting_equip_no_hrm));
			m_btnConnect.setText(getString(R.string.setting_connect));
			
			setDeviceId();
			
			// After the first call since creation, an open channel is closed, while a closed one
			// is opened only when ANT was chosen. For example, moving to Polar with channel 0 open
			// closes it; moving back to ANT with it closed opens it again.
			if(m_bCreate)
				m_bCreate = false;
			else
			{
				if(mMySportActivity.mAntManager != null)
				{
					if(mMySportActivity.mAntManager.isChannelOpen(mChannel)){
						mMySportActivity.closeAntChannel(mChannel);
					}else {
						if(m_nSelMode == SELECT_MODE_ANT)
							mMySportActivity.openAntChannel(mChannel);						
					}
					
				}
			}
		}
	}
	
	private void setInitial(){
		
		// Channel numbers used for mChannel: 0 is the heart-rate channel and 1 the speed/cadence
		// channel.
		final int ANT_MODE_HRM = 0, ANT_MODE_COMBO = 1;
		Intent intent = new Intent();
		intent = this.getIntent();
		// The intent must carry extras; a missing "hrm" key reads as false and builds the combo
		// screen.
		Bundle data = intent.getExtras();
		m_bIsHrm = data.getBoolean("hrm");
		// 設定心跳數的設定
		if(m_bIsHrm) {
			mChannel = ANT_MODE_HRM;
			this.m_tvTitle.setText(getString(R.string.setting_equip_2));
			this.m_tvNoSignal.setText(getString(R.string.setting_equip_no_hrm));
			this.m_btnBluetooth.setVisibility(View.VISIBLE);	
			
			//data name 
		
			String strTemp = getString(R.string.tv_heart) + " (" + getString(R.string.tv_hrm_unit) + ")";
			this.m_tvDataName.setText(strTemp);
			this.m_tvDataName2.setVisibility(View.GONE);
			this.m_tvNumber2.setVisibility(View.GONE);
			
			// Checking a radio here can fire mChangeRadio, which runs setSelMode while m_bCreate
			// is still true, so no channel is toggled.
			m_nSelMode = mMySportActivity.getHrmSelMode();
			
			if(m_nSelMode == SELECT_MODE_ANT)
				mRadioAnt.setChecked(true);
			else if(m_nSelMode == SELECT_MODE_ZEPHYR)
				mRadioZephyr.setChecked(true);
			else if(m_nSelMode == SELECT_MODE_POLAR)
				mRadioPolar.setChecked(true);
			
			// An empty Bluetooth state string skips drawBTState and keeps the no-signal text set
			// above.
			if(!mMySportActivity.getBTConnectionstate().equals(""))
				drawBTState();
		}
		// 設定腳踏車跟速度
		else {
			mChannel = ANT_MODE_COMBO;
			this.m_tvTitle.setText(getString(R.string.setting_equip_3));
			this.m_tvNoSignal.setText(getString(R.string.setting_equip_no_combo));				
			this.m_btnBluetooth.setVisibility(View.GONE);
			String strTemp = getString(R.string.speed) + " (" + getString(R.string.tv_kilometer_hour) + ")";
			
			this.m_tvDataName.setText(strTemp);
			strTemp = getString(R.string.tv_cadence) + " (" + getString(R.string.tv_cadence_unit) + ")";
			this.m_tvDataName2.setText(strTemp);
			this.m_tvDataName2.setVisibility(View.VISIBLE);
			this.m_tvNumber2.setVisibility(View.VISIBLE);
			// With the radio group hidden, m_nSelMode keeps -1, and the !m_bIsHrm checks in the
			// handlers still send every action down the ANT path.
			this.mRadioGroup.setVisibility(View.GONE);
		}
		
		// 顯示ant+的狀態
		if(m_bIsHrm){
			m_bSwitch1 = mMySportActivity.isHrmEnable();
		}else{
			m_bSwitch1 = mMySportActivity.isComboEnable();
		}
		
		switchButton(m_bSwitch1);
		// TRACKING_DATA hides the no-signal label; any other state shows it, and when an
		// AntPlusManager exists drawChannel replaces it with text for the exact channel state.
		AntPlusManager.ChannelStates state = mMySportActivity.getChannelState(mChannel);
		if(state == AntPlusManager.ChannelStates.TRACKING_DATA){
			showStatus(false);
		}else{
			showStatus(true);
			if(mMySportActivity.mAntManager != null) drawChannel(mMySportActivity.mAntManager, this.mChannel); 
		}
		// 設定device id
		setDeviceId();
		// Readings start blank; real values arrive later through drawChannelData or drawBTData.
		this.m_tvNumber.setText("--");
		this.m_tvNumber2.setText("--");
		
	}

	@Override
	public void onClick(View v) {
		
		// The current state comes from MySportActivity rather than m_bSwitch1, so the toggle
		// inverts whatever is stored there, then writes the new value back and redraws.
		if(v.getId() == m_linearLayoutSwitch.getId()){
			boolean bChannelState = false;
			if(m_bIsHrm)
				bChannelState = mMySportActivity.isHrmEnable();
			else
				bChannelState = mMySportActivity.isComboEnable();
			
			// 轉換開關開的狀態
			m_bSwitch1 = !bChannelState;
		
			
			if(m_bIsHrm)
				mMySportActivity.enableHrm(m_bSwitch1);
			else 
				mMySportActivity.enableCombo(m_bSwitch1);
			
			this.switchButton(m_bSwitch1);
		}
	}
	
	/**
	 * 設定兩個按鈕的visible效果
	 * @param btnOpen
	 * @param btnClose
	 * @param nOpenVisibility
	 * @param nCloseVisibility
	 */
	private void setButtonView(Button btnOpen, Button btnClose,
			int nOpenVisibility, int nCloseVisibility){
		btnOpen.setVisibility(nOpenVisibility);
		btnClose.setVisibility(nCloseVisibility);
	}
	
	/**
	 * 設定裝置的ID
	 */

	private void setDeviceId(){
		
		// Reads the ID of channel 0 or 1 and appends it to the label, e.g. combo with ID 12345
		// shows the label followed by "12345". On the heart-rate screen outside ANT mode the label
		// is shown with no number.
		int nDeviceId = 0;
		
		if(m_bIsHrm)
			nDeviceId = mMySportActivity.getAntDeviceId((byte)0);
		else
			nDeviceId = mMySportActivity.getAntDeviceId((byte)1);
		
		String strDeviceId = getString(R.string.setting_equip_device_id);
		strDeviceId += String.valueOf(nDeviceId);
		
		if(m_nSelMode != SELECT_MODE_ANT && m_bIsHrm)
		{
			strDeviceId = getString(R.string.setting_equip_device_id);
		}
		this.m_tvOrderNumber.setText(strDeviceId);

	}
	
	/**
	 * 開關，ant+開啟和關閉
	 * @param bOpen
	 */
	private void switchButton(boolean bOpen){
		// Enabled shows the open button and the data panel; disabled shows the close button and
		// hides the panel, so readings are only visible while the sensor is enabled.
		if(bOpen){
			this.setButtonView(m_btnOpen1, m_btnClose1, View.VISIBLE, View.GONE);
			this.m_linearLayoutShowData.setVisibility(View.VISIBLE);
		}else{
			this.setButtonView(m_btnOpen1, m_btnClose1, View.GONE, View.VISIBLE);
			this.m_linearLayoutShowData.setVisibility(View.GONE);
		}		
	}
	
	/**
	 * 顯示天線現在的狀態，例如沒有訊號之類的...
	 * false為有訊號，可以抓得到資料
	 * @param bStatus
	 */
	private void showStatus(boolean bStatus){
		// True means no usable signal: the no-signal label is set to the text for this screen's
		// sensor and shown; false hides it.
		if(bStatus){
			String strNoSignal = "";
			if(this.m_bIsHrm){
				strNoSignal = getString(R.string.setting_equip_no_hrm);
			}else{
				strNoSignal = getString(R.string.setting_equip_no_combo);
			}
			this.m_tvNoSignal.setText(strNoSignal);
			this.m_tvNoSignal.setVisibility(View.VISIBLE);
		}else{
			this.m_tvNoSignal.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 繪製現在的畫面
	 * @param bChannelState
	 */
	public void drawWindow(boolean bChannelState){
		// Only a false state changes the screen, by showing the no-signal text; a true state
		// leaves it as it is.
		if(!bChannelState){
			this.showStatus(true);
		}
	}
	
	/**
	 * 依照channel抓出現在天線的狀態，並顯示在畫面上
	 * @param antManager
	 * @param channel
	 */
	public void drawChannel(AntPlusManager antManager, byte channel) {
		// Updates for the other channel are ignored, e.g. the combo screen (m_bIsHrm false)
		// returns at once for channel 0.
		if((m_bIsHrm && channel != 0) || (!m_bIsHrm && channel != 1)){
			return;
		}
		
		AntPlusManager.ChannelStates state;
		
		switch(channel) {
		case 0: // Heart Rate
			state = antManager.getHrmState();
			// CLOSED and OFFLINE show the no-signal text with a connect label, PENDING_OPEN and
			// SEARCHING show progress text, and the tracking states show the device ID with a
			// close-channel label.
			switch( state ) {
			case CLOSED:
				{
					this.showStatus(true);
					this.m_btnConnect.setText(getString(R.string.setting_connect));
				}
				break;
			
			case PENDING_OPEN:
				{
					this.m_tvNoSignal.setVisibility(View.VISIBLE);
					this.m_tvNoSignal.setText(getString(R.string.opening));
				}
				break;
			case SEARCHING:
				{	
					this.m_tvNoSignal.setVisibility(View.VISIBLE);
					this.m_tvNoSignal.setText(getString(R.string.processing));
				}
				break;
			
			// Both tracking states count as connected; the close-channel label matches the
			// omConnect branch that closes a tracking channel.
			case TRACKING_STATUS:
			case TRACKING_DATA:
				{
					this.setDeviceId();
					this.showStatus(false);
					this.m_btnConnect.setText(getString(R.string.close_channel));
				}
				break;
			case OFFLINE:
				{
					this.showStatus(true);
					this.m_btnConnect.setText(getString(R.string.setting_connect));
				}
				break;
			}
			
			break;
		case 1: // Speed & cadence combo
			state = antManager.getComboState();
			// Same mapping as the heart-rate branch, applied to the combo channel state.
			switch( state ) {
			case CLOSED:
				{
					this.showStatus(true);
					this.m_btnConnect.setText(getString(R.string.setting_connect));
				}
				break;
			
			case PENDING_OPEN:
				{
					this.m_tvNoSignal.setVisibility(View.VISIBLE);
					this.m_tvNoSignal.setText(getString(R.string.opening));
				}
				break;
			case SEARCHING:
				{
					this.m_tvNoSignal.setVisibility(View.VISIBLE);
					this.m_tvNoSignal.setText(getString(R.string.processing));
				}
				break;
			case TRACKING_STATUS:
			case TRACKING_DATA:
				{
					this.setDeviceId();
					this.showStatus(false);
					this.m_btnConnect.setText(getString(R.string.close_channel));
				}
				break;
			case OFFLINE:
				{
					this.showStatus(true);
					this.m_btnConnect.setText(getString(R.string.setting_connect));
				}
				break;
			}
			break;
		}
	}
	
	/**
	 * 依照channel來繪製數據資料
	 * @param antManager
	 * @param channel
	 */
	public void drawChannelData(AntPlusManager antManager, byte channel) {
		// Same channel guard as drawChannel, so only this screen's sensor updates its readings.
		if((m_bIsHrm && channel != 0) || (!m_bIsHrm && channel != 1)){
			return;
		}
		
		String strData;
		AntPlusManager.ChannelStates state;
		
		switch(channel) {
		case 0: // Heart Rate
			state = antManager.getHrmState();
			switch(state) {
			case CLOSED:
			case OFFLINE:
				// Any state other than tracking shows "--", since no reading is current.
				this.m_tvNumber.setText("--");
				
				break;
			case PENDING_OPEN:
			case SEARCHING:
				
				this.m_tvNumber.setText("--");
				break;
			case TRACKING_STATUS:
			case TRACKING_DATA:
				this.m_nAntBPM = antManager.getBPM();
				// A rate of 0 or less is shown as "--", e.g. 0 gives "--" and 72 gives "72".
				if(this.m_nAntBPM <= 0) {
					strData = "--";
				} else {
					strData = String.valueOf(m_nAntBPM);
				}
				this.m_tvNumber.setText(strData);
				break;
			}
			break;
		case 1: // Speed & cadence combo
			state = antManager.getComboState();
			switch(state) {
			case CLOSED:
			case OFFLINE:
				this.m_tvNumber.setText("--");
				this.m_tvNumber2.setText("--");
				break;
			case PENDING_OPEN:
			case SEARCHING:
				this.m_tvNumber.setText("--");
				this.m_tvNumber2.setText("--");
				break;
			case TRACKING_STATUS:
			case TRACKING_DATA:
				this.m_fAntSpeed = antManager.getSpeed();
				// The cast to int drops any fraction of the cadence before it is displayed.
				this.m_nAntCadence = (int)antManager.getCadence();
				if(this.m_fAntSpeed < 0) {
					strData = "--";
				} else {
					// One decimal plus a trailing space, e.g. 23.46 becomes "23.5 "; a negative
					// speed is shown as "--".
					strData = String.format("%1$.1f ", m_fAntSpeed);
				}
				
				this.m_tvNumber.setText(strData);
				
				if(this.m_nAntCadence < 0) {
					strData = "--";
				} else {
					strData = String.valueOf(m_nAntCadence);
				}
				this.m_tvNumber2.setText(strData);
				break;
			}
			break;
		}
	}
	
	/**
	 * 繪製脈搏數值，從BT來的
	 */
	public void drawBTData() {
		// The Bluetooth heart value is shown exactly as MySportActivity returns it.
		String strData = mMySportActivity.getBTHeart();
		this.m_tvNumber.setText(strData);
	}

	/**
	 * 繪製脈搏訊號來源
	 */
	public void drawBTState() {
		// Maps the Bluetooth state string to status and button text. The button reads connect
		// unless the state is CONNECTED, which empties the status text and puts the disconnected
		// string on the button; an unknown state leaves the status text empty.
		String strState = mMySportActivity.getBTConnectionstate();
		String strButton = "";
		String strText = "";
		
		strButton = this.getString(R.string.setting_connect);
		
		if(strState.equals("NONE"))
			strText = this.getString(R.string.setting_equip_5);
		else if(strState.equals("CONNECTING")){
			strText = this.getString(R.string.Connecting);
		}else if(strState.equals("CONNECTED")){
			strButton = this.getString(R.string.disconnected);
		}else if(strState.equals("DISCONNECTED")){
			strText = this.getString(R.string.disconnected);
		}else if(strState.equals("SENDING")){
			strText = this.getString(R.string.processing);
		}
		
		this.m_tvNoSignal.setText(strText);
		this.m_btnConnect.setText(strButton);
	}	
	
	private Button.OnClickListener onBack = new Button.OnClickListener(){
		
		public void onClick(View view) {
			finish();
		}
	};
	
	/**
	 * Channel actions run only on the combo screen or in ANT mode; in the other heart-rate modes a
	 * press just resets the reading and labels.
	 */
	private Button.OnClickListener omConnect = new Button.OnClickListener(){
		
		public void onClick(View v) {
			
			if((!m_bIsHrm || m_nSelMode == SELECT_MODE_ANT))
			{
				if(mMySportActivity.mAntManager != null) {
					// While tracking (the button reads close channel), a press closes the channel.
					// Otherwise any open channel is closed and then reopened, which restarts the
					// search.
					if(mMySportActivity.getChannelState(mChannel) == AntPlusManager.ChannelStates.TRACKING_DATA
							|| mMySportActivity.getChannelState(mChannel) == AntPlusManager.ChannelStates.TRACKING_STATUS) {
						mMySportActivity.closeAntChannel((byte)mChannel);
					} else {
						// A channel that is open but not tracking is closed first, so
						// openAntChannel always starts from a closed channel.
						if(mMySportActivity.mAntManager.isChannelOpen(mChannel)){
							mMySportActivity.closeAntChannel(mChannel);
						}
						mMySportActivity.openAntChannel(mChannel);
					}
					
				}
			}else
			{
				m_tvNumber.setText("--");
				m_tvNoSignal.setText(getString(R.string.setting_equip_no_hrm));
				m_btnConnect.setText(getString(R.string.setting_connect));
			}
		}
	};
	
	/**
	 * Opens the system Bluetooth settings screen; shown only on the heart-rate screen.
	 */
	private Button.OnClickListener onBluetooth = new Button.OnClickListener(){
		
		public void onClick(View v) {
			Intent i = new Intent();
			i.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
			startActivity(i);
		}
	};
	
	
	/**
	 * Warns with a toast while the sensor is disabled. Otherwise, on the combo screen or in ANT
	 * mode, it asks MySportActivity to scan and open the channel; a false result shows the
	 * no-signal text and an offline toast. Other heart-rate modes do nothing.
	 */
	private Button.OnClickListener onRescan = new Button.OnClickListener(){
		
		public void onClick(View v) {
			boolean bAntState;
			
			if(m_bIsHrm)
				bAntState = mMySportActivity.isHrmEnable();
			else
				bAntState = mMySportActivity.isComboEnable();
			
			if(!bAntState) {
				ShowMessageBFO.showToastMessage(SettingHrmActivity.this, getString(R.string.open_setting));				
			} else {
				
				if(!m_bIsHrm || m_nSelMode == SELECT_MODE_ANT)
				{
					byte channel = m_bIsHrm?(byte)0:(byte)1;
					if(!mMySportActivity.scanOpenAntChannel(channel)) {
						showStatus(true);
						ShowMessageBFO.showToastMessage(SettingHrmActivity.this, getString(R.string.device_offline));
					}
				}
			}
		}
	};

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch(parent.getId())
		{
			
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	
	
}
