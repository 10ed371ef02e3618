package com.lannozo.android.gogosports.activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;
import com.lannozo.android.gogosports.AntPlusManager;
import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.bfo.AlarmClockInterfaceBFO;
import com.lannozo.android.gogosports.bfo.DBInterfaceBFO;
import com.lannozo.android.gogosports.bfo.HttpRequestInterfaceBFO;
import com.lannozo.android.gogosports.bfo.MessageBoxBFO;
import com.lannozo.android.gogosports.dao.DBBean;
import com.lannozo.android.gogosports.dto.MemberDTO;
import com.lannozo.android.gogosports.dto.RoutesDTO;
import com.lannozo.android.gogosports.dto.WorkoutsDTO;
import com.lannozo.android.gogosports.util.LogFileUtil;
import com.lannozo.android.gogosports.wrapper.MemberWrapper;
import com.lannozo.android.gogosports.wrapper.TrackPointsWrapper;
import com.lannozo.android.gogosports.wrapper.WorkoutPhotosWrapper;
import com.lannozo.android.gogosports.wrapper.WorkoutWrapper;
import com.google.android.maps.GeoPoint;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;

import org.json.JSONException;

public class MySportActivity extends TabActivity implements DBInterfaceBFO,
		HttpRequestInterfaceBFO, Animation.AnimationListener, View.OnClickListener,
		LocationListener, GpsStatus.Listener, AntPlusManager.Callbacks,
		AlarmClockInterfaceBFO {

	/**
	 * Static, so login state and session id are shared by every instance; m_strSessionId is set
	 * from the server cookie in onResult.
	 */
	public static boolean m_bLoginStatus = false;
	public static DBBean mDBBean = null;
	public static String m_strSessionId = "";

	protected String emailEdit;

	public MemberWrapper mMemberWrapper;
	private MemberDTO mMemberDTO;
	private RoutesDTO mRoutesDTO;
	private WorkoutsDTO mWorkoutsDTO;
	private boolean m_bWorkoutDTO;

	private boolean m_bPromptPlayChallenge;
	private boolean m_bPromptGpsStopNotify;
	private MessageBoxBFO mPromptMessageBox;
	private View.OnClickListener onPromptOk;
	private View.OnClickListener oPromptCancel;

	// * Tab Menu Items
	private String[] mSportTypeStrings;

	// * Database items
	public WorkoutWrapper mWorkoutWrapper;
	public LinkedList<TrackPointsWrapper> m_TodayTrackList;
	public LinkedList<WorkoutPhotosWrapper> m_PhotoLinkedList;

	Handler mMessageHandler;

	// * Workout items
	private boolean m_bPauseSport;
	private boolean m_bTransmitted;
	private float m_fSpeed;
	private float m_fCalorie;
	public long m_lTotalTime;
	private long m_lCurrentTimeUTC;
	private long m_lCurrentCalorieUTC;
	private int m_nWorkoutMode;
	private int m_nUploadTrackPointLastIndex;
	private int m_nTrackPointLastDBIndex;
	private int m_nTreackPointFrisetDBIndex;
	private int m_nTreackPointDBIndex;
	private boolean m_bUploadOk;
	private int m_nUpdateTrackIndex;

	// * ANT+ items
	private int m_nHrmCount;
	private int m_nHrmTotal;
	private int m_nHrmIndex;
	private int m_nCadenceCount;
	private int m_nCadenceTotal;
	private int m_nCadenceIndex;

	private boolean m_bIsWorkoutDone;

	private boolean m_bDBThreadReady;
	private boolean m_bBatchUpload;

	public double getTwoPointDistance(double dLatitude, double dLongitude,
			double BasePointLatitude, double BasePointLongitude) {
		double EARTH_RADIUS = 6378.137;
		double radLat1 = Math.toRadians(dLatitude);
		double radLng1 = Math.toRadians(dLongitude);
		double radLat2 = Math.toRadians(BasePointLatitude);
		double radLng2 = Math.toRadians(BasePointLongitude);
		double a = Math.abs(radLat1 - radLat2);
		double b = Math.abs(radLng1 - radLng2);

		// Haversine form in meters on a sphere of 6378.137 km: two points 0.001 degrees of
		// latitude apart give about 1.745e-5 rad times 6378137, roughly 111.3 m.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		s = s * 1000;
		return s;
	}

	public double GetDistance(GeoPoint gp1, GeoPoint gp2) {
		// E6 values are micro-degrees; dividing by 1e6 as a double keeps the fraction, e.g.
		// 25033000 becomes 25.033.
		double Lat1r = ConvertDegreeToRadians(gp1.getLatitudeE6() / 1e6);
		double Lat2r = ConvertDegreeToRadians(gp2.getLatitudeE6() / 1e6);
		double Long1r = ConvertDegreeToRadians(gp1.getLongitudeE6() / 1e6);
		double Long2r = ConvertDegreeToRadians(gp2.getLongitudeE6() / 1e6);

		double distance = 0.0;
		// Identical points skip acos, whose argument can round just above 1.0 and would then yield
		// NaN instead of 0.
		if (Lat1r == Lat2r && Long1r == Long2r) {
			// same GeoPoints
			distance = 0.0;
		} else {
			double R = 6371.000;
			// Spherical law of cosines on a 6371 km sphere, so results differ from
			// getTwoPointDistance by about 0.1% for the same points.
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

	private void createWorkout() {
		// Resetting the insert cursor makes insertTrackPointDB start again from the first track
		// point of this workout.
		m_nTreackPointDBIndex = 0;
		TimeZone tz;
		tz = TimeZone.getDefault();
		SharedPreferences settings1 = getSharedPreferences("Sport_Type_PREF", 0);
		int nSportTypeIndex = settings1.getInt("sport type index", 0);
		int nSportTypeId = getInstance().mSportType.getId(nSportTypeIndex);

		long utc = System.currentTimeMillis();
		// The local guid is the start time in milliseconds; onResult replaces it with the server
		// guid once an upload in mode 0 succeeds.
		mWorkoutWrapper.guid = String.valueOf(utc);
		mWorkoutWrapper.memberId = WelcomeActivity.m_strUserGuid;
		mWorkoutWrapper.sportTypeId = nSportTypeId;
		setGoal();
		mWorkoutWrapper.startTime = utc;
		// java.util.TimeZone.getRawOffset()==>原始時間差(單位:milli-second)
		mWorkoutWrapper.timezone = tz.getRawOffset() / 1000 / 60;

		updatePrivacy();
	}

	public void setGoal() {
		SharedPreferences settings1 = getSharedPreferences("Sport_Type_PREF", 0);
		int nSportModeIndex = settings1.getInt("sport mode index", 0);
		// The stored mode index must be within mSportTypeStrings, or this throws.
		String strSportMode = mSportTypeStrings[nSportModeIndex];

		if (strSportMode.equals(getString(R.string.sport_mode_2))) {
			SharedPreferences settings2 = getSharedPreferences("Target_PREF", 0);
			String strTitle = settings2.getString("Target Item Title", "");
			if (strTitle.equals("Target Time"))
				setWorkoutValue(15,
						(int) settings2.getInt("Target Time", 1800));
			else if (strTitle.equals("Target Distance")) {
				float fGoalDistance = settings1.getFloat("Target Distance",
						10.0f);
				// The distance goal is read from Sport_Type_PREF in kilometres and stored in
				// meters: the default 10.0 becomes 10000.
				setWorkoutValue(16, (int) (fGoalDistance * 1000));
			} else if (strTitle.equals("Target Calories"))
				setWorkoutValue(17,
						(int) settings2.getInt("Target Calories", 50));
		}
	}

	public String getISO8601() {
		DateFormat df = getISO8601DateFormat();
		return df.format(new Date());
	}

	public DateFormat getISO8601DateFormat() {
		TimeZone tz = TimeZone.getTimeZone("UTC");

		DateFormat timestampFormatData = null;
		// A new instance per call, since SimpleDateFormat is not thread-safe; the literal 'Z' is
		// correct only because the zone is set to UTC.
		timestampFormatData = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss'Z'");
		timestampFormatData.setTimeZone(tz);

		return timestampFormatData;
	}

	private void setWorkoutValue(int nIndex, int nValue) {
		switch (nIndex) {
		case 0:
			mWorkoutWrapper.duration = nValue;
			break;
		case 1:
			// This code ignores nValue and counts one more pause.
			mWorkoutWrapper.pausedNum++;
			break;
		case 2:
			// Pause time accumulates, unlike duration, which is overwritten.
			mWorkoutWrapper.pausedTime += nValue;
			break;
		case 3:
			mWorkoutWrapper.calorie = nValue;
			break;
		case 4:
			mWorkoutWrapper.distance = nValue;
			break;
		case 7: {
			// Max fields only ever grow; a zero minimum is treated as nothing recorded yet.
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
		// Codes not listed are ignored.
		default:
			break;
		}
	}

	private void setWorkoutValue(int nIndex, String strValue) {
		// String fields are left untouched when no workout exists.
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
		setWorkoutValue(14, nSportTypeId);
	}

	private long getPauseTime() {
		// Whole seconds since the last reference, truncated: reference 10700 ms and now 13200 ms
		// give 13 - 10 = 3.
		long lPauseTime = (System.currentTimeMillis() / 1000 - m_lCurrentTimeUTC / 1000);
		// The reference moves by whole seconds only (10700 becomes 13700), so the sub-second
		// remainder carries into the next call instead of being lost.
		m_lCurrentTimeUTC += lPauseTime * 1000;
		m_lCurrentCalorieUTC = m_lCurrentTimeUTC;

		return lPauseTime;
	}

	private void everyTimeUpdateWorkout() {
		if (!m_bPauseSport) {
			setWorkoutValue(0, (int) (m_lTotalTime / 1000));
		}

		// getPauseTime advances its reference on every call, so it must run once per pass whether
		// or not the sport is paused.
		setWorkoutValue(2, (int) getPauseTime());
		if (m_lTotalTime != 0) {
			// Skipped while no time has accumulated; speed is stored as an int scaled by 1000, so
			// 2.5 becomes 2500.
			setWorkoutValue(8, (int) (getAvgSpeed() * 1000));
		}
	}

	private void everyMinuteUpdateWorkout() {

		setWorkoutValue(8, (int) (getAvgSpeed() * 1000));
		setWorkoutValue(10, getAvgAntBPM());
		setWorkoutValue(11, getAntBPM());
		setWorkoutValue(12, getAvgAntCadence());
		setWorkoutValue(13, getAntCadence());
		setWorkoutValue(20, (int) getPace());
		setWorkoutValue(21, (int) getAvgPace());
	}

	private WorkoutPhotosWrapper getPhotoLinkedList() {
		// Returns the head without removing it; null when empty.
		if (m_PhotoLinkedList.size() == 0)
			return null;

		return m_PhotoLinkedList.getFirst();
	}

	@Override
	public void onResult(String strResult) {
		try {
			if (mMemberDTO.getCurrentMode() == 13) {
				mMemberDTO.parseJson(strResult);
				String strRetCode = mMemberDTO.getReturnCode();
				if (strRetCode.equals("RET_OK")) {
					mMemberWrapper.contactEmail = emailEdit;
					mMemberWrapper.insertMembersDB(mMemberWrapper);
				}
				return;
			}

			if (mMemberDTO.getCurrentMode() == 11) {
				mMemberDTO.clearCurrentMode();
				return;
			}

			if (mMemberDTO.getCurrentMode() == 17) {
				// An auth failure on a mode 17 reply triggers a fresh login from the saved
				// credentials.
				if (strResult != null && strResult.indexOf("RET_AUTH_EXCEPTION") >= 0) {
					autoLogin();
				}
				mMemberDTO.clearCurrentMode();
				return;
			}

			if (mMemberDTO.getCurrentMode() == 10) {
				mMemberDTO.parseJson(strResult);
				String strRetCode = mMemberDTO.getReturnCode();
				if (strRetCode.equals("RET_OK")) {

					// Modes 10 and 8 store the session cookie and then fall through to the route
					// or workout parsing below.
					m_strSessionId = mMemberDTO.getCookie();
				}
			} else if (mMemberDTO.getCurrentMode() == 8) {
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
					if (m_nWorkoutMode == 0) {
						mWorkoutWrapper.guid = mWorkoutsDTO.getGuid();
						// While the DB thread is ready this returns before the end of the method,
						// so m_bTransmitted keeps its value.
						if (m_bDBThreadReady) {
							return;
						} else {
							// Track points are re-keyed to the server guid only after that guid
							// has been stored on mWorkoutWrapper above.
							if (m_nTrackPointLastDBIndex > 0 && !m_bBatchUpload)
								updateTrackPoint();
							m_nTreackPointFrisetDBIndex = m_nUploadTrackPointLastIndex;
						}

					} else if (m_nWorkoutMode == 1) {
						if (m_bDBThreadReady) {
							return;
						} else {
							if (!m_bBatchUpload)
								updateTrackPoint();
							m_nTreackPointFrisetDBIndex = m_nUploadTrackPointLastIndex;
						}
					} else if (m_nWorkoutMode == 4) {
						WorkoutPhotosWrapper workoutPhotosWrapper = this
								.getPhotoLinkedList();
						if (workoutPhotosWrapper == null)
							return;
						mDBBean.updateWorkoutPhotosDB(
								workoutPhotosWrapper.guid,
								workoutPhotosWrapper.timestamp);
					}
				} else if (m_bTransmitted) {
					mWorkoutWrapper.isComplete = "N";
					mWorkoutWrapper.isTransmitted = "N";
				} else {
					strRetCode = mWorkoutsDTO.getReturnCode();
					if (strRetCode.equals("RET_SERVER_ERR")) {
						mMessageHandler.sendEmptyMessage(3);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		m_bTransmitted = false;

	}

	private void autoLogin() {
		SharedPreferences settings2 = getSharedPreferences("EMAIL_PREF", 0);
		int nLoginMode = settings2.getInt("Login mode", -1);
		if (nLoginMode == 0) {
			String strEmail = settings2.getString("Email", "");
			String strPassword = settings2.getString("Password", "");
			if (!strEmail.equals("") && !strPassword.equals(""))
				mMemberDTO.loginEmail(strEmail, strPassword, false,
						getString(R.string.dialog_message_2));
		} else if (nLoginMode == 1) {
			String strToken = settings2.getString("Oauth token", "");
			String strUserId = settings2.getString("User id", "");

			String strEmail = settings2.getString("Facebook email", "");
			if (!strToken.equals("") && !strUserId.equals("")) {
				mMemberDTO.loginFacebook(strEmail, strUserId, strToken, false,
						getString(R.string.dialog_message_2));
			}
		}
	}

	private void updateTrackPoint() {
		if (m_nTrackPointLastDBIndex <= m_nUpdateTrackIndex)
			return;

		// All rewrites share one transaction; an exception skips setTransactionSuccessful, so
		// endTransaction rolls the whole batch back and the cursor is not advanced.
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
				// Each point moves from its old guid to the workout guid; the old guid is passed
				// so the stored row can still be found.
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

	private void insertTrackPointDB() {
		if (m_nTreackPointDBIndex >= m_TodayTrackList.size())
			return;

		mDBBean.myDatabase.beginTransaction();
		try {
			// Inserts the half-open range from m_nTreackPointDBIndex up to
			// m_nTrackPointLastDBIndex, bounded by the list size.
			for (int i = m_nTreackPointDBIndex; i < m_nTrackPointLastDBIndex; i++) {
				if (i >= m_TodayTrackList.size())
					break;

				TrackPointsWrapper trackPoint = m_TodayTrackList.get(i);
				mDBBean.insertWorkoutTrackPointsDB(trackPoint);
			}
			// The cursor moves only when the loop finishes without an exception, so a failed batch
			// is inserted again next time.
			m_nTreackPointDBIndex = m_nTrackPointLastDBIndex;
			mDBBean.myDatabase.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			mDBBean.myDatabase.endTransaction();
		}
	}

	private void openAlertDialogTwoBtn(String strTitle, String strMessage,
			boolean bGpsStopNotify, boolean bIsTwoBtn, boolean bPlayChallenge) {
		// Saved for the shared onPromptOk and oPromptCancel listeners, which are reused across
		// prompts.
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
			// An empty label with a null listener turns this into a one-button box.
			mPromptMessageBox.setNegativeButton("", null);
		}
		mPromptMessageBox.show();
	}

	public void clearWorkoutData() {
		// The lists are left intact while m_bDBThreadReady is set; counters are reset either way.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2) {
			m_bIsWorkoutDone = true;
			if (m_bLoginStatus) {
				boolean bShowBfo = true;
				// Without result data the toast stays enabled; a "del" extra of true suppresses
				// it.
				if(data != null)
					bShowBfo = !data.getBooleanExtra("del", false);
				if (bShowBfo)
					if (isTransmitted())
						Toast.makeText(this, getString(R.string.workout_not_ready),
								Toast.LENGTH_LONG).show();
			}
			clearWorkoutData();
			// The workout record is cleared only when the DB thread is not ready, matching
			// clearWorkoutData.
			if (!m_bDBThreadReady) {
				mWorkoutWrapper.workoutClear();
			}
			updateAllUI();
		}
	}

	private boolean isUploadTransmitted() {
		boolean bTfnm = false;
		// True as soon as any of checks 0, 1 and 2 is true; later checks are skipped.
		bTfnm = isTransmitted(0);
		if (!bTfnm)
			bTfnm = isTransmitted(1);
		if (!bTfnm)
			bTfnm = isTransmitted(2);

		return bTfnm;
	}

	private boolean isTransmitted() {
		boolean bTfnm = false;
		// The wrapper's "N" flag takes the place of check 0 here.
		if (mWorkoutWrapper.isTransmitted.equals("N"))
			bTfnm = true;
		if (!bTfnm)
			bTfnm = isTransmitted(1);
		if (!bTfnm)
			bTfnm = isTransmitted(2);

		return bTfnm;
	}

}
