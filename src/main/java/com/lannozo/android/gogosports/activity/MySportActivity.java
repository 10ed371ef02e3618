package com.lannozo.android.gogosports.activity;

import android.app.ActionBar;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.lannozo.android.gogosports.AlarmClock;
import com.lannozo.android.gogosports.AlertDialogUtils;
import com.lannozo.android.gogosports.AntPlusManager;
import com.lannozo.android.gogosports.SlideSwitch;
import com.lannozo.android.gogosports.SportType;
import com.lannozo.android.gogosports.bfo.AlarmClockInterfaceBFO;
import com.lannozo.android.gogosports.bfo.DBInterfaceBFO;
import com.lannozo.android.gogosports.bfo.HttpRequestInterfaceBFO;
import com.lannozo.android.gogosports.bfo.MessageBoxBFO;
import com.lannozo.android.gogosports.dao.DBBean;
import com.lannozo.android.gogosports.dto.MemberDTO;
import com.lannozo.android.gogosports.dto.RoutesDTO;
import com.lannozo.android.gogosports.dto.WorkoutsDTO;
import com.lannozo.android.gogosports.wrapper.MemberWrapper;
import com.lannozo.android.gogosports.wrapper.TrackPointsWrapper;
import com.lannozo.android.gogosports.wrapper.WorkoutPhotosWrapper;
import com.lannozo.android.gogosports.wrapper.WorkoutWrapper;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This activity is itself the listener for clicks, animations, location updates, GPS status, ANT+
 * events and alarm clock events, so every one of those callbacks runs against this single
 * instance's fields.
 */
public class MySportActivity extends TabActivity implements DBInterfaceBFO, HttpRequestInterfaceBFO, Animation.AnimationListener, View.OnClickListener, LocationListener, GpsStatus.Listener, AntPlusManager.Callbacks, AlarmClockInterfaceBFO {
	/**
	 * An inner, non-static class: each AnimParams holds a hidden reference to its MySportActivity
	 * and can only be created through an instance.
	 */
	class AnimParams {
		int left, top, right, bottom;
		/**
		 * Sets all four edges in one call so they are never left half-updated between two
		 * assignments.
		 */
		void init(int l, int t, int r, int b) { left = l; top = t; right = r; bottom = b; }
	}

	AudioManager mAudioManager;
	private SoundManager mSoundManager;
	public static final String TAG = "mHealth";
	/**
	 * These statics are shared by every instance and every class in the process, and they persist
	 * across recreation of the activity.
	 */
	public static int mWidth;
	public static int mHeight;
	private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	public static boolean m_bUpdateUserInfo = true;
	public static String TIME_CHANGED_ACTION = "com.taiwanmobile.mhealth.activity.TIME_CHANGED_ACTION";
	public static boolean m_bLoginStatus = false;
	/**
	 * These start at 0.0 and, being public and static, can be read or overwritten from any class.
	 */
	public static double m_dCurrentLatitude = 0.0d;
	public static double m_dCurrentLongitude = 0.0d;
	public static float m_fCurrentAccuracy = 0.0f;
	private MessageBoxBFO mMessageBoxBFO = null;
	public static DBBean mDBBean = null;
	public static final String PREF = "System setting";
	public static final String PREF_START_SPORT_INFOVIEW = "StartSport infoView";
	public static final String PREF_START_SPORT_INFOBOX_1 = "StartSport infobox1";
	public static final String PREF_START_SPORT_INFOBOX_2 = "StartSport infobox2";
	public static final String PREF_START_SPORT_INFOBOX_3 = "StartSport infobox3";
	public static final String PREF_START_SPORT_INFOBOX_4 = "StartSport infobox4";

	public static final String PREF_SPORT_MAP_INFOBOX_1 = "SportMap infobox1";
	public static final String PREF_SPORT_MAP_INFOBOX_2 = "SportMap infobox2";
	public static String m_strSessionId = "";
	// Menu選單
	public static final int MENU_START_SPORT = 0;
	public static final int MENU_START_MAP = 1;
	public static final int MENU_HISTORY = 2;
	public static final int MENU_SETTING = 3;
	public static final int MENU_LOGIN = 8;

	public final static short WILDCARD = 0;
	private final static short DEFAULT_BUFFER_THRESHOLD = 0;
	private final static byte DEFAULT_BIN = 7;
	// 單位
	public static final int HOUR = 0; // 時
	public static final int MINUTE = 1; // 分
	public static final int SECOND = 2; // 秒
	private static final int NOTIFY_SPORTING_ID = 1000;
	private static final int DIALOG_MUSIC_PLAYER_LIST = 1;
	protected PowerManager.WakeLock mWakeLock;

	public float m_density;
	public static int m_dpi = 0;

	private Tracker m_Tracker;

	// View
	View m_menuUserView;

	View menu, app;
	private TabPagerAdapter mAdapter;
	private ViewPager mViewPager;
	private ArrayList<ActionBar.Tab> mTabs;
	private ArrayList<View> mViews;
	private static final String TAB_FRIEND_TAG = "tab6";
	View m_menuLoginView;
	private View mNoWifi;
	private BroadcastReceiver mNetworkStateIntentReceiver;
	private IntentFilter mNetworkStateChangedFilter;
	private ImageView m_imageViewUserImage;
	private ImageView m_gpsImageView;
	private ImageView m_gpsSearchImageView;
	private TextView m_tvTitle;
	private TextView m_tvFriend;
	private TextView m_tvNews;
	private TextView m_tvRoute;
	private TextView m_tvHistory;
	private ImageButton m_imageBtnMenu;
	private ImageButton m_imageBtnMusic;
	private ImageView m_pageImageView;
	private ImageView m_imageViewCountdown;
	private LinearLayout m_viewCountdown;
	private AnimationDrawable mGPSSearchAnimation;
	private String[] mSportTypeStrings;

	public double m_dCurrentAltitude;
	public LinkedList<WorkoutPhotosWrapper> m_PhotoLinkedList;
	public LinkedList<Integer> m_MessageThread;
	public LinkedList<TrackPointsWrapper> m_TodayTrackList;

	private long m_lCurrentTimeUTC;
	private long m_lCurrentUTC;
	private long m_lCurrentCalorieUTC;
	private long m_lWorkoutUpdateUTC;
	private long m_lAutoPauseTime;
	private long m_lPhotoTimestamp;
	private long m_lBPMTime;
	public long m_lTotalTime;
	private long m_lCurrentTimeStamp;
	private float m_fSpeed;
	private int m_nCountdown;
	private int m_nSatelliteCount;
	private int m_nCurrentSatelliteIcon;
	public boolean m_bStartSport;
	/**
	 * A static reference keeps the activity it points to reachable for as long as the process
	 * lives, until it is set back to null.
	 */
	public static MySportActivity m_instance = null;

	// AlarmClock
	private AlarmClock mAlarmClock;
	private int m_nAlarmClockCount;
	private NotificationManager mNotificationManager = null;

	/**
	 * Each of these four key strings is assigned once per instance in the constructor and cannot
	 * change afterwards.
	 */
	private final String m_hashmapKeyAPPIcon;
	private final String m_hashmapKeyAPPName;
	private final String m_hashmapKeyAPPPackageName;
	private final String m_hashmapKeyAPPActivityName;
	ArrayList<HashMap<String, Object>> m_musicList;
	AlertDialogUtils m_musicChoosedialog;

	private int m_nCurrentTab;
	SlideSwitch m_switchLock;
	private int m_nSelMenuItem;

	int m_nEndIndexDB;
	int m_nFirstIndexDB;

	public int m_nSportStatus;
	/**
	 * SPORT_STOP, SPORT_START and SPORT_PAUSE are blank finals, so each constructor must assign
	 * them exactly once. They are not compile-time constants, so they cannot serve as switch case
	 * labels.
	 */
	public final int SPORT_STOP;
	public final int SPORT_START;
	public final int SPORT_PAUSE;
	private int m_nWorkoutMode;
	View m_sportStatusView;
	public boolean m_bMenuOut; // 選單是否展開

	public SportType mSportType;
	public MemberWrapper mMemberWrapper;
	private ArrayList<String> m_spinnerdata;
	private ArrayList<String[]> m_deviceList;

	private LocationManager mLocationManager;

	private GpsStatus m_gpsStatus;
	public int m_nWheelSize;

	/**
	 * The PLAY_* codes are blank finals assigned in the constructor. They are fixed per instance
	 * but are not compile-time constants.
	 */
	public final int PLAY_SOUND;
	public final int PLAY_SOUND_NO_WAIT;
	public final int PLAY_LOOPED_SOUND;
	public final int PLAY_NUMBER_SOUND;
	public final int PLAY_CALORIE_SOUND;
	public final int PLAY_TIME_SOUND;
	public final int PLAY_DISTANCE_SOUND;
	public final int PLAY_LAP_DISTANCE_SOUND;
	public final int PLAY_PACE_SOUND;

	private Handler mCountTimerHandler;
	private Handler mCountdownTimerHandler;

	public WorkoutWrapper mWorkoutWrapper;

	// Ant
	public AntPlusManager mAntManager;
	private boolean mBoundAnt;
	public boolean mEnableHrm;
	public boolean mEnableCombo;

	private int m_nAntBPM;
	private float m_fAntSpeed; // 速度
	private int m_nAntCadence; // 轉速
	private int gpsSignal;

	private int guideAltitude;

	private boolean m_touchAvaible;

	private boolean m_bVisitorDialog;

	/**
	 * mConnection is final, so it must be set during construction and cannot be replaced later.
	 */
	private final ServiceConnection mConnection;
	private Timer mInitDataTimer;
	private Handler mInitDataTimerHandler;
	/**
	 * Both are blank finals, so they are fixed once the instance is built.
	 */
	private final int miInitDataTimerTimes;
	private final int miInitDataTimerDelay;
	private int m_NetWorkStateCount;

	public SettingHrmActivity mSettingHrm;
	private boolean m_bSportMap;

	private final int HRM_ANT;
	private final int HRM_ZEPHYR;
	private final int HRM_POLAR;

	private int m_nHrmCount;
	private int m_nHrmTotal;
	private int m_nHrmIndex;
	private int m_nCadenceCount;
	private int m_nCadenceTotal;
	private int m_nCadenceIndex;

	private String m_strOverTarget;

	private ProgressDialog m_LoadingDialog;

	AnimParams animParams;
	private TabHost m_tabHost;

	private int m_nUnreadCount;
	private TextView m_tvNotification;
	private TextView m_tvNumber;
	private TextView m_tvNickNmae;
	protected String nickNameEdit;
	protected String emailEdit;
	TextView m_tvLogout;

	private int m_nKmNumber;
	/**
	 * This is a separate field from m_bStartSport; the names differ only in the case of one
	 * letter.
	 */
	private boolean m_bStartsport;

	private boolean m_bClickStopSportBtn;

	private boolean m_bUpdateUnreadCount;
	ImageButton m_btnLock;
	private View.OnClickListener onMusic;
	private boolean m_bIsWorkoutDone;
	private boolean m_bPalyTarget;
	private int m_nSelTarget;
	private int nChallengeTime;
	private int nChallengeDistance;
	private float m_fDistance;
	private int m_nCountTime;
	private MessageBoxBFO mPromptMessageBox;
	private View.OnClickListener onPromptOk;
	private View.OnClickListener oPromptCancel;
	private float m_fLapDistance;
	private int m_nTrackPointLastDBIndex;
	private int m_nUploadTrackPointLastIndex;
	private int m_nTreackPointFrisetDBIndex;
	private int m_nTreackPointDBIndex;
	private int m_nUpdateTrackIndex;

	private Runnable startTime;
	private float m_fCalorie;
	private int m_nAutoResumeCounter;
	private int m_nAutoPauseCounter;
	/**
	 * This is a final int and distinct from the long m_lAutoPauseTime, despite the similar name.
	 */
	private final int m_nAutoPauseTime;
	final private int m_nAutoResumeTime;
	private boolean m_bClickStartSport;
	private boolean m_bStartAutoPause;
	private TextView m_tvAllUnread;
	private TextView m_tvFriendInviteUnread;

	private Runnable startCountdown;
	private boolean m_bWorkoutDTO;
	private Runnable loginActivity;
	private Handler mAnimationHandler;
	private Runnable animationRunnable;

	private WorkoutsDTO mWorkoutsDTO;
	private boolean m_bPauseSport;
	private boolean m_bTransmitted;
	private boolean m_bClickStartSportBtn;
	private String m_strWorkoutSummary1;
	private String m_strWorkoutSummary2;
	private boolean m_bCountdown;
	private int m_nCountdownInteger;
	/**
	 * The FLAG_* and HANDLER_* codes are blank finals like the others. Their values come only from
	 * the constructor, so compare against them with if-chains rather than case labels.
	 */
	private final int FLAG_SPORTING;
	private final int FLAG_PAUSE;
	private final int FLAG_STOP;
	private final int HANDLER_COUNTDOWN;
	private final int HANDLER_CLOSE_DIALOG;
	private final int HANDLER_TOAST;
	public final int HANDLER_STOP_SPORT;
	private final int HANDLER_TOAST_2;
	private final int HANDLER_PAUSE_SPORT;
	private final int HANDLER_UPDATE_UNREAD;
	private final int HANDLER_VIBRATOR_AND_RING;
	private final int HANDLER_UPDATE_MAP;
	private final int HANDLER_START_ALARM_CLOCK;
	private final int HANDLER_UPDATE_TIME;
	private final int HANDLER_CHANGE_TOUCH_STATE;
	private final int HANDLER_UPDATE_DISPLAY;
	Handler mMessageHandler;
	private boolean m_bTestGpsData;
	private boolean m_bBatchUpload;

	/**
	 * The WORKOUT_* and UPLOAD_* codes below must each get a value in every constructor, or the
	 * class does not compile.
	 */
	private final int WORKOUT_DURATION;
	private final int WORKOUT_PAUSED_NUM;
	private final int WORKOUT_PAUSED_TIME;
	private final int WORKOUT_CALORIE;
	private final int WORKOUT_TOTAL_DISTANCE;
	private final int WORKOUT_DRSCENT;
	private final int WORKOUT_ASCENT;
	private final int WORKOUT_ALTITUDE;
	private final int WORKOUT_AVG_SPEED;
	private final int WORKOUT_MAX_SPEED;
	private final int WORKOUT_AVG_HRM;
	private final int WORKOUT_MAX_HRM;
	private final int WORKOUT_AVG_CAD;
	private final int WORKOUT_MAX_CAD;
	private final int WORKOUT_SPORT_ID;
	private final int WORKOUT_GOAL_TIME;
	private final int WORKOUT_GOAL_DISTANCE;
	private final int WORKOUT_GOAL_CALORIE;
	private final int WORKOUT_WORKOUT_PRIVACY;
	private final int WORKOUT_MAP_PRIVACY;
	private final int WORKOUT_PACE;
	private final int WORKOUT_AVG_PACE;
	private final int ADD_WORKOUT;
	private final int UPDATE_WORKOUT;

	private final int UPDATE_WORKOUTDONE;
	private final int UPLOAD_WORKOUT_PHOTO;
	private final int ADD_TAG;

	public final int ROUTE_TRACK_POINT;

	private String m_strWorkoutGPX;

	private boolean m_bAutoShareFacebook;
	private boolean m_bAutoPause;

	public final int NOTIFIES_UNREAD_COUNT;
	public final int NOTIFIES_UPDATE_UNREAD;

	private boolean m_bPlaySoundManager;
	private boolean m_bVoiceBroadcast;

	private final int UPLOAD_WORKOUT;
	private final int UPLOAD_PHOTO;
	private final int UPLOAD_TAG;
	private boolean m_bUploadOk;

	private int m_nLapCountTime;
	private boolean m_bPromptPlayChallenge;
	private boolean m_bPromptGpsStopNotify;
	/**
	 * intentReceiver is final, so the same receiver object is used for the life of the instance.
	 */
	private final BroadcastReceiver intentReceiver;
	public LinkedList<HashMap<String, Object>> m_VoiceBroadcastThreadLinkedList;
	private boolean m_bVoiceBroadcastThread;
	private boolean m_bloadTrackPoint;
	private boolean m_bClearVoiceBroadcast;
	private final int TEST_PLAY_DISTANCE;
	private boolean m_bDBThreadReady;
	private boolean m_bUpLoad;
	private boolean m_bCancelThrad;
	private Runnable firstAntOpenCombo;

	private String m_strBTConnectionstate;
	private String m_strBTHeart;

	private Timer m_timer;
	private TimerTask m_timertask;

	private int m_nHrmSelMode;

	/**
	 * The list is public but its element type is private, so code outside this class can hold the
	 * list yet cannot name TrackPoint.
	 */
	public LinkedList<TrackPoint> m_TestLinkedList; // 測試

	private boolean m_bMySportActivity;

	public String m_strRouteId;
	public LinkedList<TrackPointsWrapper> m_SelectRouteTrackList;
	public LinkedList<TrackPointsWrapper> m_reedTrackList;
	private RoutesDTO mRoutesDTO;
	/**
	 * This is a blank final assigned in the constructor.
	 */
	private final int UPLOAD_TRACK_POINT_RANG;

	public AdapterView.OnItemClickListener musicDialogSelect;

	private View.OnClickListener onLogoutOk;
	private View.OnClickListener onLogoutCancel;
	private View.OnClickListener onVisitorOk;
	private View.OnClickListener onVisitorCancel;
	private MessageBoxBFO mVisitorMessageBoxBFO;

	private boolean m_duringAnimation;
	private AdView mAdView;
	private AdRequest mAdRequest;
	private int m_nLoadAdCount;
	private int m_nAdReadyCount;
	private int m_nAdState;

	String m_strToast;
	private final String ServiceClassName;

	private boolean m_bMemberPreferenceQuery;
	private MemberDTO mMemberDTO;

	/**
	 * Non-static, so every TrackPoint also references the enclosing activity.
	 */
	private class TrackPoint {
		double lat;
		double lng;

	}


}
