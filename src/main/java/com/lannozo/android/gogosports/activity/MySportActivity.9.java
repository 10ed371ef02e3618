package com.lannozo.android.gogosports.activity;
import android.app.ActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.Toast;
import com.lannozo.android.gogosports.AntPlusManager;
import com.lannozo.android.gogosports.AntPlusManager.ChannelStates;
import com.lannozo.android.gogosports.AntPlusService;
import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.bfo.AlarmClockInterfaceBFO;
import com.lannozo.android.gogosports.bfo.DBInterfaceBFO;
import com.lannozo.android.gogosports.bfo.HttpRequestInterfaceBFO;
import com.lannozo.android.gogosports.bfo.ShowMessageBFO;
import com.lannozo.android.gogosports.wrapper.SettingParamsWrapper;
import com.lannozo.android.gogosports.wrapper.TrackPointsWrapper;
import com.lannozo.android.gogosports.wrapper.WorkoutWrapper;
import com.dsi.ant.AntInterface;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MySportActivity extends TabActivity implements DBInterfaceBFO, HttpRequestInterfaceBFO,
		Animation.AnimationListener, View.OnClickListener, LocationListener, GpsStatus.Listener,
		AntPlusManager.Callbacks, AlarmClockInterfaceBFO
{			
	private static int[] $SWITCH_TABLE$com$lannozo$android$gogosports$AntPlusManager$ChannelStates;
	
	public AntPlusManager mAntManager;
	
	private ImageButton m_imageBtnMusic;

	public int m_nSportStatus;
	
	public long m_lTotalTime;
		
	private int m_nCountdown;
	private boolean m_bCountdown;
	
	public SettingHrmActivity mSettingHrm;
	
	private int m_nSatelliteCount;
	
	public boolean mEnableHrm;
	public boolean mEnableCombo;	
	public int m_nWheelSize; 

	private boolean mBoundAnt;	
	public WorkoutWrapper mWorkoutWrapper;
	
	private final ServiceConnection mConnection;
		
	private boolean m_bAutoShareFacebook;
	private boolean m_bAutoPause;
	private boolean m_bVoiceBroadcast;
	private boolean m_bloadTrackPoint;
	
	private String m_strWorkoutGPX;
	private String m_strWorkoutSummary1;
	private String m_strWorkoutSummary2;
	
	private boolean m_bClickStopSportBtn;
	
	private int m_nAntBPM;
	private float m_fAntSpeed;
	private int m_nAntCadence;
	
	private long m_lBPMTime;
	private Timer m_timer;
	private TimerTask m_timertask;
	
	private String m_strBTConnectionstate;
	private String m_strBTHeart;
	private int m_nHrmSelMode;
	
	private int nChallengeTime;
	private int nChallengeDistance;
	 
	public void setVoiceBroadcast(boolean bVoiceBroadcast)
	{
		this.m_bVoiceBroadcast = bVoiceBroadcast;
	}
	
	public boolean getVoiceBroadcast()
	{
		return m_bVoiceBroadcast;
	}
	
	public void setWorkoutGPX(String strWorkoutGPX)
	{
		this.m_strWorkoutGPX = strWorkoutGPX;
	    updatePrivacy();		
	}
	
	public void setWorkoutSummary1(String strWorkoutSummary1)
	{
		this.m_strWorkoutSummary1 = strWorkoutSummary1;
		updatePrivacy();
	}
	
	public void setWorkoutSummary2(String strWorkoutSummary2)
	{
		this.m_strWorkoutSummary2 = strWorkoutSummary2;
		updatePrivacy();
	}
	
	public String getWorkoutGPX()
	{
		return m_strWorkoutGPX;
	}
	
	public String getWorkoutSummary1()
	{
		return m_strWorkoutSummary1;
	}
	
	public String getWorkoutSummary2()
	{
		return m_strWorkoutSummary2;		
	}	
	
	/**
	 * Each setter recomputes privacy, so the early calls may see null summaries. Only the final
	 * call leaves both values consistent.
	 */
	private void getSettingValue()
	{
        SettingParamsWrapper settingParamsWrapper = new SettingParamsWrapper();
                
        /**========== Countdown ==========**/        
        String strAuto_countdown_value = settingParamsWrapper.getSettingParams("auto_countdown_value");
        
        if(strAuto_countdown_value.equals(""))
        {
            m_nCountdown = 10;
        }
        else
        {
        	// A non-numeric stored value throws NumberFormatException here.
        	m_nCountdown = Integer.valueOf(strAuto_countdown_value);
        }

        setCountdown(m_nCountdown);
        
        /**========== Instant upload GPS data ==========**/
        m_bloadTrackPoint = getSettingParamsValue(settingParamsWrapper, "instant_upload_track_point", true);        		            
        
        /**========== Auto share sports data on Facebook ==========**/
        m_bAutoShareFacebook = getSettingParamsValue(settingParamsWrapper, "auto_share_on_facebook", false);
        
        /**========== Pause automatically ==========**/
        m_bAutoPause = false;
        String strAutoPause = settingParamsWrapper.getSettingParams("auto_pause");        
        
        // Only the exact string "Y" enables auto pause.
        if(strAutoPause.equals("Y"))
        {
        	m_bAutoPause = true;
        }
        
        /**========== Voice broadcast ==========**/
        m_bVoiceBroadcast = getSettingParamsValue(settingParamsWrapper, "voice_broadcast", true);
        
        /**========== WorkoutGPX ==========**/
        String strWorkoutGPX = settingParamsWrapper.getSettingParams("workout_GPX");
        
        if(strWorkoutGPX.equals(""))
        {
        	setWorkoutGPX("F");
        }
        else
        {
        	setWorkoutGPX(strWorkoutGPX);
        }
        
        /**========== WorkoutSummary1 ==========**/        
        String strWorkoutSummary1 = settingParamsWrapper.getSettingParams("workout_summary_1");

        if(strWorkoutSummary1.equals(""))
        {
        	setWorkoutSummary1("S");
        }
        else
        {
        	setWorkoutSummary1(strWorkoutSummary1);
        }
        
        /**========== WorkoutSummary2 ==========**/        
        String strWorkoutSummary2 = settingParamsWrapper.getSettingParams("workout_summary_2");
        
        if(strWorkoutSummary2.equals(""))
        {
        	setWorkoutSummary2("F");
        }
        else
        {
        	setWorkoutSummary2(strWorkoutSummary2);
        }
	}
	
	public void steChallengeRoute(String strRoute)
	{
		mWorkoutWrapper.goalRouteId = strRoute;
	}
	
	/**
	 * mBoundAnt records whether bindService succeeded. Without ANT support, the toast appears only
	 * while the settings screen is attached.
	 */
	public void bindAntService()
	{
		if(!AntInterface.hasAntSupport(getApplicationContext()))
		{
			if(mSettingHrm != null)
				Toast.makeText(this, getString(R.string.err_no_ant_support), Toast.LENGTH_LONG).show();
		}
		else
		{
			Intent intent = new Intent(this, AntPlusService.class);
    		mBoundAnt = getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);		
		}
	}
	
	/**
	 * Both channels are closed and their state saved before callbacks are detached and the service
	 * is unbound.
	 */
	public void unbindAntService()
	{
		closeAntChannel((byte) 0);
		closeAntChannel((byte) 1);					
		
		if(mAntManager != null)
		{
			saveAntState();
			mAntManager.setCallbacks(null);
		}
		
		if(mBoundAnt == true)
		{
			getApplicationContext().unbindService(mConnection);
		}		
	}
	
	public int getWheelSize() {
		return m_nWheelSize;
	}

	public void setWheelSize(int nNewSize) {
		// Non-positive sizes are ignored, so the previous size stays.
		if (nNewSize > 0) {
			m_nWheelSize = nNewSize;
			AntPlusManager.setWheelSize(nNewSize);
		}
	}
	
	/**
	 * Returns -1 unless combo is enabled and channel 1 is tracking data.
	 */
	public float getAntSpeed()
	{
		float fValue = -1;
		
    	if(mEnableCombo == true)
    	{
    		if(getChannelState((byte)1) == ChannelStates.TRACKING_DATA)
    		{
    			fValue = m_fAntSpeed;    			
    		}
    		else
    		{
    			fValue = -1;
    		}    		
    	}
    	
    	return fValue;		
	}
	
	public boolean isHrmEnable()
	{		
		return mEnableHrm;
	}
	
	public boolean isComboEnable()
	{
		return mEnableCombo;
	}
		
	/**
	 * HRM is opened only in select mode 0. Disabling always closes the channel.
	 */
	public void enableHrm(boolean pEnable)
	{
		mEnableHrm = pEnable;
		if (pEnable) 
		{
			if (m_nHrmSelMode == 0) 
			{
				openAntChannel((byte)0);
			}
		} 
		else 
		{
			closeAntChannel((byte)0);
		}
	}

	public void enableCombo(boolean pEnable)
	{
		mEnableCombo = pEnable;
		if (pEnable) 
		{
			openAntChannel((byte)1);
		} 
		else 
		{
			closeAntChannel((byte)1);
		}
	}
	
	/**
	 * When not yet bound, this only starts binding and still returns true. It returns false only
	 * when bound but the manager is missing.
	 */
	public boolean openAntChannel(byte channel)
	{
		boolean bSuccess = true;
		if (!mBoundAnt) 
		{
			bindAntService();
		} 
		else if (mAntManager == null) 
		{
			bSuccess = false;
		} 
		else 
		{
			// Marks this as the first channel opened, so the manager is reset after opening it.
			boolean bFirst = false;
	        if (!mAntManager.isChannelOpen((byte)0) && !mAntManager.isChannelOpen((byte)1)) 
	        {
	        	bFirst = true;
	        }
	        
			if (channel == (byte)0) 
			{
				// A channel opens only if its enable flag is set and it is not already open.
				if (mEnableHrm && !mAntManager.isChannelOpen((byte)0)) 
				{
					mAntManager.openChannel((byte)0, bFirst);
			    }
			} 
			else if (channel == (byte)1) 
			{
				if (mEnableCombo && !mAntManager.isChannelOpen((byte)1)) 
				{
					mAntManager.openChannel((byte)1, bFirst);
				}
			}
			
			if (bFirst) 
			{
				mAntManager.requestReset();
			}
		}
		
		return bSuccess;
	}


	public void closeAntChannel(byte channel)
	{
		if (mAntManager != null) 
		{
			if (channel == (byte)0) 
			{
				if (mAntManager.isChannelOpen((byte)0)) 
				{
					mAntManager.closeChannel((byte)0);
				}
			} 
			else if (channel == (byte)1) 
			{
				if (mAntManager.isChannelOpen((byte)1)) 
				{
					mAntManager.closeChannel((byte)1);
				}
			}
		}
	}
    
    private void saveAntSettings() {
        SharedPreferences settings = getSharedPreferences("System setting", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("EnableHrm", mEnableHrm);
        editor.putBoolean("EnableCombo", mEnableCombo);
        editor.putInt("WheelSize", m_nWheelSize);
        editor.putInt("Select_Mode", m_nHrmSelMode);
        editor.commit();
    }
    
    private void loadAntSettings() {
        SharedPreferences settings = getSharedPreferences("System setting", 0);
        mEnableHrm = settings.getBoolean("EnableHrm", false);
        mEnableCombo = settings.getBoolean("EnableCombo", false);
        // A missing wheel size falls back to 2096, and that value also goes through setWheelSize.
        setWheelSize(settings.getInt("WheelSize", 2096));
        m_nHrmSelMode = settings.getInt("Select_Mode",0);
    }
	
	private void saveAntState() 
	{
        SharedPreferences settings = getSharedPreferences("System setting", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("DeviceNumberHRM", (int) mAntManager.getDeviceNumberHRM());
        editor.putInt("DeviceNumberSDM", (int) mAntManager.getDeviceNumberSDM());
        editor.putInt("ProximityThreshold", (int) mAntManager.getProximityThreshold());
        editor.putInt("BufferThreshold", (int) mAntManager.getBufferThreshold());
        editor.commit();
	}
		
    /**
     * Values are saved as int and narrowed back here. Missing keys give device numbers 0,
     * proximity 7 and buffer 0.
     */
    private void loadConfiguration() 
    {
        SharedPreferences settings = getSharedPreferences("System setting", 0);
        mAntManager.setDeviceNumberHRM((short)settings.getInt("DeviceNumberHRM", 0));
        mAntManager.setDeviceNumberSDM((short)settings.getInt("DeviceNumberSDM", 0));
        mAntManager.setProximityThreshold((byte)settings.getInt("ProximityThreshold", 7));
        mAntManager.setBufferThreshold((short)settings.getInt("BufferThreshold", 0));
    }	
    
    /**
     * Returns 0 when there is no manager or the channel is not tracking data.
     */
    public short getAntDeviceId(byte antChannel) 
    {
    	short id = 0;

    	if(mAntManager == null)
    	{
    		id = 0;
    	}
        else if (antChannel == (byte)0) 
        {
        	ChannelStates state = mAntManager.getHrmState();
        	if (state == ChannelStates.TRACKING_DATA) 
        	{
        		id = mAntManager.getDeviceNumberHRM();
        	}
        } 
        else if (antChannel == (byte)1) 
        {
        	ChannelStates state = mAntManager.getComboState();
        	if (state == ChannelStates.TRACKING_DATA) 
        	{
        		id = mAntManager.getDeviceNumberSDM();
        	}
        }
        
        return id;
    }
        
    /**
     * The channel's device number is reset to 0 before reopening. Without a manager this only
     * binds, and it returns the bind result.
     */
    public boolean scanOpenAntChannel(byte antChannel)
    {
    	boolean bOpen;
    	if (mAntManager == null) 
    	{
    		bindAntService();
    		bOpen = mBoundAnt;
    	} 
    	else 
    	{
    		closeAntChannel(antChannel);
    		if (antChannel == (byte)0)
    		{
    			mAntManager.setDeviceNumberHRM((short)0);
    		} 
    		else if (antChannel == (byte)1) 
    		{
    			mAntManager.setDeviceNumberSDM((short)0);
    		}

    		bOpen = openAntChannel(antChannel);
    	}
    	
    	return bOpen; 
    }

    /**
     * Any channel other than 1 reports the HRM state. With no manager the state is CLOSED.
     */
    public ChannelStates getChannelState(byte channel)
    {
    	return mAntManager == null ? ChannelStates.CLOSED :
					(channel == (byte)1 ? mAntManager.getComboState() : mAntManager.getHrmState());
    }
    
	@Override
	public void errorCallback() 
	{	
		setDisplay(false);		
	}
		
	@Override
	public void notifyAntStateChanged() 
	{
		drawWindow();
	}
	
	@Override
	public void notifyChannelStateChanged(byte channel) 
	{
		drawChannel(channel);
	}

	@Override
	public void notifyChannelDataChanged(byte channel) 
	{
		drawChannelData(channel);
	}	
	
    /**
     * Requires a non-null mAntManager when pVisible is false.
     */
    private void setDisplay(boolean pVisible)
    {
        Log.d("mHealth", "setDisplay: visible = " + pVisible);
		if(pVisible == false)
		{
			mAntManager.clearChannelStates();
		}
	}

    /**
     * Channels are redrawn only when the ANT state check passes. The settings screen is told the
     * result either way.
     */
    private void drawWindow()
    {		
		boolean bAntState = mAntManager.checkAntState();
		setDisplay(bAntState);
		
		if(bAntState == true)
		{
			drawChannel((byte)0);
			drawChannel((byte)1);
		}
		
		if(mSettingHrm != null)
		{
			mSettingHrm.drawWindow(bAntState);
		}
    }
      
    private void drawChannel(byte channel)
    {
		// the switch table maps each channel state to its case number
		switch (channel) 
		{
			case 0:
			{
				switch($SWITCH_TABLE$com$lannozo$android$gogosports$AntPlusManager$ChannelStates()[mAntManager.getHrmState().ordinal()])
				{
					case 6:
					{
						ShowMessageBFO.showToastMessage(this, getString(R.string.hrm_offline));
						break;
					}
					default:
					{
						break;
					}
				}					
				break;								
			}
			case 1:
			{
				switch($SWITCH_TABLE$com$lannozo$android$gogosports$AntPlusManager$ChannelStates()[mAntManager.getComboState().ordinal()])
				{
					case 6:
					{
						ShowMessageBFO.showToastMessage(this, getString(R.string.combo_offline));
						break;
					}
					default:
					{
						break;
					}
				}				
				break;
			}
			default:
			{
				break;
			}
		}
		
    	if(mSettingHrm != null)
    	{			
    		mSettingHrm.drawChannel(mAntManager, channel);    		
    	}		
    	
		drawChannelData(channel);    	
    }
    
	/**
	 * Times are in seconds. While m_nSportStatus is 1, only the timestamp is recorded. Otherwise
	 * an update less than 1000 s from the previous one returns early, and the timestamp still
	 * moves forward.
	 */
	private void setAntBPM(final int nAntBPM)
	{
    	long lCurrentTime = System.currentTimeMillis() / 1000;
    	
    	if(m_nSportStatus == 1)
    	{
    		m_lBPMTime = lCurrentTime;
    	}
    	else
    	{
    		if(m_lBPMTime != 0)
    		{
    			long lTime = lCurrentTime - m_lBPMTime;
    			m_lBPMTime = lCurrentTime;    			
    			
    	    	if(lTime < 1000 && lTime > -1000)
    	    	{
    	    		return;
    	    	}    		    			
    		}
    		
    		updateHrmInfoBox();
    	}	
	}	
		
    /**
     * -1 for speed and cadence means no reading, matching what getAntSpeed returns.
     */
    private void drawChannelData(byte channel)
    {
    	if(mSettingHrm != null)
    	{
    		mSettingHrm.drawChannelData(mAntManager, channel);    		
    	}
    	
		// the switch table maps each channel state to its case number
		switch (channel) 
		{
			case 0:
			{
				switch($SWITCH_TABLE$com$lannozo$android$gogosports$AntPlusManager$ChannelStates()[mAntManager.getHrmState().ordinal()])
				{
					case 1:
					case 2:
					case 3:
					case 6:
					{
						m_nAntBPM = 0;
						setAntBPM(m_nAntBPM);
						break;
					}
					case 4:
					case 5:
					{
						m_nAntBPM = mAntManager.getBPM();
						setAntBPM(m_nAntBPM);
						break;
					}
					default:
					{
						break;
					}
				}					
				break;								
			}
			case 1:
			{
				switch($SWITCH_TABLE$com$lannozo$android$gogosports$AntPlusManager$ChannelStates()[mAntManager.getComboState().ordinal()])
				{
					case 1:
					case 2:
					case 3:
					case 6:
					{
						m_fAntSpeed = -1;
						m_nAntCadence = -1;
						break;
					}
					case 4:
					case 5:
					{
						m_fAntSpeed = mAntManager.getSpeed();
						m_nAntCadence = (int)mAntManager.getCadence();
						break;
					}
					default:
					{
						break;
					}
				}				
				break;
			}
			default:
			{
				break;
			}
		}		
    }

	/**
	 * Acts only when a non-zero sport mode is selected. It resets the stored mode index to 0 and
	 * clears any selected route.
	 */
	public void setSportModeInitial()
	{
		if(SportStartActivity.getInstance() != null)
		{
			int nSportMode = SportStartActivity.getInstance().getSelSportMode();
			
			if(nSportMode != 0)
			{
				updateSportMode();
				
				SportStartActivity.getInstance().setShowSportType();
				
				if(m_SelectRouteTrackList != null)
				{
					m_SelectRouteTrackList.clear();
				}
				
				if(SportMapActivity.getInstance() != null)
				{
					SportMapActivity.getInstance().clearSelRoute();
				}					
			}
		}
	}

	public void clearRoute()
	{
		if(m_SelectRouteTrackList != null)
		{
			m_SelectRouteTrackList.clear();
		}
	}

	public void updateSportMode()
	{
		SharedPreferences settings = this.getSharedPreferences("Sport_Type_PREF", 0);
		settings.edit().putInt("sport mode index", 0).commit();
	}

    /**
     * Only the first 40 running services are examined.
     */
    public boolean serviceExists(Context context, String ServiceClassName) 
    {
        ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager.getRunningServices(40);
        boolean blnExists = DetermineServerStatus(mServiceList, ServiceClassName);

        return blnExists;
    }

    private boolean DetermineServerStatus(List<ActivityManager.RunningServiceInfo> mServiceList, String ServiceClassName) 
    {
        boolean blnExists = false;
        int intCount = 0;

        intCount = mServiceList.size();

        for (int i = 0; i < intCount; i++) 
        {
            // Matches on the fully qualified class name.
            if (ServiceClassName.equals(mServiceList.get(i).service.getClassName())) 
            {
                blnExists = true;
                break;
            }
        }
        return blnExists;
    }
 
	public void stopCountdown()
	{
		if(m_bCountdown)
		{
			stopCountdownTimer();
		}
	}

	public boolean isClickStopSportBtn()
	{
		return m_bClickStopSportBtn;
	}
    
	public void clearRouteIdPre()
	{
		SharedPreferences settings = this.getSharedPreferences("Target_PREF", 0);
		settings.edit().putString("Target Route id", "").commit();
	}

	public boolean isCountdown() 
	{	
		return m_bCountdown;
	}	
	
	/**
	 * Sport types 7 and 10 use summary 1 and all others use summary 2. mWorkoutWrapper must be set
	 * before any privacy setter runs, because each setter calls this through updatePrivacy.
	 */
	public String getWorkoutPrivacy()
	{		
		String strWorkoutPrivacy = null;
	
		if((int)mWorkoutWrapper.sportTypeId == 7 || (int)mWorkoutWrapper.sportTypeId == 10)
		{
			strWorkoutPrivacy = getWorkoutSummary1();
		}
		else
		{
			strWorkoutPrivacy = getWorkoutSummary2();
		}
		
		return strWorkoutPrivacy;
	}
	
	/**
	 * "S" forces "S", "F" with GPX "P" gives "F", and every other pair takes the GPX value.
	 * Returns "" when either input is null.
	 */
	public String getTrackPrivacy()
	{
		String strTrackPrivacy = "";
		String strWorkoutPrivacy = getWorkoutPrivacy();
		String strWorkoutGPX = getWorkoutGPX();
		
		if(strWorkoutPrivacy != null && strWorkoutGPX != null)
		{
			if(strWorkoutPrivacy.equals("S"))
			{
				strTrackPrivacy = "S";
			}
			else if(strWorkoutPrivacy.equals("F") && strWorkoutGPX.equals("P"))
			{
				strTrackPrivacy = "F";
			}
			else
			{
				strTrackPrivacy = strWorkoutGPX;
			}
		}
		
		return strTrackPrivacy;
	}	
		
	/**
	 * Runs after each of the three privacy setters, so both derived values always reflect the
	 * latest inputs.
	 */
	private synchronized void updatePrivacy()
	{
		// 18: workout privacy, 19: track privacy
		setWorkoutValue(18, getWorkoutPrivacy());
		setWorkoutValue(19, getTrackPrivacy());		
	}
	
	public String getBTConnectionstate()
	{
		return m_strBTConnectionstate;
	}
	
	public String getBTHeart()
	{
		return m_strBTHeart;
	}
	
	private void stopUpdateTimmer()
	{
        // Cancels and clears only when both the timer and its task exist.
        if(m_timer != null && m_timertask != null)
        {
            m_timer.cancel();
            m_timertask.cancel();
            m_timer = null;
            m_timertask = null;
        }		
	}
	
	public int getHrmSelMode() {
		return m_nHrmSelMode;
	}
	
	/**
	 * Clears the stored target route before evaluating. The target distance is stored as a float
	 * and scaled by 1000, so the default 1 becomes 1000. The target time defaults to 1800.
	 */
	public void isPlayChallenge(boolean bWorkoutDone)
	{
		boolean bResult = false;		
		
		SharedPreferences settings = this.getSharedPreferences("Target_PREF", 0);
		String strTargetTitle = settings.getString("Target Item Title", "");
		settings.edit().putString("Target Route id", "").commit();
		int nTargetBestDistance = (int)(settings.getFloat("Target Best Distance", 1F) * 1000f);
		int nTargetBestTime = (int)settings.getInt("Target Best Time", 1800);
				
		// Success needs a distance strictly above the target and a time strictly below it.
		// Otherwise the snapshot is refreshed after the comparison, so this call judges the
		// previous snapshot.
		if(strTargetTitle.equals("Target Best Time"))
		{
			if(nChallengeDistance > nTargetBestDistance)
			{
				if(nChallengeTime < nTargetBestTime)
				{
					bResult = true;					
				}				
			}
			else
			{
				getChallengeData();
			}
			
			if(bResult == true)
			{
				playSuccess(true);
			}
			else
			{
				playFail(true);
			}
		}
		else if(strTargetTitle.equals("Target Best Distance"))
		{
			if(nTargetBestTime != 0 && nChallengeTime < nTargetBestTime)
			{
				getChallengeData();
			}
			else
			{
				if(nChallengeDistance >= nTargetBestDistance) 
				{
					bResult = true;
				}
				else
				{
					if(nTargetBestTime == 0)
					{
						getChallengeData();
					}
				}
			}
			
			if(bResult == true)
			{
				playSuccess(false);
			}
			else
			{
				playFail(false);
			}
		}
	}
	
	public int getSatelliteCount()
	{
		return m_nSatelliteCount;
	}
	
	public void hideMusicBtn()
	{
		m_imageBtnMusic.setClickable(false);
		m_imageBtnMusic.setBackgroundResource(R.drawable.refresh_g);
	}
	
	private int m_nLapCountTime;
	private float m_fLapDistance;
	
	public void getChallengeData()
	{
		// The cast applies to m_lTotalTime before the /1000, so the long is narrowed first.
		nChallengeTime = (int)m_lTotalTime/1000;
		nChallengeDistance = getDistanceMeter();	
	}
	
	/**
	 * Pace for the kilometres since the last lap mark. The int cast binds to dDistance before the
	 * division, so nKm is whole kilometres. Example, with no earlier lap: nDuration 700, dDistance
	 * 2500 and no pause give nTime 280 per km, a pace of 560, and the lap mark moves to 560 with
	 * m_fLapDistance 2. A later last call with the same 700 and 2500 counts 3 km and returns 700 -
	 * 560 = 140.
	 */
	private int getPaceTime(int nDuration, double dDistance, int nLapPauseTime, boolean bLastCount)
	{
		int nKm = (int)dDistance/1000;			
		
		if(bLastCount == true && dDistance%1000 != 0)
		{
			nKm++;
		}
		
		// If dDistance equals the distance of the last lap mark, the float division does not
		// throw. It yields Infinity or NaN, and the int cast turns that into Integer.MAX_VALUE or
		// 0.
		int nTime = (int)((float)(nDuration - m_nLapCountTime) / (float)(dDistance - (1000 * m_fLapDistance)) * (float)1000);				
		
		int nPaceTime = nTime - nLapPauseTime + (int)(nKm-m_fLapDistance - 1)*nTime;				
						
		// On the last count the pace is simply the time remaining, and the lap mark moves to the
		// full duration.
		if(bLastCount == true)
		{
			nPaceTime = nDuration - m_nLapCountTime-nLapPauseTime;				
			m_nLapCountTime= nDuration-nLapPauseTime;
		}
		else
		{
			m_nLapCountTime += nTime - nLapPauseTime+ (int)(nKm-m_fLapDistance - 1)*nTime;
		}				
		
		if(bLastCount == true)
		{
			m_fLapDistance=(float)(dDistance/1000);
		}
		else
		{
			m_fLapDistance = nKm;
		}
		
		return nPaceTime;
	}
	
	private class TrackPoint
	{
		double lat;
		double lng;
	}
	
	public LinkedList<TrackPoint> m_TestLinkedList;
	public LinkedList<TrackPointsWrapper> m_SelectRouteTrackList;
	/**
	 * m_TestLinkedList must already be created. 7200 points step south-west, so the last has lat
	 * 25.0558472 - 0.000181 * 7199 ≈ 23.7528.
	 */
	private void setTestLinkedList()
	{
		for(int i = 0;i<7200;i++)
		{
			TrackPoint trackPoint = new TrackPoint();
			trackPoint.lat = 25.0558472 - (0.000181 * i);
			trackPoint.lng = 121.61414909 - (0.000182 * i);
			m_TestLinkedList.add(trackPoint);
		}
	}
}
