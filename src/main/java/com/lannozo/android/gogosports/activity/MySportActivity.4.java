package com.lannozo.android.gogosports.activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import valrario.util.Calorie;
import com.lannozo.android.gogosports.AntPlusManager;
import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.SportType;
import com.lannozo.android.gogosports.bfo.AlarmClockInterfaceBFO;
import com.lannozo.android.gogosports.bfo.DBInterfaceBFO;
import com.lannozo.android.gogosports.bfo.HttpRequestInterfaceBFO;
import com.lannozo.android.gogosports.dao.DBBean;
import com.lannozo.android.gogosports.wrapper.MemberWrapper;
import com.lannozo.android.gogosports.wrapper.TrackPointsWrapper;
import com.lannozo.android.gogosports.wrapper.WorkoutWrapper;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class MySportActivity extends TabActivity implements DBInterfaceBFO, HttpRequestInterfaceBFO, Animation.AnimationListener, View.OnClickListener, LocationListener, GpsStatus.Listener, AntPlusManager.Callbacks, AlarmClockInterfaceBFO {

	public static boolean m_bLoginStatus = false;

	public SportType mSportType;
	public WorkoutWrapper mWorkoutWrapper;
	public MemberWrapper mMemberWrapper;

	public static int mWidth;
	public static int mHeight;
	public static DBBean mDBBean = null;

	private Handler mCountTimerHandler;

	public int m_nSportStatus;

	private TabHost m_tabHost;

	private int m_nCurrentTab = 0;
	private int m_nSelMenuItem = 0;
	private Tracker m_Tracker;
	private ImageView m_pageImageView;
	private ImageButton m_imageBtnMusic;

	View menu;
	View app;
	private ImageView m_imageViewUserImage;
	private TextView m_tvNickNmae;
	private TextView m_tvTitle;
	private LinearLayout m_viewCountdown;

	public float m_density;
	public long m_lTotalTime;
	public LinkedList<TrackPointsWrapper> m_TodayTrackList;
	private int m_nSatelliteCount;
	private float m_fSpeed;
	private long m_lCurrentCalorieUTC;
	private long m_lCurrentTimeUTC;
	private int m_nAntBPM;
	private int m_nAntCadence;
	private int gpsSignal;
	private boolean m_bCountdown;
	private int m_nCountdownInteger;
	Handler mMessageHandler;

	private float m_fCalorie;
	private int m_nCurrentSatelliteIcon;
	private int m_nHrmCount = 0;
	private int m_nHrmTotal = 0;
	private int m_nHrmIndex = 0;

	private int m_nCadenceCount = 0;
	private int m_nCadenceTotal = 0;
	private int m_nCadenceIndex = 0;

	private int m_nHrmSelMode;

	private String m_strOverTarget = null;

	public static int m_dpi = 0;

	public static MySportActivity m_instance = null;

	private boolean m_bAutoPause;

	private long m_lAutoPauseTime;

	private long m_lCurrentTimeStamp;

	public boolean m_bMenuOut;

	public boolean mEnableCombo;
	public boolean mEnableHrm;

	View m_sportStatusView;
	AnimParams animParams;
	private Handler mCountdownTimerHandler;
	private Runnable startCountdown;
	private boolean m_duringAnimation;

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
			// Used when the id is empty, no file is found or decoding fails. Nothing changes when
			// logged out.
			m_imageViewUserImage.setImageResource(R.drawable.no_photo);
		}
	}

	/**
	 * Prefers .jpg, then .png; returns "" when neither file exists.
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

	public void clearClassData() {
		m_tabHost = null;
		mCountTimerHandler = null;

		mDBBean = null;
		m_instance = null;
	}

	private void clearTabImage(int nTab) {
	}

	public void setCurrentTab(int nTab) {
		// Selecting the current tab again does nothing, including sending no tracking event.
		if (m_nCurrentTab != nTab) {
			if (nTab == 0) {
				m_Tracker.sendEvent("主選單", "開始", "", 0L);
			} else if (nTab == 2) {
				m_Tracker.sendEvent("主選單", "記錄", "", 0L);
			} else if (nTab == 3) {
				m_Tracker.sendEvent("主選單", "設定", "", 0L);
			}
			checkLeaveRoute(nTab);

			// Must be set before switchTitleBar, which reads it.
			m_nCurrentTab = nTab;

			// The sport status bar is shown only on tabs 0 and 1.
			if (m_nCurrentTab > 1) {
				m_sportStatusView.setVisibility(View.GONE);
			} else {
				m_sportStatusView.setVisibility(View.VISIBLE);
			}
			if (m_nCurrentTab == 2 && WorkoutsActivity.getInstance() != null) {
				WorkoutsActivity.getInstance().setAgainUpdateWorkout(true);
			}

			m_tabHost.setCurrentTab(nTab);
			switchTitleBar();
		}
	}

	private void checkLeaveRoute(int nTab) {
	}

	private void switchTitleBar() {
		// Resets the button each time, because each tab only overrides what differs.
		m_imageBtnMusic.setVisibility(View.VISIBLE);
		m_imageBtnMusic.setBackgroundResource(R.drawable.next);
		m_imageBtnMusic.setClickable(true);
		if (m_nCurrentTab == 0) {
			m_pageImageView.setBackgroundResource(R.drawable.page_1);
		} else if (m_nCurrentTab == 1) {
			m_nSelMenuItem = 1;
			m_pageImageView.setBackgroundResource(R.drawable.page_2);
			m_imageBtnMusic.setVisibility(View.GONE);
		} else if (m_nCurrentTab == 2) {
			m_imageBtnMusic.setBackgroundResource(R.drawable.refresh_u);
			if (WorkoutsActivity.getInstance() != null && WorkoutsActivity.getInstance().isHideSynchronouBtn()) {
				m_imageBtnMusic.setClickable(false);
				m_imageBtnMusic.setBackgroundResource(R.drawable.refresh_g);
			}
		} else if (m_nCurrentTab == 3) {
			m_imageBtnMusic.setVisibility(View.GONE);
		}
	}

	private void playMusic() {
		playDefaultMusic();
	}

	private void playDefaultMusic() {
		if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() >= 8) {
			// The music player constants are looked up by reflection; fall back to an app chooser
			try {
				Class musicClass = MediaStore.class;
				Field actionMusicPlayerField = musicClass.getDeclaredField("INTENT_ACTION_MUSIC_PLAYER");
				String intentActionMusicPlayer = (String) actionMusicPlayerField.get(null);
				Intent intent = new Intent(intentActionMusicPlayer);
				startActivity(intent);
			} catch (Exception e) {
				// Also reached when no activity handles the player intent, since the startActivity
				// failure is caught too. Next it tries the music-app selector, then the app list
				// dialog.
				try {
					Class intentClass = Intent.class;
					Field categoryAppMusicField = intentClass.getDeclaredField("CATEGORY_APP_MUSIC");
					String categoryAppMusic = (String) categoryAppMusicField.get(null);
					Method makeMainSelectorActivityMethod = intentClass.getMethod("makeMainSelectorActivity", String.class, String.class);
					Intent intent = (Intent) makeMainSelectorActivityMethod.invoke(null, Intent.ACTION_MAIN, categoryAppMusic);
					startActivity(intent);
				} catch (Exception ex) {
					showDialog(1);
				}
			}
		} else {
			// On older releases the stock music browser starts only if its package is present;
			// otherwise nothing happens.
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

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			Intent it = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse("file:///sdcard/song.mp3");
			it.setDataAndType(uri, "audio/mp3");
			// Apps that can view an mp3 file fill the picker. With none, a toast is shown and no
			// dialog is returned.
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

					String packageName = appList.get(which).activityInfo.applicationInfo.packageName;
					// getLaunchIntentForPackage can return null; the failed start falls into the
					// catch and shows the same toast.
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

	private boolean checkAppExist(String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {

			// GET_UNINSTALLED_PACKAGES also matches packages removed but with data kept.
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
		int nMonth = c.get(Calendar.MONTH) + 1;
		int nDay = c.get(Calendar.DAY_OF_MONTH);

		int nHour = c.get(Calendar.HOUR_OF_DAY);
		int nMinute = c.get(Calendar.MINUTE);
		int nSecond = c.get(Calendar.SECOND);

		// Fields are not zero-padded, so month 1 day 12 and month 11 day 2 both print as "112".
		strDateTime = String.format("%d%d%d_%d%d%d", nYear, nMonth, nDay, nHour, nMinute, nSecond);

		return strDateTime;
	}

	/**
	 * Splits m_lTotalTime into parts. Mode 0 is hours, 1 minutes and 2 seconds; any other mode
	 * returns 0. 3,725,000 ms is 3725 s, giving 1, 2 and 5.
	 */
	public int getCurrentTime(int mode) {
		int nValue = 0;
		int nTime = (int) (m_lTotalTime / 1000);
		switch (mode) {
		case 0:
			nValue = nTime / 3600;
			break;
		case 1:
			nValue = (nTime % 3600 / 60);
			break;
		case 2:
			nValue = nTime % 60;
			break;
		}
		return nValue;
	}

	public double getTotalDistance() {
		double dTotalDistance = 0;

		if (m_TodayTrackList.size() == 0) {
			dTotalDistance = 0;
		} else {
			// The last point's distance is taken as the running total and divided by 1000; the
			// same figure is passed to playRunOrWalk on every call.
			dTotalDistance = m_TodayTrackList.getLast().distance / 1000;
			playRunOrWalk((int) m_TodayTrackList.getLast().distance);
		}
		return dTotalDistance;
	}

	public float getSpeed() {
		float fSpeed = getAntSpeed();
		// -1 from getAntSpeed means no reading, and the last known speed is kept.
		if (fSpeed != -1) {
			m_fSpeed = fSpeed;
		}

		// While auto-pause is on, any speed above 1 restarts the auto-pause time.
		if (m_bAutoPause) {
			if (m_fSpeed > 1) {

				m_lAutoPauseTime = 0;
			}
		}
		return m_fSpeed;
	}

	public float getAvgSpeed() {
		float fAvgSpeed = 0;

		if (m_lTotalTime != 0) {
			// Total time is in ms and is turned into hours; 5 km over 1,800,000 ms is 0.5 h,
			// giving 10.
			fAvgSpeed = (float) (getTotalDistance() / (m_lTotalTime / 3600f / 1000f));
		}
		return fAvgSpeed;
	}

	public int getCalorie() {
		return (int) m_fCalorie;
	}

	private synchronized void countCalorie(boolean bLogFile) {
		if (m_nSportStatus == 1) {
			// On the first pass the interval starts at the workout start time.
			if (m_lCurrentCalorieUTC == 0) {
				m_lCurrentCalorieUTC = mWorkoutWrapper.startTime;
			}
			// Each timestamp is cut to whole seconds before subtracting: 12,900 ms and 10,100 ms
			// give 12 - 10 = 2 s.
			float fTime = m_lCurrentTimeUTC / 1000 - m_lCurrentCalorieUTC / 1000;
			float fCalorie = Calorie.GetCalorie(mSportType.getId(mSportType.getIndex()), getSpeed(), fTime) * 1000;

			m_fCalorie += fCalorie;
			setWorkoutValue(3, (int) m_fCalorie);
		}
		// Runs in every state, so time spent with m_nSportStatus other than 1 never enters the
		// next interval.
		m_lCurrentCalorieUTC = m_lCurrentTimeUTC;
	}

	/**
	 * ANT+ channel 0 is used only when the HRM is enabled and mode 0 is chosen. Otherwise the
	 * Bluetooth value is used, where "--" means no reading. Returns 0 when there is no reading.
	 */
	public int getAntBPM() {
		int nValue = 0;
		if (mEnableHrm && m_nHrmSelMode == 0) {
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
	 * Running average over the track list, updated incrementally. m_nHrmIndex marks how many
	 * points are already folded into m_nHrmCount and m_nHrmTotal, so each call scans only points
	 * added since the last call. Zero readings are skipped. Integer division truncates: readings
	 * 150 and 161 give 311 / 2 = 155.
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
	 * 60 / speed, so 12 gives 5. The result is capped at 60 and forced to 0 below speed 1. Each
	 * getSpeed call may also reset the auto-pause time.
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

	public float getAvgPace() {
		float fAvgPace = 0;
		float fAvgSpeed = getAvgSpeed();
		// Average speeds under 0.1 report 0 instead of a very large pace.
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
	 * Returns -1, not 0, when the combo sensor is disabled or channel 1 is not tracking.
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

	/**
	 * Same incremental scheme as getAvgAntBPM, using the cadence counters and m_nCadenceIndex;
	 * points with zero cadence are not counted.
	 */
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

	public int getFoodtNumber() {
		// Kilometres back to metres, divided by the step length: 2 km with a 0.8 m step gives
		// 2500.
		return (int) (getTotalDistance() * 1000 / mMemberWrapper.getStepDistance());
	}

	private boolean isPlaySoundCountdown() {
		boolean bPlaySoundManager = false;
		// Sound at each of the last five counts and at 10, 15, 20, 30 and 60.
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

	private void startCountdownTimer() {
		// Removes any queued run first so only one countdown is ever pending.
		stopCountdownTimer();
		mCountdownTimerHandler.postDelayed(startCountdown, 0);
	}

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

	public void updateAllUI() {
		if (!m_bMenuOut) {
			mMessageHandler.sendEmptyMessage(14);
		}
	}

	/**
	 * Ignored while the menu is out. The count is stored only when it changes.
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
	 * Also sets gpsSignal as a side effect. A negative count gives -1; 0-2 give 0, 3-5 give 1, 6-7
	 * give 2, 8-9 give 3, and 10 or more give 4.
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

	public String transformUTF8(String strValue) {
		try {
			strValue = URLEncoder.encode(strValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// On an encoding error the input comes back unencoded.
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
		return strValue;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// m_bMenuOut flips only when the slide animation ends. While the menu is out, taps on the
		// app view come here so the menu can close. Once it is back in, the chosen item starts and
		// the UI is refreshed, because the info-box updates are suppressed while the menu is out.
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

	private void layoutApp(boolean menuOut) {
		// Drops the finished animation before moving the view, so the new x position is drawn
		// without the animation's transform.
		app.clearAnimation();
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) app.getLayoutParams();
		params.x = animParams.left;
		app.setLayoutParams(params);
	}

	private void startSelAcivity(int nDrawable, int nStringId) {
		try {
			// Blocks the calling thread for 100 ms before the title changes.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		m_tvTitle.setText(getString(nStringId));
	}

	/**
	 * Cases are string resource ids held in m_nSelMenuItem.
	 */
	public void startSelMenuItem() {
		switch (m_nSelMenuItem) {
		case R.string.user_workout:
			setCurrentTab(0);
			startSelAcivity(0, R.string.app_name);
			m_nSelMenuItem = 0;
			break;
		case R.string.user_history:
			setCurrentTab(2);
			startSelAcivity(0, m_nSelMenuItem);
			break;
		case R.string.user_settings:
			setCurrentTab(3);
			startSelAcivity(0, m_nSelMenuItem);
			m_nSelMenuItem = R.id.id_layout_settings;
			break;
		// Sign-out only when logged in, idle and not counting down. Logged out, it reopens the
		// menu instead. During a workout it shows a stop-sport alert.
		case R.string.sing_out:
			if (!m_bLoginStatus) {
				Animation();
				startSportMenu();
				break;
			}
			if (m_nSportStatus == 0 && !m_bCountdown) {
				logoutDialog();
				break;
			}
			openAlertDialogTwoBtn(getString(R.string.app_name), getString(R.string.err_please_stop_sport), false, false, false);
			break;
		default:
			break;
		}
	}

	public void getSreenWidthHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		m_density = dm.density;
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
		m_dpi = dm.densityDpi;
	}

}
