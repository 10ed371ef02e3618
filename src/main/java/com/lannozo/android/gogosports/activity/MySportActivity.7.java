package com.lannozo.android.gogosports.activity;

import android.app.TabActivity;
import android.content.Context;
import android.database.Cursor;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.view.View;
import android.view.animation.Animation;
import com.lannozo.android.gogosports.AntPlusManager;
import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.bfo.AlarmClockInterfaceBFO;
import com.lannozo.android.gogosports.bfo.DBInterfaceBFO;
import com.lannozo.android.gogosports.bfo.HttpRequestInterfaceBFO;
import com.lannozo.android.gogosports.dao.DBBean;
import com.lannozo.android.gogosports.wrapper.TrackPointsWrapper;
import com.lannozo.android.gogosports.wrapper.WorkoutPhotosWrapper;
import com.lannozo.android.gogosports.wrapper.WorkoutWrapper;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TimeZone;

public class MySportActivity extends TabActivity 
		implements DBInterfaceBFO, 
		HttpRequestInterfaceBFO, 
		Animation.AnimationListener, 
		View.OnClickListener, 
		LocationListener, 
		GpsStatus.Listener, 
		AntPlusManager.Callbacks,
		AlarmClockInterfaceBFO {
	
	public  static DBBean 			mDBBean 					= null;
	public  static double 			m_dCurrentLatitude 			= (double)0.0;
	public  static double 			m_dCurrentLongitude 		= (double)0.0;
	
	AudioManager										mAudioManager;
	private SoundManager 								mSoundManager;
	
	private LocationManager 							mLocationManager				= null;
	public  LinkedList<WorkoutPhotosWrapper> 			m_PhotoLinkedList 				= null;
	public  LinkedList<HashMap<String, Object>> 		m_VoiceBroadcastThreadLinkedList;
	private boolean										m_bVoiceBroadcastThread;
	private boolean										m_bVoiceBroadcast;
	private boolean										m_bPlaySoundManager;
	private boolean										m_bClearVoiceBroadcast;
	private boolean										m_bCountdown;
	private boolean										m_bPalyTarget;
	private int											m_nSelTarget;
	private boolean										m_bStartAutoPause;
	
	private int											nChallengeTime 					= 0;				
	private int											nChallengeDistance 				= 0;				
	private long										m_lPhotoTimestamp = 0;

	public int       									m_nSportStatus 					= 0;
	private int                                                m_nSelMenuItem 					= 0;
	private int											m_nKmNumber;
	private int											m_nCountTime;
	private int											m_nLapCountTime;
	private float										m_fDistance;
	private float										m_fLapDistance;
	
	/**
	 * Judge send Success or not
	 * @param nMode : 0 mSport ; 1 photos ; 2 Tag
	 * @return result : true success  
	 */
	private boolean isTransmitted(int nMode)
	{
		boolean result = false;
		Cursor cursor = null;
		if (nMode == 0)
		{
			cursor = mDBBean.queryWorkoutTransmitted(WelcomeActivity.m_strUserGuid);
		}
		else if(nMode == 1)
		{
			cursor = mDBBean.queryWorkoutPhotosGroupTransmitted();
		}
		else if(nMode == 2)
		{
			cursor = mDBBean.queryWorkoutTagGroupTransmitted();
		}

		// Any nMode other than 0, 1 or 2 leaves the cursor null and reports false.
		if (cursor == null)
			return result;
		
		if (cursor.getCount() > 0)
			result = true;
		
		// For photos, rows alone are not enough; at least one first-column guid must have length
		// 22.
		if (nMode == 1 && result)
		{
			result = false;
			cursor.moveToFirst();
			do 
			{
				String guid = cursor.getString(0);
				if (guid.length() == 22) // is real guid send Success
				{
					result = true;
					break;
				}
			} while (cursor.moveToNext());
		}

		cursor.close();
		return result;
	}
	
	
	
	private void setWorkoutPhotosWrapper()
	{
		// A coordinate of exactly 0.0 is treated as "no fix yet".
		if (m_dCurrentLatitude == 0.0 || m_dCurrentLongitude == 0.0)
		{
			getFirstPoint();
		}
		
		//check indoor
		
		if(isIndoorSport() == true)//means Indoor
		{
			m_dCurrentLatitude = 0.0;
			m_dCurrentLongitude = 0.0;
		}
		
		WorkoutPhotosWrapper workoutPhotosWrapper = new WorkoutPhotosWrapper();
		
		workoutPhotosWrapper.guid 		= mWorkoutWrapper.guid;
		workoutPhotosWrapper.timestamp 	= m_lPhotoTimestamp;
		workoutPhotosWrapper.lat 		= m_dCurrentLatitude;
		workoutPhotosWrapper.lng 		= m_dCurrentLongitude;
		
		m_PhotoLinkedList.add(workoutPhotosWrapper);
		
		mDBBean.insertWorkoutPhotosDB(workoutPhotosWrapper);
	}

	private void closeLocationManager()
	{	
		// Kept open while a session is running or a countdown is on. Once this sets
		// mLocationManager to null, getFirstPoint does nothing.
		if (m_nSportStatus == 0 && mLocationManager != null && !m_bCountdown)
		{
			mLocationManager.removeGpsStatusListener(this);
			mLocationManager.removeUpdates(this);
			mLocationManager = null;
		}
	}
	
	public void getFirstPoint()
	{
		// Stops early when a latitude is already known, or when only the longitude is set and GPS
		// is off.
		if (m_dCurrentLatitude != 0.0 || (m_dCurrentLongitude != 0.0 && !IsOpenGPS()))
			return;
		
		if(mLocationManager != null)
		{
			Location mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// Falls back from the GPS to the network last-known fix. If both are null the
			// coordinates are left as they were.
			if (mLocation == null)
			{
				mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (mLocation == null)
					return;
			}
			m_dCurrentLatitude = mLocation.getLatitude();
			m_dCurrentLongitude = mLocation.getLongitude();
		}
	}
	
	
    public boolean buildFolder(String filePath)
    {
        boolean bReturnValue = true;
        File f = new File(filePath + "/");
        // An existing path returns true without checking that it is a directory. Otherwise the
        // result is whatever mkdirs returns.
        if(!f.exists())
        {
            bReturnValue = f.mkdirs();
        }
        
        return bReturnValue;
    }



	public void setWorkoutWrapper(WorkoutWrapper mWorkoutWrapper)
	{
		this.mWorkoutWrapper = mWorkoutWrapper;
	}
	
	public WorkoutWrapper getWorkoutWrapper()
	{
		return mWorkoutWrapper;
	}
	

	
	public void startNews()
	{
    	m_nSelMenuItem = R.string.user_news;
    	startSelMenuItem();
	}
	
	
	public boolean IsOpenGPS()
	{
		boolean bRet = false;
		
        LocationManager mMyLocationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        
		// Only the GPS provider is checked; the network provider is ignored.
		bRet = mMyLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		
        return bRet;
	}
	
	public LinkedList<TrackPointsWrapper> m_reedTrackList = null;

	public void setReedTrackList(LinkedList<TrackPointsWrapper> mTrackLinkedList)
	{
		m_reedTrackList = mTrackLinkedList;
	}
	
	public LinkedList<TrackPointsWrapper> getReedTrackList()
	{
		return m_reedTrackList;
	}
	
	public void startFriend()
	{
    	m_nSelMenuItem = R.string.user_friend;
    	startSelMenuItem();    	
	}
	
	public void startWorkout()
	{
		m_nSelMenuItem = R.string.user_workout;
		startSelMenuItem();
	}
	public LinkedList<TrackPointsWrapper> m_TodayTrackList						= null; 
	public WorkoutWrapper 				mWorkoutWrapper 						= null;
	public long 						m_lTotalTime 							= 0;
	
	public void addVoiceBroadcastThread(int mode, int value)
	{
		HashMap<String, Object> item = new HashMap<String, Object>();
		// The worker reads these exact keys and unboxes them as Integer, so both must stay in
		// step.
		item.put("Mode", mode);
		item.put("Value", value);
		m_VoiceBroadcastThreadLinkedList.add(item);
	}
	private void createVoiceBroadcastThread()
	{
		if (m_bVoiceBroadcastThread == false)
		{
			m_bVoiceBroadcastThread = true;
			startVoiceBroadcastThread();
		}
	}
	private void clearVoiceBroadcastLinkedList()
	{	
		if (m_VoiceBroadcastThreadLinkedList.size() > 0)
			m_bClearVoiceBroadcast = true;
		
		m_VoiceBroadcastThreadLinkedList.clear();
	}
	/**
	 * Runs the voice queue on one background thread. Each item is peeked, played (which may
	 * block), and only then removed, so the head stays in the list while it is being spoken and
	 * the queue looks non-empty to callers meanwhile.
	 */
	private void startVoiceBroadcastThread()
	{
		Thread mThreadDB = new Thread(new Runnable()
		{
			public void run() 
			{
				mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				while(true)
				{
					HashMap<String, Object> item = getVoiceBroadcastLinkedList();
					if (item == null)
						break;
					int mode  = (Integer)item.get("Mode");
					int value = (Integer)item.get("Value");
					
					playSoundManager(mode, value);
					
					// If clearVoiceBroadcastLinkedList ran during playback, the played item is
					// already gone. The head then belongs to a newer batch, so it is not removed;
					// the flag is only reset once that batch exists.
					if (m_bClearVoiceBroadcast == false)
					{
						delVoiceBroadcastLinkedList();
					}
					else if (m_VoiceBroadcastThreadLinkedList.size() > 0)
					{
						m_bClearVoiceBroadcast = false;
					}
					if (m_VoiceBroadcastThreadLinkedList.size() <= 0)
						break;
				}
				
				// Lets createVoiceBroadcastThread start a new worker the next time items are
				// queued.
				m_bVoiceBroadcastThread = false;
			}
		});
		mThreadDB.start();
	}


	private HashMap<String, Object> getVoiceBroadcastLinkedList()
	{	
		if (m_VoiceBroadcastThreadLinkedList.size() == 0)
		{
			return null;
		}
		
		HashMap<String, Object> item = m_VoiceBroadcastThreadLinkedList.getFirst();
		
		return item;
	}

	private void delVoiceBroadcastLinkedList()
	{
		if (m_VoiceBroadcastThreadLinkedList.size() != 0)
		{
			m_VoiceBroadcastThreadLinkedList.removeFirst();
		}
	}
	
	public void playSoundManager(int mode, int value)
	{
		// With broadcasting off the item is still consumed by the worker, just silently.
		if (m_bVoiceBroadcast == false)
			return;
		switch (mode) 
		{
		case 0:
			mSoundManager.playSound(value);
			break;
			
		case 1:
			mSoundManager.playSoundNoWait(value);
			break;

		case 2:
			mSoundManager.playLoopedSound(value);
			break;

		case 3:
			mSoundManager.playNumberSound(value);
			break;

		// Modes 4, 6, 7 and 8 wait 100 ms before playing.
		case 4:
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mSoundManager.playCalorieSound(value);
			break;
			
		case 5:
			mSoundManager.playTimeSound(value);
			break;

		case 6:
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mSoundManager.playDistanceSound(value);
			break;
			
		case 7:
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mSoundManager.playLapDistanceSound(value);
			break;

		case 8:
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mSoundManager.playPaceSound(value);
			break;

		default:
			break;
		}
	}
	
	private void playSoundStart()
	{
		clearVoiceBroadcastLinkedList();
		
		addVoiceBroadcastThread(0, 0);
		
		createVoiceBroadcastThread();
	}
	
	private void playSoundResume()
	{
		addVoiceBroadcastThread(0, 3);

		createVoiceBroadcastThread();
	}
	
	private void playSoundPause()
	{
		// During auto-pause the manual pause prompt is not queued.
		if (m_bStartAutoPause)
		{
			return;
		}
		addVoiceBroadcastThread(0, 2);
		
		createVoiceBroadcastThread();
	}
	
	private void playSoundCountdown(int nCountdownInteger)
	{
		// Clearing first makes the countdown replace anything still queued.
		clearVoiceBroadcastLinkedList();
		
		addVoiceBroadcastThread(3, nCountdownInteger);
		
		if (nCountdownInteger >= 10)
		{
			addVoiceBroadcastThread(0, 9);
		}
		
		createVoiceBroadcastThread();
	}
	
	public void playSoundAutoPause()
	{
		addVoiceBroadcastThread(0, 4);
		
		createVoiceBroadcastThread();
	}
	
	public void setIsPlaySoundManager(boolean bVoice)
	{
		m_bPlaySoundManager = bVoice;
	}
	
	public void setPausePlaySoundManager(float distance)
	{
		// Converts kilometres to metres, e.g. 2.5 becomes 2500.0, for comparison in playRunOrWalk.
		m_fDistance = (float)(1000 * distance);
	}

	
	private void playRunOrWalk(int distance)
	{
		if (!m_bPlaySoundManager || distance < m_nKmNumber)
			return;
		
		// A threshold of 1000 means the first kilometre is being crossed, so the lap and
		// cumulative time counters start from zero.
		if (m_nKmNumber == 1000)
		{
			m_nLapCountTime = 0;
			m_fLapDistance = 0;
			
			m_nCountTime = 0;
		}
		
		// Moves the threshold to the next whole kilometre above the current distance, e.g. 2350 m
		// gives 3000, and the kilometre announced is 2000. The threshold advances before the skip
		// checks below, so a skipped kilometre is never announced later.
		m_nKmNumber = (distance/1000) * 1000 + 1000;
		
		// No announcement when the crossed kilometre equals the stored pause distance or twice it,
		// or when anything is still queued.
		if (m_nKmNumber - 1000 == m_fDistance ||
				m_nKmNumber - 1000 == 2 * m_fDistance ||
				m_VoiceBroadcastThreadLinkedList.size() > 0)
			return;
		
		int time = getTimeMeter();
		
		// pausedTime is divided by 1000 before being passed; getPaceTime receives it in seconds.
		int t = getPaceTime(time, getDistanceMeter(), mWorkoutWrapper.pausedTime / 1000, false);
		
		m_nCountTime += t;
		
		addVoiceBroadcastThread(0, 5);
		addVoiceBroadcastThread(7, m_nKmNumber - 1000);
		addVoiceBroadcastThread(0, 26);
		addVoiceBroadcastThread(5, m_nCountTime);
		addVoiceBroadcastThread(8, t);
		
		createVoiceBroadcastThread();
	}
	
	public void playTimeTarget(int time)
	{		
		if (!m_bPalyTarget)
			return;
		m_bPalyTarget = false;
		
		// If the queue is busy nothing is spoken, but the one-shot flag is already cleared and
		// m_nSelTarget is still recorded for playTarget.
		if (m_VoiceBroadcastThreadLinkedList.size() > 0)
		{
			m_nSelTarget = 1;
			return;
		}
		
		// The cast applies to m_lTotalTime before the division, so the millisecond total must fit
		// in an int (about 24.8 days) for the seconds value to be right.
		int t = (int) m_lTotalTime / 1000;
		int d = getDistanceMeter();
		
		clearVoiceBroadcastLinkedList();
		
		addVoiceBroadcastThread(0, 5);
		addVoiceBroadcastThread(5, t);
		addVoiceBroadcastThread(0, 26);
		
		if (!isIndoorSport())
		{
			addVoiceBroadcastThread(6, d);
		}
		
		addVoiceBroadcastThread(0, 27);
		addVoiceBroadcastThread(5, time);
		
		addVoiceBroadcastThread(0, 54);
		
		createVoiceBroadcastThread();
		
		m_nSelTarget = 1;
	}
	
	public void playDistanceTarget(int distance)
	{
		if (!m_bPalyTarget)
			return;
		m_bPalyTarget = false;
		
		if (m_VoiceBroadcastThreadLinkedList.size() > 0)
		{
			m_nSelTarget = 0;
			return;
		}
		
		int t = (int) m_lTotalTime / 1000;
		int d = getDistanceMeter();
		
		clearVoiceBroadcastLinkedList();
		
		addVoiceBroadcastThread(0, 5);
		addVoiceBroadcastThread(6, d);
		addVoiceBroadcastThread(0, 26);
		addVoiceBroadcastThread(5, t);
		addVoiceBroadcastThread(0, 27);
		addVoiceBroadcastThread(6, distance);
		
		addVoiceBroadcastThread(0, 54);
		
		createVoiceBroadcastThread();
		
		m_nSelTarget = 0;
	}
	
	public void playCaloriesTarget(int calories)
	{		
		if (!m_bPalyTarget)
			return;
		m_bPalyTarget = false;
		
		if (m_VoiceBroadcastThreadLinkedList.size() > 0)
		{
			m_nSelTarget = 2;
			return;
		}
		
		int t = (int) m_lTotalTime / 1000;
		int c = getCalorie();
		
		clearVoiceBroadcastLinkedList();
		
		addVoiceBroadcastThread(0, 28);
		addVoiceBroadcastThread(4, c);
		addVoiceBroadcastThread(0, 26);
		addVoiceBroadcastThread(5, t);
		addVoiceBroadcastThread(0, 27);
		addVoiceBroadcastThread(4, calories);
		addVoiceBroadcastThread(0, 54);
		
		createVoiceBroadcastThread();
		
		m_nSelTarget = 2;
	}
	
	public void playWorkDone()
	{
		int t = (int) m_lTotalTime / 1000;
		int d = getDistanceMeter();
		int c = getCalorie();
		
		clearVoiceBroadcastLinkedList();
		
		addVoiceBroadcastThread(0, 1);
		addVoiceBroadcastThread(0, 5);
		
		if (!isIndoorSport())
			addVoiceBroadcastThread(6, d);
		addVoiceBroadcastThread(5, t);
		addVoiceBroadcastThread(4, c);
		
		createVoiceBroadcastThread();
	}
	
	public void playTarget()
	{
		String msg = getString(R.string.target_ok);
		int t = (int) m_lTotalTime / 1000;
		int d = getDistanceMeter();
		int c = getCalorie();
		
		clearVoiceBroadcastLinkedList();
		
		addVoiceBroadcastThread(0, 33);
		// m_nSelTarget selects the summary: 1 time, 0 distance, 2 calories. Any other value queues
		// only the opening clip and leaves msg as the bare prefix.
		switch (m_nSelTarget)
		{
		case 1:
			addVoiceBroadcastThread(5, t);
			addVoiceBroadcastThread(0, 26);
			if (!isIndoorSport())
				addVoiceBroadcastThread(6, d);
			addVoiceBroadcastThread(0, 35);
			addVoiceBroadcastThread(4, c);
			msg += getTimeAndDistanceString(t, d, true);
			msg += "，";
			// Calories are shown divided by 1000, e.g. 152300 is formatted as 152.3.
			msg += String.format(getString(R.string.target_ok_3), c / (float)1000.0);
			break;
			
		case 0:
			addVoiceBroadcastThread(6, d);
			addVoiceBroadcastThread(0, 26);
			addVoiceBroadcastThread(5, t);
			addVoiceBroadcastThread(0, 35);
			addVoiceBroadcastThread(4, c);
			msg += getTimeAndDistanceString(t, d, false);
			msg += "，";
			msg += String.format(getString(R.string.target_ok_3), c / (float)1000.0);
			break;
			
		case 2:
			addVoiceBroadcastThread(4, c);
			addVoiceBroadcastThread(0, 26);
			addVoiceBroadcastThread(5, t);
			if (!isIndoorSport())
				addVoiceBroadcastThread(6, d);
			msg += String.format(getString(R.string.target_ok_3), c / (float)1000.0);
			msg += getTimeAndDistanceString(t, d, true);
			break;
		}
		// Resets the selection so a later call does not repeat the same summary.
		m_nSelTarget = -1;
		
		createVoiceBroadcastThread();

		openAlertDialogTwoBtn(null, msg, true, false, true);
	}
	
	public void playSuccess(boolean time)
	{
		clearVoiceBroadcastLinkedList();
		
		addVoiceBroadcastThread(0, 1);
		addVoiceBroadcastThread(0, 31);
		playChallenge(time);
	}
	
	public void playFail(boolean time)
	{
		clearVoiceBroadcastLinkedList();
		
		addVoiceBroadcastThread(0, 1);
		addVoiceBroadcastThread(0, 30);
		playChallenge(time);
	}
	
	private String playChallenge(boolean time)
	{
		String msg = getString(R.string.challenge_ok);
		
		// Uses the stored challenge figures, not the live track totals.
		int t = nChallengeTime;
		int d = nChallengeDistance;
		
		if (time) 
		{
			addVoiceBroadcastThread(0, 32);
			addVoiceBroadcastThread(5, t);
			
			if (!isIndoorSport())
				addVoiceBroadcastThread(6, d);
			
			msg += String.format(getString(R.string.challenge_ok_1), getTimeAndDistanceString(t, d, time));
		} 
		else 
		{
			addVoiceBroadcastThread(0, 29);
			if (!isIndoorSport())
				addVoiceBroadcastThread(6, d);
			addVoiceBroadcastThread(5, t);
			
			msg += String.format(getString(R.string.challenge_ok_2), getTimeAndDistanceString(t, d, time));
		}
		
		createVoiceBroadcastThread();
		
		return msg;
	}
	
	private String getTimeAndDistanceString(int time, int distance, boolean isTime)
	{
		String msg = "";
		int t = time;
		// Splits seconds into h:m:s, e.g. 3725 gives 1, 2, 5.
		int h = (int) t / (60 * 60);
		t -= h * (60 * 60);
		int m = (int) t / 60;
		t -= m * 60;
		int s = (int) t;
		// Adds 5 m before converting to kilometres, e.g. 1234 m gives 1.239.
		float dis = (float) ((float) (distance + 5) / (float) 1000.0);
		
		// In time-first order the distance is left out indoors; in distance-first order it is
		// always included.
		if (isTime) 
		{
			msg = String.format(getString(R.string.target_ok_1), h, m, s);
			if (!isIndoorSport())
				msg += String.format(getString(R.string.target_ok_2), dis);
		} 
		else 
		{
			msg = String.format(getString(R.string.target_ok_2), dis);
			msg += String.format(getString(R.string.target_ok_1), h, m, s);
		}
		return msg;
	}
	public int getDistanceMeter()
	{	
		int distance = 0;
		// This is the last track point's cumulative distance, truncated to whole metres. An empty
		// list gives 0, but the list must not be null.
		if (m_TodayTrackList.size() > 0)
		{
			distance = (int) m_TodayTrackList.getLast().distance;
		}
		return distance;
	}
	
	private int getTimeMeter()
	{
		int time = 0;
		if (m_TodayTrackList.size() > 0)
		{
			time = m_TodayTrackList.getLast().duration;
		}
		return time;
	}
	
	public String switchDate(String date)
	{
		String strReturn = "";
		// Only UTC strings with a literal trailing Z parse. On failure the result is "".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		String str = this.getResources().getString(R.string.tv_workout_format_time_4);
		SimpleDateFormat sdf2 = new SimpleDateFormat(str);
		try
		{
			Date date2 = sdf.parse(date);
			strReturn = sdf2.format(date2);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return strReturn;
	}
    public String switchDate(long date)
    {
        String strReturn = "";
    	// 0 is treated as "no date" and gives "".
    	if (date != 0)
    	{
	        String str = this.getResources().getString(R.string.tv_format_time_5);
	        SimpleDateFormat sdf = new SimpleDateFormat(str);
	        Date date2 = new Date();
	        date2.setTime(date);
	        String strTime = sdf.format(date2);
	        strReturn = String.format("%s%s", getDayString(date), strTime);
    	}
        return strReturn;
    }

}
