package com.lannozo.android.gogosports.activity;

import android.app.TabActivity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import com.lannozo.android.gogosports.AntPlusManager;
import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.SlideSwitch;
import com.lannozo.android.gogosports.bfo.AlarmClockInterfaceBFO;
import com.lannozo.android.gogosports.bfo.DBInterfaceBFO;
import com.lannozo.android.gogosports.bfo.HttpRequestInterfaceBFO;
import com.lannozo.android.gogosports.dao.DBBean;
import com.lannozo.android.gogosports.dto.RoutesDTO;
import com.lannozo.android.gogosports.dto.WorkoutsDTO;
import com.lannozo.android.gogosports.wrapper.SettingParamsWrapper;
import com.lannozo.android.gogosports.wrapper.TrackPointsWrapper;
import com.lannozo.android.gogosports.wrapper.WorkoutPhotosWrapper;
import com.lannozo.android.gogosports.wrapper.WorkoutWrapper;

import java.io.File;
import java.util.LinkedList;
import java.util.TimeZone;

public class MySportActivity extends TabActivity implements DBInterfaceBFO, HttpRequestInterfaceBFO,
							Animation.AnimationListener, View.OnClickListener, LocationListener, GpsStatus.Listener, 
							AntPlusManager.Callbacks, AlarmClockInterfaceBFO {

	public static DBBean mDBBean = null;

	// Add slideswitch 
	SlideSwitch m_switchLock;
	
	public WorkoutWrapper mWorkoutWrapper;	//Db workout
	private RoutesDTO mRoutesDTO;
	private WorkoutsDTO mWorkoutsDTO;
	
	private boolean m_bloadTrackPoint;
	private boolean m_bAutoShareFacebook;
	private boolean m_bAutoPause;
	
	private int m_nCountdown;	
	public int m_nSportStatus;
	
	private int m_nCurrentTab;		//Tab index
	
	public String m_strRouteId;
	public LinkedList<TrackPointsWrapper> m_TodayTrackList;
	public LinkedList<TrackPointsWrapper> m_SelectRouteTrackList;
	public LinkedList<WorkoutPhotosWrapper> m_PhotoLinkedList;
	
	public LinkedList<Integer> m_MessageThread;
	
	private int m_nTrackPointLastDBIndex;		//追加dbIndex位置;
	private int m_nUploadTrackPointLastIndex;	//提交dbIndex位置;
	private int m_nTreackPointFrisetDBIndex;	//提交Track Point firstIndex
	private int m_nWorkoutMode;			//Workout transmi mode
	private boolean m_bWorkoutDTO;
	
	//Http session id
	public static String m_strSessionId = "";
	public static boolean m_bLoginStatus = false;
	private boolean m_bUploadOk;
	private boolean m_bUpLoad;
	private boolean m_bDBThreadReady;
	private boolean m_bCancelThrad;			//取消workout提交
	private boolean m_bUpdateUnreadCount;
	private boolean m_bBatchUpload;			//Batch Upload Workout

	// UI Handler
	Handler mMessageHandler;

	
	public boolean isUpLoad() {
		return m_bUpLoad;
	}
	
	public void addMessageThread(int nMode) {
		
		if (m_MessageThread != null) {
			m_MessageThread.add(nMode);
			// m_bUpLoad keeps a single worker draining the queue; it is cleared only when that
			// worker finishes, so later modes are appended to the running worker instead of
			// starting another.
			if (!m_bUpLoad) {
				m_bUpLoad = true;
				startThread();
			}
		}
	}
	
	private void startThread() {
		Thread mThreadDB = new Thread(new Runnable(){

			@Override
			public void run() {
				
				int nLoopFor = m_MessageThread.size();
				for (int nLoop = 0; nLoop < nLoopFor; nLoop++) {
					
					if (mDBBean == null)
					{
						m_MessageThread.clear();
						break;
					}
					// The head is only peeked here and removed after its mode is handled, so while
					// it runs it still counts in the queue size that addMessageThread sees.
					int nMode = m_MessageThread.getFirst();
					if (nMode == 0) {
						m_nTrackPointLastDBIndex = m_TodayTrackList.size();	// second track point;
						m_nUploadTrackPointLastIndex = m_nTrackPointLastDBIndex;
						setEndDatetime(mWorkoutWrapper);
						insertTrackPointDB();
						//create workout
						if (m_bLoginStatus) {
							mWorkoutsDTO.setInterface(MySportActivity.this);
							if (m_bBatchUpload)
								uploadTrackPoint(true, 0, m_nTrackPointLastDBIndex);
							else {
								m_nWorkoutMode = 0;
								mWorkoutsDTO.addWorkout(mWorkoutWrapper, m_TodayTrackList, m_nTreackPointFrisetDBIndex,
										m_nTrackPointLastDBIndex, false, m_strSessionId);
							}
						}
						
						mDBBean.insertWorkoutDB(mWorkoutWrapper);
					} else if (nMode == 1) {
						m_nWorkoutMode = nMode;
						everyMinuteUpdateWorkout();
						
						if(m_nSportStatus == 0) {
							m_nTrackPointLastDBIndex = m_TodayTrackList.size();	// second track point;
							insertTrackPointDB();
						}
						
						m_nUploadTrackPointLastIndex = m_nTrackPointLastDBIndex;
						setEndDatetime(mWorkoutWrapper);
						if (m_bLoginStatus && (mWorkoutWrapper.guid.length() == 22)) {
							m_bUploadOk = false;
							if (m_bBatchUpload) {
								uploadTrackPoint(false, m_nTreackPointFrisetDBIndex, m_nTrackPointLastDBIndex);
							}
							else {
								mWorkoutsDTO.updateWorkout(mWorkoutWrapper, m_TodayTrackList, m_nTreackPointFrisetDBIndex,
										m_nTrackPointLastDBIndex, false, m_strSessionId);
							}
							// On failure the row is stored as incomplete and not transmitted; on
							// success it is written twice, here and again below.
							if (!m_bUploadOk) {
								mWorkoutWrapper.isComplete = "N";
								mWorkoutWrapper.isTransmitted = "N";
							} else {
								mDBBean.updateWorkout(mWorkoutWrapper);
							}
						}
						mDBBean.updateWorkout(mWorkoutWrapper);
					} else if (nMode == 2) {
						mDBBean.updateWorkout(mWorkoutWrapper);
					} else if (nMode == 3) {
						m_nWorkoutMode = 3;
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
					} else if (nMode == 4) {
						m_nWorkoutMode = 4;
						WorkoutPhotosWrapper workoutPhotosWrapper = getPhotoLinkedList();
						if (m_bLoginStatus) {
							// The stored photo is reloaded with bounds 800 by 800 and saved again
							// under the same timestamp name before it is uploaded.
							Bitmap bitmap = mWorkoutsDTO.convertToBitmap(DBBean.IMAGE_PATH + File.separator + workoutPhotosWrapper.timestamp + ".jpg",800,800);
							mWorkoutsDTO.saveBitmap(bitmap, workoutPhotosWrapper.timestamp + ".jpg");
							if (workoutPhotosWrapper.guid.length() == 22) {
								mWorkoutsDTO.setImagePath(DBBean.IMAGE_PATH + File.separator + workoutPhotosWrapper.timestamp + ".jpg");
								mWorkoutsDTO.workoutPhotosAdd(workoutPhotosWrapper, false, m_strSessionId, "");
							}
							// The photo is dropped from the list only when logged in; otherwise it
							// stays at the front.
							m_PhotoLinkedList.removeFirst();
						}
					} else if (nMode == 5) {
						m_nWorkoutMode = 5;
						if (m_bLoginStatus) {
							addTag();
						}
					} else if (nMode == 6) {
						//读取Route track
						m_nWorkoutMode = 6;
						if (!m_strRouteId.equals("")) {
							m_SelectRouteTrackList.clear();
							// m_bWorkoutDTO is false only while the route query fills
							// m_SelectRouteTrackList, and handler message 9 follows it.
							m_bWorkoutDTO = false;
							mRoutesDTO.setTrackPointsLinkedList(m_SelectRouteTrackList);
							mRoutesDTO.routeDataQueryGPX(m_strRouteId, false, m_strSessionId, "");
							mMessageHandler.sendEmptyMessage(9);
						}
						// The route id is cleared whether or not it was used, so a repeated mode 6
						// does nothing until a new id is set.
						m_strRouteId = "";
						m_bWorkoutDTO = true;
					} else if (nMode == 7) {
						m_nWorkoutMode = 7;
					}
					m_MessageThread.removeFirst();
					
					// restart over the messages queued meanwhile
					if ((nLoop==nLoopFor-1) && m_MessageThread.size() > 0) {
						 // Setting nLoop to -1 makes the for-increment restart it at 0, so a batch
						 // of 2 with 3 more queued meanwhile goes on for 3 more passes before the
						 // worker ends.
						 nLoop = -1;
						 nLoopFor = m_MessageThread.size();
					}
				}
				m_bUpLoad = false;
			}
		});
		mThreadDB.start();
	}
	
	private void addTag() {
		// Without a 22-character guid the tags with key "0" are only rekeyed locally; otherwise
		// they are sent as one comma-joined string, e.g. "run,park", and rekeyed only on success.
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
	private String getDayString(long utc) {
		TimeZone tz = TimeZone.getDefault();
		// Both times are shifted by the raw zone offset and cut to whole days, so a difference of
		// 0 shows today, 1 yesterday and 3 the days-ago text with 3. A time after now gives a
		// negative count and also takes the days-ago text.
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
	
	public boolean getDBUploadTrackPoint( ) {
		
		boolean bOK = true;
		
		// Defaults to true; only a stored "N" in column 2 turns instant upload off, and a missing
		// row keeps it on.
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
	
	@Override
	public void onDBThreadReady() {
		
		// True only while these uploads run, so setCancelThrad disconnects only during them.
		// Workouts go first because they can rekey photos and tags; the later passes pick up what
		// is left with 22-character guids.
		m_bDBThreadReady = true;
		uploadWorkout();
		uploadWorkoutPhoto();
		uploadTag();
		
		mWorkoutWrapper.workoutClear();
		mDBBean.setDialogButton(false);
		mDBBean.closeLoadingDialog();
		
		mMessageHandler.sendEmptyMessage(11);
		m_bDBThreadReady = false;
	}
	
	public void setUpdateUnreadCount( boolean UpdateUnreadCount ) {
		m_bUpdateUnreadCount = UpdateUnreadCount;
	}
	//读取Y/N设置值，若为空则返回默认值
	private boolean getSettingParamsValue( SettingParamsWrapper settingParamsWrapper, String strCaption, boolean bFirst ){
		
		boolean bOK = true;
		String strValue = settingParamsWrapper.getSettingParams(strCaption);
		// "N" gives false, an empty value gives bFirst, and any other value gives true.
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
		m_bCancelThrad = bCancel;
		
		if( m_bDBThreadReady ) {
			mWorkoutsDTO.disconnect();
		}
	}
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
						
						// isComplete is read before it is overwritten with "Y", because it decides
						// between the create, text-only and full update branches below.
						if (mWorkoutWrapper.isComplete.equals("Y"))
							bComplete = true;
						mWorkoutWrapper.isComplete = "Y";
						mWorkoutWrapper.isTransmitted = "Y";
						// The guid is kept before the request because a successful add can replace
						// it, and tags, photos and the first track point are rekeyed from this old
						// guid to the new one.
						strOldGuid = mWorkoutWrapper.guid;	//校正后应修改tag\photo guid
						
						getWorkoutTraclPointDB(m_TodayTrackList);
						m_nWorkoutMode = 0;
						m_bWorkoutDTO = true;
						
						// Cleared before each request so a true left over from an earlier request
						// is not read as this one's result.
						m_bUploadOk = false;
						
						// A guid of exactly 22 characters is treated as already on the server and
						// gets an update; any other length gets addWorkout, and a workout already
						// marked complete only has its description and privacy resent.
						if ( mWorkoutWrapper.guid.length() != 22 && !bComplete) {	//执行新建
							if (mWorkoutWrapper.sportModeId.equals("-1")) {
								mWorkoutsDTO.setManualInputStatus(true);
							}
							if (m_bBatchUpload)
								uploadTrackPoint(true, 0, m_TodayTrackList.size());
							else {
								m_nWorkoutMode = 0;
								mWorkoutsDTO.addWorkout(mWorkoutWrapper, m_TodayTrackList, 0, m_TodayTrackList.size(), false, m_strSessionId);
							}
							if (m_bUploadOk) {	//修改guid
								mDBBean.updateWorkoutTagDB(mWorkoutWrapper.guid, strOldGuid, false);
								mDBBean.updateWorkoutPhotosGuidDB(mWorkoutWrapper.guid, strOldGuid);
							}
						} else if (bComplete) {
							m_nWorkoutMode = 3;
							mWorkoutsDTO.updateWorkout(mWorkoutWrapper.guid, mWorkoutWrapper.description, 
									mWorkoutWrapper.workoutPrivacy, mWorkoutWrapper.mapPrivacy, false, m_strSessionId, "");
						} else {	//执行提交
							if (m_bBatchUpload)
								uploadTrackPoint(false, 0, m_TodayTrackList.size());
							else {
								m_nWorkoutMode = 1;
								mWorkoutsDTO.updateWorkout(mWorkoutWrapper, m_TodayTrackList, 0, 
										m_TodayTrackList.size(), false, m_strSessionId);
							}
						} 
						
						if (m_bUploadOk) {	//对workoutTrackPoint Guid更新；
							mDBBean.updateWorkout(mWorkoutWrapper, strOldGuid);
							if (m_TodayTrackList.size() > 0) {
								m_TodayTrackList.get(0).guid = mWorkoutWrapper.guid;
								m_TodayTrackList.get(0).isTransmitted = "Y";
								mDBBean.updateWorkoutTrackPointsDB(m_TodayTrackList.get(0), strOldGuid);
							}
							// After a success the photos and tags below are looked up under the
							// new guid, since they were rekeyed above.
							strOldGuid = mWorkoutWrapper.guid;
						}
					} 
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
	
	private void uploadTag() {
		Cursor cursor = mDBBean.queryWorkoutTagGroupTransmitted();
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			do {
				String strOldGuid = cursor.getString(0);
				// Only tags of 22-character guids are sent; on success they are rekeyed to the
				// same guid.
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
	
	private void getWorkoutPhotos(String strOldGuid) {
		//同一个guid多张photo
		if (strOldGuid.length() < 22 )
			return ;
		Cursor cursor = mDBBean.queryWorkoutPhotosTransmitted(strOldGuid);
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				// One wrapper is reused for every row; it is pushed to the front of the photo list
				// for the request and popped after.
				WorkoutPhotosWrapper workoutPhotosWrapper = new WorkoutPhotosWrapper();
				cursor.moveToFirst();
				do {
					m_nWorkoutMode = 4;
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
	private void getTagDB(String strOldGuid){
		// Guids shorter than 22 characters are skipped with no request, so m_bUploadOk stays as
		// the caller left it.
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
			m_nWorkoutMode = 5;
			mWorkoutsDTO.workoutsAddTag(strOldGuid, strTag, false, m_strSessionId, "");
		}
	}
	/**
	 * Rows are appended to m_TodayTrackList, which the caller clears first.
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
	public void setCountdown(int nCountdown) {
		m_nCountdown = nCountdown;	
		// The countdown is also shown as text on the lock switch's left view.
		m_switchLock.updateLeftView(R.drawable.second, String.valueOf(m_nCountdown));
	}
	
	public int getCountdown() {
		return m_nCountdown;
	}
	
}
