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
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Toast;
import com.lannozo.android.gogosports.AntPlusService;
import com.lannozo.android.gogosports.R;
import android.database.Cursor;
import android.os.Bundle;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import com.lannozo.android.gogosports.bfo.PlurkApi;
import com.lannozo.android.gogosports.bfo.TwitterApi;
import com.lannozo.android.gogosports.dto.BaseDTO;
import com.lannozo.android.gogosports.util.Utils;
import com.lannozo.android.gogosports.wrapper.SettingParamsWrapper;
import com.google.android.gms.ads.AdSize;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.AbsoluteLayout;
import valrario.util.Calorie;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;
import android.graphics.Typeface;
import android.location.GpsSatellite;
import android.location.Location;
import android.view.KeyEvent;
import java.util.Iterator;
import android.util.Log;
import com.lannozo.android.gogosports.util.LogFileUtil;
import com.google.android.maps.GeoPoint;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import org.json.JSONException;
import java.text.ParseException;
import android.app.ActivityManager;
import com.lannozo.android.gogosports.AntPlusManager.ChannelStates;
import com.lannozo.android.gogosports.bfo.ShowMessageBFO;
import com.dsi.ant.AntInterface;
import com.lannozo.android.gogosports.heart.bluetooth.ZephyrSensorManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * This activity is itself the listener for clicks, animations, location updates, GPS status, ANT+
 * events and alarm clock events, so every one of those callbacks runs against this single
 * instance's fields.
 */public class MySportActivity extends TabActivity implements DBInterfaceBFO, HttpRequestInterfaceBFO, Animation.AnimationListener, View.OnClickListener, LocationListener, GpsStatus.Listener, AntPlusManager.Callbacks, AlarmClockInterfaceBFO {
	/**
	 * Target rectangle of the latest menu slide, filled by Animation. layoutApp reads only left,
	 * and places the content view at that x when the slide ends.
	 */
	class AnimParams {
		int left, top, right, bottom;
		void init(int l, int t, int r, int b) { left = l; top = t; right = r; bottom = b; }
	}

	AudioManager mAudioManager;
	private SoundManager mSoundManager;
	public static final String TAG = "mHealth";
	public static int mWidth;
	public static int mHeight;
	private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	/**
	 * Set together with m_bLoginStatus by setLoginStatus. onResume consumes it once per login to
	 * reload the member row and the user picture.
	 */
	public static boolean m_bUpdateUserInfo = true;
	public static String TIME_CHANGED_ACTION = "com.taiwanmobile.mhealth.activity.TIME_CHANGED_ACTION";
	/**
	 * Shared login flag. It gates server uploads in the queue worker, the alarm clock, the hourly
	 * session check in onResume and which menu header is shown.
	 */
	public static boolean m_bLoginStatus = false;
	/**
	 * Last accepted position in degrees. 0.0 means none yet, which getFirstPoint and
	 * setWorkoutPhotosWrapper test for before seeding it from the last known fix.
	 */
	public static double m_dCurrentLatitude = 0.0d;
	public static double m_dCurrentLongitude = 0.0d;
	public static float m_fCurrentAccuracy = 0.0f;
	private MessageBoxBFO mMessageBoxBFO = null;
	/**
	 * Shared database helper. setInitial creates it when it is absent or when its myDatabase is
	 * null, and clearClassData sets it to null; the queue worker empties its queue and stops when
	 * it finds it null.
	 */
	public static DBBean mDBBean = null;
	/**
	 * SharedPreferences file name. saveAntSettings, loadAntSettings, saveAntState and
	 * loadConfiguration open the same literal "System setting".
	 */
	public static final String PREF = "System setting";
	public static final String PREF_START_SPORT_INFOVIEW = "StartSport infoView";
	public static final String PREF_START_SPORT_INFOBOX_1 = "StartSport infobox1";
	public static final String PREF_START_SPORT_INFOBOX_2 = "StartSport infobox2";
	public static final String PREF_START_SPORT_INFOBOX_3 = "StartSport infobox3";
	public static final String PREF_START_SPORT_INFOBOX_4 = "StartSport infobox4";

	public static final String PREF_SPORT_MAP_INFOBOX_1 = "SportMap infobox1";
	public static final String PREF_SPORT_MAP_INFOBOX_2 = "SportMap infobox2";
	/**
	 * Session cookie stored by onResult after a successful login reply and passed to every server
	 * request. Logout clears the saved copy in EMAIL_PREF.
	 */
	public static String m_strSessionId = "";
	// Menu選單
	public static final int MENU_START_SPORT = 0;
	/**
	 * MENU_START_SPORT through MENU_SETTING (0 to 3) equal the tab indexes added in setTabHost, so
	 * setCurrentTab passes them straight to the TabHost. MENU_LOGIN is not a tab.
	 */
	public static final int MENU_START_MAP = 1;
	public static final int MENU_HISTORY = 2;
	public static final int MENU_SETTING = 3;
	public static final int MENU_LOGIN = 8;

	public final static short WILDCARD = 0;
	private final static short DEFAULT_BUFFER_THRESHOLD = 0;
	private final static byte DEFAULT_BIN = 7;
	// 單位
	public static final int HOUR = 0; // 時
	/**
	 * HOUR, MINUTE and SECOND are the mode values that getCurrentTime accepts.
	 */
	public static final int MINUTE = 1; // 分
	public static final int SECOND = 2; // 秒
	/**
	 * sendSportingNotification and cancelSportingNotification use the literal 1000, the same id as
	 * this constant.
	 */
	private static final int NOTIFY_SPORTING_ID = 1000;
	/**
	 * Dialog id built by onCreateDialog. playDefaultMusic shows it when neither reflective
	 * music-player launch succeeds.
	 */
	private static final int DIALOG_MUSIC_PLAYER_LIST = 1;
	protected PowerManager.WakeLock mWakeLock;

	public float m_density;
	public static int m_dpi = 0;

	/**
	 * Analytics tracker from Utils.GAEasyTracker. Tab changes, the countdown key and the history
	 * sync button send events through it.
	 */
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
	/**
	 * No-network banner, toggled by the connectivity branch of intentReceiver. It is visible
	 * whenever the active network is missing or unavailable.
	 */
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
	/**
	 * Overlay shown during the countdown and while paused. A pause swaps its number text for the
	 * pause image, and resume or stop hides it.
	 */
	private LinearLayout m_viewCountdown;
	/**
	 * Frame animation taken from the background of m_gpsSearchImageView. onGpsStatusChanged runs
	 * it while no satellite is used in the fix and stops it otherwise.
	 */
	private AnimationDrawable mGPSSearchAnimation;
	private String[] mSportTypeStrings;
	private long m_lWorkoutUpdateUTC;
	/**
	 * Cleared when a workout starts, when an automatic pause is handled, and whenever speed rises
	 * above 1 km/h with auto-pause on.
	 */
	private long m_lAutoPauseTime;
	/**
	 * Time of the last heart-rate update, in whole seconds. setAntBPM uses it to drop a second
	 * update that arrives within the same second.
	 */
	private long m_lBPMTime;
	/**
	 * Base time for the T field of trackPointJson, which reports the seconds elapsed since it.
	 */
	private long m_lCurrentTimeStamp;
	/**
	 * Set in onCreate and cleared in clearClassData. Child tabs and DTO callbacks reach this
	 * activity through getInstance, which returns null outside that span.
	 */
	public static MySportActivity m_instance = null;
	private int m_nAlarmClockCount;
	private NotificationManager mNotificationManager = null;

	int m_nEndIndexDB;
	int m_nFirstIndexDB;
	View m_sportStatusView;

	public SportType mSportType;
	public MemberWrapper mMemberWrapper;
	private ArrayList<String> m_spinnerdata;
	private ArrayList<String[]> m_deviceList;

	private int m_nUnreadCount;
	private TextView m_tvNotification;
	private TextView m_tvNumber;
	private TextView m_tvNickNmae;
	protected String nickNameEdit;
	protected String emailEdit;
	TextView m_tvLogout;

	/**
	 * Distance mark in meters at which playRunOrWalk announces the next kilometre. initialWorkout
	 * sets it to 1000, and each announcement moves it to the next whole kilometre.
	 */
	private int m_nKmNumber;

	private boolean m_bUpdateUnreadCount;
	/**
	 * Set when the workout-done screen returns and cleared by initialWorkout. The display handler
	 * passes it to SportMapActivity.updateMap.
	 */
	private boolean m_bIsWorkoutDone;
	/**
	 * Allows a single goal-progress announcement per workout. initialWorkout sets it; each
	 * play*Target method clears it on entry, and stopSport clears it too.
	 */
	private boolean m_bPalyTarget;
	/**
	 * Goal mode of the latest goal announcement, or -1. playTarget picks its summary from it and
	 * then resets it to -1.
	 */
	private int m_nSelTarget;
	/**
	 * Distance in meters set by setPausePlaySoundManager. playRunOrWalk stays silent for the
	 * kilometre equal to it or to twice it.
	 */
	private float m_fDistance;
	/**
	 * Running sum of the lap times that playRunOrWalk announces as the total time. It is reset
	 * when the first kilometre is reached.
	 */
	private int m_nCountTime;
	private MessageBoxBFO mPromptMessageBox;
	private View.OnClickListener onPromptOk;
	private View.OnClickListener oPromptCancel;
	/**
	 * Kilometres that getPaceTime has already split into laps. It is reset at the first kilometre.
	 */
	private float m_fLapDistance;
	/**
	 * End index (exclusive) of the points the current flush covers. insertTrackPointDB writes from
	 * m_nTreackPointDBIndex up to it, and updateTrackPoint re-tags from m_nUpdateTrackIndex up to
	 * it.
	 */
	private int m_nTrackPointLastDBIndex;
	/**
	 * End of the last uploaded range. onResult copies it into m_nTreackPointFrisetDBIndex so that
	 * the next update starts there.
	 */
	private int m_nUploadTrackPointLastIndex;
	/**
	 * First point index of the next upload request.
	 */
	private int m_nTreackPointFrisetDBIndex;
	/**
	 * How far insertTrackPointDB has written into the database. createWorkout resets it to 0.
	 */
	private int m_nTreackPointDBIndex;
	/**
	 * How far updateTrackPoint has moved points to the server guid.
	 */
	private int m_nUpdateTrackIndex;

	/**
	 * One-second clock tick, built in the constructor. It schedules its next run before posting
	 * HANDLER_UPDATE_TIME, so the tick keeps going until stopTimeTimer removes it.
	 */
	private Runnable startTime;
	/**
	 * Running calorie total. countCalorie adds Calorie.GetCalorie times 1000 for each interval,
	 * and playTarget divides by 1000f again, e.g. 52300 reaches the target_ok_3 format as 52.3.
	 */
	private float m_fCalorie;
	/**
	 * Auto-pause counters. countSportTime counts slow clock ticks and onLocationChanged counts
	 * fast fixes; both are reset whenever either one triggers.
	 */
	private int m_nAutoResumeCounter;
	private int m_nAutoPauseCounter;
	/**
	 * m_nAutoPauseTime (5) and m_nAutoResumeTime (3) name the thresholds that countSportTime and
	 * onLocationChanged compare against as literal numbers.
	 */
	private final int m_nAutoPauseTime;
	final private int m_nAutoResumeTime;
	private boolean m_bClickStartSport;
	/**
	 * True while the current pause came from auto-pause. Only then may fast fixes resume the
	 * workout, and playSoundPause stays silent for such a pause.
	 */
	private boolean m_bStartAutoPause;
	/**
	 * Posted with a one-second delay from onClick, so the menu can finish closing before
	 * WelcomeActivity opens. onDestroy removes a pending run.
	 */
	private Runnable loginActivity;
	private Handler mAnimationHandler;
	private Runnable animationRunnable;

	private WorkoutsDTO mWorkoutsDTO;
	private boolean m_bPauseSport;
	/**
	 * Set by endWorkout before the final update is queued. A non-OK workout reply then marks the
	 * workout incomplete and untransmitted; onResult clears the flag after every reply.
	 */
	private boolean m_bTransmitted;
	private String m_strWorkoutSummary1;
	private String m_strWorkoutSummary2;
	/**
	 * True from the countdown start until stopCountdownTimer. Logout, login and leaving are
	 * refused while it is set, and onResume will not restart GPS during it.
	 */
	private boolean m_bCountdown;
	/**
	 * Seconds left in the running countdown, decremented by the HANDLER_COUNTDOWN branch.
	 */
	private int m_nCountdownInteger;
	private final int FLAG_SPORTING;
	private final int FLAG_PAUSE;
	private final int FLAG_STOP;
	/**
	 * Message codes of mMessageHandler, assigned in the constructor (6 to 14). They differ from
	 * the 0 to 5 codes declared further down, which the same handler also reads.
	 */
	private final int HANDLER_UPDATE_UNREAD;
	private final int HANDLER_VIBRATOR_AND_RING;
	private final int HANDLER_UPDATE_MAP;
	private final int HANDLER_START_ALARM_CLOCK;
	private final int HANDLER_UPDATE_TIME;
	private final int HANDLER_CHANGE_TOUCH_STATE;
	private final int HANDLER_UPDATE_DISPLAY;

	/**
	 * Index codes for setWorkoutValue, which switches on the same literal numbers that the
	 * constructor assigns here.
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
	/**
	 * Job codes queued by addMessageThread and dispatched by startThread. m_nWorkoutMode keeps the
	 * kind of the request in flight, so onResult knows what a reply refers to.
	 */
	private final int ADD_WORKOUT;
	private final int UPDATE_WORKOUT;

	private final int UPDATE_WORKOUTDONE;
	private final int UPLOAD_WORKOUT_PHOTO;
	private final int ADD_TAG;

	public final int ROUTE_TRACK_POINT;

	/**
	 * Track visibility setting, "F" when unset. getTrackPrivacy combines it with the workout
	 * summary setting.
	 */
	private String m_strWorkoutGPX;

	/**
	 * Auto-share setting. When true, a finished workout of a member logged in through Facebook is
	 * posted after its final successful update.
	 */
	private boolean m_bAutoShareFacebook;
	/**
	 * Auto-pause setting read by getSettingValue; it is on only for the stored value "Y".
	 */
	private boolean m_bAutoPause;

	public final int NOTIFIES_UNREAD_COUNT;
	public final int NOTIFIES_UPDATE_UNREAD;

	/**
	 * Enables the per-kilometre lap announcements in playRunOrWalk; set through
	 * setIsPlaySoundManager.
	 */
	private boolean m_bPlaySoundManager;
	/**
	 * Master voice switch. When it is false, playSoundManager returns at once, so queued items are
	 * still dequeued but nothing plays.
	 */
	private boolean m_bVoiceBroadcast;

	private final int UPLOAD_WORKOUT;
	private final int UPLOAD_PHOTO;
	private final int UPLOAD_TAG;
	/**
	 * Cleared before a DTO request and read right after it. onResult sets it only on a RET_OK
	 * workout reply.
	 */
	private boolean m_bUploadOk;

	/**
	 * Seconds that getPaceTime has already attributed to finished laps.
	 */
	private int m_nLapCountTime;
	/**
	 * Recorded by openAlertDialogTwoBtn. With m_bPromptGpsStopNotify set, the second prompt button
	 * opens the location settings.
	 */
	private boolean m_bPromptPlayChallenge;
	private boolean m_bPromptGpsStopNotify;
	/**
	 * Receiver for Home-key, screen-off and connectivity broadcasts. It is registered in
	 * setInitial and unregistered in onDestroy.
	 */
	private final BroadcastReceiver intentReceiver;
	/**
	 * Pending spoken items, each a map with Integer "Mode" and "Value". The player thread reads
	 * the head, plays it and only then removes it, so a non-empty list means speech is playing or
	 * waiting.
	 */
	public LinkedList<HashMap<String, Object>> m_VoiceBroadcastThreadLinkedList;
	/**
	 * True while a player thread runs. createVoiceBroadcastThread starts one only when it is
	 * false, and the thread clears it as it ends.
	 */
	private boolean m_bVoiceBroadcastThread;
	/**
	 * Instant-upload setting. When it is true, the AlarmClock callback also refreshes the workout
	 * figures and queues UPDATE_WORKOUT, in addition to saving points.
	 */
	private boolean m_bloadTrackPoint;
	/**
	 * Set when the voice list is cleared while not empty. The player then keeps the new head
	 * instead of removing it, because the clear already dropped the item it just played.
	 */
	private boolean m_bClearVoiceBroadcast;
	private final int TEST_PLAY_DISTANCE;
	/**
	 * True only during the backlog upload in onDBThreadReady. While it is set, onResult skips its
	 * live-workout bookkeeping, and clearWorkoutData and onActivityResult leave the lists and the
	 * wrapper alone.
	 */
	private boolean m_bDBThreadReady;
	/**
	 * True while the queue worker runs. addMessageThread sets it under the activity lock and the
	 * worker clears it.
	 */
	private boolean m_bUpLoad;
	/**
	 * Set through setCancelThrad to stop the backlog upload loops between items and between
	 * batches.
	 */
	private boolean m_bCancelThrad;
	/**
	 * Opens the speed/cadence channel one second after the heart-rate channel when both are
	 * enabled. It first removes any other pending run of itself.
	 */
	private Runnable firstAntOpenCombo;

	/**
	 * Written by the Zephyr timer thread: the connection state text and the heart rate. "--" means
	 * no reading, and getAntBPM reads it as 0.
	 */
	private String m_strBTConnectionstate;
	private String m_strBTHeart;

	private Timer m_timer;
	private ZephyrSensorManager mZephyrSensorManager;
	private TimerTask m_timertask;

	/**
	 * Heart-rate source: HRM_ANT (0), HRM_ZEPHYR (1) or HRM_POLAR (2). It is -1 until
	 * loadAntSettings runs, whose default is 0.
	 */
	private int m_nHrmSelMode;

	/**
	 * Generated route that countSportTime replays, one point per elapsed second, when
	 * m_bTestGpsData is true.
	 */
	public LinkedList<TrackPoint> m_TestLinkedList; // 測試
	/**
	 * Upload batch size; trackPointIndex uses the same value 600 as a literal.
	 */
	private final int UPLOAD_TRACK_POINT_RANG;

	public AdapterView.OnItemClickListener musicDialogSelect;

	private View.OnClickListener onLogoutOk;
	private View.OnClickListener onLogoutCancel;
	private View.OnClickListener onVisitorOk;
	private View.OnClickListener onVisitorCancel;
	private MessageBoxBFO mVisitorMessageBoxBFO;
	private AdView mAdView;
	private AdRequest mAdRequest;
	private int m_nLoadAdCount;
	private int m_nAdReadyCount;
	/**
	 * Holds an AdState value. loadAdvertising will not start another load while it is LOADING.
	 */
	private int m_nAdState;

	/**
	 * Text for HANDLER_TOAST, set before the message is sent so a worker thread can have the toast
	 * shown on the UI thread.
	 */
	String m_strToast;

	/**
	 * Bare coordinate pair for the generated test route.
	 */
	private class TrackPoint {
		double lat;
		double lng;

	}
	
	/**
	 * Keys of each m_musicList entry; getMusicAvailableAPP and MusicAdapter use the same strings
	 * as literals.
	 */
	private final String m_hashmapKeyAPPIcon = "APPIcon";
	private final String m_hashmapKeyAPPName = "APPName";
	private final String m_hashmapKeyAPPPackageName = "PackageName";
	private final String m_hashmapKeyAPPActivityName = "ActivityName";
	/**
	 * Launchable audio apps found by getMusicAvailableAPP, one per package. MusicAdapter and
	 * startMusicApp read it by position.
	 */
	ArrayList<HashMap<String, Object>> m_musicList = null;
	AlertDialogUtils m_musicChoosedialog = null;
	
	/**
	 * When true, points go to the server in batches through uploadTrackPoint. Otherwise they go in
	 * a single addWorkout or updateWorkout call, after which onResult re-tags the points with
	 * updateTrackPoint.
	 */
	private boolean m_bBatchUpload = true;
	/**
	 * When true, onCreate builds the test route and countSportTime feeds it in as positions.
	 */
	private boolean m_bTestGpsData = false;
	/**
	 * Guards startSport, so a second call while recording does nothing; stopSport clears it.
	 */
	private boolean m_bStartsport = false;
	/**
	 * True while no workout is running; sportPause ignores the switch while it is set.
	 */
	private boolean m_bClickStopSportBtn = true;
	/**
	 * True from start until stop. While it is set, the slide switch maps its left side to stop and
	 * its right side to pause or resume.
	 */
	private boolean m_bClickStartSportBtn = false;
	private boolean m_bMemberPreferenceQuery = false;
	private MemberDTO mMemberDTO = null;
	private final String ServiceClassName = "com.taiwanmobile.mhealth";
	private TextView m_tvAllUnread = null;
	private TextView m_tvFriendInviteUnread = null;
	/**
	 * Routes onResult: true parses replies as workout replies, false parses them as route data for
	 * m_SelectRouteTrackList.
	 */
	private boolean m_bWorkoutDTO = true;
	private RoutesDTO mRoutesDTO = null;
	/**
	 * Route to load on the next ROUTE_TRACK_POINT job. The worker clears it afterwards, whether or
	 * not it was set.
	 */
	public String m_strRouteId = "";
	/**
	 * Points of the selected challenge route, filled by RoutesDTO and drawn by SportMapActivity.
	 */
	public LinkedList<TrackPointsWrapper> m_SelectRouteTrackList = null;
	/**
	 * FIFO of job codes for startThread. Codes are appended under the activity lock and removed by
	 * the worker under the same lock.
	 */
	public LinkedList<Integer> m_MessageThread = new LinkedList<Integer>();
	/**
	 * Photos being uploaded. After an UPLOAD_WORKOUT_PHOTO reply, onResult marks the head as sent.
	 */
	public LinkedList<WorkoutPhotosWrapper> m_PhotoLinkedList = new LinkedList<WorkoutPhotosWrapper>();
	/**
	 * Points of the finished workout for the workout-done screen. stopSport stores a reference to
	 * m_TodayTrackList itself, not a copy.
	 */
	public LinkedList<TrackPointsWrapper> m_reedTrackList = null;
	/**
	 * True between onResume and onStop. Outside that span, dispatchKeyEvent returns false without
	 * handling Back.
	 */
	private boolean m_bMySportActivity = false;
	/**
	 * Current speed in km/h: the ANT speed when the combo sensor is tracking, otherwise the GPS
	 * speed in m/s times 3.6.
	 */
	private float m_fSpeed = 0;
	private boolean m_duringAnimation = false;
	/**
	 * Repeating timer that calls AlarmClock(). It is started while logged in, stopped otherwise,
	 * and closed in onDestroy.
	 */
	private AlarmClock mAlarmClock = null;
	/**
	 * Non-null while GPS updates are registered. onLocationChanged and onGpsStatusChanged ignore
	 * callbacks while it is null.
	 */
	private LocationManager mLocationManager = null;
	/**
	 * Points of the workout in progress, in time order. The last one holds the running distance in
	 * meters and the duration in seconds, from which totals and announcements are read.
	 */
	public LinkedList<TrackPointsWrapper> m_TodayTrackList = new LinkedList<TrackPointsWrapper>();
	/**
	 * Whole-meter altitude last used for ascent and descent. It moves only when a fix differs from
	 * it by more than 5 m.
	 */
	public double m_dCurrentAltitude = 0;
	/**
	 * Time of the last accepted fix; fixes within 1000 ms of it are ignored.
	 */
	private long m_lCurrentUTC = 0;
	private GpsStatus m_gpsStatus = null;
	// 聲音播放種類
	public final int PLAY_SOUND = 0;
	/**
	 * Voice item modes; playSoundManager dispatches each one to the matching SoundManager call.
	 */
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
	/**
	 * Menu choice held while the menu slides shut, mostly a string resource id (0 and 1 mark the
	 * start and map pages). onAnimationEnd acts on it through startSelMenuItem, and Back treats
	 * any non-zero value as being off the start page.
	 */
	private int m_nSelMenuItem = 0;
	public boolean m_bMenuOut = false;
	AnimParams animParams = new AnimParams();
	private TabHost m_tabHost = null;
	/**
	 * Wall-clock time up to which elapsed time has been counted. It is 0 while stopped, which
	 * countSportTime treats as a fresh start.
	 */
	private long m_lCurrentTimeUTC = 0;
	/**
	 * Active workout time in ms. Pauses are excluded because the clock tick runs only while
	 * recording.
	 */
	public long m_lTotalTime = 0;
	public boolean m_bStartSport = false;

	// 1.0 Sport Status
	public static final int SPORT_STOP = 0;
	public static final int SPORT_START = 1;
	public static final int SPORT_PAUSE = 2;
	// 1.1 Handler's Action
	private final int HANDLER_COUNTDOWN = 0;
	// 1.3 Init Status
	public int m_nSportStatus = SPORT_STOP;
	// 1.4 Countdown Value
	private int m_nCountdown = 10;
	/**
	 * Satellites used in the last fix; -1 means GPS is off.
	 */
	private int m_nSatelliteCount = -1;
	
	private Handler mCountTimerHandler = new Handler();

	public WorkoutWrapper mWorkoutWrapper = new WorkoutWrapper();

	public AntPlusManager mAntManager = null;
	private boolean mBoundAnt = false;
	public boolean mEnableHrm = false;
	public boolean mEnableCombo = false;
	/**
	 * Wheel size handed to AntPlusManager.setWheelSize; loadAntSettings uses the same default,
	 * 2096.
	 */
	public int m_nWheelSize = 2096;
	/**
	 * ANT readings cached by drawChannelData; -1 for speed and cadence means the combo sensor is
	 * not tracking.
	 */
	private int m_nAntBPM = 0;
	private float m_fAntSpeed = -1f;
	private int m_nAntCadence = -1;
	private int m_NetWorkStateCount = 0;
	public SettingHrmActivity mSettingHrm = null;
	/**
	 * Signal band 0 to 4, or -1, set by getSatelliteStatus. Auto-pause runs only above 0, that is,
	 * with at least 3 satellites.
	 */
	private int gpsSignal = 0;
	/**
	 * Altitude rounding step in meters; with 1 the altitude is simply cut to whole meters.
	 */
	private int guideAltitude = 1;
	/**
	 * Debounce for the menu rows: ClickListener clears it and HANDLER_CHANGE_TOUCH_STATE restores
	 * it a second later.
	 */
	private boolean m_touchAvaible = true;
	/**
	 * Allows one visitor-workout prompt per login. It is cleared when the prompt shows and set
	 * again on logout.
	 */
	private boolean m_bVisitorDialog = true;

	/**
	 * ANT service connection. On connect it takes the manager, registers this activity for
	 * callbacks, enables ANT if needed, restores the saved device settings, redraws and opens the
	 * enabled channels.
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mAntManager.setCallbacks(null);
			mAntManager = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mAntManager = ((AntPlusService.LocalBinder) service).getManager();
			mAntManager.setCallbacks(MySportActivity.this);

			if(!mAntManager.isEnabled())
				mAntManager.doEnable();

			// Must follow the assignment above, since it writes the saved device numbers into
			// mAntManager.
			loadConfiguration();

			// 手動更新 AntPlusManger 狀態
			notifyAntStateChanged();
			
			// 開啟心跳連線
			if (mEnableHrm && m_nHrmSelMode==HRM_ANT) {
				openAntChannel((byte) 0);
			}
			// With both sensors on, channel 1 opens a second later through firstAntOpenCombo
			// instead of right after channel 0.
			if(mEnableCombo) {
				if (mEnableHrm && m_nHrmSelMode==HRM_ANT) {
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
	/**
	 * Values of m_nHrmSelMode.
	 */
	private final int HRM_ANT = 0;
	private final int HRM_ZEPHYR = 1;
	private final int HRM_POLAR = 2;

	/**
	 * Running sums for the average heart rate and cadence. getAvgAntBPM and getAvgAntCadence add
	 * only the points from their index onward and then move the index to the list size, so each
	 * point counts once.
	 */
	private int m_nHrmCount = 0;
	private int m_nHrmTotal = 0;
	private int m_nHrmIndex = 0;
	private int m_nCadenceCount = 0;
	private int m_nCadenceTotal = 0;
	private int m_nCadenceIndex = 0;
	/**
	 * Over-target text shown by the start panel; it is set to "--" when a workout starts.
	 */
	private String m_strOverTarget = "- -";
	private int m_nCurrentSatelliteIcon = -1;
	private ProgressDialog m_LoadingDialog = null;
	// 在第一個分頁時切換到下一個分頁，在運動紀錄分頁時進行同步上傳
	private View.OnClickListener onMusic = new View.OnClickListener() {
		public void onClick(View arg0) {
			if (m_nCurrentTab == MENU_START_SPORT) {
				setCurrentTab(MENU_START_MAP);
				// The menu button now shows a back arrow; onClick returns to the start tab when it
				// is pressed on the map tab.
				m_imageBtnMenu.setBackgroundResource(R.drawable.back);
			} else if (m_nCurrentTab == MENU_HISTORY) {
				m_Tracker.sendEvent("運動紀錄", "同步", "", 0L);

				if (WorkoutsActivity.getInstance() != null)
					WorkoutsActivity.getInstance().synchronouUpload();
			}
		}
	};
	/**
	 * File name stem and key of the next photo, used by setWorkoutPhotosWrapper.
	 */
	private long m_lPhotoTimestamp = 0;

	/**
	 * Handles one countdown tick per message. At zero it stops the countdown, starts the workout
	 * and turns the switch into finish and pause; otherwise it shows the seconds left, may speak
	 * them, and decrements.
	 */
	private Handler mCountdownTimerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_COUNTDOWN :
					// With m_nCountdown 10, the ticks at 0 to 9 s show 10 down to 1, and the tick
					// at 10 s finds 0 and starts the workout.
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
	/**
	 * Sends a tick, then reschedules itself every 1000 ms until stopCountdownTimer removes it.
	 */
	private Runnable startCountdown = new Runnable() {
		@Override
		public void run() {
			mCountdownTimerHandler.sendEmptyMessage(HANDLER_COUNTDOWN);
			mCountdownTimerHandler.postDelayed(startCountdown, 1000);
		}
	};
	private final int HANDLER_CLOSE_DIALOG = 0;
	private final int HANDLER_TOAST = 1;
	public final int HANDLER_STOP_SPORT = 2;
	private final int HANDLER_TOAST_2 = 3;
	private final int HANDLER_PAUSE_SPORT = 5;
	
	/**
	 * Runs on the UI thread the work that timers and worker threads request: dialogs, toasts, stop
	 * and automatic pause, route redraw, alarm clock, clock tick, touch unlock and display
	 * refresh.
	 */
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
				// Marked automatic before pauseSport runs, so playSoundPause is skipped and fast
				// location fixes may later resume the workout.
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
				// The alarm clock runs only while logged in; either way the display is refreshed.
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
				// Refreshes the start panel, first saving its over-target text when it shows one,
				// and redraws the map.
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

	/**
	 * Assigns the final codes and builds the runnables and listeners that the lifecycle methods
	 * later post or attach.
	 */
	public MySportActivity() {
		HANDLER_UPDATE_UNREAD = 6;
		HANDLER_VIBRATOR_AND_RING = 7;
		HANDLER_UPDATE_MAP = 9;
		HANDLER_START_ALARM_CLOCK = 11;
		HANDLER_UPDATE_TIME = 12;
		HANDLER_CHANGE_TOUCH_STATE = 13;
		HANDLER_UPDATE_DISPLAY = 14;

		// 產生動畫用的 Handler
		mAnimationHandler = new Handler();
		// Lets the map tab close the menu 200 ms late through mAnimationHandler.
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
		// The thresholds 5 and 3 also appear as literals in countSportTime and onLocationChanged.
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

		// OK simply closes the prompt.
		onPromptOk = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPromptMessageBox.dismiss();
			}
		};

		// Second button: opens the location settings when the prompt was about GPS, and closes the
		// box either way.
		oPromptCancel = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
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
				// Home is recognised by the "homekey" reason of ACTION_CLOSE_SYSTEM_DIALOGS. Like
				// screen-off, it calls closeLocationManager, which releases GPS only when no
				// workout or countdown is running.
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

					// The banner is hidden only for an active, available network; no active
					// network counts as offline.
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
		// Removing its own callbacks first means a second pending post does not open the channel
		// twice.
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
		// Dismisses the chooser before launching the app at the tapped row of m_musicList.
		musicDialogSelect = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (m_musicChoosedialog != null && m_musicChoosedialog.isShowing())
					m_musicChoosedialog.dismiss();

				startMusicApp(position);
			}
		};

		// Logs out on the server when online. It then resets the shared login fields, the stored
		// login mode and session, the sport mode, the countdown, the over-target text and the
		// route, and returns to the start page with the menu closed.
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
				// Each value is written through its own editor and committed separately.
				SharedPreferences settings = getSharedPreferences("EMAIL_PREF", 0);
				settings.edit().putInt("Login mode", WelcomeActivity.m_nLoginMode).commit();
				settings.edit().putString("Session id", "").commit();
				updateSetting();
				updateSportMode();
				stopCountdown();
				setOverTarget("");
				clearRouteIdPre();
				SportStartActivity.getInstance().setShowSportType();
				if (m_bLoginStatus) {
					m_menuUserView.setVisibility(View.VISIBLE);
					m_menuLoginView.setVisibility(View.GONE);
				} else {
					m_menuLoginView.setVisibility(View.VISIBLE);
					m_menuUserView.setVisibility(View.GONE);
				}
				// Lets the visitor-workout prompt appear again after the next login.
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

		// Reassigns workouts recorded while logged out to the new member. Those workouts carry
		// member id "0", the value that logout puts in WelcomeActivity.m_strUserGuid.
		onVisitorOk = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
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
	
	/**
	 * Keeps both flags in step, so a login also requests one refresh of the user header in
	 * onResume.
	 */
	public static void setLoginStatus(boolean bLoginStatus) {
		m_bLoginStatus = bLoginStatus;
		m_bUpdateUserInfo = bLoginStatus;
	}
	/**
	 * Returns the running instance, or null before onCreate and after onDestroy.
	 */
	public static MySportActivity getInstance() {
		return m_instance;
	}

	/**
	 * Order matters here. m_instance is set before setInitial, which registers it as the DTO
	 * callback, and findView runs before setTabHost and listener, which use those views. The saved
	 * sensor switches are applied next, which may bind the ANT service or start the Zephyr timer.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sport_tab);

		m_Tracker = Utils.GAEasyTracker(this);
		
		getSreenWidthHeight();
		
		if(m_bTestGpsData)	setTestLinkedList();
		
		m_instance=this;
		
		setInitial();
		
		findView();
		
		setTabHost();

		listener();
		// The sensors saved as on at the last exit are turned on again.
		loadAntSettings();
		enableHrm(mEnableHrm);
		enableCombo(mEnableCombo);
		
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
		m_bVisitorDialog = true;
	}

	private void getIntentValue() {
		Intent	 intent   = getIntent();
		
		m_bMemberPreferenceQuery = intent.getBooleanExtra("MemberPreferenceQuery", false);
	}

	/**
	 * Loads the member row into mMemberWrapper and reports whether it has a contact email. Any
	 * exception, such as one from an empty cursor, yields false.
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
		settings.edit().putString("EMAIL", emailEdit).commit();
	}
	/**
	 * Shows the user header when logged in and the login row otherwise.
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
		m_bMySportActivity = false;
	}

	/**
	 * Restarts GPS when idle, refreshes the user once after login, and sets the satellite icon. It
	 * also checks the session at most once an hour and offers to adopt visitor workouts.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		m_bMySportActivity = true;
		// mWorkoutsDTO stays null until the first updateSetting call, so settings are loaded on
		// the first resume.
		if (mWorkoutsDTO == null) updateSetting();
		
		// GPS is started only when no workout or countdown runs and no manager is registered.
		// These are the same idle conditions under which closeLocationManager releases it.
		if (m_nSportStatus == SPORT_STOP && mLocationManager == null && !m_bCountdown) {
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);	
			// Zero time and zero distance request every fix; onLocationChanged itself keeps at
			// most one per second.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			mLocationManager.addGpsStatusListener(this);
			getFirstPoint();
		}
	
		if ( m_bLoginStatus ) {
			if ( m_bUpdateUserInfo ) {
				m_bUpdateUserInfo = false;
				getMemberDB();
			}
			m_tvLogout.setTextColor(Color.WHITE);
		} else {
			m_tvLogout.setTextColor(Color.GRAY);
		}
		
		if(IsOpenGPS()) {
			// A negative count marks GPS as off. When GPS is on again, the count is set to 0 so
			// the icon leaves that state.
			if(m_nSatelliteCount<0)	updteSatelliteCount(0); 
		} else updteSatelliteCount(-1);
		
		// One hour in ms.
		long lTimeSlice = 60*60*1000;
		
		// E.g. a login stamped 61 minutes ago triggers a session check and restamps the time, so
		// the next check is an hour away.
		if (m_bLoginStatus && m_nSportStatus == SPORT_STOP && BaseDTO.isInternetConnected(this, false)
			&& System.currentTimeMillis() - WelcomeActivity.m_lLoginTime > lTimeSlice) {
			WelcomeActivity.m_lLoginTime = System.currentTimeMillis();
			
			mMemberDTO.memberIsSessionValid(true, m_strSessionId, getString(R.string.check_session));
		}
		
		// Asks once per login, when workouts recorded as a visitor are stored.
		if (m_bLoginStatus && m_bVisitorDialog) {
			if (checkVisitorsDB()) {
				m_bVisitorDialog = false;
				visitorDialog();
			}
		}
	}

	/**
	 * True when the database holds workouts under member id "0"; a null cursor gives false.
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
	 * Refreshes the header. With a stored member row, the picture named after the user guid is
	 * tried; otherwise the default picture is shown.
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

	/**
	 * Teardown order: close dialogs and the alarm clock, stop the countdown, unregister the
	 * receiver, save and unbind ANT, clear workout data, close the database, stop the clock.
	 * Static references, GPS, cached tokens, the route preference and the DTO callbacks are
	 * cleared before super; the wake lock and notification are released after it.
	 */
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
		// Saved before unbinding, so the next onCreate can reopen the same sensors.
		saveAntSettings();
		unbindAntService();
		
		clearWorkoutData();
		
		if(mDBBean!=null)	mDBBean.closeDB();
		
		stopSportTime();
		
		// From here on, mDBBean and getInstance() are null for every other screen too.
		clearClassData();    
		
		mMessageHandler.removeCallbacks(loginActivity);
		
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
			mLocationManager.removeGpsStatusListener(this);
			mLocationManager = null;
		}
		
		// Drops the cached OAuth tokens of the social APIs.
		TwitterApi.m_strOauthToken = null;
		TwitterApi.m_strOauthTokenSecret = null;
		PlurkApi.m_strOauthToken = null;
		PlurkApi.m_strOauthTokenSecret = null;
		
		clearRouteIdPre();
		
		if (mRoutesDTO != null) mRoutesDTO.setInterface(null);	
		if (mMemberDTO != null) mMemberDTO.setInterface(null);
		if (mWorkoutsDTO != null) mWorkoutsDTO.setInterface(null);
		m_deviceList.clear();
		m_spinnerdata.clear();								
		super.onDestroy();
		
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
	
	/**
	 * Adds the four child activities as tab1 to tab4 in menu order and hides the tab strip; tabs
	 * change only through setCurrentTab.
	 */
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

		// setCurrentTab updates m_nCurrentTab before switching, so this listener sees the new tab.
		// Entering the map slides it in from the right, and returning from the map to the start
		// tab slides the start view in from the left.
		getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				View currentView = getTabHost().getCurrentView();
				if (m_nCurrentTab == MENU_START_SPORT && m_bSportMap) {
					currentView.setAnimation(outToRightAnimation());
					m_bSportMap=false;
				} else if (m_nCurrentTab == MENU_START_MAP) {
					currentView.setAnimation(inFromRightAnimation());
					m_bSportMap=true;
				} else {
					m_bSportMap=false;
				}
			}
			
		});
	}

	/**
	 * Slides a view from one parent width to the left into place in 200 ms.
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
	 * Slides a view from one parent width to the right into place in 240 ms.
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

	/**
	 * Caches the views of R.layout.sport_tab. The menu starts hidden, and the GPS search image
	 * gets the frame animation that onGpsStatusChanged uses.
	 */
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
		m_gpsSearchImageView.setBackgroundResource(R.anim.gps_search);
		mGPSSearchAnimation = (AnimationDrawable)m_gpsSearchImageView.getBackground();
		m_switchLock = (SlideSwitch) findViewById(R.id.slide_switch_lock);
		mNoWifi = findViewById(R.id.layout_no_wifi);
	}


	
	/**
	 * The menu rows and logout each get their own ClickListener. The menu button and the login row
	 * use onClick, and the right title-bar button uses onMusic.
	 */
	private void listener() {
		m_imageBtnMenu.setOnClickListener(this);
		m_menuLoginView.setOnClickListener(this);
		m_imageBtnMusic.setOnClickListener(onMusic);
		menu.findViewById(R.id.id_layout_workout).setOnClickListener(new ClickListener());
		menu.findViewById(R.id.id_layout_history).setOnClickListener(new ClickListener());
		menu.findViewById(R.id.id_layout_settings).setOnClickListener(new ClickListener());
		menu.findViewById(R.id.id_layout_logout).setOnClickListener(new ClickListener());
		
		// Left side: countdown or cancel while idle, stop while recording. Right side: immediate
		// start while idle, pause or resume while recording. Both starts check GPS first; without
		// it, a prompt offers the location settings and the switch snaps back. Every other path
		// ends by redrawing both halves.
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
							
							// sportCountdown toggles the countdown, so m_bCountdown tells whether
							// it just began (show cancel) or was cancelled (show the seconds
							// again).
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
						
						// pauseSport has just toggled, so a true flag means paused and the right
						// half offers start.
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
	
	/**
	 * Marks a workout as active before startSport, so the switch maps to stop and pause from now
	 * on.
	 */
	public void sportStart() {
		m_bClickStopSportBtn=false;
		
		m_bClickStartSportBtn=true;
		
		startSport();
	}
	
	/**
	 * Starts or cancels the countdown only while nothing is recording.
	 */
	private void sportCountdown() {
		m_bClickStopSportBtn=false;
		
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
	
	/**
	 * Ignored unless a workout is active; each call toggles between pause and resume.
	 */
	private void sportPause() {
		if(!m_bClickStopSportBtn) {
			m_bClickStartSportBtn=true;
			pauseSport();
			
		}
	}
	
	/**
	 * Locking shows the switch unchecked; unlocking hides it and checks it.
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
	
	/**
	 * Registers the broadcast receiver, loads the sport names and sounds, and creates the shared
	 * database helper and the DTOs. mDBBean is recreated when its database has been closed.
	 */
	public void setInitial() {

		m_bStartsport = false;
		mSportTypeStrings = getResources().getStringArray(R.array.sport_mode);
    	mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS"); 
		intentfilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentfilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(intentReceiver, intentfilter); 
		
		mMemberWrapper = new MemberWrapper();
		
		mSportType = new SportType(this);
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
	 * Reads the settings inside one database transaction. An exception in getSettingValue still
	 * ends the transaction, and fields set before the exception keep their new values.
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
        
        // While logged in, also refreshes auto-share and starts the alarm clock through the
        // handler.
        if (m_bLoginStatus) {
        	SettingParamsWrapper settingParamsWrapper = new SettingParamsWrapper();
			String strAutoShareOnFacebook = settingParamsWrapper.getSettingParams("auto_share_on_facebook");        					
			boolean auto_share_on_facebook = strAutoShareOnFacebook.equals("Y"); 
			setAutoShareFacebook(auto_share_on_facebook);
			
			mMessageHandler.sendEmptyMessage(HANDLER_START_ALARM_CLOCK);
        }
	}
	
	/**
	 * Starts the repeating listener only once; the callback count restarts with each new listener.
	 */
	private void startAlarmClock() {
		if(mAlarmClock==null)	mAlarmClock = new AlarmClock(this);
		
		if(!mAlarmClock.isStartAlarmClock()) {
			m_nAlarmClockCount = 0;
			mAlarmClock.StartRepeatingListener(60, 60);
		}
	}
	

	private void stopAlarmClock() {
		if(mAlarmClock!=null && mAlarmClock.isStartAlarmClock())	mAlarmClock.StopRepeatingListener();
	    	
	}
	/**
	 * Repeating callback. During a workout it saves all points added since the last flush; with
	 * instant upload on, it also refreshes duration, pause time and average speed and queues
	 * UPDATE_WORKOUT. Calories are settled in every state.
	 */
	@Override
	public void AlarmClock() {
		m_nAlarmClockCount++;
		if(m_nSportStatus!=SPORT_STOP) {
			// The flush ends at the current list size; insertTrackPointDB starts from its own
			// saved index.
			m_nTrackPointLastDBIndex = m_TodayTrackList.size();
			insertTrackPointDB();
				if(m_bloadTrackPoint) {					
					everyTimeUpdateWorkout();
					mDBBean.updateWorkout(mWorkoutWrapper);
					addMessageThread(UPDATE_WORKOUT);
					
				}
		}
		countCalorie(true);

	}

	/**
	 * Shows the nickname and the picture found by getUserPath. It falls back to no_photo when the
	 * id is empty or the file is missing or cannot be decoded; when logged out it changes nothing.
	 */
	public void updateUser(String strAlbumPhotoId) {
		if (m_bLoginStatus) {

			m_tvNickNmae.setText(WelcomeActivity.m_strNickName);
			if (!strAlbumPhotoId.equals("")) {
				String strPath = getUserPath(strAlbumPhotoId);
				if (strPath.length() > 0) {
					Bitmap bitmap = BitmapFactory.decodeFile(strPath);
					if (bitmap != null) {

						m_imageViewUserImage.setImageBitmap(bitmap);
						return;
					}
				}
			}
			m_imageViewUserImage.setImageResource(R.drawable.no_photo);
		}
	}

	/**
	 * Looks for <id>.jpg, then <id>.png, under DBBean.IMAGE_PATH, and returns "" when neither
	 * exists.
	 */
	public String getUserPath(String strAlbumPhotoId) {
		String strPath = DBBean.IMAGE_PATH + File.separator + strAlbumPhotoId + ".jpg";
		File fileJpg = new File(strPath);
		if (!fileJpg.exists()) {
			strPath = DBBean.IMAGE_PATH + File.separator + strAlbumPhotoId + ".png";
			File filePng = new File(strPath);
			if (!filePng.exists()) {
				strPath = "";
			}
		}
		return strPath;
	}

	/**
	 * Clears the static and handler references during onDestroy.
	 */
	public void clearClassData() {
		m_tabHost = null;
		mCountTimerHandler = null;

		mDBBean = null;
		m_instance = null;
	}

	private void clearTabImage(int nTab) {
	}

	/**
	 * Does nothing for the current tab. Otherwise it logs analytics, switches the tab, hides the
	 * status bar above tab 1 (history and settings), asks history to refresh, and restyles the
	 * title bar.
	 */
	public void setCurrentTab(int nTab) {
		if (m_nCurrentTab != nTab) {
			if (nTab == 0) {
				m_Tracker.sendEvent("主選單", "開始", "", 0L);
			} else if (nTab == 2) {
				m_Tracker.sendEvent("主選單", "記錄", "", 0L);
			} else if (nTab == 3) {
				m_Tracker.sendEvent("主選單", "設定", "", 0L);
			}
			checkLeaveRoute(nTab);

			m_nCurrentTab = nTab;

			if (m_nCurrentTab > 1) {
				m_sportStatusView.setVisibility(View.GONE);
			} else {
				m_sportStatusView.setVisibility(View.VISIBLE);
			}
			if (m_nCurrentTab == MENU_HISTORY && WorkoutsActivity.getInstance() != null) {
				WorkoutsActivity.getInstance().setAgainUpdateWorkout(true);
			}

			m_tabHost.setCurrentTab(nTab);
			switchTitleBar();
		}
	}

	private void checkLeaveRoute(int nTab) {
	}

	/**
	 * The right-hand button is "next" on the start tab and hidden on the map and settings tabs. On
	 * history it is the sync button, shown grey and unclickable when WorkoutsActivity asks to hide
	 * sync.
	 */
	private void switchTitleBar() {
		m_imageBtnMusic.setVisibility(View.VISIBLE);
		m_imageBtnMusic.setBackgroundResource(R.drawable.next);
		m_imageBtnMusic.setClickable(true);
		if (m_nCurrentTab == MENU_START_SPORT) {
			m_pageImageView.setBackgroundResource(R.drawable.page_1);
		} else if (m_nCurrentTab == MENU_START_MAP) {
			// Marks the map page, so Back returns to the start page.
			m_nSelMenuItem = 1;
			m_pageImageView.setBackgroundResource(R.drawable.page_2);
			m_imageBtnMusic.setVisibility(View.GONE);
		} else if (m_nCurrentTab == MENU_HISTORY) {
			m_imageBtnMusic.setBackgroundResource(R.drawable.refresh_u);
			if (WorkoutsActivity.getInstance() != null && WorkoutsActivity.getInstance().isHideSynchronouBtn()) {
				m_imageBtnMusic.setClickable(false);
				m_imageBtnMusic.setBackgroundResource(R.drawable.refresh_g);
			}
		} else if (m_nCurrentTab == MENU_SETTING) {
			m_imageBtnMusic.setVisibility(View.GONE);
		}
	}

	private void playMusic() {
		playDefaultMusic();
	}

	private void playDefaultMusic() {
		// The SDK level is parsed from the string Build.VERSION.SDK. From level 8 the launch goes
		// through reflection; below it, the stock music browser is started if its package is
		// installed.
		if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() >= 8) {
			// The music player constants are looked up by reflection; fall back to an app chooser
			try {
				Class musicClass = MediaStore.class;
				Field actionMusicPlayerField = musicClass.getDeclaredField("INTENT_ACTION_MUSIC_PLAYER");
				String intentActionMusicPlayer = (String) actionMusicPlayerField.get(null);
				Intent intent = new Intent(intentActionMusicPlayer);
				startActivity(intent);
			} catch (Exception e) {
				try {
					Class intentClass = Intent.class;
					Field categoryAppMusicField = intentClass.getDeclaredField("CATEGORY_APP_MUSIC");
					String categoryAppMusic = (String) categoryAppMusicField.get(null);
					Method makeMainSelectorActivityMethod = intentClass.getMethod("makeMainSelectorActivity", String.class, String.class);
					Intent intent = (Intent) makeMainSelectorActivityMethod.invoke(null, Intent.ACTION_MAIN, categoryAppMusic);
					startActivity(intent);
				} catch (Exception ex) {
					// Both reflective routes failed, so the player list dialog is offered.
					showDialog(DIALOG_MUSIC_PLAYER_LIST);
				}
			}
		} else {
			if (checkAppExist("com.android.music")) {
				Intent intent = new Intent();
				ComponentName comp = new ComponentName("com.android.music",
						"com.android.music.MusicBrowserActivity");
				intent.setComponent(comp);
				intent.setAction("android.intent.action.RUN");
				startActivity(intent);
			}
		}
	}

	/**
	 * Lists the apps that can view an mp3 file. With none, it shows a toast and returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_MUSIC_PLAYER_LIST:
			Intent it = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse("file:///sdcard/song.mp3");
			it.setDataAndType(uri, "audio/mp3");
			final List<ResolveInfo> appList = getPackageManager().queryIntentActivities(it, 0);
			final int nAppCount = appList.size();
			String items[] = new String[nAppCount];
			if (nAppCount == 0) {
				Toast.makeText(MySportActivity.this, getString(R.string.err_music), Toast.LENGTH_SHORT).show();
				break;
			}

			for (int i = 0; i < nAppCount; i++) {
				items[i] = appList.get(i).activityInfo.applicationInfo.loadLabel(getPackageManager()).toString();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.select_app_dialog_title)).setItems(items, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					// Launches the chosen app through its package's launch intent; any exception
					// is reported as a toast.
					String packageName = appList.get(which).activityInfo.applicationInfo.packageName;
					try {
						Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(MySportActivity.this, getString(R.string.err_music), Toast.LENGTH_SHORT).show();
					}

				}
			});
			dialog = builder.create();
			break;

		default:
			break;
		}
		return dialog;
	}

	/**
	 * Null or empty package names give false.
	 */
	private boolean checkAppExist(String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {

			getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {

			return false;
		}
	}

	public static String getTime() {
		String strDateTime = null;
		Calendar c = Calendar.getInstance();
		int nYear = c.get(Calendar.YEAR);
		// Calendar.MONTH starts at 0, hence the +1.
		int nMonth = c.get(Calendar.MONTH) + 1;
		int nDay = c.get(Calendar.DAY_OF_MONTH);

		int nHour = c.get(Calendar.HOUR_OF_DAY);
		int nMinute = c.get(Calendar.MINUTE);
		int nSecond = c.get(Calendar.SECOND);

		// Fields after the year are zero-padded to two digits, e.g. 20260112_080503.
		strDateTime = String.format("%d%02d%02d_%02d%02d%02d", nYear, nMonth, nDay, nHour, nMinute, nSecond);

		return strDateTime;
	}

	/**
	 * Splits m_lTotalTime into its HOUR, MINUTE or SECOND part; any other mode returns 0.
	 * 3,725,000 ms is 3725 s, giving 1, 2 and 5.
	 */
	public int getCurrentTime(int mode) {
		int nValue = 0;
		int nTime = (int) (m_lTotalTime / 1000);
		switch (mode) {
		case HOUR:
			nValue = nTime / 3600;
			break;
		case MINUTE:
			nValue = (nTime % 3600 / 60);
			break;
		case SECOND:
			nValue = nTime % 60;
			break;
		}
		return nValue;
	}

	/**
	 * Returns kilometres from the last point's meters, e.g. 2340 m gives 2.34. It also passes the
	 * meters to playRunOrWalk, so each display refresh may trigger a kilometre announcement.
	 */
	public double getTotalDistance() {
		double dTotalDistance = 0;

		if (m_TodayTrackList.size() == 0) {
			dTotalDistance = 0;
		} else {
			dTotalDistance = m_TodayTrackList.getLast().distance / 1000;
			playRunOrWalk((int) m_TodayTrackList.getLast().distance);
		}
		return dTotalDistance;
	}

	/**
	 * Prefers a tracked ANT speed, otherwise keeps the GPS-based m_fSpeed set by setSpeed. With
	 * auto-pause on, a speed above 1 km/h clears m_lAutoPauseTime.
	 */
	public float getSpeed() {
		float fSpeed = getAntSpeed();
		if (fSpeed != -1) {
			m_fSpeed = fSpeed;
		}

		if (m_bAutoPause) {
			if (m_fSpeed > 1) {

				m_lAutoPauseTime = 0;
			}
		}
		return m_fSpeed;
	}

	/**
	 * km/h from total kilometres over active hours, e.g. 3 km in 1,800,000 ms is 3 / 0.5 = 6.0. It
	 * returns 0 before any time is counted.
	 */
	public float getAvgSpeed() {
		float fAvgSpeed = 0;

		if (m_lTotalTime != 0) {
			fAvgSpeed = (float) (getTotalDistance() / (m_lTotalTime / 3600f / 1000f));
		}
		return fAvgSpeed;
	}

	public int getCalorie() {
		return (int) m_fCalorie;
	}

	/**
	 * Adds the calories for the interval since m_lCurrentCalorieUTC at the current speed; on the
	 * first call the interval starts at the workout start time. It is synchronized because the
	 * clock tick, location and alarm paths all call it.
	 */
	private synchronized void countCalorie(boolean bLogFile) {
		if (m_nSportStatus == SPORT_START) {
			if (m_lCurrentCalorieUTC == 0) {
				m_lCurrentCalorieUTC = mWorkoutWrapper.startTime;
			}
			// Both times are cut to whole seconds first: 10,500 ms against 8,900 ms gives 10 - 8 =
			// 2.
			float fTime = m_lCurrentTimeUTC / 1000 - m_lCurrentCalorieUTC / 1000;
			float fCalorie = Calorie.GetCalorie(mSportType.getId(mSportType.getIndex()), getSpeed(), fTime) * 1000;

			m_fCalorie += fCalorie;
			setWorkoutValue(WORKOUT_CALORIE, (int) m_fCalorie);
		}
		// Runs in every state, so time spent with m_nSportStatus other than SPORT_START never
		// enters the next interval.
		m_lCurrentCalorieUTC = m_lCurrentTimeUTC;
	}

	/**
	 * Returns the ANT heart rate only while channel 0 tracks data. For any other source the
	 * Bluetooth string is parsed, with "--" read as 0.
	 */
	public int getAntBPM() {
		int nValue = 0;
		if (mEnableHrm && m_nHrmSelMode == HRM_ANT) {
			if (getChannelState((byte) 0) == AntPlusManager.ChannelStates.TRACKING_DATA) {
				nValue = m_nAntBPM;
			} else {
				nValue = 0;
			}
		} else {
			if (!getBTHeart().equals("--")) {
				nValue = Integer.valueOf(getBTHeart());
			} else {
				nValue = 0;
			}
		}

		return nValue;
	}

	/**
	 * Zero readings are left out: points with 120, 0 and 130 give 250 / 2 = 125.
	 */
	public int getAvgAntBPM() {
		int nValue = 0;
		int size = m_TodayTrackList.size();

		for (int i = m_nHrmIndex; i < size; i++) {
			if (m_TodayTrackList.get(i).hrm > 0) {
				m_nHrmCount++;
				m_nHrmTotal += m_TodayTrackList.get(i).hrm;
			}
		}

		m_nHrmIndex = size;

		if (m_nHrmCount > 0) {
			nValue = m_nHrmTotal / m_nHrmCount;
		}

		return nValue;
	}

	/**
	 * Minutes per km from km/h: 12 km/h gives 5.0. The result is capped at 60 and set to 0 below 1
	 * km/h.
	 */
	public float getPace() {
		float fPace = 0;

		if (getSpeed() > 0) {
			fPace = 60f / getSpeed();
		}

		if (fPace > 60) {
			fPace = 60;
		}
		if (getSpeed() < 1) {
			fPace = 0;
		}

		return fPace;
	}

	/**
	 * A 6 km/h average gives 10 minutes per km. Below 0.1 km/h it gives 0, and the result is
	 * capped at 60.
	 */
	public float getAvgPace() {
		float fAvgPace = 0;
		float fAvgSpeed = getAvgSpeed();
		if (fAvgSpeed < 0.1) {
			fAvgPace = 0;
		} else {
			fAvgPace = 60f / fAvgSpeed;
			if (fAvgPace > 60) {
				fAvgPace = 60;
			}
		}
		return fAvgPace;
	}

	/**
	 * -1 unless the combo channel is enabled and tracking data.
	 */
	public int getAntCadence() {
		int nValue = -1;
		if (mEnableCombo) {
			if (getChannelState((byte) 1) == AntPlusManager.ChannelStates.TRACKING_DATA) {
				nValue = m_nAntCadence;
			} else {
				nValue = -1;
			}
		}

		return nValue;
	}

	public int getAvgAntCadence() {
		int nValue = 0;
		int size = m_TodayTrackList.size();

		for (int i = m_nCadenceIndex; i < size; i++) {
			if (m_TodayTrackList.get(i).cad > 0) {
				m_nCadenceCount++;
				m_nCadenceTotal += m_TodayTrackList.get(i).cad;
			}
		}

		m_nCadenceIndex = size;

		if (m_nCadenceCount > 0) {
			nValue = m_nCadenceTotal / m_nCadenceCount;
		}

		return nValue;
	}

	/**
	 * Meters divided by the member's step distance, e.g. 2 km with a step distance of 0.8 gives
	 * 2500.
	 */
	public int getFoodtNumber() {
		return (int) (getTotalDistance() * 1000 / mMemberWrapper.getStepDistance());
	}

	/**
	 * Speaks the last five seconds and the marks 10, 15, 20, 30 and 60.
	 */
	private boolean isPlaySoundCountdown() {
		boolean bPlaySoundManager = false;
		if (m_nCountdownInteger <= 5) {
			bPlaySoundManager = true;
		} else if (m_nCountdownInteger == 10) {
			bPlaySoundManager = true;
		} else if (m_nCountdownInteger == 15) {
			bPlaySoundManager = true;
		} else if (m_nCountdownInteger == 20) {
			bPlaySoundManager = true;
		} else if (m_nCountdownInteger == 30) {
			bPlaySoundManager = true;
		} else if (m_nCountdownInteger == 60) {
			bPlaySoundManager = true;
		}
		return bPlaySoundManager;
	}

	/**
	 * Removes a pending tick first, so a restart never runs two tick chains.
	 */
	private void startCountdownTimer() {
		stopCountdownTimer();
		mCountdownTimerHandler.postDelayed(startCountdown, 0);
	}

	/**
	 * Also hides the overlay and clears m_bCountdown, which the tick handler, the switch and Back
	 * all read.
	 */
	private void stopCountdownTimer() {
		mCountdownTimerHandler.removeCallbacks(startCountdown);
		m_viewCountdown.setVisibility(View.GONE);
		m_bCountdown = false;
	}

	public String getOverTarget() {
		return m_strOverTarget;
	}

	public void setOverTarget(String strOverTarget) {
		m_strOverTarget = strOverTarget;
	}

	/**
	 * Refreshes the live info boxes on both tabs unless the menu is out.
	 */
	public void updateSpeedInfoBox(float fSpeed) {
		if (!m_bMenuOut) {
			if (SportMapActivity.getInstance() != null) {
				SportMapActivity.getInstance().realTimeInfoBox();
			}
			if (SportStartActivity.getInstance() != null) {
				SportStartActivity.getInstance().realTimeInfoBox();
			}
		}
	}

	public void updateHrmInfoBox() {
		if (!m_bMenuOut) {
			if (SportMapActivity.getInstance() != null) {
				SportMapActivity.getInstance().realTimeInfoBox();
			}
			if (SportStartActivity.getInstance() != null) {
				SportStartActivity.getInstance().realTimeInfoBox();
			}
		}
	}

	public void updateCadInfoBox(int hrm) {
		if (!m_bMenuOut) {
			if (SportMapActivity.getInstance() != null) {
				SportMapActivity.getInstance().realTimeInfoBox();
			}
			if (SportStartActivity.getInstance() != null) {
				SportStartActivity.getInstance().realTimeInfoBox();
			}
		}
	}

	/**
	 * Posts a message rather than drawing, so it may be called from any thread.
	 */
	public void updateAllUI() {
		if (!m_bMenuOut) {
			mMessageHandler.sendEmptyMessage(HANDLER_UPDATE_DISPLAY);
		}
	}

	/**
	 * Records a changed count and maps it to an icon and to gpsSignal. While the menu is out, a
	 * change is dropped.
	 */
	public synchronized void updteSatelliteCount(int nSatelliteCount) {
		if (!m_bMenuOut) {

			if (nSatelliteCount != m_nSatelliteCount) {

				m_nSatelliteCount = nSatelliteCount;
				int nCurrentSatelliteIcon = getSatelliteStatus(nSatelliteCount);
				if (m_nCurrentSatelliteIcon != nCurrentSatelliteIcon) {
					m_nCurrentSatelliteIcon = nCurrentSatelliteIcon;
				}

			}
		}
	}

	/**
	 * Bands: below 0, 0–2, 3–5, 6–7, 8–9 and 10 up. E.g. 7 satellites give gps_3 and gpsSignal 2.
	 */
	public int getSatelliteStatus(int nSatelliteCount) {
		int nDrawable = 0;
		if (nSatelliteCount < 0) {
			nDrawable = R.drawable.gps_0;
			gpsSignal = -1;
		} else if (nSatelliteCount < 3) {
			nDrawable = R.drawable.gps_1;
			gpsSignal = 0;
		} else if (nSatelliteCount >= 3 && nSatelliteCount < 6) {
			nDrawable = R.drawable.gps_2;
			gpsSignal = 1;
		} else if (nSatelliteCount >= 6 && nSatelliteCount < 8) {
			nDrawable = R.drawable.gps_3;
			gpsSignal = 2;
		} else if (nSatelliteCount >= 8 && nSatelliteCount < 10) {
			nDrawable = R.drawable.gps_search_1;
			gpsSignal = 3;
		} else if (nSatelliteCount >= 10) {
			nDrawable = R.drawable.gps_search_2;
			gpsSignal = 4;
		}
		return nDrawable;
	}

	/**
	 * URL-encodes as UTF-8; on failure the input is returned unchanged.
	 */
	public String transformUTF8(String strValue) {
		try {
			strValue = URLEncoder.encode(strValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strValue;
	}

	private String trackPointJson(TrackPointsWrapper trackPointsWrapper) {
		// T is the number of seconds since m_lCurrentTimeStamp
		String strValue = String.format("{'LAT':%s,'LNG':%s,'SPD':%d,'DIS':%d,'HRM':%d,'CAD':%d,'ALT':%d,'Temp':20,'T':%d}",
				Double.toString(trackPointsWrapper.lat), Double.toString(trackPointsWrapper.lng),
				trackPointsWrapper.speed, (int) trackPointsWrapper.distance,
				trackPointsWrapper.hrm, trackPointsWrapper.cad,
				trackPointsWrapper.altitude,
				(trackPointsWrapper.timeStamp - m_lCurrentTimeStamp) / 1000);
		// E.g. a point 65,000 ms after m_lCurrentTimeStamp gets 'T':65; Temp is always 20.
		return strValue;
	}

	/**
	 * Runs when a slide ends and flips m_bMenuOut. Once the menu is out, a tap on the content
	 * closes it; once it is closed, the menu is hidden, the chosen item is carried out and the
	 * display is refreshed.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		synchronized (this) {
			m_bMenuOut = !m_bMenuOut;
			if (!m_bMenuOut) {
				menu.setVisibility(View.INVISIBLE);
				app.setOnClickListener(null);
			} else {
				app.setOnClickListener(this);
			}
			layoutApp(m_bMenuOut);
			if (!m_bMenuOut) {
				startSelMenuItem();
				updateAllUI();
				updteSatelliteCount(m_nSatelliteCount);
			}
		}
		m_duringAnimation = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		m_duringAnimation = true;
	}

	/**
	 * Clears the animation and fixes the content's x at the slide's end position, so the view
	 * stays there without the animation's fill.
	 */
	private void layoutApp(boolean menuOut) {
		app.clearAnimation();
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) app.getLayoutParams();
		params.x = animParams.left;
		app.setLayoutParams(params);
	}

	/**
	 * Sleeps 100 ms on the calling thread, then sets the title from the string id.
	 */
	private void startSelAcivity(int nDrawable, int nStringId) {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		m_tvTitle.setText(getString(nStringId));
	}

	/**
	 * Carries out the menu item chosen before the slide: workout, history and settings switch
	 * tabs. Logout asks for confirmation only when logged in with nothing running; otherwise it
	 * closes the menu or warns the user to stop first.
	 */
	public void startSelMenuItem() {
		switch (m_nSelMenuItem) {
		case R.string.user_workout:
			setCurrentTab(MENU_START_SPORT);
			startSelAcivity(0, R.string.app_name);
			m_nSelMenuItem = 0;
			break;
		case R.string.user_history:
			setCurrentTab(MENU_HISTORY);
			startSelAcivity(0, m_nSelMenuItem);
			break;
		case R.string.user_settings:
			setCurrentTab(MENU_SETTING);
			startSelAcivity(0, m_nSelMenuItem);
			// Leaves a non-zero value, so Back returns to the start page.
			m_nSelMenuItem = R.id.id_layout_settings;
			break;
		case R.string.sing_out:
			if (!m_bLoginStatus) {
				Animation();
				startSportMenu();
				break;
			}
			if (m_nSportStatus == SPORT_STOP && !m_bCountdown) {
				logoutDialog();
				break;
			}
			openAlertDialogTwoBtn(getString(R.string.app_name), getString(R.string.err_please_stop_sport), false, false, false);
			break;
		default:
			break;
		}
	}

	/**
	 * The static width and height are shared with other screens.
	 */
	public void getSreenWidthHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		m_density = dm.density;
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
		m_dpi = dm.densityDpi;
	}

	/**
	 * 界面特效動畫
	 */
	public void Animation() {
		// Reads the real position first, so each call goes the right way. Opening moves the
		// content 80% of its width to the right, e.g. 360 px for a 450 px view; closing resets x
		// to 0 and slides back from 360.
		synchronized (this) {
			checkAnimationStatus();
			int w = app.getMeasuredWidth();
			int h = app.getMeasuredHeight();

			int left = (int) (app.getMeasuredWidth() * 0.8);
			/**
			 * 側移
			 */
			Animation anim;
			if (!m_bMenuOut) {

				anim = new TranslateAnimation(0, left, 0, 0);
				menu.setVisibility(View.VISIBLE);
				animParams.init(left, 0, left + w, h);
			} else {

				AbsoluteLayout.LayoutParams parms = (AbsoluteLayout.LayoutParams) app
						.getLayoutParams();
				parms.x = 0;
				app.setLayoutParams(parms);

				anim = new TranslateAnimation(left, 0, 0, 0);
				animParams.init(0, 0, w, h);
			}

			anim.setDuration(200);
			anim.setAnimationListener(this);
			anim.setFillAfter(true);
			anim.setFillEnabled(true);
			app.startAnimation(anim);

		}
	}

	/**
	 * Back closes an open menu, returns from other pages to the start page, and on the start page
	 * is held with a prompt while a workout or countdown runs. Only when idle does it reach super
	 * and leave. Volume keys return false without reaching super.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bHandled = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (!m_bMySportActivity)
					return bHandled;

				checkAnimationStatus();
				if (m_bMenuOut && !m_duringAnimation) {
					Animation();
					return bHandled;
				}
				// 不是在運動紀錄的選單
				if (m_nSelMenuItem != 0) {
					startSportMenu();
					m_imageBtnMenu.setBackgroundResource(R.drawable.menu);
					return bHandled;
				} else {
					// 在運動紀錄的選單,確認是否結束運動

					if (m_nSportStatus != SPORT_STOP) {
						openAlertDialogTwoBtn(getString(R.string.app_name),
								getString(R.string.dialog_stop_sport), false,
								false, false);
						return bHandled;
					} else {
						if (m_bCountdown) {
							Toast.makeText(this,
									getString(R.string.err_please_stop_sport),
									Toast.LENGTH_LONG).show();
							return bHandled;
						}
						// Idle: clears the countdown and the route preference before super handles
						// Back.
						stopCountdown();
						clearRouteIdPre();
					}
				}
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
					|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
				return bHandled;
			}
		}
		bHandled = super.dispatchKeyEvent(event);
		return bHandled;
	}

	/**
	 * Returns to the start tab and title and marks the start page as current.
	 */
	public void startSportMenu() {
		setCurrentTab(MENU_START_SPORT);
		startSelAcivity(R.drawable.menu, R.string.app_name);
		m_nSelMenuItem = 0;
	}

	public void startMapMenu() {
		startSelAcivity(R.drawable.menu, R.string.app_name);
		m_nSelMenuItem = 1;
	}

	/**
	 * A content view at left 0 means the menu is closed, whatever the flag said.
	 */
	public boolean isMenuVisible() {
		if (app.getLeft() == 0)
			m_bMenuOut = false;
		return m_bMenuOut;
	}

	/**
	 * On the map tab, the menu button goes back to the start tab. A tap on the login row closes
	 * the menu and, when idle, opens the login screen a second later. Taps on the menu button or
	 * on the shifted content toggle the menu, 200 ms late on the map tab.
	 */
	public void onClick(View v) {
		if (v.getId() == m_imageBtnMenu.getId() && m_nCurrentTab == MENU_START_MAP) {
			setCurrentTab(MENU_START_SPORT);
			m_imageBtnMenu.setBackgroundResource(R.drawable.menu);
		} else if (!m_bMenuOut && v.getId() != m_imageBtnMenu.getId()
				&& v.getId() != app.getId()
				|| v.getId() == m_menuLoginView.getId()) {

			if (v.getId() == m_menuLoginView.getId()) {
				Animation();
				// 若狀態不為運動中則可切換到登入/設定使用者資料頁面
				if (m_nSportStatus == SPORT_STOP && !m_bCountdown) {
					// 通知運動介面將menu置中
					startSportMenu();
					mMessageHandler.postDelayed(loginActivity, 1000);
				} else {
					Toast.makeText(this,
							getString(R.string.err_please_start_sport),
							Toast.LENGTH_LONG).show();
				}
			} else if (v.getId() == m_btnLock.getId()) {
			}

		} else {
			checkAnimationStatus();

			if (m_nCurrentTab == MENU_START_MAP) {
				mAnimationHandler.postDelayed(animationRunnable, 200);
			} else {
				Animation();
			}
		}
	}

	/**
	 * Opens WelcomeActivity with mode 1.
	 */
	private void startLoginNewActivity() {
		Intent intent = new Intent();
		intent.setClass(this, WelcomeActivity.class);
		intent.putExtra("mode", 1);
		startActivity(intent);
	}

	/**
	 * check if the GPS has stopped
	 */
	private boolean chackGpsStopNotify() {
		boolean bOk = true;
		if (!IsOpenGPS()) {
			bOk = false;
		}
		return bOk;
	}

	// ============ 開始運動 ===========
	private void startSport() {
		// Runs once per workout. It resets challenge and auto-pause state, speaks the start,
		// creates the workout and queues its first save, clears old points, starts the clock and
		// posts the notification.
		if (m_bStartsport == false) {
			m_bClickStartSportBtn = true; // 防止在按鈕還未更換畫面還可以按得情況
			m_bStartsport = true;
			m_bDBThreadReady = false;
			nChallengeDistance = 0;
			nChallengeTime = 0;
			m_nUpdateTrackIndex = 0;
			m_lAutoPauseTime = 0;
			m_bClickStopSportBtn = false;
			playSoundStart();
			m_bPauseSport = false;
			initialWorkout();
			stopCountdownTimer();
			m_TodayTrackList.clear();
			startSportTime();
			sendSportingNotification();

		}
	}

	// ============ 倒數 ===========
	private void countDownTimer() {
		// Toggles: starts the countdown from m_nCountdown, or cancels a running one.
		if (!m_bCountdown) {

			m_nCountdownInteger = m_nCountdown;
			startCountdownTimer();
			m_tvNumber.setText(String.valueOf(m_nCountdown));
			m_tvNumber.setGravity(Gravity.CENTER_HORIZONTAL);

			Typeface tf = Typeface.createFromAsset(this.getAssets(),
					"fonts/arial.ttf");
			m_tvNumber.setTypeface(tf);

			m_viewCountdown.setVisibility(View.VISIBLE);

			m_bCountdown = true;

		} else {
			stopCountdownTimer();

		}
	}

	// ============ 停止運動 ===========
	public void stopSport() {
		// Final tally: settles calories, stops the clock, stores the duration in seconds and
		// appends a stop point. It then saves and queues the workout and opens the workout-done
		// screen with request code 2, which onActivityResult handles.
		m_bClickStartSportBtn = false;
		m_bStartsport = false;
		countCalorie(true);
		stopSportTime();
		setWorkoutValue(WORKOUT_DURATION, (int) (m_lTotalTime / 1000));
		// Keeps the stored maximum speed at least as large as the average.
		if (mWorkoutWrapper.avgSpeed > mWorkoutWrapper.maxSpeed)
			mWorkoutWrapper.maxSpeed = mWorkoutWrapper.avgSpeed;
		TrackPointFlag(3);

		m_viewCountdown.setVisibility(View.GONE);

		// Save the workout
		endWorkout();

		m_bStartAutoPause = false;
		// Show the workout done window
		Intent intent = new Intent();
		intent.setClass(this, WorkoutDoneActivity.class);
		intent.putExtra("guid", "");
		startActivityForResult(intent, 2);

		setReedTrackList(m_TodayTrackList);
		m_bPalyTarget = false;

		cancelSportingNotification();

	}

	// ============ 暫停運動 ===========
	private void pauseSport() {
		// Toggle. Resuming adds the paused seconds, restarts the clock and appends a flag-1 point.
		// Pausing stops the clock, counts one pause, appends a flag-2 point and moves the calorie
		// mark without adding.
		if (m_bPauseSport == true) { // continue to sport
			m_bPauseSport = false;
			setWorkoutValue(WORKOUT_PAUSED_TIME, (int) getPauseTime());
			playSoundResume();
			m_bStartAutoPause = false; // 自動暫停
			startSportTime();
			TrackPointFlag(1);
			m_viewCountdown.setVisibility(View.GONE);
		} else { // pause sport
			m_bPauseSport = true;
			playSoundPause();
			pauseSportTime();
			m_viewCountdown.setVisibility(View.VISIBLE);
			m_imageViewCountdown.setVisibility(View.VISIBLE);
			m_tvNumber.setVisibility(View.GONE);

			TrackPointFlag(2);
			// The status is already SPORT_PAUSE here, so countCalorie adds nothing and only moves
			// the calorie mark.
			countCalorie(false);
		}
	}

	/**
	 * Appends a copy of the last point at the current position and elapsed seconds, tagged 1 on
	 * resume, 2 on pause and 3 on stop. Distance after a flag-2 point starts from zero. An empty
	 * list gets nothing.
	 */
	private void TrackPointFlag(int nPauseSport) {
		if (m_TodayTrackList.size() != 0) {
			TrackPointsWrapper trackPointsWrapper = new TrackPointsWrapper();
			TrackPointsWrapper trackPointWrapper = m_TodayTrackList.getLast();

			trackPointsWrapper.guid = trackPointWrapper.guid;
			trackPointsWrapper.distance = trackPointWrapper.distance;
			trackPointsWrapper.speed = trackPointWrapper.speed;
			trackPointsWrapper.altitude = trackPointWrapper.altitude;
			trackPointsWrapper.hrm = trackPointWrapper.hrm;
			trackPointsWrapper.cad = trackPointWrapper.cad;
			trackPointsWrapper.calorie = trackPointWrapper.calorie;
			trackPointsWrapper.isTransmitted = trackPointWrapper.isTransmitted;
			trackPointsWrapper.lng = m_dCurrentLongitude;
			trackPointsWrapper.lat = m_dCurrentLatitude;
			trackPointsWrapper.duration = (int) (m_lTotalTime / 1000);
			trackPointsWrapper.flag = String.valueOf(nPauseSport);
			m_TodayTrackList.add(trackPointsWrapper);
		}
	}

	// ============ 初始化值 ===========
	private void initialWorkout() {
		// Resets the per-workout totals, creates the workout record, and queues its insert and tag
		// jobs.
		m_fCalorie = 0;
		m_bIsWorkoutDone = false;
		m_nKmNumber = 1000;
		m_bPalyTarget = true;
		m_lCurrentUTC = 0;
		m_nTreackPointFrisetDBIndex = 0;
		m_lCurrentCalorieUTC = 0;
		m_lTotalTime = 0;
		createWorkout();

		if (mWorkoutsDTO == null)
			mWorkoutsDTO = new WorkoutsDTO();
		mWorkoutsDTO.setInterface(this);
		// ADD_WORKOUT is queued before ADD_TAG, so the tag job runs after the first save.
		addMessageThread(ADD_WORKOUT);
		addMessageThread(ADD_TAG);
		m_strOverTarget = "--";

		if (SportStartActivity.getInstance() != null
				&& SportStartActivity.getInstance().showOverTargetValue()) {
			SportStartActivity.getInstance().setOverTargetValue();
		}
	}

	/**
	 * A 22-character guid is treated as assigned by the server; a local guid is the start time in
	 * ms, e.g. 13 digits. Only workouts the server knows are marked complete and transmitted here.
	 */
	private void endWorkout() {

		if (mWorkoutWrapper.guid.length() == 22) {
			mWorkoutWrapper.isComplete = "Y";
			// 挑戰完成改為Y
			mWorkoutWrapper.isTransmitted = "Y";
		}

		m_bTransmitted = true;
		mDBBean.updateWorkout(mWorkoutWrapper);
		addMessageThread(UPDATE_WORKOUT);
	}

	// ================== 時間 ===========
	// ============ 開始運動時間 ===========
	private void startSportTime() {
		// Starts counting from now, and centres the map on the user when the map tab is showing.
		m_lCurrentTimeUTC = System.currentTimeMillis();
		m_lWorkoutUpdateUTC = m_lCurrentTimeUTC;
		startTimeTimer();

		// 開始地圖定位
		if (SportMapActivity.getInstance() != null
				&& m_nCurrentTab == MENU_START_MAP)
			SportMapActivity.getInstance().myLoaction();

		m_nSportStatus = SPORT_START;
	}

	// ============ 暫停運動時間 ===========
	private void pauseSportTime() {
		// Stops the tick and counts one pause; that index ignores the value argument.
		stopTimeTimer();
		setWorkoutValue(WORKOUT_PAUSED_NUM, 0);
		m_nSportStatus = SPORT_PAUSE;
	}

	// ============ 停止運動時間 ===========
	private void stopSportTime() {
		// Zeroing m_lCurrentTimeUTC makes the next countSportTime start a fresh total.
		m_nSportStatus = SPORT_STOP;
		stopTimeTimer();
		m_lCurrentTimeUTC = 0;
		updateAllUI();
	}

	// ============ 開始時間Timer ===========
	private void startTimeTimer() {
		stopTimeTimer();
		mCountTimerHandler.postDelayed(startTime, 1000);
	}

	// ============ 停止時間Timer ===========
	private void stopTimeTimer() {
		mCountTimerHandler.removeCallbacks(startTime);
	}

	// ============ 計算運動時間 ===========
	private synchronized void countSportTime() {
		// Adds the real time since the previous tick, so a late tick still counts fully: ticks at
		// 1000 and 2150 ms add 1150 ms.
		long lcurrentTimeMillis = System.currentTimeMillis();
		m_lTotalTime += lcurrentTimeMillis - m_lCurrentTimeUTC;
		if (m_lCurrentTimeUTC == 0) {
			m_lTotalTime = 0;
		}
		m_lCurrentTimeUTC = lcurrentTimeMillis;

		// Auto Pause
		if (m_bAutoPause && !isIndoorSport() && gpsSignal > 0) {
			// Counts consecutive ticks below 0.8 while not auto-paused; a faster tick starts the
			// count again.
			if (getSpeed() < 0.8 && !m_bStartAutoPause) {
				m_nAutoPauseCounter++;
			} else {
				m_nAutoPauseCounter = 0;
			}

			// Five slow ticks in a row, about five seconds, trigger the pause through the handler,
			// which marks it as automatic.
			if (!m_bStartAutoPause && m_nAutoPauseCounter >= 5) {
				m_nAutoPauseCounter = 0;
				m_nAutoResumeCounter = 0;
				playSoundAutoPause();
				mMessageHandler.sendEmptyMessage(HANDLER_PAUSE_SPORT);
			}
		}

		// Settles calories on every tick.
		countCalorie(false);

		// 測試用GPS資料
		if (m_bTestGpsData) {
			// Test points are taken by elapsed second, e.g. 42 s uses point 42.
			int index = (int) (m_lTotalTime / 1000);
			if (m_TestLinkedList.size() > index) {
				onLocationChanged(m_TestLinkedList.get(index).lat,
						m_TestLinkedList.get(index).lng);
			}
		}

	}

	/**
	 * Call to update the GPS status when a change has occurred
	 */
	public void onGpsStatusChanged(int event) {
		// Counts the satellites used in the fix on each status event and updates the icon. A count
		// of 0 shows the running search animation, 1 to 4 show gps_0 to gps_3, and larger counts
		// keep the previous image.
		int nCount = 0;
		if (mLocationManager != null) {
			m_gpsStatus = mLocationManager.getGpsStatus(null);

			switch (event) {
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				m_gpsStatus.getTimeToFirstFix();
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				Iterable<GpsSatellite> allSats = m_gpsStatus.getSatellites();
				Iterator<GpsSatellite> satellites = allSats.iterator();

				for (; satellites.hasNext();) {
					GpsSatellite gpsSatellite = satellites.next();
					if (gpsSatellite.usedInFix()) {
						nCount++;
					}
				}
				updteSatelliteCount(nCount);
				break;
			}

			m_gpsImageView.setVisibility(View.VISIBLE);
			m_gpsSearchImageView.setVisibility(View.GONE);
			if (nCount < 0) {
				m_gpsImageView.setBackgroundResource(R.drawable.gps_no);
			} else if (nCount == 0) {
				m_gpsSearchImageView.setVisibility(View.VISIBLE);
				m_gpsImageView.setVisibility(View.GONE);

			} else if (nCount == 1) {
				m_gpsImageView.setBackgroundResource(R.drawable.gps_0);
			} else if (nCount == 2) {
				m_gpsImageView.setBackgroundResource(R.drawable.gps_1);
			} else if (nCount == 3) {
				m_gpsImageView.setBackgroundResource(R.drawable.gps_2);
			} else if (nCount == 4) {
				m_gpsImageView.setBackgroundResource(R.drawable.gps_3);
			}
			if (nCount == 0) {

				if (!mGPSSearchAnimation.isRunning())
					mGPSSearchAnimation.start();

			} else {
				if (mGPSSearchAnimation.isRunning())
					mGPSSearchAnimation.stop();
			}
		}
	}

	/**
	 * Update the total distance walked
	 */
	public void onLocationChanged(Location location) {
		// Accepts at most one fix per second; once points exist, a fix without speed or with
		// accuracy worse than 60 m is dropped. While recording, an accepted fix becomes a point
		// with the cumulative distance and the sensor data, and duration, distance, altitude,
		// speeds, climb, heart rate and cadence are updated. While auto-paused, fast fixes count
		// toward resuming.
		if (mLocationManager != null) {
			synchronized (this) {
				long lNowTime = System.currentTimeMillis();
				// m_lCurrentUTC moves only once a fix passes the checks below.
				if (lNowTime - m_lCurrentUTC < 1000)
					return;

				boolean isOKTrackPoint = true;
				// 先取list最後一點當默認值
				TrackPointsWrapper trackPointsWrapper1 = new TrackPointsWrapper();
				if (m_TodayTrackList.size() > 0)
					trackPointsWrapper1 = m_TodayTrackList.getLast();

				// A fix counts as good when it reports a speed and its accuracy is within 60 m.
				if (location.hasSpeed() && location.getAccuracy() <= 60.0f) {
					isOKTrackPoint = true;
				} else {
					// 捨棄點
					if (m_TodayTrackList.size() > 0) {
						// With points recorded, a poor fix is discarded whatever its distance from
						// the last point. With no points yet, it still sets the position.
						if (getTwoPointDistance(location.getLatitude(),
								location.getLongitude(),
								trackPointsWrapper1.lat,
								trackPointsWrapper1.lng) <= 10)
							return;
						return;
					}
				}

				if (!isOKTrackPoint && getAntSpeed() <= 1) {
					return;
				}

				m_dCurrentLatitude = location.getLatitude();
				m_dCurrentLongitude = location.getLongitude();
				m_fCurrentAccuracy = location.getAccuracy();

				// 室內運動不需計算距離及配速，只有運動時計算
				if (isIndoorSport() && m_nSportStatus != SPORT_STOP) {
				}

				else {
					// 即時速度 自動停止判斷
					if (m_bAutoPause && m_nSportStatus == SPORT_PAUSE
							&& m_bStartAutoPause) {

						// A fix faster than 0.8 km/h (GPS m/s times 3.6), or an ANT speed above
						// 0.8, counts toward resuming. Three such fixes, not necessarily in a row,
						// resume the workout.
						if (location.getSpeed() * 3.6f > 0.8
								|| getAntSpeed() > 0.8) {
							m_nAutoResumeCounter++;
						}

						if (m_nAutoResumeCounter >= 3) {
							m_nAutoPauseCounter = 0;
							m_nAutoResumeCounter = 0;
							m_bStartAutoPause = false; // 自動暫停
							pauseSport();
						}
					}

					// Calories are settled before the time stamp moves.
					countCalorie(false);
					m_lCurrentUTC = lNowTime;
					if (m_nSportStatus == SPORT_START) {

						// 判斷GPS是否有定位
						if (location.getAltitude() != 0
								&& location.getLatitude() != 0) {

						} else {
							// A zero altitude or latitude is treated as no fix yet, so no point is
							// added.
							return;
						}
						float nowSpeed = location.getSpeed();
						setSpeed(nowSpeed);
						double dMoveDistance = 0.0;
						int cad = getAntCadence();

						if (m_TodayTrackList.size() > 0) {
							// With points present, a fix at a new position but with no reported
							// speed is skipped.
							if (location.getLatitude() != trackPointsWrapper1.lat
									&& location.getLongitude() != trackPointsWrapper1.lng
									&& location.getSpeed() <= 0)
								return;
							// The first fix after a pause adds no distance, so ground covered
							// while paused is not counted.
							if (trackPointsWrapper1.flag.equals("2")) {
								dMoveDistance = 0;
							} else {
								dMoveDistance = getTwoPointDistance(
										location.getLatitude(),
										location.getLongitude(),
										trackPointsWrapper1.lat,
										trackPointsWrapper1.lng);
							}
							// Distance is cumulative: e.g. 12 m on top of 1,500 m stores 1,512.
							dMoveDistance += m_TodayTrackList.getLast().distance;
						}

						TrackPointsWrapper trackPointWrapper = new TrackPointsWrapper();
						trackPointWrapper.guid = mWorkoutWrapper.guid;
						trackPointWrapper.altitude = (int) location
								.getAltitude();
						trackPointWrapper.lat = location.getLatitude();
						trackPointWrapper.lng = location.getLongitude();
						// The point is timestamped with the clock tick time, not the fix time.
						trackPointWrapper.timeStamp = m_lCurrentTimeUTC;
						trackPointWrapper.duration = (int) (m_lTotalTime / 1000);
						// Speed is stored as km/h times 1000: 10.5 km/h becomes 10500.
						trackPointWrapper.speed = (int) (getSpeed() * 1000);
						trackPointWrapper.distance = dMoveDistance;
						trackPointWrapper.calorie = (int) m_fCalorie;
						trackPointWrapper.hrm = getAntBPM();

						if (cad != -1)
							trackPointWrapper.cad = cad;

						// Flag "0" marks the first point.
						if (m_TodayTrackList.size() == 0)
							trackPointWrapper.flag = "0";

						if (isOKTrackPoint)
							m_TodayTrackList.add(trackPointWrapper);

						setWorkoutValue(WORKOUT_DURATION,
								(int) (m_lTotalTime / 1000));
						setWorkoutValue(WORKOUT_TOTAL_DISTANCE,
								(int) (getTotalDistance() * 1000));
						setWorkoutValue(WORKOUT_ALTITUDE,
								(int) location.getAltitude());

						if (m_lTotalTime != 0) {
							setWorkoutValue(WORKOUT_AVG_SPEED,
									(int) (getAvgSpeed() * 1000));
						}

						if (isOKTrackPoint)
							setWorkoutValue(WORKOUT_MAX_SPEED, trackPointWrapper.speed);

						// E.g. at 100 m, a fix at 107 m adds 7 to ascent and moves the reference;
						// a later 104 m is within 5 m and changes nothing.
						int tempCalculateAltitude = (int) location
								.getAltitude() / guideAltitude * guideAltitude;
						// The first point only sets the reference.
						if (m_TodayTrackList.size() > 1) {
							if (tempCalculateAltitude - m_dCurrentAltitude > 5
									|| tempCalculateAltitude
											- m_dCurrentAltitude < -5) {

								if (m_dCurrentAltitude > tempCalculateAltitude) {
									mWorkoutWrapper.descent += m_dCurrentAltitude
											- tempCalculateAltitude;
								} else if (m_dCurrentAltitude < tempCalculateAltitude) {
									mWorkoutWrapper.ascent += tempCalculateAltitude
											- m_dCurrentAltitude;
								}
								m_dCurrentAltitude = tempCalculateAltitude;
							}
						} else {
							m_dCurrentAltitude = tempCalculateAltitude;
						}

						// Average and maximum heart rate and cadence are refreshed from each
						// accepted fix.
						setWorkoutValue(WORKOUT_AVG_HRM, getAvgAntBPM());
						setWorkoutValue(WORKOUT_MAX_HRM, getAntBPM());
						setWorkoutValue(WORKOUT_AVG_CAD, getAvgAntCadence());
						setWorkoutValue(WORKOUT_MAX_CAD, getAntCadence());

					}
				}
			}
		}
	}

	/**
	 * ANT speed wins when it is tracked; otherwise the GPS m/s value becomes km/h, so 2.5 m/s
	 * gives 9.0.
	 */
	private void setSpeed(float fLocationSpeed) {
		float fSpeed = getAntSpeed();
		if (fSpeed != -1) {
			m_fSpeed = fSpeed;
		} else {
			m_fSpeed = fLocationSpeed * 3.6f;
		}
	}

	/**
	 * Calls when the GPS is disabled
	 */
	public void onProviderDisabled(String provider) {
		// Disabled GPS is shown as -1, the off state.
		updteSatelliteCount(-1);
	}

	/**
	 * Calls when the GPS is enabled
	 */
	public void onProviderEnabled(String provider) {
		// Enabled GPS starts at 0 satellites.
		updteSatelliteCount(0);
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Haversine distance in meters with an equatorial radius of 6378.137 km; 0.001 degree of
	 * latitude gives about 111.3 m.
	 */
	public double getTwoPointDistance(double dLatitude, double dLongitude,
			double BasePointLatitude, double BasePointLongitude) {
		double EARTH_RADIUS = 6378.137;
		double radLat1 = Math.toRadians(dLatitude);
		double radLng1 = Math.toRadians(dLongitude);
		double radLat2 = Math.toRadians(BasePointLatitude);
		double radLng2 = Math.toRadians(BasePointLongitude);
		double a = Math.abs(radLat1 - radLat2);
		double b = Math.abs(radLng1 - radLng2);

		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		s = s * 1000;
		return s;
	}

	/**
	 * Spherical law of cosines on E6 coordinates with a 6371 km radius, returned in meters.
	 * Identical points return 0 without calling acos.
	 */
	public double GetDistance(GeoPoint gp1, GeoPoint gp2) {
		double Lat1r = ConvertDegreeToRadians(gp1.getLatitudeE6() / 1e6);
		double Lat2r = ConvertDegreeToRadians(gp2.getLatitudeE6() / 1e6);
		double Long1r = ConvertDegreeToRadians(gp1.getLongitudeE6() / 1e6);
		double Long2r = ConvertDegreeToRadians(gp2.getLongitudeE6() / 1e6);

		double distance = 0.0;
		if (Lat1r == Lat2r && Long1r == Long2r) {
			// same GeoPoints
			distance = 0.0;
		} else {
			double R = 6371.000;
			distance = Math
					.acos(Math.sin(Lat1r) * Math.sin(Lat2r) + Math.cos(Lat1r)
							* Math.cos(Lat2r) * Math.cos(Long2r - Long1r))
					* R;
			distance *= 1000; // to meter
		}
		return distance;
	}

	private double ConvertDegreeToRadians(double degrees) {
		return (Math.PI / 180) * degrees;
	}

	/**
	 * The local guid is the start time in ms as a decimal string, and the sport type comes from
	 * the saved index. The timezone is the raw offset in minutes, e.g. +8 h gives 480.
	 */
	private void createWorkout() {
		m_nTreackPointDBIndex = 0;
		TimeZone tz;
		tz = TimeZone.getDefault();
		SharedPreferences settings = getSharedPreferences("Sport_Type_PREF", 0);
		int nSportTypeIndex = settings.getInt("sport type index", 0);
		int nSportTypeId = getInstance().mSportType.getId(nSportTypeIndex);

		long utc = System.currentTimeMillis();
		mWorkoutWrapper.guid = String.valueOf(utc);
		mWorkoutWrapper.memberId = WelcomeActivity.m_strUserGuid;
		mWorkoutWrapper.sportTypeId = nSportTypeId;
		setGoal();
		mWorkoutWrapper.startTime = utc;
		// java.util.TimeZone.getRawOffset()==>原始時間差(單位:milli-second)
		mWorkoutWrapper.timezone = tz.getRawOffset() / 1000 / 60;

		updatePrivacy();
	}

	/**
	 * In the target mode, one goal is stored from Target_PREF, with defaults of 1800 for time,
	 * 10.0 km for distance and 50 for calories. In either route mode, the saved route id becomes
	 * the goal route.
	 */
	public void setGoal() {
		SharedPreferences sportTypeSettings = getSharedPreferences("Sport_Type_PREF", 0);
		int nSportModeIndex = sportTypeSettings.getInt("sport mode index", 0);
		String strSportMode = mSportTypeStrings[nSportModeIndex];

		if (strSportMode.equals(getString(R.string.sport_mode_2))) {
			SharedPreferences targetSettings = getSharedPreferences("Target_PREF", 0);
			String strTitle = targetSettings.getString("Target Item Title", "");
			if (strTitle.equals("Target Time"))
				setWorkoutValue(WORKOUT_GOAL_TIME,
						targetSettings.getInt("Target Time", 1800));
			else if (strTitle.equals("Target Distance")) {
				float fGoalDistance = targetSettings.getFloat("Target Distance",
						10.0f);
				// The distance goal is read from Target_PREF in kilometres and stored in
				// meters: the default 10.0 becomes 10000.
				setWorkoutValue(WORKOUT_GOAL_DISTANCE, (int) (fGoalDistance * 1000));
			} else if (strTitle.equals("Target Calories"))
				setWorkoutValue(WORKOUT_GOAL_CALORIE,
						targetSettings.getInt("Target Calories", 50));
		} else if (strSportMode.equals(getString(R.string.sport_mode_3))
				|| strSportMode.equals(getString(R.string.sport_mode_4))) {
			steChallengeRoute(getSharedPreferences("Target_PREF", 0).getString("Target Route id", ""));
		}
	}

	/**
	 * Current time in UTC in the pattern yyyy-MM-dd'T'HH:mm:ss'Z'.
	 */
	public String getISO8601() {
		DateFormat df = getISO8601DateFormat();
		return df.format(new Date());
	}

	public DateFormat getISO8601DateFormat() {
		TimeZone tz = TimeZone.getTimeZone("UTC");

		DateFormat timestampFormatData = null;
		timestampFormatData = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss'Z'");
		timestampFormatData.setTimeZone(tz);

		return timestampFormatData;
	}

	/**
	 * Maximum fields only grow, and altitude keeps both maximum and minimum, with a minimum of 0
	 * treated as unset. PAUSED_NUM ignores the value and adds one; PAUSED_TIME accumulates
	 * seconds.
	 */
	private void setWorkoutValue(int nIndex, int nValue) {
		switch (nIndex) {
		case 0:
			mWorkoutWrapper.duration = nValue;
			break;
		case 1:
			mWorkoutWrapper.pausedNum++;
			break;
		case 2:
			mWorkoutWrapper.pausedTime += nValue;
			break;
		case 3:
			mWorkoutWrapper.calorie = nValue;
			break;
		case 4:
			mWorkoutWrapper.distance = nValue;
			break;
		case 7: {
			if (mWorkoutWrapper.maxAltitude < nValue) {
				mWorkoutWrapper.maxAltitude = nValue;

			}
			if (mWorkoutWrapper.minAltitude > nValue || mWorkoutWrapper.minAltitude == 0) {
				mWorkoutWrapper.minAltitude = nValue;
			}
			break;
		}
		case 8:
			mWorkoutWrapper.avgSpeed = nValue;
			break;
		case 9: {
			LogFileUtil
					.writeToFile("******************************** 前一個最快速度的數值 = "+ mWorkoutWrapper.maxSpeed);
			Log.d("test", "******************************** 前一個最快速度的數值 = "
					+ mWorkoutWrapper.maxSpeed);
			LogFileUtil.writeToFile("******************************** 當前速度數值 = "
					+ nValue);
			Log.d("test", "******************************** 當前速度數值 = " + nValue);
			if (mWorkoutWrapper.maxSpeed < nValue) {
				LogFileUtil
						.writeToFile("******************************** 最快速度異動數值 = "
								+ nValue);
				Log.d("test", "******************************** 最快速度異動數值 = "
						+ nValue);
				mWorkoutWrapper.maxSpeed = nValue;
			}
			break;
		}
		case 10:
			mWorkoutWrapper.avgHrm = nValue;
			break;
		case 11:
			if (mWorkoutWrapper.maxHrm < nValue) {
				mWorkoutWrapper.maxHrm = nValue;
			}
			break;
		case 12:
			mWorkoutWrapper.avgCad = nValue;
			break;
		case 13:
			if (mWorkoutWrapper.maxCad < nValue) {
				mWorkoutWrapper.maxCad = nValue;
			}
			break;
		case 14:
			mWorkoutWrapper.sportTypeId = nValue;
			break;
		case 15:
			mWorkoutWrapper.goalTmie = nValue;
			break;
		case 16:
			mWorkoutWrapper.goalDistance = nValue;
			break;
		case 17:
			mWorkoutWrapper.goalCalorie = nValue;
			break;
		case 20:
			if (nValue > mWorkoutWrapper.maxPace) {
				mWorkoutWrapper.maxPace = nValue;
			}
			// a zero minimum means no pace has been recorded yet
			if (nValue < mWorkoutWrapper.minPace || mWorkoutWrapper.minPace == 0) {
				mWorkoutWrapper.minPace = nValue;
			}
			break;
		case 21:
			mWorkoutWrapper.avgPace = nValue;
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the privacy strings; the call is ignored when mWorkoutWrapper is null.
	 */
	private void setWorkoutValue(int nIndex, String strValue) {
		if (mWorkoutWrapper == null)
			return;

		switch (nIndex) {
		case 18:
			mWorkoutWrapper.workoutPrivacy = strValue;
			break;
		case 19:
			mWorkoutWrapper.mapPrivacy = strValue;
			break;
		default:
			break;
		}
	}

	public void setSportTypeId(int nSportTypeId) {
		setWorkoutValue(WORKOUT_SPORT_ID, nSportTypeId);
	}

	/**
	 * Returns the whole seconds since m_lCurrentTimeUTC and moves it and the calorie mark forward
	 * by that many seconds, so the next call counts only later time. From 10,400 ms, a call at
	 * 25,900 ms returns 15 and the mark becomes 25,400.
	 */
	private long getPauseTime() {
		long lPauseTime = (System.currentTimeMillis() / 1000 - m_lCurrentTimeUTC / 1000);
		m_lCurrentTimeUTC += lPauseTime * 1000;
		m_lCurrentCalorieUTC = m_lCurrentTimeUTC;

		return lPauseTime;
	}

	/**
	 * While paused, adds the pause so far; resuming in pauseSport adds the rest.
	 */
	private void everyTimeUpdateWorkout() {
		if (!m_bPauseSport) {
			setWorkoutValue(WORKOUT_DURATION, (int) (m_lTotalTime / 1000));
		}

		// Paused seconds count only while paused; resuming adds the rest (pauseSport).
		if (m_bPauseSport) {
			setWorkoutValue(WORKOUT_PAUSED_TIME, (int) getPauseTime());
		}
		if (m_lTotalTime != 0) {
			setWorkoutValue(WORKOUT_AVG_SPEED, (int) (getAvgSpeed() * 1000));
		}
	}

	/**
	 * Run by the queue worker for UPDATE_WORKOUT. The int casts store pace values as whole minutes
	 * per km.
	 */
	private void everyMinuteUpdateWorkout() {

		setWorkoutValue(WORKOUT_AVG_SPEED, (int) (getAvgSpeed() * 1000));
		setWorkoutValue(WORKOUT_AVG_HRM, getAvgAntBPM());
		setWorkoutValue(WORKOUT_MAX_HRM, getAntBPM());
		setWorkoutValue(WORKOUT_AVG_CAD, getAvgAntCadence());
		setWorkoutValue(WORKOUT_MAX_CAD, getAntCadence());
		setWorkoutValue(WORKOUT_PACE, (int) getPace());
		setWorkoutValue(WORKOUT_AVG_PACE, (int) getAvgPace());
	}

	private WorkoutPhotosWrapper getPhotoLinkedList() {
		if (m_PhotoLinkedList.size() == 0)
			return null;

		return m_PhotoLinkedList.getFirst();
	}

	/**
	 * Single reply handler for all DTO calls. Member replies are matched by MemberDTO's current
	 * mode and return early, except logins, which store the session cookie and fall through. The
	 * remaining replies are route data when m_bWorkoutDTO is false, and otherwise workout replies
	 * handled according to m_nWorkoutMode.
	 */
	@Override
	public void onResult(String strResult) {
		try {
			if (mMemberDTO.getCurrentMode() == mMemberDTO.MEMBER_UPDATE_EMAIL) {
				mMemberDTO.parseJson(strResult);
				String strRetCode = mMemberDTO.getReturnCode();
				if (strRetCode.equals("RET_OK")) {
					mMemberWrapper.contactEmail = emailEdit;
					mMemberWrapper.insertMembersDB(mMemberWrapper);
				}
				return;
			}

			if (mMemberDTO.getCurrentMode() == mMemberDTO.MEMBER_LOGOUT) {
				mMemberDTO.clearCurrentMode();
				return;
			}

			if (mMemberDTO.getCurrentMode() == mMemberDTO.MEMBER_IS_SESSION_VALID) {
				// An auth failure in the session check logs in again with the stored credentials.
				if (strResult != null && strResult.indexOf("RET_AUTH_EXCEPTION") >= 0) {
					autoLogin();
				}
				mMemberDTO.clearCurrentMode();
				return;
			}

			if (mMemberDTO.getCurrentMode() == mMemberDTO.MEMBER_LOGIN) {
				mMemberDTO.parseJson(strResult);
				String strRetCode = mMemberDTO.getReturnCode();
				if (strRetCode.equals("RET_OK")) {

					m_strSessionId = mMemberDTO.getCookie();
				}
			} else if (mMemberDTO.getCurrentMode() == mMemberDTO.MEMBER_ACCOUNT_LOGIN) {
				mMemberDTO.parseJson(strResult);
				String strRetCode = mMemberDTO.getReturnCode();
				if (strRetCode.equals("RET_OK")) {

					m_strSessionId = mMemberDTO.getCookie();
				}
			}

			if (!m_bWorkoutDTO) {
				mRoutesDTO.parseJson(strResult, WelcomeActivity.m_strUserGuid);
				return;
			} else {
				mWorkoutsDTO.parseJson(strResult);
				String strRetCode = mWorkoutsDTO.getReturnCode();
				if (strRetCode.equals("RET_OK")) {
					m_bUploadOk = true;
					// The server guid replaces the local one, and later jobs and points use it.
					if (m_nWorkoutMode == ADD_WORKOUT) {
						mWorkoutWrapper.guid = mWorkoutsDTO.getGuid();
						if (m_bDBThreadReady) {
							return;
						} else {
							// Without batching, the points are re-tagged here.
							if (m_nTrackPointLastDBIndex > 0 && !m_bBatchUpload)
								updateTrackPoint();
							// The next update starts after the last uploaded point.
							m_nTreackPointFrisetDBIndex = m_nUploadTrackPointLastIndex;
						}

					} else if (m_nWorkoutMode == UPDATE_WORKOUT) {
						if (m_bDBThreadReady) {
							return;
						} else {
							if (!m_bBatchUpload)
								updateTrackPoint();
							m_nTreackPointFrisetDBIndex = m_nUploadTrackPointLastIndex;
						}
					} else if (m_nWorkoutMode == UPLOAD_WORKOUT_PHOTO) {
						WorkoutPhotosWrapper workoutPhotosWrapper = this
								.getPhotoLinkedList();
						if (workoutPhotosWrapper == null)
							return;
						// Marks the photo at the head of m_PhotoLinkedList as sent.
						mDBBean.updateWorkoutPhotosDB(
								workoutPhotosWrapper.guid,
								workoutPhotosWrapper.timestamp);
					}
				} else if (m_bTransmitted) {
					// A failed final update leaves the workout pending for the backlog upload.
					mWorkoutWrapper.isComplete = "N";
					mWorkoutWrapper.isTransmitted = "N";
				} else {
					strRetCode = mWorkoutsDTO.getReturnCode();
					if (strRetCode.equals("RET_SERVER_ERR")) {
						mMessageHandler.sendEmptyMessage(HANDLER_TOAST_2);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Cleared after every reply, including one that failed to parse.
		m_bTransmitted = false;

	}

	/**
	 * Replays the stored login: email and password, or the saved Facebook token and user id.
	 * Missing values, or any other login mode, do nothing.
	 */
	private void autoLogin() {
		SharedPreferences settings = getSharedPreferences("EMAIL_PREF", 0);
		int nLoginMode = settings.getInt("Login mode", -1);
		if (nLoginMode == WelcomeActivity.LOGIN_EMAIL) {
			String strEmail = settings.getString("Email", "");
			String strPassword = settings.getString("Password", "");
			if (!strEmail.equals("") && !strPassword.equals(""))
				mMemberDTO.loginEmail(strEmail, strPassword, false,
						getString(R.string.dialog_message_2));
		} else if (nLoginMode == WelcomeActivity.LOGIN_FACEBOOK) {
			String strToken = settings.getString("Oauth token", "");
			String strUserId = settings.getString("User id", "");

			String strEmail = settings.getString("Facebook email", "");
			if (!strToken.equals("") && !strUserId.equals("")) {
				mMemberDTO.loginFacebook(strEmail, strUserId, strToken, false,
						getString(R.string.dialog_message_2));
			}
		}
	}

	/**
	 * In one transaction, moves the points from m_nUpdateTrackIndex up to m_nTrackPointLastDBIndex
	 * to the current guid and marks them transmitted. An exception rolls the transaction back and
	 * leaves the index unchanged.
	 */
	private void updateTrackPoint() {
		if (m_nTrackPointLastDBIndex <= m_nUpdateTrackIndex)
			return;

		mDBBean.myDatabase.beginTransaction();
		try {
			for (int i = m_nUpdateTrackIndex; i < m_nTrackPointLastDBIndex; i++) {
				if (i >= m_TodayTrackList.size())
					break;

				if (mWorkoutWrapper.guid.equals(""))
					break;

				TrackPointsWrapper trackPoint = m_TodayTrackList.get(i);
				String oldGuid = trackPoint.guid;
				trackPoint.isTransmitted = "Y";
				trackPoint.guid = mWorkoutWrapper.guid;
				mDBBean.updateWorkoutTrackPointsDB(trackPoint, oldGuid);
			}
			m_nUpdateTrackIndex = m_nTrackPointLastDBIndex;
			mDBBean.myDatabase.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			mDBBean.myDatabase.endTransaction();
		}
	}

	/**
	 * Inserts the points from the saved index up to m_nTrackPointLastDBIndex in one transaction.
	 * With 40 saved and an end of 55, points 40 to 54 are written and the index becomes 55.
	 */
	private void insertTrackPointDB() {
		if (m_nTreackPointDBIndex >= m_TodayTrackList.size())
			return;

		mDBBean.myDatabase.beginTransaction();
		try {
			for (int i = m_nTreackPointDBIndex; i < m_nTrackPointLastDBIndex; i++) {
				if (i >= m_TodayTrackList.size())
					break;

				TrackPointsWrapper trackPoint = m_TodayTrackList.get(i);
				mDBBean.insertWorkoutTrackPointsDB(trackPoint);
			}
			m_nTreackPointDBIndex = m_nTrackPointLastDBIndex;
			mDBBean.myDatabase.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			mDBBean.myDatabase.endTransaction();
		}
	}

	/**
	 * Reuses one message box. GPS prompts pair OK with a location-settings button and other
	 * prompts pair OK with Cancel; with bIsTwoBtn false, the second button is cleared.
	 */
	private void openAlertDialogTwoBtn(String strTitle, String strMessage,
			boolean bGpsStopNotify, boolean bIsTwoBtn, boolean bPlayChallenge) {
		m_bPromptGpsStopNotify = bGpsStopNotify;
		m_bPromptPlayChallenge = bPlayChallenge;
		String strBtn1 = "", strBtn2 = "";
		if (bGpsStopNotify) {
			strBtn1 = getString(R.string.dialog_ok);
			strBtn2 = getString(R.string.setting_loction_2);
		} else {
			strBtn1 = getString(R.string.dialog_ok);
			strBtn2 = getString(R.string.btn_cancel);
		}

		if (mPromptMessageBox == null)
			mPromptMessageBox = new MessageBoxBFO(this);
		mPromptMessageBox.setTitle(strTitle);
		mPromptMessageBox.setMessage(strMessage);
		mPromptMessageBox.setPositiveButton(strBtn1, onPromptOk);
		if (bIsTwoBtn) {
			mPromptMessageBox.setNegativeButton(strBtn2, oPromptCancel);
		} else {
			mPromptMessageBox.setNegativeButton("", null);
		}
		mPromptMessageBox.show();
	}

	/**
	 * Resets the totals and the averaging counters. The point and photo lists are kept while the
	 * backlog upload runs.
	 */
	public void clearWorkoutData() {
		if (!m_bDBThreadReady) {
			m_PhotoLinkedList.clear();
			m_TodayTrackList.clear();
		}

		m_fSpeed = 0.0f;
		m_lTotalTime = 0;
		m_fCalorie = 0.0f;
		setSportModeInitial();
		m_nHrmIndex = 0;
		m_nHrmCount = 0;
		m_nHrmTotal = 0;

		m_nCadenceIndex = 0;
		m_nCadenceTotal = 0;
		m_nCadenceCount = 0;
	}

	/**
	 * Request code 2 is the workout-done screen. When logged in, a toast says data still awaits
	 * upload, unless the "del" extra reports that the workout was deleted.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2) {
			m_bIsWorkoutDone = true;
			if (m_bLoginStatus) {
				boolean bShowBfo = true;
				if(data != null)
					bShowBfo = !data.getBooleanExtra("del", false);
				if (bShowBfo)
					if (isTransmitted())
						Toast.makeText(this, getString(R.string.workout_not_ready),
								Toast.LENGTH_LONG).show();
			}
			clearWorkoutData();
			if (!m_bDBThreadReady) {
				mWorkoutWrapper.workoutClear();
			}
			updateAllUI();
		}
	}

	/**
	 * True when any workout, photo group or tag group is still pending.
	 */
	private boolean isUploadTransmitted() {
		boolean bTfnm = false;
		bTfnm = isTransmitted(0);
		if (!bTfnm)
			bTfnm = isTransmitted(1);
		if (!bTfnm)
			bTfnm = isTransmitted(2);

		return bTfnm;
	}

	/**
	 * Like isUploadTransmitted, but checks this workout's own flag instead of querying all
	 * workouts.
	 */
	private boolean isTransmitted() {
		boolean bTfnm = false;
		if (mWorkoutWrapper.isTransmitted.equals("N"))
			bTfnm = true;
		if (!bTfnm)
			bTfnm = isTransmitted(1);
		if (!bTfnm)
			bTfnm = isTransmitted(2);

		return bTfnm;
	}
	
	/**
	 * Challenge result time in seconds and distance in meters, filled by getChallengeData and
	 * reset by startSport.
	 */
	private int											nChallengeTime 					= 0;				
	private int											nChallengeDistance 				= 0;				
	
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

		if (cursor == null)
			return result;
		
		if (cursor.getCount() > 0)
			result = true;
		
		// Photo groups count only when their workout guid has 22 characters, that is, when the
		// workout exists on the server.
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
	
	
	
	/**
	 * Records a photo at the current position (zeroed for indoor sports), keyed by the workout
	 * guid and m_lPhotoTimestamp, in both the pending list and the database.
	 */
	private void setWorkoutPhotosWrapper()
	{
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

	/**
	 * Releases GPS only when idle, so a running workout keeps receiving fixes with the screen off.
	 */
	private void closeLocationManager()
	{	
		if (m_nSportStatus == SPORT_STOP && mLocationManager != null && !m_bCountdown)
		{
			mLocationManager.removeGpsStatusListener(this);
			mLocationManager.removeUpdates(this);
			mLocationManager = null;
		}
	}
	
	/**
	 * Seeds the position from the last known GPS fix, or else the network one, when no latitude is
	 * set yet.
	 */
	public void getFirstPoint()
	{
		if (m_dCurrentLatitude != 0.0 || (m_dCurrentLongitude != 0.0 && !IsOpenGPS()))
			return;
		
		if(mLocationManager != null)
		{
			Location mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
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
	
	
    /**
     * True when the folder exists or was created.
     */
    public boolean buildFolder(String filePath)
    {
        boolean bReturnValue = true;
        File f = new File(filePath + "/");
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
	
	
	/**
	 * Asks a fresh LocationManager whether the GPS provider is enabled.
	 */
	public boolean IsOpenGPS()
	{
		boolean bRet = false;
		
        LocationManager mMyLocationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        
		bRet = mMyLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		
        return bRet;
	}

	/**
	 * Stores the reference as given.
	 */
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
	
	/**
	 * Only appends; createVoiceBroadcastThread starts playback.
	 */
	public void addVoiceBroadcastThread(int mode, int value)
	{
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("Mode", mode);
		item.put("Value", value);
		m_VoiceBroadcastThreadLinkedList.add(item);
	}
	/**
	 * A running player picks up items added meanwhile, so no second thread starts.
	 */
	private void createVoiceBroadcastThread()
	{
		if (m_bVoiceBroadcastThread == false)
		{
			m_bVoiceBroadcastThread = true;
			startVoiceBroadcastThread();
		}
	}
	/**
	 * Sets the clear flag only when items were dropped, so the player keeps the next new head.
	 */
	private void clearVoiceBroadcastLinkedList()
	{	
		if (m_VoiceBroadcastThreadLinkedList.size() > 0)
			m_bClearVoiceBroadcast = true;
		
		m_VoiceBroadcastThreadLinkedList.clear();
	}
	/**
	 * Plays items until the list is empty. Each item is played and then removed unless a clear
	 * intervened, and the running flag is cleared at the end.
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
		
		return m_VoiceBroadcastThreadLinkedList.getFirst();
	}

	private void delVoiceBroadcastLinkedList()
	{
		if (m_VoiceBroadcastThreadLinkedList.size() != 0)
		{
			m_VoiceBroadcastThreadLinkedList.removeFirst();
		}
	}
	
	/**
	 * Playback blocks on the player thread; phrases that carry a number wait 100 ms first.
	 */
	public void playSoundManager(int mode, int value)
	{
		if (m_bVoiceBroadcast == false)
			return;
		switch (mode) 
		{
		case PLAY_SOUND:
			mSoundManager.playSound(value);
			break;
			
		case PLAY_SOUND_NO_WAIT:
			mSoundManager.playSoundNoWait(value);
			break;

		case PLAY_LOOPED_SOUND:
			mSoundManager.playLoopedSound(value);
			break;

		case PLAY_NUMBER_SOUND:
			mSoundManager.playNumberSound(value);
			break;

		case PLAY_CALORIE_SOUND:
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mSoundManager.playCalorieSound(value);
			break;
			
		case PLAY_TIME_SOUND:
			mSoundManager.playTimeSound(value);
			break;

		case PLAY_DISTANCE_SOUND:
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mSoundManager.playDistanceSound(value);
			break;
			
		case PLAY_LAP_DISTANCE_SOUND:
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mSoundManager.playLapDistanceSound(value);
			break;

		case PLAY_PACE_SOUND:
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
		
		addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_START);
		
		createVoiceBroadcastThread();
	}
	
	private void playSoundResume()
	{
		addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_RESUME);

		createVoiceBroadcastThread();
	}
	
	private void playSoundPause()
	{
		if (m_bStartAutoPause)
		{
			return;
		}
		addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_PAUSE);
		
		createVoiceBroadcastThread();
	}
	
	/**
	 * Replaces any queued speech with the number, plus the word for seconds from 10 up.
	 */
	private void playSoundCountdown(int nCountdownInteger)
	{
		clearVoiceBroadcastLinkedList();
		
		addVoiceBroadcastThread(PLAY_NUMBER_SOUND, nCountdownInteger);
		
		if (nCountdownInteger >= 10)
		{
			addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_SECOND);
		}
		
		createVoiceBroadcastThread();
	}
	
	public void playSoundAutoPause()
	{
		addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_AUTO_PAUSE);
		
		createVoiceBroadcastThread();
	}
	
	public void setIsPlaySoundManager(boolean bVoice)
	{
		m_bPlaySoundManager = bVoice;
	}
	
	/**
	 * Converts kilometres to meters: 1.5 becomes 1500.
	 */
	public void setPausePlaySoundManager(float distance)
	{
		m_fDistance = (float)(1000 * distance);
	}

	
	/**
	 * Called with meters on every distance read. Once the distance passes the mark, the mark moves
	 * to the next whole kilometre. Unless speech is already queued or m_fDistance excludes that
	 * kilometre, the lap distance, the total lap time and the latest pace are then spoken.
	 */
	private void playRunOrWalk(int distance)
	{
		if (!m_bPlaySoundManager || distance < m_nKmNumber)
			return;
		
		if (m_nKmNumber == 1000)
		{
			m_nLapCountTime = 0;
			m_fLapDistance = 0;
			
			m_nCountTime = 0;
		}
		
		// E.g. at 2,340 m with the mark at 2000, the mark becomes 3000 and km 2 (2000 m) is the
		// lap.
		m_nKmNumber = (distance/1000) * 1000 + 1000;
		
		if (m_nKmNumber - 1000 == m_fDistance ||
				m_nKmNumber - 1000 == 2 * m_fDistance ||
				m_VoiceBroadcastThreadLinkedList.size() > 0)
			return;
		
		int time = getTimeMeter();
		
		// Pace of the laps passed since the previous announcement.
		int t = getPaceTime(time, getDistanceMeter(), mWorkoutWrapper.pausedTime / 1000, false);
		
		m_nCountTime += t;
		
		addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_FINISHED);
		addVoiceBroadcastThread(PLAY_LAP_DISTANCE_SOUND, m_nKmNumber - 1000);
		addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_TOTAL);
		addVoiceBroadcastThread(PLAY_TIME_SOUND, m_nCountTime);
		addVoiceBroadcastThread(PLAY_PACE_SOUND, t);
		
		createVoiceBroadcastThread();
	}
	
	/**
	 * Speaks once per workout. When speech is already queued, only the goal mode is kept for
	 * playTarget.
	 */
	public void playTimeTarget(int time)
	{		
		if (!m_bPalyTarget)
			return;
		m_bPalyTarget = false;
		
		if (m_VoiceBroadcastThreadLinkedList.size() > 0)
		{
			m_nSelTarget = ChallengeTargetActivity.MODE_TIME;
			return;
		}
		
		int t = (int) m_lTotalTime / 1000;
		int d = getDistanceMeter();
		
		clearVoiceBroadcastLinkedList();
		
		addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_FINISHED);
		addVoiceBroadcastThread(PLAY_TIME_SOUND, t);
		addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_TOTAL);
		
		if (!isIndoorSport())
		{
			addVoiceBroadcastThread(PLAY_DISTANCE_SOUND, d);
		}
		
		addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_REMAIN);
		addVoiceBroadcastThread(PLAY_TIME_SOUND, time);
		
		addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_REACH_GOAL);
		
		createVoiceBroadcastThread();
		
		m_nSelTarget = ChallengeTargetActivity.MODE_TIME;
	}
	
	public void playDistanceTarget(int distance)
	{
		if (!m_bPalyTarget)
			return;
		m_bPalyTarget = false;
		
		if (m_VoiceBroadcastThreadLinkedList.size() > 0)
		{
			m_nSelTarget = ChallengeTargetActivity.MODE_DISTANCE;
			return;
		}
		
		int t = (int) m_lTotalTime / 1000;
		int d = getDistanceMeter();
		
		clearVoiceBroadcastLinkedList();
		
		addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_FINISHED);
		addVoiceBroadcastThread(PLAY_DISTANCE_SOUND, d);
		addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_TOTAL);
		addVoiceBroadcastThread(PLAY_TIME_SOUND, t);
		addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_REMAIN);
		addVoiceBroadcastThread(PLAY_DISTANCE_SOUND, distance);
		
		addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_REACH_GOAL);
		
		createVoiceBroadcastThread();
		
		m_nSelTarget = ChallengeTargetActivity.MODE_DISTANCE;
	}
	
	public void playCaloriesTarget(int calories)
	{		
		if (!m_bPalyTarget)
			return;
		m_bPalyTarget = false;
		
		if (m_VoiceBroadcastThreadLinkedList.size() > 0)
		{
			m_nSelTarget = ChallengeTargetActivity.MODE_CALORIES;
			return;
		}
		
		int t = (int) m_lTotalTime / 1000;
		int c = getCalorie();
		
		clearVoiceBroadcastLinkedList();
		
		addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_CONSUME);
		addVoiceBroadcastThread(PLAY_CALORIE_SOUND, c);
		addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_TOTAL);
		addVoiceBroadcastThread(PLAY_TIME_SOUND, t);
		addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_REMAIN);
		addVoiceBroadcastThread(PLAY_CALORIE_SOUND, calories);
		addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_REACH_GOAL);
		
		createVoiceBroadcastThread();
		
		m_nSelTarget = ChallengeTargetActivity.MODE_CALORIES;
	}
	
	/**
	 * Stop summary: distance (outdoors only), time and calories.
	 */
	public void playWorkDone()
	{
		int t = (int) m_lTotalTime / 1000;
		int d = getDistanceMeter();
		int c = getCalorie();
		
		clearVoiceBroadcastLinkedList();
		
		addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_STOP);
		addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_FINISHED);
		
		if (!isIndoorSport())
			addVoiceBroadcastThread(PLAY_DISTANCE_SOUND, d);
		addVoiceBroadcastThread(PLAY_TIME_SOUND, t);
		addVoiceBroadcastThread(PLAY_CALORIE_SOUND, c);
		
		createVoiceBroadcastThread();
	}
	
	/**
	 * Speaks and shows the summary for the goal of the earlier announcement; calories are shown
	 * after dividing by 1000.
	 */
	public void playTarget()
	{
		String msg = getString(R.string.target_ok);
		int t = (int) m_lTotalTime / 1000;
		int d = getDistanceMeter();
		int c = getCalorie();
		
		clearVoiceBroadcastLinkedList();
		
		addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_ACHIEVE_GOAL);
		switch (m_nSelTarget)
		{
		case ChallengeTargetActivity.MODE_TIME:
			addVoiceBroadcastThread(PLAY_TIME_SOUND, t);
			addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_TOTAL);
			if (!isIndoorSport())
				addVoiceBroadcastThread(PLAY_DISTANCE_SOUND, d);
			addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_TOTAL_CONSUME);
			addVoiceBroadcastThread(PLAY_CALORIE_SOUND, c);
			msg += getTimeAndDistanceString(t, d, true);
			msg += "，";
			msg += String.format(getString(R.string.target_ok_3), c / 1000f);
			break;
			
		case ChallengeTargetActivity.MODE_DISTANCE:
			addVoiceBroadcastThread(PLAY_DISTANCE_SOUND, d);
			addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_TOTAL);
			addVoiceBroadcastThread(PLAY_TIME_SOUND, t);
			addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_TOTAL_CONSUME);
			addVoiceBroadcastThread(PLAY_CALORIE_SOUND, c);
			msg += getTimeAndDistanceString(t, d, false);
			msg += "，";
			msg += String.format(getString(R.string.target_ok_3), c / 1000f);
			break;
			
		case ChallengeTargetActivity.MODE_CALORIES:
			addVoiceBroadcastThread(PLAY_CALORIE_SOUND, c);
			addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_TOTAL);
			addVoiceBroadcastThread(PLAY_TIME_SOUND, t);
			if (!isIndoorSport())
				addVoiceBroadcastThread(PLAY_DISTANCE_SOUND, d);
			msg += String.format(getString(R.string.target_ok_3), c / 1000f);
			msg += getTimeAndDistanceString(t, d, true);
			break;
		}
		m_nSelTarget = -1;
		
		createVoiceBroadcastThread();

		openAlertDialogTwoBtn(null, msg, true, false, true);
	}
	
	/**
	 * Speaks the challenge result and shows it in a prompt.
	 */
	public void playSuccess(boolean time)
	{
		clearVoiceBroadcastLinkedList();
		
		addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_STOP);
		addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_BEAT_SUCCESS);
		openAlertDialogTwoBtn(null, playChallenge(time), true, false, true);
	}
	
	public void playFail(boolean time)
	{
		clearVoiceBroadcastLinkedList();
		
		addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_STOP);
		addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_BEAT_FAIL);
		openAlertDialogTwoBtn(null, playChallenge(time), true, false, true);
	}
	
	/**
	 * Time-challenge results lead with the time, distance challenges with the distance.
	 */
	private String playChallenge(boolean time)
	{
		String msg = getString(R.string.challenge_ok);
		
		int t = nChallengeTime;
		int d = nChallengeDistance;
		
		if (time) 
		{
			addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_BEAT_TIME);
			addVoiceBroadcastThread(PLAY_TIME_SOUND, t);
			
			if (!isIndoorSport())
				addVoiceBroadcastThread(PLAY_DISTANCE_SOUND, d);
			
			msg += String.format(getString(R.string.challenge_ok_1), getTimeAndDistanceString(t, d, time));
		} 
		else 
		{
			addVoiceBroadcastThread(PLAY_SOUND, SoundManager.ID_SOUND_BEAT_DISTANCE);
			if (!isIndoorSport())
				addVoiceBroadcastThread(PLAY_DISTANCE_SOUND, d);
			addVoiceBroadcastThread(PLAY_TIME_SOUND, t);
			
			msg += String.format(getString(R.string.challenge_ok_2), getTimeAndDistanceString(t, d, time));
		}
		
		createVoiceBroadcastThread();
		
		return msg;
	}
	
	/**
	 * Splits seconds, e.g. 3725 gives 1 h 2 min 5 s. Distance adds 5 m before converting, so 4,996
	 * m gives 5.001 km.
	 */
	private String getTimeAndDistanceString(int time, int distance, boolean isTime)
	{
		String msg = "";
		int t = time;
		int h = t / (60 * 60);
		t -= h * (60 * 60);
		int m = t / 60;
		t -= m * 60;
		int s = t;
		float dis = (distance + 5) / 1000f;
		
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
	/**
	 * Meters of the last point, or 0 before any point.
	 */
	public int getDistanceMeter()
	{	
		int distance = 0;
		if (m_TodayTrackList.size() > 0)
		{
			distance = (int) m_TodayTrackList.getLast().distance;
		}
		return distance;
	}
	
	/**
	 * Seconds of the last point, or 0 before any point.
	 */
	private int getTimeMeter()
	{
		int time = 0;
		if (m_TodayTrackList.size() > 0)
		{
			time = m_TodayTrackList.getLast().duration;
		}
		return time;
	}
	
	/**
	 * Parses an ISO UTC string and formats it with the tv_workout_format_time_4 pattern; returns
	 * "" when parsing fails.
	 */
	public String switchDate(String date)
	{
		String strReturn = "";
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
    /**
     * Returns the day label followed by the time; 0 gives "".
     */
    public String switchDate(long date)
    {
        String strReturn = "";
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

	
	public boolean isUpLoad() {
		return m_bUpLoad;
	}
	
	public synchronized void addMessageThread(int nMode) {
		
		if (m_MessageThread != null) {
			m_MessageThread.add(nMode);
			// m_bUpLoad keeps a single worker draining the queue; that worker clears it under this
			// same lock once it finds the queue empty, so later modes are appended to the running
			// worker instead of starting another, and none is left behind.
			if (!m_bUpLoad) {
				m_bUpLoad = true;
				startThread();
			}
		}
	}
	
	/**
	 * Worker that drains m_MessageThread in order. It peeks at the head, runs that job
	 * synchronously, then removes it under the activity lock. At the end of its snapshot it
	 * restarts over any items added meanwhile; otherwise it clears m_bUpLoad.
	 */
	private void startThread() {
		Thread mThreadDB = new Thread(new Runnable(){

			@Override
			public void run() {
				
				int nLoopFor = m_MessageThread.size();
				for (int nLoop = 0; nLoop < nLoopFor; nLoop++) {
					
					if (mDBBean == null)
					{
						m_MessageThread.clear();
						m_bUpLoad = false;
						break;
					}
					int nMode = m_MessageThread.getFirst();
					if (nMode == ADD_WORKOUT) {
						// The list size here is both the flush end and the upload end.
						m_nTrackPointLastDBIndex = m_TodayTrackList.size();	// second track point;
						m_nUploadTrackPointLastIndex = m_nTrackPointLastDBIndex;
						setEndDatetime(mWorkoutWrapper);
						insertTrackPointDB();
						//create workout
						if (m_bLoginStatus) {
							mWorkoutsDTO.setInterface(MySportActivity.this);
							// Creates the workout on the server, either in batches or in one call.
							if (m_bBatchUpload)
								uploadTrackPoint(true, 0, m_nTrackPointLastDBIndex);
							else {
								m_nWorkoutMode = ADD_WORKOUT;
								mWorkoutsDTO.addWorkout(mWorkoutWrapper, m_TodayTrackList, m_nTreackPointFrisetDBIndex,
										m_nTrackPointLastDBIndex, false, m_strSessionId);
							}
						}
						
						// The local row is inserted after the upload attempt, whatever its result.
						mDBBean.insertWorkoutDB(mWorkoutWrapper);
					} else if (nMode == UPDATE_WORKOUT) {
						m_nWorkoutMode = nMode;
						everyMinuteUpdateWorkout();
						
						// After a stop, no further alarm tick flushes points, so the remaining
						// points are saved here.
						if(m_nSportStatus == SPORT_STOP) {
							m_nTrackPointLastDBIndex = m_TodayTrackList.size();	// second track point;
							insertTrackPointDB();
						}
						
						m_nUploadTrackPointLastIndex = m_nTrackPointLastDBIndex;
						setEndDatetime(mWorkoutWrapper);
						// Only workouts with a server guid are updated on the server.
						if (m_bLoginStatus && (mWorkoutWrapper.guid.length() == 22)) {
							m_bUploadOk = false;
							if (m_bBatchUpload) {
								uploadTrackPoint(false, m_nTreackPointFrisetDBIndex, m_nTrackPointLastDBIndex);
							}
							else {
								mWorkoutsDTO.updateWorkout(mWorkoutWrapper, m_TodayTrackList, m_nTreackPointFrisetDBIndex,
										m_nTrackPointLastDBIndex, false, m_strSessionId);
							}
							if (!m_bUploadOk) {
								mWorkoutWrapper.isComplete = "N";
								mWorkoutWrapper.isTransmitted = "N";
							} else {
								mDBBean.updateWorkout(mWorkoutWrapper);
								// A finished workout of a Facebook member is shared when the setting asks.
								if (m_nSportStatus == SPORT_STOP && m_bAutoShareFacebook && WelcomeActivity.m_nLoginMode == WelcomeActivity.LOGIN_FACEBOOK) {
									int nTime = mWorkoutWrapper.duration;
									mWorkoutsDTO.addSocialPost(mWorkoutWrapper.guid, "FB", false, m_strSessionId);
									mWorkoutsDTO.shareWorkoutFB(WelcomeActivity.m_strOauthToken, String.format(getString(R.string.share_content_format),
											mWorkoutWrapper.distance / 1000f, String.format("%d:%02d:%02d", nTime / 3600, nTime % 3600 / 60, nTime % 60)), "");
								}
							}
						}
						mDBBean.updateWorkout(mWorkoutWrapper);
					} else if (nMode == 2) {
						mDBBean.updateWorkout(mWorkoutWrapper);
					} else if (nMode == UPDATE_WORKOUTDONE) {
						m_nWorkoutMode = UPDATE_WORKOUTDONE;
						// Sends the final description and privacy update for a workout the server
						// knows.
						if (mWorkoutWrapper.guid.length() == 22) {
							m_bUploadOk = false;
							mWorkoutsDTO.updateWorkout(mWorkoutWrapper.guid, mWorkoutWrapper.description, 
									mWorkoutWrapper.workoutPrivacy, mWorkoutWrapper.mapPrivacy, false, m_strSessionId, "");
							//修正保存状态；
							mWorkoutWrapper.isTransmitted = "N";
							if (m_bUploadOk) {
								mWorkoutWrapper.isTransmitted = "Y";
							}
						} 
						mDBBean.updateWorkout(mWorkoutWrapper);
					} else if (nMode == UPLOAD_WORKOUT_PHOTO) {
						m_nWorkoutMode = UPLOAD_WORKOUT_PHOTO;
						WorkoutPhotosWrapper workoutPhotosWrapper = getPhotoLinkedList();
						if (m_bLoginStatus) {
							// The photo file is rescaled with convertToBitmap(..., 800, 800) and
							// saved under the same name before upload.
							Bitmap bitmap = mWorkoutsDTO.convertToBitmap(DBBean.IMAGE_PATH + File.separator + workoutPhotosWrapper.timestamp + ".jpg",800,800);
							mWorkoutsDTO.saveBitmap(bitmap, workoutPhotosWrapper.timestamp + ".jpg");
							if (workoutPhotosWrapper.guid.length() == 22) {
								mWorkoutsDTO.setImagePath(DBBean.IMAGE_PATH + File.separator + workoutPhotosWrapper.timestamp + ".jpg");
								mWorkoutsDTO.workoutPhotosAdd(workoutPhotosWrapper, false, m_strSessionId, "");
							}
							// The head is removed whether or not the photo was sent.
							m_PhotoLinkedList.removeFirst();
						}
					} else if (nMode == ADD_TAG) {
						m_nWorkoutMode = ADD_TAG;
						if (m_bLoginStatus) {
							addTag();
						}
					} else if (nMode == ROUTE_TRACK_POINT) {
						//读取Route track
						m_nWorkoutMode = ROUTE_TRACK_POINT;
						// Loads the route into m_SelectRouteTrackList, then asks the map to
						// redraw.
						if (!m_strRouteId.equals("")) {
							m_SelectRouteTrackList.clear();
							// m_bWorkoutDTO is false only while the route query fills
							// m_SelectRouteTrackList, and HANDLER_UPDATE_MAP follows it.
							m_bWorkoutDTO = false;
							mRoutesDTO.setTrackPointsLinkedList(m_SelectRouteTrackList);
							mRoutesDTO.routeDataQueryGPX(m_strRouteId, false, m_strSessionId, "");
							mMessageHandler.sendEmptyMessage(HANDLER_UPDATE_MAP);
						}
						m_strRouteId = "";
						m_bWorkoutDTO = true;
					} else if (nMode == NOTIFIES_UNREAD_COUNT) {
						m_nWorkoutMode = NOTIFIES_UNREAD_COUNT;
					}
					synchronized (MySportActivity.this) {
						m_MessageThread.removeFirst();
						
						// restart over the messages queued meanwhile
						if ((nLoop==nLoopFor-1) && m_MessageThread.size() > 0) {
							 // E.g. with a snapshot of 2 and one job added during job 2, nLoop
							 // restarts at 0 with nLoopFor 1.
							 nLoop = -1;
							 nLoopFor = m_MessageThread.size();
						} else if (nLoop==nLoopFor-1) {
							m_bUpLoad = false;
						}
					}
				}
			}
		});
		mThreadDB.start();
	}
	
	/**
	 * Local guid: pending tags under "0" are moved to it for a later upload. Server guid: the
	 * pending tags are joined with commas and sent, and moved to the workout only on success.
	 */
	private void addTag() {
		if (mWorkoutWrapper.guid.length() != 22) {
			mDBBean.updateWorkoutTagDB(mWorkoutWrapper.guid, "0", false);
		} else {
			Cursor cursor = mDBBean.queryWorkoutTag("0");
			if (cursor == null || cursor.getCount() == 0) {
				
			} else {
				cursor.moveToFirst();
				String strTag = "";
				do {
					if (strTag.length()>0)
						strTag += ",";	
					strTag += cursor.getString(1);
				} while (cursor.moveToNext());
				cursor.close();
				m_bUploadOk = false;
				mWorkoutsDTO.workoutsAddTag(mWorkoutWrapper.guid, strTag, false, m_strSessionId, "");
				if (m_bUploadOk) {
					mDBBean.updateWorkoutTagDB(mWorkoutWrapper.guid, "0", false);
				}
			}
		}
	}
	/**
	 * Compares local day numbers using the raw offset: 0 days is today, 1 is yesterday, and
	 * anything else is n days ago.
	 */
	private String getDayString(long utc) {
		TimeZone tz = TimeZone.getDefault();
		long currentTime = (System.currentTimeMillis() + tz.getRawOffset()) / 1000 / 3600 / 24;
		long dataTime = (utc + tz.getRawOffset()) / 1000 / 3600 / 24;
		long day = currentTime - dataTime;
		String strShowDate = "";
		if (day == 0)
			strShowDate = getString(R.string.tv_today);
		else if (day == 1)
			strShowDate = getString(R.string.tv_yesterday);
		else
			strShowDate = String.format(getString(R.string.tv_days_ago), day);
		return strShowDate;
	}
	
	public int getCurrentTab() {
		return m_nCurrentTab;
	}
	
	/**
	 * True unless the stored instant-upload setting is "N".
	 */
	public boolean getDBUploadTrackPoint( ) {
		
		boolean bOK = true;
		
		Cursor cursor = mDBBean.querySettingParams(WelcomeActivity.m_strUserGuid, "instant_upload_track_point");
		if (cursor != null) {			
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				if (cursor.getString(2).equals("N"))
					bOK = false;
			}
			cursor.close();
		}
		return bOK;	
	}
	
	/**
	 * Uploads the backlog of pending workouts, photos and tags with m_bDBThreadReady set. It then
	 * clears the wrapper, closes the loading dialog and restarts the alarm clock.
	 */
	@Override
	public void onDBThreadReady() {
		
		m_bDBThreadReady = true;
		uploadWorkout();
		uploadWorkoutPhoto();
		uploadTag();
		
		mWorkoutWrapper.workoutClear();
		mDBBean.setDialogButton(false);
		mDBBean.closeLoadingDialog();
		
		mMessageHandler.sendEmptyMessage(HANDLER_START_ALARM_CLOCK);
		m_bDBThreadReady = false;
	}
	
	public void setUpdateUnreadCount( boolean UpdateUnreadCount ) {
		m_bUpdateUnreadCount = UpdateUnreadCount;
	}
	//读取Y/N设置值，若为空则返回默认值
	private boolean getSettingParamsValue( SettingParamsWrapper settingParamsWrapper, String strCaption, boolean bFirst ){
		
		// "N" gives false, "" gives bFirst, and anything else gives true.
		boolean bOK = true;
		String strValue = settingParamsWrapper.getSettingParams(strCaption);
		if ( strValue.equals("N")) {
			bOK = false;
		} else {
			if ( strValue.equals("")) {
				bOK = bFirst;
			}
		}
		return bOK; 
	}
	
	//	退出activity之前的所有操作
	public void setCancelThrad(boolean bCancel) {
		// While the backlog upload runs, also disconnects the current request.
		m_bCancelThrad = bCancel;
		
		if( m_bDBThreadReady ) {
			mWorkoutsDTO.disconnect();
		}
	}
	/**
	 * For each pending workout row, loads the row and its points into the shared wrapper and list.
	 * It then creates the workout on the server if it has no server guid and was not complete,
	 * sends its end state if it was complete, or sends its points otherwise; on success, the local
	 * rows move to the server guid. Photos and tags follow, and cancel stops between rows.
	 */
	private void uploadWorkout() {
		String strOldGuid = "";
		Cursor cursor = mDBBean.queryWorkoutTransmitted(WelcomeActivity.m_strUserGuid);
		if (cursor == null) {
			
		} else {
			if (cursor.getCount() > 0) {	
				cursor.moveToFirst();
				do {
					if (mWorkoutWrapper == null)
						mWorkoutWrapper = new WorkoutWrapper();
					else
						mWorkoutWrapper.workoutClear();
					
					m_TodayTrackList.clear();
					boolean bComplete = false;
					if (!m_bCancelThrad) {
						mWorkoutWrapper.setDBWorkoutWrapper(cursor);
						
						if (mWorkoutWrapper.isComplete.equals("Y"))
							bComplete = true;
						// Marked complete and transmitted before sending; the batch helper
						// overwrites these flags for each batch.
						mWorkoutWrapper.isComplete = "Y";
						mWorkoutWrapper.isTransmitted = "Y";
						strOldGuid = mWorkoutWrapper.guid;	//校正后应修改tag\photo guid
						
						getWorkoutTraclPointDB(m_TodayTrackList);
						m_nWorkoutMode = ADD_WORKOUT;
						m_bWorkoutDTO = true;
						
						m_bUploadOk = false;
						
						// A manual entry (sportModeId "-1") is flagged to the DTO before creation.
						if ( mWorkoutWrapper.guid.length() != 22 && !bComplete) {	//执行新建
							if (mWorkoutWrapper.sportModeId.equals("-1")) {
								mWorkoutsDTO.setManualInputStatus(true);
							}
							if (m_bBatchUpload)
								uploadTrackPoint(true, 0, m_TodayTrackList.size());
							else {
								m_nWorkoutMode = ADD_WORKOUT;
								mWorkoutsDTO.addWorkout(mWorkoutWrapper, m_TodayTrackList, 0, m_TodayTrackList.size(), false, m_strSessionId);
							}
							// Tags and photos follow the new guid.
							if (m_bUploadOk) {	//修改guid
								mDBBean.updateWorkoutTagDB(mWorkoutWrapper.guid, strOldGuid, false);
								mDBBean.updateWorkoutPhotosGuidDB(mWorkoutWrapper.guid, strOldGuid);
							}
						} else if (bComplete) {
							m_nWorkoutMode = UPDATE_WORKOUTDONE;
							mWorkoutsDTO.updateWorkout(mWorkoutWrapper.guid, mWorkoutWrapper.description, 
									mWorkoutWrapper.workoutPrivacy, mWorkoutWrapper.mapPrivacy, false, m_strSessionId, "");
						} else {	//执行提交
							if (m_bBatchUpload)
								uploadTrackPoint(false, 0, m_TodayTrackList.size());
							else {
								m_nWorkoutMode = UPDATE_WORKOUT;
								mWorkoutsDTO.updateWorkout(mWorkoutWrapper, m_TodayTrackList, 0, 
										m_TodayTrackList.size(), false, m_strSessionId);
							}
						} 
						
						// Rewrites the workout row; only the first point is passed to
						// updateWorkoutTrackPointsDB with the old guid.
						if (m_bUploadOk) {	//对workoutTrackPoint Guid更新；
							mDBBean.updateWorkout(mWorkoutWrapper, strOldGuid);
							if (m_TodayTrackList.size() > 0) {
								m_TodayTrackList.get(0).guid = mWorkoutWrapper.guid;
								m_TodayTrackList.get(0).isTransmitted = "Y";
								mDBBean.updateWorkoutTrackPointsDB(m_TodayTrackList.get(0), strOldGuid);
							}
							strOldGuid = mWorkoutWrapper.guid;
						}
					} 
					// After a success, strOldGuid holds the server guid, so photos and tags are
					// looked up under it.
					if (!m_bCancelThrad) {
						//上传Workout-Photo
						m_bUploadOk = false;
						getWorkoutPhotos(strOldGuid);
						mDBBean.delWorkoutPhotos();
					}
					//Tag
					if (!m_bCancelThrad) {
						m_bUploadOk = false;
						getTagDB(strOldGuid);
						if (m_bUploadOk) {
							mDBBean.updateWorkoutTagDB(mWorkoutWrapper.guid, strOldGuid, true);
						}
					}
					
				} while (!m_bCancelThrad && cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
			
			m_TodayTrackList.clear();
			if ( mWorkoutWrapper != null)
				mWorkoutWrapper.workoutClear();
		}
		
	}
	
	/**
	 * Resends the pending tag groups whose guid the server knows.
	 */
	private void uploadTag() {
		Cursor cursor = mDBBean.queryWorkoutTagGroupTransmitted();
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			do {
				String strOldGuid = cursor.getString(0);
				if(strOldGuid.length() == 22)
				{	
					m_bUploadOk = false;
					getTagDB(strOldGuid);
					if (m_bUploadOk) {
						mDBBean.updateWorkoutTagDB(strOldGuid, strOldGuid, true);
					}
				}
			} while (cursor.moveToNext());
			cursor.close();
		}
	}
	
	/**
	 * Resends the pending photos of workouts the server knows, then deletes the local photo rows
	 * through delWorkoutPhotos.
	 */
	private void uploadWorkoutPhoto() {
		Cursor cursor = mDBBean.queryWorkoutPhotosGroupTransmitted();
		if (cursor.getCount() == 0) {
			return;
		} else {												
			cursor.moveToFirst();
			do {
				String strOldGuid = cursor.getString(0);
				if(strOldGuid.length() == 22)
				{
					getWorkoutPhotos(strOldGuid);
				}
			} while (cursor.moveToNext() && !m_bCancelThrad);	
		}
		cursor.close();
		mDBBean.delWorkoutPhotos();
	}
	
	/**
	 * One wrapper is refilled for each row and pushed onto the list head while its upload runs, so
	 * onResult sees it through getPhotoLinkedList; it is popped afterwards. Rows whose file is
	 * gone are deleted instead.
	 */
	private void getWorkoutPhotos(String strOldGuid) {
		//同一个guid多张photo
		if (strOldGuid.length() < 22 )
			return ;
		Cursor cursor = mDBBean.queryWorkoutPhotosTransmitted(strOldGuid);
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				WorkoutPhotosWrapper workoutPhotosWrapper = new WorkoutPhotosWrapper();
				cursor.moveToFirst();
				do {
					m_nWorkoutMode = UPLOAD_WORKOUT_PHOTO;
					workoutPhotosWrapper.setDBWorkoutPhotosWrapper(cursor);
					m_PhotoLinkedList.addFirst(workoutPhotosWrapper);	
					
					mWorkoutsDTO.setImagePath(DBBean.IMAGE_PATH + File.separator + workoutPhotosWrapper.timestamp + ".jpg");
					File file = new File(DBBean.IMAGE_PATH + File.separator + workoutPhotosWrapper.timestamp + ".jpg");
					if ( file == null ){
						mWorkoutsDTO.workoutPhotosAdd(workoutPhotosWrapper, false, m_strSessionId, "");	
					}
					else if ( !file.exists() ) {		//图片文件已丢失
						mDBBean.delWorkoutPhotos(workoutPhotosWrapper.guid);
					}
					else {
						mWorkoutsDTO.workoutPhotosAdd(workoutPhotosWrapper, false, m_strSessionId, "");
					}
					m_PhotoLinkedList.removeFirst();
				} while (cursor.moveToNext() && !m_bCancelThrad);
				cursor.close();
			} else {
				cursor.close();
			}
		}
	}
	/**
	 * Joins the workout's tags with commas and sends them under ADD_TAG; it does nothing for local
	 * guids.
	 */
	private void getTagDB(String strOldGuid){
		if (strOldGuid.length() < 22 )
			return ;
		Cursor cursor = mDBBean.queryWorkoutTag(strOldGuid);
		if (cursor == null || cursor.getCount() == 0) {
			
		} else {
			cursor.moveToFirst();
			String strTag = "";
			do {
				if (strTag.length()>0)
					strTag += ",";	
				strTag += cursor.getString(1);
			} while (cursor.moveToNext());
			cursor.close();
			m_nWorkoutMode = ADD_TAG;
			mWorkoutsDTO.workoutsAddTag(strOldGuid, strTag, false, m_strSessionId, "");
		}
	}
	/**
	 * Appends the pending points of the current workout to m_TodayTrackList.
	 */
	private void getWorkoutTraclPointDB( LinkedList<TrackPointsWrapper> todayTrackList ){
		TrackPointsWrapper trackPointsWrapper = null;
		Cursor cursor = mDBBean.queryWorkoutTrackPointsTransmitted(mWorkoutWrapper.guid);
		if (cursor == null) {
			
		} else {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					trackPointsWrapper = new TrackPointsWrapper();
					trackPointsWrapper.setDBTrackPointsWrapper(cursor);
					m_TodayTrackList.add(trackPointsWrapper);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
	}
	public void setLoadTrackPoint(boolean bloadTrackPoint) {
		m_bloadTrackPoint = bloadTrackPoint;
	}
	public boolean getLoadTrackPoint() {
		return m_bloadTrackPoint;
	}
	public boolean getAutoShareFacebook() {
		return m_bAutoShareFacebook;
	}
	public void setAutoShareFacebook(boolean bAutoShareFacebook) {
		m_bAutoShareFacebook = bAutoShareFacebook;
	}
	public void setAutoPause(boolean bAutoPause) {
		m_bAutoPause = bAutoPause;
	}
	public boolean getAutoPause() {
		return m_bAutoPause;
	}
	/**
	 * Also updates the countdown seconds shown on the switch.
	 */
	public void setCountdown(int nCountdown) {
		m_nCountdown = nCountdown;	
		m_switchLock.updateLeftView(R.drawable.second, String.valueOf(m_nCountdown));
	}
	
	public int getCountdown() {
		return m_nCountdown;
	}			
	public void setVoiceBroadcast(boolean bVoiceBroadcast)
	{
		this.m_bVoiceBroadcast = bVoiceBroadcast;
	}
	
	public boolean getVoiceBroadcast()
	{
		return m_bVoiceBroadcast;
	}
	
	/**
	 * Each privacy setter recomputes the workout's privacy fields.
	 */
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
	 * Defaults: countdown 10, instant upload on, auto-share off, auto-pause only for "Y", voice
	 * on, GPX "F", summary 1 "S", summary 2 "F".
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
        	// A non-numeric value throws here; updateSetting catches the exception, and the later
        	// settings are not read.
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
	 * Binds on the application context, matching unbindService in unbindAntService. Without ANT
	 * support, it shows a toast only when the settings screen is attached.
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
	 * Closes both channels and saves the device state before dropping the callbacks and unbinding.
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
			mBoundAnt = false;
		}		
	}
	
	public int getWheelSize() {
		return m_nWheelSize;
	}

	/**
	 * Values of 0 or less are ignored.
	 */
	public void setWheelSize(int nNewSize) {
		if (nNewSize > 0) {
			m_nWheelSize = nNewSize;
			AntPlusManager.setWheelSize(nNewSize);
		}
	}
	
	/**
	 * -1 unless the combo channel is enabled and tracking.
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
	 * Starts the chosen heart-rate source. Disabling closes channel 0 and stops the Zephyr timer,
	 * whatever the source.
	 */
	public void enableHrm(boolean pEnable)
	{
		mEnableHrm = pEnable;
		if (pEnable) 
		{
			if (m_nHrmSelMode == HRM_ANT) 
			{
				openAntChannel((byte)0);
			}
			else if (m_nHrmSelMode == HRM_ZEPHYR)
			{
				startUpdateTimmer();
			}
		} 
		else 
		{
			closeAntChannel((byte)0);
			stopUpdateTimmer();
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
	 * Before binding, it only starts the bind and returns true, and onServiceConnected later opens
	 * the enabled channels. When bound but not yet connected, it returns false. When neither
	 * channel was open, the channel opens with the first flag and ANT is reset.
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
			boolean bFirst = false;
	        if (!mAntManager.isChannelOpen((byte)0) && !mAntManager.isChannelOpen((byte)1)) 
	        {
	        	bFirst = true;
	        }
	        
			if (channel == (byte)0) 
			{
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


	/**
	 * Closes the channel only when the manager reports it open.
	 */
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
    
    /**
     * Stores which sensors were on, the wheel size and the heart-rate source.
     */
    private void saveAntSettings() {
        SharedPreferences settings = getSharedPreferences("System setting", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("EnableHrm", mEnableHrm);
        editor.putBoolean("EnableCombo", mEnableCombo);
        editor.putInt("WheelSize", m_nWheelSize);
        editor.putInt("Select_Mode", m_nHrmSelMode);
        editor.commit();
    }
    
    /**
     * Defaults: both sensors off, wheel size 2096, source 0.
     */
    private void loadAntSettings() {
        SharedPreferences settings = getSharedPreferences("System setting", 0);
        mEnableHrm = settings.getBoolean("EnableHrm", false);
        mEnableCombo = settings.getBoolean("EnableCombo", false);
        setWheelSize(settings.getInt("WheelSize", 2096));
        m_nHrmSelMode = settings.getInt("Select_Mode",0);
    }
	
	/**
	 * Stores the paired device numbers and thresholds, so loadConfiguration can restore them.
	 */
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
     * Defaults: 0 for the device numbers and the buffer threshold, 7 for proximity.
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
     * Paired device number of a channel while it tracks data, otherwise 0.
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
     * Clears the channel's device number to 0 and reopens the channel to search. Without a
     * manager, it starts the bind and reports whether that succeeded.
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
     * CLOSED when no manager is connected.
     */
    public ChannelStates getChannelState(byte channel)
    {
    	return mAntManager == null ? ChannelStates.CLOSED :
					(channel == (byte)1 ? mAntManager.getComboState() : mAntManager.getHrmState());
    }
    
	/**
	 * An ANT error clears the channel states.
	 */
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
	
    private void setDisplay(boolean pVisible)
    {
        Log.d("mHealth", "setDisplay: visible = " + pVisible);
		if(pVisible == false)
		{
			mAntManager.clearChannelStates();
		}
	}

    /**
     * Redraws both channels when ANT is usable and passes the state to the settings screen.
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
      
    /**
     * Shows a toast when a sensor goes offline, then refreshes the settings screen and the cached
     * data.
     */
    private void drawChannel(byte channel)
    {
		switch (channel) 
		{
			case 0:
			{
				switch(mAntManager.getHrmState())
				{
					case OFFLINE:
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
				switch(mAntManager.getComboState())
				{
					case OFFLINE:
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
	 * Times are in seconds. While m_nSportStatus is SPORT_START, only the timestamp is recorded.
	 * Otherwise an update within the same second as the previous one returns early, and the
	 * timestamp still moves forward.
	 */
	private void setAntBPM(final int nAntBPM)
	{
    	long lCurrentTime = System.currentTimeMillis() / 1000;
    	
    	if(m_nSportStatus == SPORT_START)
    	{
    		m_lBPMTime = lCurrentTime;
    	}
    	else
    	{
    		if(m_lBPMTime != 0)
    		{
    			long lTime = lCurrentTime - m_lBPMTime;
    			m_lBPMTime = lCurrentTime;    			
    			
    	    	if(lTime < 1 && lTime > -1)
    	    	{
    	    		return;
    	    	}    		    			
    		}
    		
    		updateHrmInfoBox();
    	}	
	}	
		
    /**
     * Caches heart rate, speed and cadence from the channel state: 0 bpm, and -1 for speed and
     * cadence, when not tracking.
     */
    private void drawChannelData(byte channel)
    {
    	if(mSettingHrm != null)
    	{
    		mSettingHrm.drawChannelData(mAntManager, channel);    		
    	}
    	
		switch (channel) 
		{
			case 0:
			{
				switch(mAntManager.getHrmState())
				{
					case CLOSED:
					case PENDING_OPEN:
					case SEARCHING:
					case OFFLINE:
					{
						m_nAntBPM = 0;
						setAntBPM(m_nAntBPM);
						break;
					}
					case TRACKING_STATUS:
					case TRACKING_DATA:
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
				switch(mAntManager.getComboState())
				{
					case CLOSED:
					case PENDING_OPEN:
					case SEARCHING:
					case OFFLINE:
					{
						m_fAntSpeed = -1;
						m_nAntCadence = -1;
						break;
					}
					case TRACKING_STATUS:
					case TRACKING_DATA:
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
	 * With a non-default sport mode selected, resets the stored mode to 0 and clears the chosen
	 * route from the list and the map.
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

	/**
	 * Index 0 is the default sport mode.
	 */
	public void updateSportMode()
	{
		SharedPreferences settings = this.getSharedPreferences("Sport_Type_PREF", 0);
		settings.edit().putInt("sport mode index", 0).commit();
	}

    /**
     * Checks up to 40 running services for the class name.
     */
    public boolean serviceExists(Context context, String ServiceClassName) 
    {
        ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager.getRunningServices(40);
        return DetermineServerStatus(mServiceList, ServiceClassName);
    }

    private boolean DetermineServerStatus(List<ActivityManager.RunningServiceInfo> mServiceList, String ServiceClassName) 
    {
        boolean blnExists = false;
        int intCount = 0;

        intCount = mServiceList.size();

        for (int i = 0; i < intCount; i++) 
        {
            if (ServiceClassName.equals(mServiceList.get(i).service.getClassName())) 
            {
                blnExists = true;
                break;
            }
        }
        return blnExists;
    }
 
	/**
	 * Does nothing when no countdown runs.
	 */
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
    
	/**
	 * Clears the saved challenge route id.
	 */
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
	 * Sport types 7 and 10 use summary 1; all others use summary 2.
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
	 * "S" workout privacy gives "S"; "F" with GPX "P" gives "F"; anything else gives the GPX
	 * value. The result is "" if either value is null.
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
		
	private synchronized void updatePrivacy()
	{
		// 18: workout privacy, 19: track privacy
		setWorkoutValue(WORKOUT_WORKOUT_PRIVACY, getWorkoutPrivacy());
		setWorkoutValue(WORKOUT_MAP_PRIVACY, getTrackPrivacy());		
	}
	
	public String getBTConnectionstate()
	{
		return m_strBTConnectionstate;
	}
	
	public String getBTHeart()
	{
		return m_strBTHeart;
	}
	
	/** Runs the Zephyr strap's manager and, every second, takes its state and heart rate. */
	private void startUpdateTimmer()
	{
		// A running timer means the manager has already been started.
		if (m_timer != null)
			return;
		final ZephyrSensorManager zephyr = new ZephyrSensorManager(this);
		zephyr.start();
		m_timer = new Timer();
		m_timertask = new TimerTask() {
			public void run() {
				m_strBTConnectionstate = zephyr.getState();
				// A negative reading is stored as "--".
				m_strBTHeart = zephyr.getHeartRate() < 0 ? "--" : String.valueOf(zephyr.getHeartRate());
				runOnUiThread(new Runnable() {
					public void run() {
						if (mSettingHrm != null) {
							mSettingHrm.drawBTState();
							mSettingHrm.drawBTData();
						}
					}
				});
			}
		};
		m_timer.schedule(m_timertask, 0, 1000);
		mZephyrSensorManager = zephyr;
	}

	/**
	 * Also stops the manager and resets the readings to "" and "--".
	 */
	private void stopUpdateTimmer()
	{
        if(m_timer != null && m_timertask != null)
        {
            m_timer.cancel();
            m_timertask.cancel();
            m_timer = null;
            m_timertask = null;
        }		
		if (mZephyrSensorManager != null) {
			mZephyrSensorManager.stop();
			m_strBTConnectionstate = "";
			m_strBTHeart = "--";
		}
	}
	
	public int getHrmSelMode() {
		return m_nHrmSelMode;
	}

	public void setHrmSelMode(int nSelMode) {
		m_nHrmSelMode = nSelMode;
	}
	
	/**
	 * Clears the saved route id, then judges the route challenge against the Target_PREF bests
	 * (distance in km times 1000, time default 1800). Best-time mode succeeds when
	 * nChallengeDistance exceeds the best distance with nChallengeTime under the best time.
	 * Best-distance mode succeeds when the best distance is reached and the time is not under a
	 * non-zero best time. Paths that call getChallengeData take the figures from the current
	 * totals before failing.
	 */
	public void isPlayChallenge(boolean bWorkoutDone)
	{
		boolean bResult = false;		
		
		SharedPreferences settings = this.getSharedPreferences("Target_PREF", 0);
		String strTargetTitle = settings.getString("Target Item Title", "");
		settings.edit().putString("Target Route id", "").commit();
		// E.g. a best distance of 5.0 becomes 5000 m.
		int nTargetBestDistance = (int)(settings.getFloat("Target Best Distance", 1F) * 1000f);
		int nTargetBestTime = (int)settings.getInt("Target Best Time", 1800);
				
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
	
	/**
	 * Seconds and meters of the workout so far.
	 */
	public void getChallengeData()
	{
		nChallengeTime = (int)m_lTotalTime/1000;
		nChallengeDistance = getDistanceMeter();	
	}
	
	/**
	 * Pace of the laps since the previous call: seconds per km over the stretch since the last
	 * lap, times the whole kilometres passed, minus nLapPauseTime. E.g. with no earlier lap, 330 s
	 * at 1050 m gives 330 / 1050 × 1000 = 314 s for km 1; m_nLapCountTime becomes 314 and
	 * m_fLapDistance becomes 1.
	 */
	private int getPaceTime(int nDuration, double dDistance, int nLapPauseTime, boolean bLastCount)
	{
		int nKm = (int)dDistance/1000;			
		
		if(bLastCount == true && dDistance%1000 != 0)
		{
			nKm++;
		}
		
		int nTime = (int)((float)(nDuration - m_nLapCountTime) / (float)(dDistance - (1000 * m_fLapDistance)) * (float)1000);				
		
		int nPaceTime = nTime - nLapPauseTime + (int)(nKm-m_fLapDistance - 1)*nTime;				
						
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
	/**
	 * Builds 7200 points on a straight line, with a fixed step per point.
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

    /**
     * Kind of the request last sent, read by onResult to decide what a RET_OK reply updates.
     */
    private int m_nWorkoutMode = 0;


    /**
     * Test feed: the same one-second throttle, calories and cumulative distance as the GPS path,
     * without the accuracy, speed or altitude checks.
     */
    public void onLocationChanged(double dLatitude, double dLongitude) {
        synchronized (this) {

            double dMoveDistance = 0;
            long lNowTime = System.currentTimeMillis();

            //if time guard
            if (lNowTime - m_lCurrentUTC >= 1000) {

                countCalorie(false);

                m_lCurrentUTC = lNowTime;

                m_dCurrentLatitude = dLatitude;
                m_dCurrentLongitude = dLongitude;


                // Points are recorded only while m_nSportStatus is SPORT_START.
                if (m_nSportStatus == SPORT_START) {
                    //Check if have workout now
                    if (m_TodayTrackList.size() > 0) {

                        dMoveDistance = m_TodayTrackList.getLast().distance;

                        TrackPointsWrapper tempPoint = m_TodayTrackList.getLast();

                        double dLastDistance = getTwoPointDistance(dLatitude, dLongitude, tempPoint.lat, tempPoint.lng);

                        //check if resume
                        if (tempPoint.flag.equals("2")) {
                            // After a pause point, the distance does not grow.
                            dLastDistance = 0;
                        }
                        dMoveDistance += dLastDistance;
                    }
                    //Save new trackpoint

                    TrackPointsWrapper trackPointWrapper = new TrackPointsWrapper();
                    trackPointWrapper.guid = mWorkoutWrapper.guid;
                    trackPointWrapper.lat = dLatitude;
                    trackPointWrapper.lng = dLongitude;
                    trackPointWrapper.timeStamp = m_lCurrentTimeUTC;
                    trackPointWrapper.duration = (int) (m_lTotalTime / 1000);
                    trackPointWrapper.distance = dMoveDistance;
                    trackPointWrapper.calorie = (int) m_fCalorie;
                    trackPointWrapper.hrm = getAntBPM();

                    m_TodayTrackList.add(trackPointWrapper);

                    setWorkoutValue(WORKOUT_DURATION, (int) (m_lTotalTime / 1000));
                    setWorkoutValue(WORKOUT_TOTAL_DISTANCE, (int) (getTotalDistance() * 1000));

                }
            }
        }
    }

    /**
     * Step counts show only for sport ids 1 to 3.
     */
    public boolean isShowFoodtNumber(int sportId) {
        boolean bShow = false;
        if (sportId == 1) {
            bShow = true;
        } else if (sportId == 2) {
            bShow = true;
        } else if (sportId == 3) {
            bShow = true;
        }
        return bShow;
    }

    /**
     * Sends the points from nFirstIndex to nEndIndex in batches. When bAddWorkout is true, the
     * first batch creates the workout and, on success, switches the local rows to the server guid;
     * each later batch updates it. Each successful batch marks its points locally, and a failure
     * or cancel ends the upload.
     */
    private void uploadTrackPoint(boolean bAddWorkout, int nFirstIndex, int nEndIndex) {
        if (!m_bCancelThrad) {
            boolean bComplete = false;
            if (mWorkoutWrapper.isComplete.equals("Y")) {
                bComplete = true;
            }
            m_nFirstIndexDB = nFirstIndex;
            // E.g. 1500 points from 0 give the ranges 0–599, 599–1198 and 1198–1500, each end
            // being the next start.
            boolean bRefresh = trackPointIndex(nEndIndex, bComplete);
            if (bAddWorkout) {
                m_nWorkoutMode = ADD_WORKOUT;
                m_bUploadOk = false;
                String olderGuid = mWorkoutWrapper.guid;
                mWorkoutsDTO.addWorkout(mWorkoutWrapper, m_TodayTrackList, m_nFirstIndexDB, m_nEndIndexDB, false, m_strSessionId);
                //The server may assign a new guid to the uploaded workout
                if (m_bUploadOk) {
                    // Tags, photos, the workout row and the points move to the new guid.
                    changeworkoutGuid(olderGuid);
                }
                writeTrackPointDB(m_nFirstIndexDB, m_nEndIndexDB);
                if (!bRefresh || m_bCancelThrad) {
                    return;
                }
                m_nFirstIndexDB = m_nEndIndexDB;
                bRefresh = trackPointIndex(nEndIndex, bComplete);
            }
            if (uploadUpdateWorkout()) {
                m_nFirstIndexDB = m_nEndIndexDB;
                while (bRefresh && !m_bCancelThrad) {
                    bRefresh = trackPointIndex(nEndIndex, bComplete);
                    if (!uploadUpdateWorkout()) {
                        return;
                    }
                    m_nFirstIndexDB = m_nEndIndexDB;
                }
            }
        }
    }

    /**
     * All points in memory take the new guid; the database update is given the first point and the
     * old guid.
     */
    private void changeworkoutGuid(String olderGuid) {
        mDBBean.updateWorkoutTagDB(mWorkoutWrapper.guid, olderGuid, false);
        mDBBean.updateWorkoutPhotosGuidDB(mWorkoutWrapper.guid, olderGuid);
        mDBBean.updateWorkout(mWorkoutWrapper, olderGuid);
        if (m_TodayTrackList.size() > 0) {
            for (int i = 0; i < m_TodayTrackList.size(); i++) {
                m_TodayTrackList.get(i).guid = mWorkoutWrapper.guid;
            }
            mDBBean.updateWorkoutTrackPointsDB(m_TodayTrackList.get(0), olderGuid);
        }
    }

    /**
     * True only when the reply was OK and the batch was written locally.
     */
    private boolean uploadUpdateWorkout() {
        boolean bWritten = false;
        if (!m_bCancelThrad) {
            m_nWorkoutMode = UPDATE_WORKOUT;
            m_bUploadOk = false;
            mWorkoutsDTO.updateWorkout(mWorkoutWrapper, m_TodayTrackList, m_nFirstIndexDB, m_nEndIndexDB, false, m_strSessionId);
            bWritten = writeTrackPointDB(m_nFirstIndexDB, m_nEndIndexDB);
        }
        return bWritten;
    }

    /**
     * Marks the range's points in the database only after an OK reply.
     */
    private boolean writeTrackPointDB(int nFirstIndexDB, int nEndIndexDB) {
        if (m_bUploadOk) {
            for (int i = nFirstIndexDB; i < nEndIndexDB; i++) {
                if (m_TodayTrackList.size() > i) {
                    mDBBean.updateWorkoutTrackPointsDB(m_TodayTrackList.get(i));
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Track points are uploaded in batches of at most 600;
     * returns true while more batches remain.
     */
    private boolean trackPointIndex(int nEndIndex, boolean bComplete) {
        boolean bOk = false;
        // Every batch but the last marks the workout incomplete; the last batch restores "Y" only
        // when the workout was complete before.
        mWorkoutWrapper.isComplete = "N";
        mWorkoutWrapper.isTransmitted = "N";
        if (nEndIndex - m_nFirstIndexDB >= 600) {
            m_nEndIndexDB = m_nFirstIndexDB + 600 - 1;
            bOk = true;
        } else {
            m_nEndIndexDB = nEndIndex;
            if (bComplete) {
                mWorkoutWrapper.isComplete = "Y";
                mWorkoutWrapper.isTransmitted = "Y";
            }
        }
        m_nUploadTrackPointLastIndex = m_nEndIndexDB;
        return bOk;
    }

    private boolean isIndoorSport() {
        return false;
    }

    /**
     * 320 dpi and 10 dp give 20 px.
     */
    private int convertDPToPX(int dp) {
        return m_dpi * dp / 160;
    }

    public void setMemberPreferenceQuery(boolean bMemberPreferenceQuery) {
        m_bMemberPreferenceQuery = bMemberPreferenceQuery;
    }

    /**
     * A screen x of 0 means the menu is closed.
     */
    public void checkAnimationStatus() {
        int[] coordinate = new int[2];
        app.getLocationOnScreen(coordinate);
        if (coordinate[0] == 0) {
            m_bMenuOut = false;
        } else {
            m_bMenuOut = true;
        }
    }

    /**
     * Queries the apps that view audio and keeps one launchable entry per package, with its icon,
     * label, package and activity.
     */
    public void getMusicAvailableAPP() {
        Uri intentUri = Uri.parse("file://");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(intentUri, "audio/*");
        PackageManager packaManager = getPackageManager();
        ArrayList<String> tempComparePackageExistArrayList = new ArrayList<String>();
        List<ResolveInfo> resInfo = packaManager.queryIntentActivities(intent, 0);
        if (m_musicList == null) {
            m_musicList = new ArrayList<HashMap<String, Object>>();
        } else {
            m_musicList.clear();
        }
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                HashMap<String, Object> musicMap = new HashMap<String, Object>();
                try {
                    //only launchable apps, each package once
                    if (packaManager.getLaunchIntentForPackage(info.activityInfo.packageName) != null
                            && tempComparePackageExistArrayList.indexOf(info.activityInfo.packageName) == -1) {
                        ApplicationInfo applicationInfo = packaManager.getApplicationInfo(info.activityInfo.packageName, PackageManager.GET_META_DATA);
                        musicMap.put("APPIcon", packaManager.getApplicationIcon(applicationInfo));
                        musicMap.put("APPName", packaManager.getApplicationLabel(applicationInfo));
                        musicMap.put("PackageName", info.activityInfo.packageName);
                        musicMap.put("ActivityName", info.activityInfo.name);
                        tempComparePackageExistArrayList.add(info.activityInfo.packageName);
                        m_musicList.add(musicMap);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            tempComparePackageExistArrayList.clear();
        }
    }

    /**
     * getMusicAvailableAPP must run first, since the adapter reads m_musicList directly.
     */
    public void createChooseMusicApDialog() {
        MusicAdapter adapter = new MusicAdapter();
        ListView dialogContentListview = (ListView) LayoutInflater.from(this).inflate(R.layout.dialog_music, null);
        dialogContentListview.setAdapter(adapter);
        dialogContentListview.setOnItemClickListener(musicDialogSelect);
        m_musicChoosedialog = new AlertDialogUtils(this);
        m_musicChoosedialog.setTitle(getString(R.string.dialog_music_choose_title));
        m_musicChoosedialog.setContentView(dialogContentListview);
        m_musicChoosedialog.show();
    }

    /**
     * Launches through the package's launch intent or, when there is none, by the stored activity
     * name. Any exception falls back to playDefaultMusic.
     */
    public void startMusicApp(int position) {
        HashMap<String, Object> musicAPPInfo = m_musicList.get(position);
        String packageName = (String) musicAPPInfo.get("PackageName");
        PackageManager packageManager = getPackageManager();
        try {
            Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                launchIntent.setAction(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                launchIntent = new Intent();
                String activityName = (String) musicAPPInfo.get("ActivityName");
                launchIntent.setClassName(packageName, activityName);
                launchIntent.setAction(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_HOME);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
            playDefaultMusic();
        }
    }

    /**
     * Ignores taps for a second after one is accepted. Logout acts at once; the other rows close
     * the menu and act when the slide ends.
     */
    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (m_touchAvaible) {
                m_touchAvaible = false;
                if (v.getId() != R.id.id_layout_logout) {
                    Animation();
                }
                switch (v.getId()) {
                    case R.id.id_layout_user:
                        m_nSelMenuItem = R.string.user_name;
                        break;
                    case R.id.id_layout_workout:
                        m_nSelMenuItem = R.string.user_workout;
                        break;
                    case R.id.id_layout_history:
                        m_nSelMenuItem = R.string.user_history;
                        break;
                    case R.id.id_layout_settings:
                        m_nSelMenuItem = R.string.user_settings;
                        break;
                    case R.id.id_layout_logout:
                        m_nSelMenuItem = R.string.sing_out;
                        startSelMenuItem();
                        break;
                    default:
                        break;
                }
                mMessageHandler.sendEmptyMessageDelayed(HANDLER_CHANGE_TOUCH_STATE, 1000);
            }
        }
    }

    /**
     * Rows of the music chooser, reusing views through ViewHolder.
     */
    public class MusicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_musicList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View converView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (converView == null) {
                converView = LayoutInflater.from(MySportActivity.this).inflate(R.layout.dialog_music_list, null);

                viewHolder = new ViewHolder();
                viewHolder.appIcon = (ImageView) converView.findViewById(R.id.music_app_icon);
                viewHolder.appName = (TextView) converView.findViewById(R.id.music_app_name);

                converView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) converView.getTag();
            }

            HashMap<String, Object> itemInfo = m_musicList.get(position);
            viewHolder.appIcon.setImageDrawable((Drawable) itemInfo.get("APPIcon"));
            viewHolder.appName.setText((CharSequence) itemInfo.get("APPName"));

            return converView;
        }

        public class ViewHolder {
            ImageView appIcon;
            TextView appName;
        }

    }


    static final class TabInfo {
        private final Class<?> clss;
        private final Bundle args;

        TabInfo(Class<?> _class, Bundle _args) {
            clss = _class;
            args = _args;
        }
    }


    /**
     * Stamps lastPauseTime with the current time in ISO-8601, formatted through the DTO.
     */
    private void setEndDatetime(WorkoutWrapper workoutWrapper) {

        workoutWrapper.lastPauseTime = mWorkoutsDTO.getUtcToISO8601(System.currentTimeMillis());

    }

    /**
     * Sporting status notification
     */
    private void sendSportingNotification() {
        // Tapping the notification reopens this activity.
        PendingIntent contentIntent = PendingIntent.getActivity(MySportActivity.this, 0, new Intent(MySportActivity.this, MySportActivity.class), 0);
        Notification n = new Notification.Builder(MySportActivity.this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.sporting))
                .setContentIntent(contentIntent)
                .getNotification();
        n.flags = 603979808;
        mNotificationManager.notify(1000, n);
    }

    private void cancelSportingNotification() {
        mNotificationManager.cancel(1000);
    }

    /**
     * Built once and reused.
     */
    private void logoutDialog() {
        if (mMessageBoxBFO == null) {
            mMessageBoxBFO = new MessageBoxBFO(MySportActivity.this);
            mMessageBoxBFO.setTitle(getString(R.string.sing_out));
            mMessageBoxBFO.setMessage(getString(R.string.logout_message));
            mMessageBoxBFO.setPositiveButton(getString(R.string.dialog_ok), onLogoutOk);
            mMessageBoxBFO.setNegativeButton(getString(R.string.btn_cancel), onLogoutCancel);
        }
        mMessageBoxBFO.show();
    }

    /**
     * Values for m_nAdState.
     */
    public static interface AdState {
        int NONE = 0;
        int OK = 1;
        int LOADING = 2;
        int ERROR = -1;
    }

    public void setAdState(int nState) {
        m_nAdState = nState;
    }

    /**
     * Returns true when a new load started; nothing starts while a load is already in progress.
     */
    public boolean loadAdvertising() {
        boolean bLoadFail = false;
        if (m_nAdState != AdState.LOADING) {
            if (mAdView != null) {
                bLoadFail = true;
                mAdView.setVisibility(View.VISIBLE);
                setAdState(AdState.LOADING);
                mAdView.loadAd(mAdRequest);
                m_nLoadAdCount++;
            }
        }
        return bLoadFail;
    }

    public void hideAdView() {
        if (mAdView != null) {
            setAdState(AdState.NONE);
            mAdView.setVisibility(View.INVISIBLE);
        }
    }

    public void showAdView() {
        if (mAdView != null) {
            mAdView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Built once and reused.
     */
    private void visitorDialog() {
        if (mVisitorMessageBoxBFO == null) {
            mVisitorMessageBoxBFO = new MessageBoxBFO(MySportActivity.this);
            mVisitorMessageBoxBFO.setTitle(getString(R.string.app_name));
            mVisitorMessageBoxBFO.setMessage(getString(R.string.member_confirm_for_mysport));
            mVisitorMessageBoxBFO.setPositiveButton(getString(R.string.dialog_ok), onVisitorOk);
            mVisitorMessageBoxBFO.setNegativeButton(getString(R.string.btn_cancel), onVisitorCancel);
        }
        mVisitorMessageBoxBFO.show();
    }
}
