package com.lannozo.android.gogosports.activity;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.lannozo.android.gogosports.AlarmClock;
import com.lannozo.android.gogosports.AntPlusManager;
import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.SlideSwitch;
import com.lannozo.android.gogosports.SportType;
import com.lannozo.android.gogosports.bfo.AlarmClockInterfaceBFO;
import com.lannozo.android.gogosports.bfo.DBInterfaceBFO;
import com.lannozo.android.gogosports.bfo.HttpRequestInterfaceBFO;
import com.lannozo.android.gogosports.bfo.PlurkApi;
import com.lannozo.android.gogosports.bfo.TwitterApi;
import com.lannozo.android.gogosports.dao.DBBean;
import com.lannozo.android.gogosports.dto.BaseDTO;
import com.lannozo.android.gogosports.dto.MemberDTO;
import com.lannozo.android.gogosports.dto.RoutesDTO;
import com.lannozo.android.gogosports.dto.WorkoutsDTO;
import com.lannozo.android.gogosports.util.Utils;
import com.lannozo.android.gogosports.wrapper.MemberWrapper;
import com.lannozo.android.gogosports.wrapper.SettingParamsWrapper;
import com.lannozo.android.gogosports.wrapper.TrackPointsWrapper;
import com.lannozo.android.gogosports.wrapper.WorkoutWrapper;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import java.util.ArrayList;
import java.util.LinkedList;

public class MySportActivity extends TabActivity implements DBInterfaceBFO,
		HttpRequestInterfaceBFO, Animation.AnimationListener, View.OnClickListener,
		LocationListener, GpsStatus.Listener, AntPlusManager.Callbacks, AlarmClockInterfaceBFO {

	public static boolean m_bUpdateUserInfo = true;
	public static boolean m_bLoginStatus = false;
	
	/**
	 * Logging in also forces the user info to reload on the next onResume. Logging out clears that
	 * request.
	 */
	public static void setLoginStatus(boolean bLoginStatus) {
		m_bLoginStatus = bLoginStatus;
		m_bUpdateUserInfo = bLoginStatus;
	}
	public static MySportActivity getInstance() {
		return m_instance;
	}
	public static DBBean mDBBean = null;
	public static String m_strSessionId = "";
	public static MySportActivity m_instance=null;
	
	private boolean m_bSportMap;
	private boolean m_bClickStartSport;
	private int m_nCurrentTab;
	
	Handler mMessageHandler;
	
	private boolean m_bloadTrackPoint;
	private Runnable loginActivity;
	private final BroadcastReceiver intentReceiver;

	private boolean m_bMySportActivity;
	private AlarmClock mAlarmClock;
	private LocationManager mLocationManager;
	private int m_nSatelliteCount;
	private LinearLayout m_viewCountdown;	
	private ImageView m_imageViewCountdown;
	private TextView m_tvNumber;
	private int m_nCountdown;
	private TextView m_tvTitle;
	private boolean m_bCountdown;
	
	public SportType mSportType;
	private boolean m_bStartsport;
	private boolean m_bTestGpsData;
	
	public int m_nSportStatus; // 0:not start  1:start  2:pause
	public LinkedList<TrackPoint> m_TestLinkedList; // gpslogger file point, test data
	public LinkedList<TrackPointsWrapper> m_TodayTrackList;
	public LinkedList<TrackPointsWrapper> m_SelectRouteTrackList;
	public WorkoutWrapper mWorkoutWrapper;
	public MemberWrapper mMemberWrapper;
	private MemberDTO mMemberDTO;
	private RoutesDTO mRoutesDTO;
	protected PowerManager.WakeLock mWakeLock;
	
	private Tracker m_Tracker;
	View app;
	private int m_nSelTarget;

	private boolean m_bPauseSport;
	
	private String[] mSportTypeStrings;
	private boolean m_bClickStopSportBtn;
	private boolean m_bClickStartSportBtn;
	
	private ImageButton m_imageBtnMusic;
	private View.OnClickListener onMusic;
	
	private ImageButton m_imageBtnMenu;
	View menu;
	View m_sportStatusView;
	View m_menuLoginView;
	View m_menuUserView;
	TextView m_tvLogout;
	private TextView m_tvNickNmae;
	private ImageView m_imageViewUserImage;
	private ImageView m_gpsImageView;
	private ImageView m_gpsSearchImageView;
	private ImageView m_pageImageView;
	private AnimationDrawable mGPSSearchAnimation;
	SlideSwitch m_switchLock;
	private View mNoWifi;
	private TabHost m_tabHost;
	
	private WorkoutsDTO mWorkoutsDTO;
	private boolean m_bPalyTarget;
	
	private SoundManager mSoundManager;
	
	private ArrayList<String[]> m_deviceList;
	private ArrayList<String> m_spinnerdata;	

	private int m_nTrackPointLastDBIndex;
	private boolean m_bVisitorDialog;
	protected String emailEdit;
	private NotificationManager mNotificationManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sport_tab);

		m_Tracker = Utils.GAEasyTracker(this);
		
		getSreenWidthHeight();
		
		if(m_bTestGpsData)	setTestLinkedList();
		
		// m_instance is set before setInitial because setInitial hands m_instance to the route and
		// member DTOs as their callback. Moving this line later would register null on the first
		// launch, or the previous activity on later ones.
		m_instance=this;
		
		setInitial();
		
		findView();
		
		setTabHost();

		listener();
		
		// This needs m_switchLock from findView, so it must stay after findView.
		m_switchLock.updateLeftView(R.drawable.second, String.valueOf(m_nCountdown));
		// Create a mAdView
		mAdView = new AdView(this);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// Add the mAdView to the view hierarchy. The view will have no size
		// until the ad is loaded.
		LinearLayout layout = (LinearLayout) findViewById(R.id.adViewLayout);  
        layout.addView(mAdView);  
		AdRequest adRequest = new AdRequest.Builder().build();
		// Start loading the ad in the background.
		mAdView.loadAd(adRequest);
		showAdView();
		// This allows the visitor dialog to be offered once per new activity.
		m_bVisitorDialog = true;
	}

	private AdView mAdView;

	private void getIntentValue() {
		Intent	 intent   = getIntent();
		
		m_bMemberPreferenceQuery = intent.getBooleanExtra("MemberPreferenceQuery", false);
	}

	private boolean m_bMemberPreferenceQuery; 

	/**
	 * Any exception, such as an empty cursor, is treated as having no email. The result is true
	 * only for a non-empty contact email.
	 */
	private boolean getMemberEmailDB() {
		 boolean bEmail=false;
		 try {
			Cursor cursor = mDBBean.queryMember(WelcomeActivity.m_strUserGuid);
			cursor.moveToFirst();
			mMemberWrapper.setDBMemberWrapper(cursor);
			cursor.close();
			if(!mMemberWrapper.contactEmail.equals("")) bEmail=true;
		} catch (Exception e) {}
		return bEmail; 
	}
	private void setFilledEmail() {
		SharedPreferences settings =  getSharedPreferences("", MODE_PRIVATE);
		// commit writes synchronously before returning.
		settings.edit().putString("EMAIL", emailEdit).commit();
	}
	/**
	 * The menu follows the static login flag, so a login change made in another screen appears on
	 * return.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (m_bLoginStatus) {
			m_menuUserView.setVisibility(View.VISIBLE);
			m_menuLoginView.setVisibility(View.GONE);
		} else {
			m_menuLoginView.setVisibility(View.VISIBLE);
			m_menuUserView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// m_bMySportActivity is true from onResume until onStop.
		m_bMySportActivity = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_bMySportActivity = true;
		// Settings load only on the first resume, because updateSetting creates mWorkoutsDTO.
		if (mWorkoutsDTO == null) updateSetting();
		
		// A non-null mLocationManager marks the GPS listeners as registered. It is cleared only in
		// onDestroy, so repeated resumes never add a second listener. Registration happens only
		// while idle and not counting down. A minimum time and distance of 0 delivers every fix.
		if (m_nSportStatus == 0 && mLocationManager == null && !m_bCountdown) {
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);	
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			mLocationManager.addGpsStatusListener(this);
			getFirstPoint();
		}
	
		if ( m_bLoginStatus ) {
			// The reload flag is used up here, so the member row is read once per login.
			if ( m_bUpdateUserInfo ) {
				m_bUpdateUserInfo = false;
				getMemberDB();
			}
			m_tvLogout.setTextColor(Color.WHITE);
		} else {
			m_tvLogout.setTextColor(Color.GRAY);
		}
		
		// A satellite count of -1 marks GPS as off. When GPS is on again, a negative count is
		// reset to 0 so the indicator leaves the off state.
		if(IsOpenGPS()) {
			if(m_nSatelliteCount<0)	updteSatelliteCount(0); 
		} else updteSatelliteCount(-1);
		
		// One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
		long lTimeSlice = 60*60*1000;
		
		// The session check runs at most once per hour, only when logged in, idle and online. The
		// login time is stamped before the request, so a failed check is not retried until the
		// next hour has passed.
		if (m_bLoginStatus && m_nSportStatus == 0 && BaseDTO.isInternetConnected(this, false)
			&& System.currentTimeMillis() - WelcomeActivity.m_lLoginTime > lTimeSlice) {
			WelcomeActivity.m_lLoginTime = System.currentTimeMillis();
			
			mMemberDTO.memberIsSessionValid(true, m_strSessionId, getString(R.string.check_session));
		}
		
		// The visitor dialog shows at most once per activity instance. The flag is cleared only
		// when visitor workouts exist, so a resume with none found checks again next time.
		if (m_bLoginStatus && m_bVisitorDialog) {
			if (checkVisitorsDB()) {
				m_bVisitorDialog = false;
				visitorDialog();
			}
		}
	}

	/**
	 * This is true only when WorkoutCount("0") returns at least one row. A null cursor gives
	 * false.
	 */
	private boolean checkVisitorsDB() {
		boolean bOk = false;
			Cursor cursor = mDBBean.WorkoutCount("0");
			
			if ( cursor == null ) return bOk;

			if (cursor.getCount() > 0) { 
				bOk = true;
			}

			cursor.close();
		return bOk;
	}
	
	/**
	 * An existing member row passes the user guid to updateUser, and no row passes an empty
	 * string. A null cursor leaves the user view unchanged.
	 */
	private void getMemberDB() {
			Cursor cursor = mDBBean.queryMember(WelcomeActivity.m_strUserGuid);
			
			if ( cursor == null ) {
				return;
			}
			if (cursor.getCount()>0) {
				int nPos = 0;
				cursor.moveToPosition(nPos);
				
				MemberWrapper memberWrapper = new MemberWrapper();
				memberWrapper.setDBMemberWrapper(cursor);
				updateUser(WelcomeActivity.m_strUserGuid);
			} else {
				updateUser("");
			}
			
			cursor.close();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if(mDBBean!=null)	mDBBean.closeDialog();
		
		m_TestLinkedList.clear();
		setSportModeInitial();
		
		if(mAlarmClock!=null)	mAlarmClock.alarmClockClose();
		
		stopCountdown();
		
		if(intentReceiver!=null){
			try{unregisterReceiver(intentReceiver);}catch(Exception localException){}
		}
		saveAntSettings();
		unbindAntService();
		
		clearWorkoutData();
		
		if(mDBBean!=null)	mDBBean.closeDB();
		
		stopSportTime();
		
		clearClassData();    
		
		mMessageHandler.removeCallbacks(loginActivity);
		
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
			mLocationManager.removeGpsStatusListener(this);
			mLocationManager = null;
		}
		
		// The OAuth tokens are static, so they are cleared here so they do not outlive this
		// activity.
		TwitterApi.m_strOauthToken = null;
		TwitterApi.m_strOauthTokenSecret = null;
		PlurkApi.m_strOauthToken = null;
		PlurkApi.m_strOauthTokenSecret = null;
		
		clearRouteIdPre();
		
		// The DTO callbacks are detached so that late responses do not reach a destroyed activity.
		if (mRoutesDTO != null) mRoutesDTO.setInterface(null);	
		if (mMemberDTO != null) mMemberDTO.setInterface(null);
		if (mWorkoutsDTO != null) mWorkoutsDTO.setInterface(null);
		m_deviceList.clear();
		m_spinnerdata.clear();								
		super.onDestroy();
		
		// isHeld guards the release, since releasing a lock that is not held throws.
		if ( mWakeLock != null && mWakeLock.isHeld() )
        {
        	try
			{
				mWakeLock.release();
			} 
        	catch (Exception e) {e.printStackTrace();}
        }
		
		cancelSportingNotification();
	}
	
	private void setTabHost() {
		
		TabHost tabHost=getTabHost();
		m_tabHost = tabHost;
		TabHost.TabSpec spec;
		Intent intent;
		tabHost.getTabWidget().setVisibility(View.GONE);
		
		intent=new Intent(this, SportStartActivity.class);
		spec=tabHost.newTabSpec("tab1")
				.setIndicator("SprotStart")
				.setContent(intent);
		tabHost.addTab(spec);
		
		intent=new Intent(this,SportMapActivity.class);
		spec=tabHost.newTabSpec("tab2")
				.setIndicator("SportMap")
				.setContent(intent);
		tabHost.addTab(spec);
		
		intent=new Intent(this,WorkoutsActivity.class);
		spec=tabHost.newTabSpec("tab3")
				.setIndicator("Workouts")
				.setContent(intent);
		tabHost.addTab(spec);
		
		intent=new Intent(this,SettingActivity.class);
		spec=tabHost.newTabSpec("tab4")
				.setIndicator("Setting")
				.setContent(intent);
		tabHost.addTab(spec);

		getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			// The animation depends on m_nCurrentTab, not on tabId, so that field must already
			// hold the target tab. Index 0 is SportStart and 1 is SportMap, in the order they are
			// added below.
			@Override
			public void onTabChanged(String tabId) {
				View currentView = getTabHost().getCurrentView();
				// The slide back to tab 0 runs only when the map was the last tab shown.
				// m_bSportMap is what remembers that.
				if (m_nCurrentTab == 0 && m_bSportMap) {
					currentView.setAnimation(outToRightAnimation());
					m_bSportMap=false;
				} else if (m_nCurrentTab == 1) {
					currentView.setAnimation(inFromRightAnimation());
					m_bSportMap=true;
				} else {
					m_bSportMap=false;
				}
			}
			
		});
	}

	/**
	 * The view starts one parent width to the left (-1.0) and slides into place over 200 ms.
	 */
	private Animation outToRightAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(200);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	/**
	 * The view starts one parent width to the right (+1.0) and slides into place over 240 ms.
	 */
	private Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(240);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	private void findView() {
		m_tvLogout = (TextView) findViewById(R.id.id_logout_text);
		m_imageViewCountdown = (ImageView) findViewById(R.id.imageView_number);
		m_viewCountdown = (LinearLayout) findViewById(R.id.layout_countdown);
		m_tvNumber = (TextView) findViewById(R.id.textView_number);
		m_tvTitle = (TextView)findViewById(R.id.textView_title);
		m_tvNickNmae = (TextView)findViewById(R.id.id_user_text);
		m_imageViewUserImage = (ImageView)findViewById(R.id.id_user_image);
		m_gpsImageView = (ImageView)findViewById(R.id.imageView_gps);
		m_gpsSearchImageView = (ImageView)findViewById(R.id.imageView_gps_search);
		m_pageImageView = (ImageView)findViewById(R.id.imageView_page);
		m_imageBtnMenu = (ImageButton)findViewById(R.id.imageButton_menu);
		m_imageBtnMusic = (ImageButton)findViewById(R.id.imageButton_Music);
		menu = findViewById(R.id.main_menu);
		app = findViewById(R.id.app);
		m_sportStatusView = findViewById(R.id.layout_sport_status);
		m_menuUserView = findViewById(R.id.id_layout_user);
		m_menuLoginView = findViewById(R.id.id_layout_long);
		menu.setVisibility(View.GONE);
		app.setFocusable(false);
		// The animation background must be set before getBackground can be cast to
		// AnimationDrawable.
		m_gpsSearchImageView.setBackgroundResource(R.anim.gps_search);
		mGPSSearchAnimation = (AnimationDrawable)m_gpsSearchImageView.getBackground();
		m_switchLock = (SlideSwitch) findViewById(R.id.slide_switch_lock);
		mNoWifi = findViewById(R.id.layout_no_wifi);
	}


	
	private void listener() {
		m_imageBtnMenu.setOnClickListener(this);
		m_menuLoginView.setOnClickListener(this);
		m_imageBtnMusic.setOnClickListener(onMusic);
		menu.findViewById(R.id.id_layout_workout).setOnClickListener(new ClickListener());
		menu.findViewById(R.id.id_layout_history).setOnClickListener(new ClickListener());
		menu.findViewById(R.id.id_layout_settings).setOnClickListener(new ClickListener());
		menu.findViewById(R.id.id_layout_logout).setOnClickListener(new ClickListener());
		
		// The left side counts down when no sport is running and finishes an active one. The right
		// side starts at once when no sport is running and otherwise toggles pause. The knob is
		// always reset to its initial position afterwards.
		m_switchLock.setOnCheckedChangeListener(new SlideSwitch.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(SlideSwitch view, boolean checked,
					boolean selLeft) {
				int nLeftResouce=0;
				int nRightResouce=0;
				String strContent="";
				if(selLeft) {
					if(!m_bClickStartSportBtn) {
						if(chackGpsStopNotify()){
							sportCountdown();
							
							// m_bCountdown is read after sportCountdown, so a running countdown
							// shows the cancel icon.
							if(m_bCountdown) {
								nLeftResouce=R.drawable.cancel;
							}
							else {
								nLeftResouce=R.drawable.second;
								strContent=String.valueOf(m_nCountdown);
							}
							nRightResouce=R.drawable.start;
						}
						else {
							// With GPS off, the knob is reset and the icons are left unchanged.
							openAlertDialogTwoBtn(getString(R.string.app_name), getString(R.string.gps_no_open), true, true, false);
							m_switchLock.setButtonInitIndex();
							return;
						}
					}
					else {
						sportStop();
						nLeftResouce=R.drawable.second;
						nRightResouce=R.drawable.start;
						strContent=String.valueOf(m_nCountdown);
					}
				} 
				else {
					if(!m_bClickStartSportBtn) {
						if(chackGpsStopNotify()) {
							if (SportMapActivity.getInstance() != null ) {
								SportMapActivity.getInstance().setUserMoveMap(false);
							}
							
							sportStart();
							nRightResouce=R.drawable.pause;
						}
						else {
							openAlertDialogTwoBtn(getString(R.string.app_name), getString(R.string.gps_no_open), true, true, false);
							m_switchLock.setButtonInitIndex();
							return;
						}
					}
					else {
						sportPause();
						
						// m_bPauseSport is read after pauseSport. When paused the icon offers
						// start, otherwise pause.
						if(m_bPauseSport)	nRightResouce=R.drawable.start;
						else {
							if (SportMapActivity.getInstance() != null ) {
								SportMapActivity.getInstance().setUserMoveMap(false);
							}
							nRightResouce=R.drawable.pause;
						}
					}
					nLeftResouce=R.drawable.finish;
				}
				
				m_switchLock.updateLeftView(nLeftResouce, strContent);
				m_switchLock.updateRightView(nRightResouce);
				m_switchLock.setButtonInitIndex();
			}
		});
	}
	
	public void sportStart() {
		m_bClickStopSportBtn=false;
		
		m_bClickStartSportBtn=true;
		
		startSport();
	}
	
	private void sportCountdown() {
		m_bClickStopSportBtn=false;
		
		// Once a sport has started or the start button was pressed, a countdown request does
		// nothing.
		if(!m_bStartsport && !m_bClickStartSportBtn) {
			countDownTimer();
			m_Tracker.sendEvent("開始運動", "倒數鍵", "", 0l);
		}
	}
	
	private void sportStop() {
		m_bClickStopSportBtn=true;
		m_bClickStartSport=false;
		stopSport();
	}
	
	private void sportPause() {
		// After stop is pressed, pause is ignored until start or countdown clears
		// m_bClickStopSportBtn.
		if(!m_bClickStopSportBtn) {
			m_bClickStartSportBtn=true;
			pauseSport();
			
		}
	}
	
	/**
	 * When locked, the switch is shown unchecked. When unlocked, it is hidden and left checked.
	 */
	public void lockDevice(boolean bLock) {
		if(bLock) {
			m_switchLock.setVisibility(View.VISIBLE);
			m_switchLock.setChecked(false);
		}
		else{
			m_switchLock.setVisibility(View.GONE);
			m_switchLock.setChecked(true);
		}
	}
	
	public void setInitial() {

		m_bStartsport = false;
		mSportTypeStrings = getResources().getStringArray(R.array.sport_mode);
    	mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		IntentFilter intentfilter = new IntentFilter();
		// This receiver is unregistered in onDestroy, where any exception from unregistering is
		// ignored.
		intentfilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS"); 
		intentfilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentfilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(intentReceiver, intentfilter); 
		
		mMemberWrapper = new MemberWrapper();
		
		mSportType = new SportType(this);
		// The DBBean is static and shared across activity instances. It is rebuilt when it is
		// missing or its database handle is null.
		if(mDBBean==null) mDBBean = new DBBean(this);
		else if(mDBBean.myDatabase==null) mDBBean = new DBBean(this);
		
		mSoundManager = new SoundManager();  
		mSoundManager.initSounds(getBaseContext());  
		mSoundManager.loadAllSounds();
		m_bPalyTarget = false;
		m_nSelTarget = -1;
	    if (mRoutesDTO == null) {
	        mRoutesDTO = new RoutesDTO();
	        mRoutesDTO.setInterface(m_instance);
	        m_SelectRouteTrackList = new LinkedList<TrackPointsWrapper>();
	    }
	    
		if (mMemberDTO == null) {
			mMemberDTO = new MemberDTO();
			mMemberDTO.setInterface(m_instance);
		}
	}
	
	/**
	 * getSettingValue runs inside a transaction. If it throws, the error is swallowed and the
	 * transaction ends without being marked successful, so its writes are rolled back.
	 */
	public void updateSetting() {
        if(mDBBean!=null&&mDBBean.myDatabase!=null) {
			mDBBean.myDatabase.beginTransaction();
	        try{
	        	getSettingValue();
	        	mDBBean.myDatabase.setTransactionSuccessful();
	        }catch(Exception localException){
	        }finally{
	        	mDBBean.myDatabase.endTransaction();
	        }
        }
        
        if (mWorkoutsDTO == null) {
        	mWorkoutsDTO = new WorkoutsDTO();
        	mWorkoutsDTO.setInterface(this);
        }
        
        if (m_bLoginStatus) {
        	SettingParamsWrapper settingParamsWrapper = new SettingParamsWrapper();
			String strAutoShareOnFacebook = settingParamsWrapper.getSettingParams("auto_share_on_facebook");        					
			// Only the exact value "Y" turns auto-share on. Any other value turns it off.
			boolean auto_share_on_facebook = strAutoShareOnFacebook.equals("Y"); 
			setAutoShareFacebook(auto_share_on_facebook);
			
			mMessageHandler.sendEmptyMessage(11);
        }
	}
	
	private void startAlarmClock() {
		if(mAlarmClock==null)	mAlarmClock = new AlarmClock(this);
		
		// A clock that is already running is neither restarted nor has its tick count reset.
		if(!mAlarmClock.isStartAlarmClock()) {
			m_nAlarmClockCount = 0;
			mAlarmClock.StartRepeatingListener(60, 60);
		}
	}
	

	private void stopAlarmClock() {
		if(mAlarmClock!=null && mAlarmClock.isStartAlarmClock())	mAlarmClock.StopRepeatingListener();
	    	
	}
	
	private int m_nAlarmClockCount;
	@Override
	public void AlarmClock() {
		m_nAlarmClockCount++;
		if(m_nSportStatus!=0) {
			// The list size is recorded as of this tick, before insertTrackPointDB runs.
			m_nTrackPointLastDBIndex = m_TodayTrackList.size();
			insertTrackPointDB();
				if(m_bloadTrackPoint) {					
					everyTimeUpdateWorkout();
					mDBBean.updateWorkout(mWorkoutWrapper);
					addMessageThread(1);
					
				}
		}
		countCalorie(true);

	}
}
