package com.lannozo.android.gogosports.activity;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.lannozo.android.gogosports.AlarmClock;
import com.lannozo.android.gogosports.AlertDialogUtils;
import com.lannozo.android.gogosports.AntPlusManager;
import com.lannozo.android.gogosports.AntPlusService;
import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.SlideSwitch;
import com.lannozo.android.gogosports.bfo.AlarmClockInterfaceBFO;
import com.lannozo.android.gogosports.bfo.DBInterfaceBFO;
import com.lannozo.android.gogosports.bfo.HttpRequestInterfaceBFO;
import com.lannozo.android.gogosports.bfo.MessageBoxBFO;
import com.lannozo.android.gogosports.dao.DBBean;
import com.lannozo.android.gogosports.dto.MemberDTO;
import com.lannozo.android.gogosports.dto.RoutesDTO;
import com.lannozo.android.gogosports.wrapper.TrackPointsWrapper;
import com.lannozo.android.gogosports.wrapper.WorkoutPhotosWrapper;
import com.lannozo.android.gogosports.wrapper.WorkoutWrapper;
import com.google.analytics.tracking.android.Tracker;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;

/**
 * 利用 TabActivity 來啟動其他 Activity。
 */
public class MySportActivity extends TabActivity implements DBInterfaceBFO, HttpRequestInterfaceBFO, Animation.AnimationListener, View.OnClickListener, LocationListener, GpsStatus.Listener, AntPlusManager.Callbacks, AlarmClockInterfaceBFO {
	/**
	 * Static, so login state, database bean and session id are shared with other activities and
	 * outlive this instance.
	 */
	public static boolean m_bLoginStatus = false;
	public static DBBean mDBBean = null;
	public static String m_strSessionId = "";
	private MessageBoxBFO mMessageBoxBFO = null;
	private ImageView m_imageViewCountdown;
	private TextView m_tvNumber;
	private Tracker m_Tracker;
	private ImageButton m_imageBtnMenu;
	private boolean m_bPromptGpsStopNotify;
	private View mNoWifi;
	View m_menuLoginView;
	View m_menuUserView;
	String m_strToast;
	TextView m_tvLogout;
	
	private final String m_hashmapKeyAPPIcon = "APPIcon";
	private final String m_hashmapKeyAPPName = "APPName";
	private final String m_hashmapKeyAPPPackageName = "PackageName";
	private final String m_hashmapKeyAPPActivityName = "ActivityName";
	ArrayList<HashMap<String, Object>> m_musicList = null;
	AlertDialogUtils m_musicChoosedialog = null;
	
	private boolean m_bBatchUpload = true;
	private boolean m_bTestGpsData = false;
	private boolean m_bStartsport = false;
	private boolean m_bClickStopSportBtn = true;
	private boolean m_bClickStartSportBtn = false;
	private boolean m_bMemberPreferenceQuery = false;
	private MemberDTO mMemberDTO = null;
	private final String ServiceClassName = "com.taiwanmobile.mhealth";
	private TextView m_tvAllUnread = null;
	private TextView m_tvFriendInviteUnread = null;
	private boolean m_bWorkoutDTO = true;
	private RoutesDTO mRoutesDTO = null;
	public String m_strRouteId = "";
	public LinkedList<TrackPointsWrapper> m_SelectRouteTrackList = null;
	public LinkedList<Integer> m_MessageThread = new LinkedList<Integer>();
	public LinkedList<WorkoutPhotosWrapper> m_PhotoLinkedList = new LinkedList<WorkoutPhotosWrapper>();
	public LinkedList<TrackPointsWrapper> m_reedTrackList = null;
	private boolean m_bMySportActivity = false;
	private float m_fSpeed = 0;
	private boolean m_duringAnimation = false;
	private AlarmClock mAlarmClock = null;
	private LocationManager mLocationManager = null;
	public LinkedList<TrackPointsWrapper> m_TodayTrackList = new LinkedList<TrackPointsWrapper>();
	public double m_dCurrentAltitude = 0;
	private long m_lCurrentUTC = 0;
	private GpsStatus m_gpsStatus = null;
	// 聲音播放種類
	public final int PLAY_SOUND = 0;
	public final int PLAY_SOUND_NO_WAIT = 1;
	public final int PLAY_LOOPED_SOUND = 2;
	public final int PLAY_NUMBER_SOUND = 3;
	public final int PLAY_CALORIE_SOUND = 4;
	public final int PLAY_TIME_SOUND = 5;
	public final int PLAY_DISTANCE_SOUND = 6;
	// 播放單圈距離的聲音
	public final int PLAY_LAP_DISTANCE_SOUND = 7;
	// 播放配速聲音
	public final int PLAY_PACE_SOUND = 8;
	private int m_nCurrentTab = 0;
	SlideSwitch m_switchLock = null;
	ImageButton m_btnLock = null;
	private int m_nSelMenuItem = 0;
	public boolean m_bMenuOut = false;
	AnimParams animParams = new AnimParams();
	private TabHost m_tabHost = null;
	private long m_lCurrentTimeUTC = 0;
	public long m_lTotalTime = 0;
	public boolean m_bStartSport = false;

	// 1.0 Sport Status
	public final int SPORT_STOP = 0;
	public final int SPORT_START = 1;
	public final int SPORT_PAUSE = 2;
	// 1.1 Handler's Action
	private final int HANDLER_COUNTDOWN = 0;
	// 1.3 Init Status
	public int m_nSportStatus = SPORT_STOP;
	// 1.4 Countdown Value
	private int m_nCountdown = 10;
	private int m_nSatelliteCount = -1;
	
	private Handler mCountTimerHandler = new Handler();

	public WorkoutWrapper mWorkoutWrapper = new WorkoutWrapper();

	public AntPlusManager mAntManager = null;
	private boolean mBoundAnt = false;
	public boolean mEnableHrm = false;
	public boolean mEnableCombo = false;
	public int m_nWheelSize = 2096;
	private int m_nAntBPM = 0;
	private float m_fAntSpeed = -1f;
	private int m_nAntCadence = -1;
	private int m_NetWorkStateCount = 0;
	public SettingHrmActivity mSettingHrm = null;
	private int gpsSignal = 0;
	private int guideAltitude = 1;
	private boolean m_touchAvaible = true;
	private boolean m_bVisitorDialog = true;

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Callbacks are detached before the reference is dropped, so the manager stops calling
			// into this activity; mAntManager is null from here until the next connect.
			mAntManager.setCallbacks(null);
			mAntManager = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mAntManager = ((AntPlusService.LocalBinder) service).getManager();
			mAntManager.setCallbacks(MySportActivity.this);

			// The manager is enabled before loadConfiguration() so the channel opens below act on
			// an enabled manager.
			if(!mAntManager.isEnabled())
				mAntManager.doEnable();

			loadConfiguration();

			// 手動更新 AntPlusManger 狀態
			notifyAntStateChanged();
			
			// 開啟心跳連線
			if (mEnableHrm && m_nHrmSelMode==HRM_ANT) {
				// Channel 0 carries the heart-rate monitor and channel 1 the combo sensor, as used
				// throughout this class.
				openAntChannel((byte) 0);
			}
			if(mEnableCombo) {
				if (mEnableHrm && m_nHrmSelMode==HRM_ANT) {
					// When the heart-rate channel is opening as well, the combo channel waits 1 s
					// so the two channels are not opened together; otherwise it opens at once.
					mCountdownTimerHandler.postDelayed(firstAntOpenCombo, 1000L);
				} else {
					openAntChannel((byte) 1);
				}
			}
		}
	};
	private Timer mInitDataTimer = null;
	private Handler mInitDataTimerHandler = null;
	private final int miInitDataTimerTimes = 1000 * 5;
	private final int miInitDataTimerDelay = 100;
	private boolean m_bSportMap = false;
	private long m_lCurrentCalorieUTC = 0;
	private final int HRM_ANT = 0;
	private final int HRM_ZEPHYR = 1;
	private final int HRM_POLAR = 2;

	private int m_nHrmCount = 0;
	private int m_nHrmTotal = 0;
	private int m_nHrmIndex = 0;
	private int m_nCadenceCount = 0;
	private int m_nCadenceTotal = 0;
	private int m_nCadenceIndex = 0;
	private String m_strOverTarget = "- -";
	private int m_nCurrentSatelliteIcon = -1;
	private ProgressDialog m_LoadingDialog = null;
	// 在第一個分頁時切換到下一個分頁，在運動紀錄分頁時進行同步上傳
	private View.OnClickListener onMusic = new View.OnClickListener() {
		public void onClick(View arg0) {
			if (m_nCurrentTab == 0) {
				setCurrentTab(1);
				m_imageBtnMenu.setBackgroundResource(R.drawable.back);
			} else if (m_nCurrentTab == 2) {
				m_Tracker.sendEvent("運動紀錄", "同步", "", 0L);

				if (WorkoutsActivity.getInstance() != null)
					WorkoutsActivity.getInstance().synchronouUpload();
			}
		}
	};
	private long m_lPhotoTimestamp = 0;

	private Handler mCountdownTimerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_COUNTDOWN :
					// Each tick shows the current number and then decrements it; sport starts on
					// the tick that finds it at or below 0. Starting from 3, the ticks show 3, 2,
					// 1 and the fourth tick starts the sport.
					if (m_nCountdownInteger <= 0) {
						stopCountdownTimer();
						startSport();
						m_switchLock.updateLeftView(R.drawable.finish, "");
						m_switchLock.updateRightView(R.drawable.pause);
						m_switchLock.setButtonInitIndex();
					} else {
						m_imageViewCountdown.setVisibility(View.GONE);
						m_tvNumber.setVisibility(View.VISIBLE);
						// 避免正在 countdown 但是準備顯示 menu 時，這時要顯示 menu 不能讓他顯示數字。
						if (!isMenuVisible())
							m_tvNumber.setText(String.valueOf(m_nCountdownInteger));
						m_tvNumber.setGravity(Gravity.CENTER);
						// 判斷倒數計時動作是否要播放聲音
						if (isPlaySoundCountdown())
							playSoundCountdown(m_nCountdownInteger);

						m_nCountdownInteger--;
					}
					break;
			}
			super.handleMessage(msg);
		};
	};
	private Runnable startCountdown = new Runnable() {
		@Override
		public void run() {
			mCountdownTimerHandler.sendEmptyMessage(HANDLER_COUNTDOWN);
			// Reposts itself every 1000 ms, so the countdown keeps ticking until these callbacks
			// are removed from mCountdownTimerHandler.
			mCountdownTimerHandler.postDelayed(startCountdown, 1000);
		}
	};
	/**
	 * Codes for mMessageHandler. Value 0 is also HANDLER_COUNTDOWN, which is fine only because
	 * that code goes to mCountdownTimerHandler. The codes assigned in the constructor (6, 7, 9, 11
	 * to 14) must stay distinct from these.
	 */
	private final int HANDLER_CLOSE_DIALOG = 0;
	private final int HANDLER_TOAST = 1;
	public final int HANDLER_STOP_SPORT = 2;
	private final int HANDLER_TOAST_2 = 3;
	private final int HANDLER_PAUSE_SPORT = 5;
	
	Handler mMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_CLOSE_DIALOG) {
				m_LoadingDialog.dismiss();
			} else if (msg.what == HANDLER_TOAST) {
				Toast.makeText(MySportActivity.this, m_strToast, Toast.LENGTH_LONG).show();
			} else if (msg.what == HANDLER_STOP_SPORT) {
				stopSport();
			} else if (msg.what == HANDLER_TOAST_2) {
				Toast.makeText(MySportActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
			} else if (msg.what == HANDLER_PAUSE_SPORT) {
				// The auto-pause time is reset and the auto-pause flag set before pauseSport()
				// runs.
				m_lAutoPauseTime = 0;
				m_bStartAutoPause = true;
				pauseSport();
			} else if (msg.what == HANDLER_VIBRATOR_AND_RING) {
			} else if (msg.what == HANDLER_UPDATE_MAP) {
				if (SportMapActivity.getInstance() != null &&
					m_SelectRouteTrackList != null) {
					SportMapActivity.getInstance().clearSelRoute();
					if (m_SelectRouteTrackList.size() > 0) {
						SportMapActivity.getInstance().showChallengeData();
					}
				}
			} else if (msg.what == HANDLER_START_ALARM_CLOCK) {
				// The alarm clock runs only while logged in. The UI is refreshed in both cases.
				if (m_bLoginStatus) {
					startAlarmClock();
				}else {
					stopAlarmClock();
				}
				updateAllUI();
			} else if (msg.what == HANDLER_UPDATE_TIME) {
				countSportTime();
				updateAllUI();
			} else if (msg.what == HANDLER_CHANGE_TOUCH_STATE) {
				m_touchAvaible = true;
			} else if (msg.what == HANDLER_UPDATE_DISPLAY) {
				if (SportStartActivity.getInstance() != null) {
					// into over Target then updateSportStartUI
					if (SportStartActivity.getInstance().showOverTargetValue()) {
						m_strOverTarget = SportStartActivity.getInstance().getOverTargetValue();
					}
					SportStartActivity.getInstance().updateSportStartUI();
				}
				if (SportMapActivity.getInstance() != null) {
					SportMapActivity.getInstance().updateMap(m_bIsWorkoutDone);
				}
			}
		}
	};

	public MySportActivity() {
		// These handler codes are set here, after the field initializers, and are compared by
		// mMessageHandler only when a message arrives.
		HANDLER_UPDATE_UNREAD = 6;
		HANDLER_VIBRATOR_AND_RING = 7;
		HANDLER_UPDATE_MAP = 9;
		HANDLER_START_ALARM_CLOCK = 11;
		HANDLER_UPDATE_TIME = 12;
		HANDLER_CHANGE_TOUCH_STATE = 13;
		HANDLER_UPDATE_DISPLAY = 14;

		// 產生動畫用的 Handler
		mAnimationHandler = new Handler();
		animationRunnable = new Runnable() {
			@Override
			public void run() {
				Animation();
			}
		};
		m_bPauseSport = false;
		m_bCountdown = false;
		m_nCountdownInteger = 0;
		FLAG_SPORTING = 1;
		FLAG_PAUSE = 2;
		FLAG_STOP = 3;
		m_bTransmitted = false;

		startTime = new Runnable() {
			@Override
			public void run() {
				// The next tick is scheduled before the update message is sent, so the 1 s period
				// does not include the time spent handling the update.
				mCountTimerHandler.postDelayed(startTime, 1000);
				mMessageHandler.sendEmptyMessage(HANDLER_UPDATE_TIME);
			}
		};

		m_lAutoPauseTime = 0;
		m_bStartAutoPause = false;
		loginActivity = new Runnable() {
			@Override
			public void run() {
				startLoginNewActivity();
			}
		};
		m_lWorkoutUpdateUTC = 0;
		m_fCalorie = 0;
		m_nAutoResumeCounter = 0;
		m_nAutoPauseCounter = 0;
		m_nAutoPauseTime = 5;
		m_nAutoResumeTime = 3;

		// 1.0 運動時間;
		WORKOUT_DURATION = 0;
		// 1.2 運動暫停次數;
		WORKOUT_PAUSED_NUM = 1;
		// 1.3 運動暫停時間;
		WORKOUT_PAUSED_TIME = 2;
		// 1.4 卡路里消耗;
		WORKOUT_CALORIE = 3;
		// 1.5 運動里程數;
		WORKOUT_TOTAL_DISTANCE = 4;
		WORKOUT_DRSCENT = 5;
		// 1.7 總爬升高度;
		WORKOUT_ASCENT = 6;
		// 1.8 目前海拔高度;
		WORKOUT_ALTITUDE = 7;
		// 1.9 平均速率;
		WORKOUT_AVG_SPEED = 8;
		// 1.10 最大速率;
		WORKOUT_MAX_SPEED = 9;
		// 1.11 平均心跳;
		WORKOUT_AVG_HRM = 10;
		// 1.12 最大心跳;
		WORKOUT_MAX_HRM = 11;
		// 1.13 平均踏頻;
		WORKOUT_AVG_CAD = 12;
		// 1.14 最大踏頻;
		WORKOUT_MAX_CAD = 13;
		// 1.15 運動型態 id;
		WORKOUT_SPORT_ID = 14;
		// 1.16 目標設定 Time;
		WORKOUT_GOAL_TIME = 15;
		// 1.17 目標設定 Distance;
		WORKOUT_GOAL_DISTANCE = 16;
		// 1.18 目標設定 Calorie;
		WORKOUT_GOAL_CALORIE = 17;
		// 1.19 運動上傳設定;
		WORKOUT_WORKOUT_PRIVACY = 18;
		// 1.20 地圖設定;
		WORKOUT_MAP_PRIVACY = 19;
		// 1.21 配速;
		WORKOUT_PACE = 20;
		// 1.22 平均配速;
		WORKOUT_AVG_PACE = 21;

		// 1.0 新增運動;
		ADD_WORKOUT = 0;
		// 1.1 更新運動;
		UPDATE_WORKOUT = 1;
		// 1.2 更新運動結束狀態;
		UPDATE_WORKOUTDONE = 3;
		// 1.3 上傳照片狀態;
		UPLOAD_WORKOUT_PHOTO = 4;
		ADD_TAG = 5;
		// 1.5 上傳軌跡點
		ROUTE_TRACK_POINT = 6;
		// 1.6 下載未讀訊息數量
		NOTIFIES_UNREAD_COUNT = 7;
		// 1.7 更新未讀訊息數量
		NOTIFIES_UPDATE_UNREAD = 8;

		m_nUnreadCount = -1;
		m_nUpdateTrackIndex = 0;
		m_nTreackPointDBIndex = 0;
		mPromptMessageBox = null;

		onPromptOk = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPromptMessageBox.dismiss();
			}
		};

		oPromptCancel = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Location settings open only when this prompt was the GPS-stop notice; the box is
				// dismissed in every case.
				if (m_bPromptGpsStopNotify) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}
				
				mPromptMessageBox.dismiss();
			};
		};

		m_bIsWorkoutDone = false;
		UPLOAD_WORKOUT = 0;
		UPLOAD_PHOTO = 1;
		UPLOAD_TAG = 2;

		// For detecting Home button pressed, screen off and connectivity changes.
		intentReceiver = new BroadcastReceiver() {
			final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// The Home key and screen off both close the location manager. The "reason" extra
				// may be absent, so it is checked for null first.
				if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
					String reason = intent.getStringExtra("reason");
					if (reason != null) {
						if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
							// user pressed Home button
							closeLocationManager();
						}
					}
				} else if (action.equals(Intent.ACTION_SCREEN_OFF)){
					closeLocationManager();
				} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

					// The no-network view is hidden only when an active network exists and is
					// available.
					if(activeNetwork != null && activeNetwork.isAvailable()) {
						mNoWifi.setVisibility(View.INVISIBLE);
					}
					else {
						mNoWifi.setVisibility(View.VISIBLE);
					}
				}
			};
		};
		// 播放聲音的 LinkedList
		m_VoiceBroadcastThreadLinkedList = new LinkedList<>();
		m_bVoiceBroadcastThread = false;
		TEST_PLAY_DISTANCE = 1000;
		m_nSelTarget = -1;
		m_bClearVoiceBroadcast = false;
		m_nCountTime = 0;
		m_fDistance = 0;
		m_bUpLoad = false;
		m_bDBThreadReady = false;
		m_bUpdateUnreadCount = false;
		m_bCancelThrad = false;
		// Removes its own pending posts before opening channel 1, so a second post of this
		// runnable does not open the combo channel twice.
		firstAntOpenCombo = new Runnable() {

			@Override
			public void run() {
				
				mCountdownTimerHandler.removeCallbacks(firstAntOpenCombo);
				openAntChannel((byte) 1);
			}
		};
		m_lBPMTime = 0;
		m_timer = null;
		m_timertask = null;
		m_strBTConnectionstate = "";
		m_strBTHeart = "--";
		m_deviceList = new ArrayList<>();
		m_spinnerdata = new ArrayList<>();
		m_nHrmSelMode = -1;

		nChallengeTime = 0;
		nChallengeDistance = 0;
		m_nLapCountTime = 0;
		m_fLapDistance = 0;
		m_TestLinkedList = new LinkedList<>();
		UPLOAD_TRACK_POINT_RANG = 600;
		musicDialogSelect = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (m_musicChoosedialog != null && m_musicChoosedialog.isShowing())
					m_musicChoosedialog.dismiss();

				startMusicApp(position);
			}
		};

		// The server logout is sent only when a connection exists. Local login state, nickname,
		// guid and the stored session are cleared either way.
		onLogoutOk = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mMessageBoxBFO.dismiss();
				if (mMemberDTO.checkInternetConnection()) {
					mMemberDTO.logout(true, m_strSessionId, getString(R.string.sing_out));
				}
				m_tvLogout.setTextColor(Color.GRAY);
				WelcomeActivity.m_strNickName = "";
				WelcomeActivity.m_strUserGuid = "0";
				WelcomeActivity.m_nLoginMode = -1;
				setLoginStatus(false);
				// Login mode -1 and an empty session id are stored, so the logged-out state
				// persists past this activity.
				SharedPreferences settings = getSharedPreferences("EMAIL_PREF", 0);
				settings.edit().putInt("Login mode", WelcomeActivity.m_nLoginMode).commit();
				settings.edit().putString("Session id", "").commit();
				updateSetting();
				updateSportMode();
				stopCountdown();
				setOverTarget("");
				clearRouteIdPre();
				SportStartActivity.getInstance().setShowSportType();
				// The menu view is chosen from m_bLoginStatus as it stands after
				// setLoginStatus(false) above.
				if (m_bLoginStatus) {
					m_menuUserView.setVisibility(View.VISIBLE);
					m_menuLoginView.setVisibility(View.GONE);
				} else {
					m_menuLoginView.setVisibility(View.VISIBLE);
					m_menuUserView.setVisibility(View.GONE);
				}
				m_bVisitorDialog = true;
				Animation();
				startSportMenu();
			}
		};

		onLogoutCancel = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mMessageBoxBFO.dismiss();
				Animation();
				startSportMenu();
			}
		};

		mAdView = null;
		mAdRequest = null;
		m_nLoadAdCount = 0;
		m_nAdReadyCount = 0;
		m_nAdState = 0;
		mVisitorMessageBoxBFO = null;

		onVisitorOk = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Moves workouts stored as visitor to the current WelcomeActivity.m_strUserGuid
				// before the box closes.
				mDBBean.updateWorkoutsByVisitorRegister(WelcomeActivity.m_strUserGuid);
				mVisitorMessageBoxBFO.dismiss();
			}
		};

		onVisitorCancel = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mVisitorMessageBoxBFO.dismiss();
			}
		};
	}
}
