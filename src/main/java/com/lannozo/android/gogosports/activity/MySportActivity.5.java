package com.lannozo.android.gogosports.activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.lannozo.android.gogosports.AntPlusManager;
import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.bfo.AlarmClockInterfaceBFO;
import com.lannozo.android.gogosports.bfo.DBInterfaceBFO;
import com.lannozo.android.gogosports.bfo.HttpRequestInterfaceBFO;
import com.lannozo.android.gogosports.dao.DBBean;
import com.lannozo.android.gogosports.dto.WorkoutsDTO;
import com.lannozo.android.gogosports.wrapper.TrackPointsWrapper;
import com.lannozo.android.gogosports.wrapper.WorkoutWrapper;
import java.util.Iterator;
import java.util.LinkedList;

public class MySportActivity extends TabActivity implements DBInterfaceBFO,
		HttpRequestInterfaceBFO, Animation.AnimationListener, View.OnClickListener,
		LocationListener, GpsStatus.Listener, AntPlusManager.Callbacks, AlarmClockInterfaceBFO {
	public static double m_dCurrentLatitude = 0;
	public static double m_dCurrentLongitude = 0;
	public static float m_fCurrentAccuracy = 0;

	// DB object
	public static DBBean mDBBean = null;

	// views object
	private TextView m_tvNumber;

	ImageButton m_btnLock;
	private ImageView m_imageViewCountdown;
	private LinearLayout m_viewCountdown;
	View menu, app;
	View m_menuLoginView;
	private ImageView m_gpsImageView, m_gpsSearchImageView;
	private AnimationDrawable mGPSSearchAnimation;

	private float m_fSpeed;

	private ImageButton m_imageBtnMenu;
	public boolean m_bMenuOut;
	private boolean m_duringAnimation;
	private long m_lAutoPauseTime;

	private LocationManager mLocationManager;

	public LinkedList<TrackPointsWrapper> m_TodayTrackList;
	private int m_nCurrentTab;
	private int m_nSelMenuItem;
	private GpsStatus m_gpsStatus;
	AnimParams animParams;

	public int m_nSportStatus;
	private int m_nCountdown;

	private WorkoutsDTO mWorkoutsDTO;
	public WorkoutWrapper mWorkoutWrapper;

	private Handler mCountTimerHandler;
	private int gpsSignal;

	private String m_strOverTarget;

	private boolean m_bStartsport; // 是否啟動運動的狀態
	private boolean m_bClickStartSportBtn; // 按下啟動的動作
	private boolean m_bClickStopSportBtn; // 按下停止的動作
	private boolean m_bPauseSport; // 暫停運動
	private long m_lCurrentTimeUTC; // 1970 到現在毫秒數
	private long m_lCurrentUTC; // 1970 到現在毫秒數

	Handler mMessageHandler;

	private Handler mAnimationHandler;
	private Runnable startTime, animationRunnable, loginActivity;
	private int nChallengeTime;
	private int nChallengeDistance;

	private long m_lWorkoutUpdateUTC; // Workout 更新時間
	private float m_fCalorie;
	private long m_lCurrentCalorieUTC;

	private int m_nTreackPointFrisetDBIndex;
	private boolean m_bIsWorkoutDone;
	private boolean m_bDBThreadReady;
	private boolean m_bCountdown;

	private int m_nCountdownInteger;
	private boolean m_bMySportActivity = false;

	// 自動暫停
	private boolean m_bStartAutoPause;
	private int m_nAutoPauseCounter;
	private int m_nAutoResumeCounter;
	private boolean m_bAutoPause;

	public LinkedList<TrackPoint> m_TestLinkedList;
	private boolean m_bTestGpsData;
	public long m_lTotalTime;

	private boolean m_bPalyTarget;
	private int m_nKmNumber;
	private int m_nUpdateTrackIndex;

	private boolean m_bTransmitted;
	private int guideAltitude;
	public double m_dCurrentAltitude;

	/**
	 * 界面特效動畫
	 */
	public void Animation() {
		synchronized (this) {
			checkAnimationStatus();
			int w = app.getMeasuredWidth();
			int h = app.getMeasuredHeight();

			// The menu opens to 80% of the width, e.g. 1080 px gives 864 px.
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

				// TranslateAnimation offsets are relative to the layout position. Resetting x to 0
				// first makes the slide run from left back to 0 instead of starting at twice left.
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

	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bHandled = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// Returning without calling super keeps the activity's own key handling from
				// running, so Back does not leave the screen. Only the idle, not-counting-down
				// path below reaches super.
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

					if (m_nSportStatus != 0) {
						openAlertDialogTwoBtn(getString(R.string.app_name),
								getString(R.string.dialog_stop_sport), false,
								false, false);
					} else {
						if (m_bCountdown) {
							Toast.makeText(this,
									getString(R.string.err_please_stop_sport),
									Toast.LENGTH_LONG).show();
							return bHandled;
						}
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

	public void startSportMenu() {
		setCurrentTab(0);
		startSelAcivity(R.drawable.menu, R.string.app_name);
		m_nSelMenuItem = 0;
	}

	public void startMapMenu() {
		startSelAcivity(R.drawable.menu, R.string.app_name);
		m_nSelMenuItem = 1;
	}

	public boolean isMenuVisible() {
		// Resyncs the flag when the content view sits back at the left edge.
		if (app.getLeft() == 0)
			m_bMenuOut = false;
		return m_bMenuOut;
	}

	public void onClick(View v) {
		// On tab 1 the menu button returns to tab 0 instead of sliding the menu.
		if (v.getId() == m_imageBtnMenu.getId() && m_nCurrentTab == 1) {
			setCurrentTab(0);
			m_imageBtnMenu.setBackgroundResource(R.drawable.menu);
		} else if (!m_bMenuOut && v.getId() != m_imageBtnMenu.getId()
				&& v.getId() != app.getId()
				|| v.getId() == m_menuLoginView.getId()) {

			if (v.getId() == m_menuLoginView.getId()) {
				Animation();
				// 若狀態不為運動中則可切換到登入/設定使用者資料頁面
				if (m_nSportStatus == 0 && !m_bCountdown) {
					// 通知運動介面將menu置中
					startSportMenu();
					// Opens the login screen a second later, after the menu has closed and the
					// sport tab is shown.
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

			if (m_nCurrentTab == 1) {
				// Waits 200 ms, the same length as the slide animation.
				mAnimationHandler.postDelayed(animationRunnable, 200);
			} else {
				Animation();
			}
		}
	}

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
		if (m_bStartsport == false) {
			// Set first so a second press before the screen changes does nothing.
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
			// Cleared after initialWorkout so the new workout starts with no track points.
			m_TodayTrackList.clear();
			startSportTime();
			sendSportingNotification();

		}
	}

	// ============ 倒數 ===========
	private void countDownTimer() {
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
		m_bClickStartSportBtn = false;
		m_bStartsport = false;
		countCalorie(true);
		stopSportTime();
		// Duration is stored in whole seconds, e.g. 95500 ms gives 95.
		setWorkoutValue(0, (int) (m_lTotalTime / 1000));
		// Keeps the stored maximum speed from ending below the average.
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
		if (m_bPauseSport == true) { // continue to sport
			m_bPauseSport = false;
			setWorkoutValue(2, (int) getPauseTime());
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
			countCalorie(false);
		}
	}

	/**
	 * Appends a marker point that copies the last point's metrics with the current position and
	 * duration. Callers use flag 1 for resume, 2 for pause and 3 for stop. It does nothing on an
	 * empty list.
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
		addMessageThread(0);
		addMessageThread(5);
		m_strOverTarget = "--";

		if (SportStartActivity.getInstance() != null
				&& SportStartActivity.getInstance().showOverTargetValue()) {
			SportStartActivity.getInstance().setOverTargetValue();
		}
	}

	private void endWorkout() {

		// Only a guid of length 22 marks the workout as complete and transmitted.
		if (mWorkoutWrapper.guid.length() == 22) {
			mWorkoutWrapper.isComplete = "Y";
			// 挑戰完成改為Y
			mWorkoutWrapper.isTransmitted = "Y";
		}

		m_bTransmitted = true;
		mDBBean.updateWorkout(mWorkoutWrapper);
		addMessageThread(1);
	}

	// ================== 時間 ===========
	// ============ 開始運動時間 ===========
	private void startSportTime() {
		m_lCurrentTimeUTC = System.currentTimeMillis();
		m_lWorkoutUpdateUTC = m_lCurrentTimeUTC;
		startTimeTimer();

		// 開始地圖定位
		if (SportMapActivity.getInstance() != null
				&& m_nCurrentTab == 1)
			SportMapActivity.getInstance().myLoaction();

		m_nSportStatus = 1;
	}

	// ============ 暫停運動時間 ===========
	private void pauseSportTime() {
		stopTimeTimer();
		setWorkoutValue(1, 0);
		m_nSportStatus = 2;
	}

	// ============ 停止運動時間 ===========
	private void stopSportTime() {
		m_nSportStatus = 0;
		stopTimeTimer();
		m_lCurrentTimeUTC = 0;
		updateAllUI();
	}

	// ============ 開始時間Timer ===========
	private void startTimeTimer() {
		// Removes any pending tick first so only one timer runnable is ever queued.
		stopTimeTimer();
		mCountTimerHandler.postDelayed(startTime, 1000);
	}

	// ============ 停止時間Timer ===========
	private void stopTimeTimer() {
		mCountTimerHandler.removeCallbacks(startTime);
	}

	// ============ 計算運動時間 ===========
	private synchronized void countSportTime() {
		long lcurrentTimeMillis = System.currentTimeMillis();
		// Adds the time since the last tick. When m_lCurrentTimeUTC is 0 the difference is the
		// whole epoch time, so the next check throws that sum away and restarts the total at zero.
		m_lTotalTime += lcurrentTimeMillis - m_lCurrentTimeUTC;
		if (m_lCurrentTimeUTC == 0) {
			m_lTotalTime = 0;
		}
		m_lCurrentTimeUTC = lcurrentTimeMillis;

		// Auto Pause
		if (m_bAutoPause && !isIndoorSport() && gpsSignal > 0) {
			// Counts ticks below 0.8 while not auto-paused. The counter is only reset when auto
			// pause fires or resume triggers, so slower ticks need not be consecutive.
			if (getSpeed() < 0.8 && !m_bStartAutoPause) {
				m_nAutoPauseCounter++;
			}

			if (!m_bStartAutoPause && m_nAutoPauseCounter >= 5) {
				m_nAutoPauseCounter = 0;
				m_nAutoResumeCounter = 0;
				playSoundAutoPause();
				mMessageHandler.sendEmptyMessage(5);
			}
		}

		countCalorie(false);

		// 測試用GPS資料
		if (m_bTestGpsData) {
			// Replays one test point per elapsed second of workout time.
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
			// nCount is only raised for satellite status events, so other events show the
			// searching animation. Five or more satellites leave the previous icon unchanged.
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
		if (mLocationManager != null) {
			synchronized (this) {
				long lNowTime = System.currentTimeMillis();
				// Drops fixes that arrive within 1000 ms of the last accepted one. m_lCurrentUTC
				// is only set further down, so fixes rejected before that point do not restart the
				// window.
				if (lNowTime - m_lCurrentUTC < 1000)
					return;

				boolean isOKTrackPoint = true;
				// 先取list最後一點當默認值
				TrackPointsWrapper trackPointsWrapper1 = new TrackPointsWrapper();
				if (m_TodayTrackList.size() > 0)
					trackPointsWrapper1 = m_TodayTrackList.getLast();

				// A fix needs a speed and an accuracy of 60 m or better. Once the list holds a
				// point, any other fix is dropped. With an empty list it is still used.
				if (location.hasSpeed() && location.getAccuracy() <= 60.0f) {
					isOKTrackPoint = true;
				} else {
					// 捨棄點
					if (m_TodayTrackList.size() > 0) {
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
				if (isIndoorSport() && m_nSportStatus != 0) {
				}

				else {
					// 即時速度 自動停止判斷
					if (m_bAutoPause && m_nSportStatus == 2
							&& m_bStartAutoPause) {

						// Converts GPS speed from m/s to km/h to compare with the same 0.8
						// threshold auto pause uses, e.g. 0.25 m/s gives 0.9 km/h and counts.
						if (location.getSpeed() * 3.6f > 0.8
								|| getAntSpeed() > 0.8) {
							m_nAutoResumeCounter++;
						}

						// pauseSport toggles state, and here the status is 2, so this call resumes
						// the workout after three qualifying fixes.
						if (m_nAutoResumeCounter >= 3) {
							m_nAutoPauseCounter = 0;
							m_nAutoResumeCounter = 0;
							m_bStartAutoPause = false; // 自動暫停
							pauseSport();
						}
					}

					countCalorie(false);
					m_lCurrentUTC = lNowTime;
					if (m_nSportStatus == 1) {

						// 判斷GPS是否有定位
						if (location.getAltitude() != 0
								&& location.getLatitude() != 0) {

						} else {
							return;
						}
						float nowSpeed = location.getSpeed();
						setSpeed(nowSpeed);
						double dMoveDistance = 0.0;
						int cad = getAntCadence();

						if (m_TodayTrackList.size() > 0) {
							if (location.getLatitude() != trackPointsWrapper1.lat
									&& location.getLongitude() != trackPointsWrapper1.lng
									&& location.getSpeed() <= 0)
								return;
							// Flag "2" is the pause marker from TrackPointFlag, so the gap between
							// the pause and resume positions adds no distance.
							if (trackPointsWrapper1.flag.equals("2")) {
								dMoveDistance = 0;
							} else {
								dMoveDistance = getTwoPointDistance(
										location.getLatitude(),
										location.getLongitude(),
										trackPointsWrapper1.lat,
										trackPointsWrapper1.lng);
							}
							// Distance is stored cumulatively on every point, e.g. a last point at
							// 1200 m plus a 15 m step gives 1215.
							dMoveDistance += m_TodayTrackList.getLast().distance;
						}

						TrackPointsWrapper trackPointWrapper = new TrackPointsWrapper();
						trackPointWrapper.guid = mWorkoutWrapper.guid;
						trackPointWrapper.altitude = (int) location
								.getAltitude();
						trackPointWrapper.lat = location.getLatitude();
						trackPointWrapper.lng = location.getLongitude();
						trackPointWrapper.timeStamp = m_lCurrentTimeUTC;
						trackPointWrapper.duration = (int) (m_lTotalTime / 1000);
						// Speed is stored as an int scaled by 1000 and truncated, e.g. 12.5 gives
						// 12500.
						trackPointWrapper.speed = (int) (getSpeed() * 1000);
						trackPointWrapper.distance = dMoveDistance;
						trackPointWrapper.calorie = (int) m_fCalorie;
						trackPointWrapper.hrm = getAntBPM();

						// -1 means no cadence reading, so the point keeps its default.
						if (cad != -1)
							trackPointWrapper.cad = cad;

						// The first point of a workout gets flag "0".
						if (m_TodayTrackList.size() == 0)
							trackPointWrapper.flag = "0";

						if (isOKTrackPoint)
							m_TodayTrackList.add(trackPointWrapper);

						setWorkoutValue(0,
								(int) (m_lTotalTime / 1000));
						setWorkoutValue(4,
								(int) (getTotalDistance() * 1000));
						setWorkoutValue(7,
								(int) location.getAltitude());

						// Skips the average while no time has elapsed.
						if (m_lTotalTime != 0) {
							setWorkoutValue(8,
									(int) (getAvgSpeed() * 1000));
						}

						if (isOKTrackPoint)
							setWorkoutValue(9, trackPointWrapper.speed);

						// The cast binds before the division, so altitude is truncated to whole
						// metres and then rounded toward zero to a multiple of guideAltitude, e.g.
						// 123.7 m with guideAltitude 5 gives 123 / 5 * 5 = 120. A guideAltitude of
						// 0 would throw ArithmeticException.
						int tempCalculateAltitude = (int) location
								.getAltitude() / guideAltitude * guideAltitude;
						if (m_TodayTrackList.size() > 1) {
							// Ascent or descent is only counted once the stepped altitude moves
							// more than 5 m from the last stored level. Smaller jitter is never
							// summed. The first point only sets the baseline.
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

						setWorkoutValue(10, getAvgAntBPM());
						setWorkoutValue(11, getAntBPM());
						setWorkoutValue(12, getAvgAntCadence());
						setWorkoutValue(13, getAntCadence());

					}
				}
			}
		}
	}

	private void setSpeed(float fLocationSpeed) {
		float fSpeed = getAntSpeed();
		if (fSpeed != -1) {
			m_fSpeed = fSpeed;
		} else {
			// Uses the ANT speed unless it reports -1, otherwise GPS m/s times 3.6, e.g. 5 m/s
			// gives 18 km/h.
			m_fSpeed = fLocationSpeed * 3.6f;
		}
	}

	/**
	 * Calls when the GPS is disabled
	 */
	public void onProviderDisabled(String provider) {
		// -1 marks the provider as off. 0 in onProviderEnabled marks it on but still searching.
		updteSatelliteCount(-1);
	}

	/**
	 * Calls when the GPS is enabled
	 */
	public void onProviderEnabled(String provider) {
		updteSatelliteCount(0);
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

}
