package com.lannozo.android.gogosports.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.bfo.DBInterfaceBFO;
import com.lannozo.android.gogosports.bfo.HttpRequestInterfaceBFO;
import com.lannozo.android.gogosports.bfo.MessageBoxBFO;
import com.lannozo.android.gogosports.dao.DBBean;
import com.lannozo.android.gogosports.dto.BaseDTO;
import com.lannozo.android.gogosports.dto.WorkoutsDTO;
import com.lannozo.android.gogosports.wrapper.LastUpdateTimeWrapper;
import com.lannozo.android.gogosports.wrapper.TrackPointsWrapper;
import com.lannozo.android.gogosports.wrapper.WorkoutPhotosWrapper;
import com.lannozo.android.gogosports.wrapper.WorkoutWrapper;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;

import org.json.JSONException;

public class WorkoutsActivity extends ListActivity implements DBInterfaceBFO,
		HttpRequestInterfaceBFO, OnItemClickListener, OnGestureListener,
		OnScrollListener {
	private boolean m_bBatchUpload = true;
	private boolean m_bBatchDownloadWorkout = true;
	public final static int PRELOAD_WORKOUT = 25;
	private int m_nListViewItemCount = 0;
	private int m_nLoadDataErrCount = 0;
	private final int WORKOUT_DONE = 0;

    private LinkedList<WorkoutData> m_ListViewData = new LinkedList<WorkoutData>();
	private ViewHolder holder = null;
	private EfficientAdapter m_adapter;

	public WorkoutsDTO mWorkoutsDTO = null;
	private LinkedList<WorkoutWrapper> mWorkoutList = new LinkedList<WorkoutWrapper>();
	private final static int FLING_CLICK = 0;
	private final static int FLING_LEFT = 1;
	private final static int FLING_RIGHT = 2;
	private int flingState = FLING_CLICK;
	private GestureDetector mGestureDetector;
	private int m_nFristIndex = 0;
	private boolean m_bUpdate = false;
	private int m_nShowTotalCount = 0;
	private ListView mListView;
	private	String m_strUserGuid = "";
	private boolean m_bCancelThrad = false;
	private boolean m_bSynchronouUpload = false;
	private int m_nTimeZone;
	private final static int UPLOAD_WORKOUT = 0;
	private final static int UPLOAD_PHOTO = 1;
	private final static int UPLOAD_TAG = 2;
	private int m_nCheckPosition;
	private LinkedList<String> m_ListNoSynchronous = new LinkedList<String>();
	private String sportingGuid = "";
	private boolean m_bAgainUpdateWorkout = false;
	private String m_strErrUpload = "";
	public static WorkoutsActivity m_instance = null;
	private boolean m_bStopUploadWorkout = false;
	private boolean m_bThread = false;
	private boolean m_bDBData = false;
	int m_nFirstIndexDB;
	int m_nEndIndexDB;
	long m_lCreateBefore = 0;
	private WorkoutWrapper mWorkoutWrapper = new WorkoutWrapper();
	public LinkedList<WorkoutPhotosWrapper> m_PhotoLinkedList = new LinkedList<WorkoutPhotosWrapper>();
	private final int HANDLER_UPDATE_LISTVIEW = 0;
	private final int HANDLER_BUTTON_GONE = 1;
	public final int HANDLER_INTERNET_ERROR = 2;
	public final int HANDLER_SERVER_ERROR = 3;
	public final int HANDLER_CLOSE_DIALOG = 4;
	public final int HANDLER_UPLOAD_ERROR = 5;
    private boolean m_bUploadOk;
    private double mTotalDBCount;
    private double mFailCount;
    private int mWorkoutCount;
    private int mPhotoCount;
    private int mTagCount;
    private double mPassCount;
    
    public final static int DURATION_VALUE = '\u0000';
    public final static int DISTANCE_VALUE = '\u0001';
    public final static int CALORIE_VALUE = '\002';
    
	private Handler mMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_UPDATE_LISTVIEW) {
				m_bUpdate = m_bDBData;

				if (m_ListViewData.size() > PRELOAD_WORKOUT) {
					setListItemCount(PRELOAD_WORKOUT);
				} else {
					setListItemCount(m_ListViewData.size());
				}
				m_nShowTotalCount = 1;
			} else if (msg.what == HANDLER_BUTTON_GONE) {
				isShowBtn();
				
				if (m_bHideSynchronouBtn && MySportActivity.getInstance() != null) {
					MySportActivity.getInstance().hideMusicBtn();
				}

				m_bUpdate = false;
				updateWorkout();
			
			} else if (msg.what == HANDLER_INTERNET_ERROR) {
				Toast.makeText(WorkoutsActivity.this, "請檢查網路連線",
						Toast.LENGTH_SHORT).show();
				
			} else if (msg.what == HANDLER_SERVER_ERROR) {
				Toast.makeText(WorkoutsActivity.this, "上傳失敗 , 請重新上傳",
						Toast.LENGTH_SHORT).show();
				
			} else if (msg.what == HANDLER_CLOSE_DIALOG) {
				MySportActivity.mDBBean.closeLoadingDialog();
				m_Synchronizing = false;
			} else if (msg.what == HANDLER_UPLOAD_ERROR) {
                showErrorDialog(getString(R.string.app_name), m_strErrUpload);
			}
		}
	};

	static final public WorkoutsActivity getInstance() {
		return m_instance;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workout_list_view);
		mListView = (ListView) findViewById(android.R.id.list);

		m_instance = this;

		mGestureDetector = new GestureDetector(this);
		m_adapter = new EfficientAdapter(this);
		setListAdapter(m_adapter);
		getListView().setOnItemClickListener(this);
		getListView().setOnScrollListener(this);

		mWorkoutsDTO = new WorkoutsDTO();
		mWorkoutsDTO.setInterface(m_instance);
		mWorkoutsDTO.setWorkoutLinkedList(mWorkoutList);

        TimeZone timeZone = TimeZone.getDefault();
        m_nTimeZone = timeZone.getRawOffset();

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        m_bAgainUpdateWorkout = true;
    }

	private void threadDB() {
		if (!m_bThread) {
			m_bThread = true;
			m_nLoadDataErrCount = 0;
			new Thread(new Runnable() {

				@Override
				public void run() {
					getDBData();
					m_bThread = false;
				}
			}).start();
		}
	}

    private void getDBData() {

        WorkoutData workoutData;

        int nTitleIndex = 0;
        long lBefDataDay = -1;

        if (MySportActivity.mDBBean != null) {
            if (m_ListViewData.size() > 0) {
                for (int i = m_ListViewData.size() - 1; i >= 0; i--) {

                    WorkoutData data = (WorkoutData) m_ListViewData.get(i);

                    if (data.lDayCount != -1) {
                        nTitleIndex = i;
                        lBefDataDay = data.lDayCount;
                        break;
                    }
                }
            }

            Cursor cursor = MySportActivity.mDBBean.queryWorkout(WelcomeActivity.m_strUserGuid, m_nFristIndex);
            if (cursor != null) {

                WorkoutData dataContext;
                cursor.moveToFirst();
                int nDayCount = cursor.getCount();

                for (int i = 0; i < cursor.getCount(); i++) {
                    dataContext = new WorkoutData();

                    long lDataDay = (cursor.getLong(16) + m_nTimeZone) / 1000 / 3600 / 24;

                    if (lDataDay == lBefDataDay) {

                        workoutData = m_ListViewData.get(nTitleIndex);
                        workoutData.nCalorie += cursor.getInt(23);
                        workoutData.nDistance += cursor.getInt(24);
                        workoutData.nDuration += cursor.getInt(19);
                        workoutData.bUpdateTitle = true;
                        m_ListViewData.set(nTitleIndex, workoutData);

                    } else {
                        lBefDataDay = lDataDay;
                        nTitleIndex = m_ListViewData.size();

                        if (nTitleIndex > 0) {
                            WorkoutData previousData = m_ListViewData.getLast();
                            previousData.bShowLine = false;
                        }

                        workoutData = new WorkoutData();
                        workoutData.nCalorie = cursor.getInt(23);
                        workoutData.nDistance = cursor.getInt(24);
                        workoutData.nDuration = cursor.getInt(19);
                        workoutData.lUtc = cursor.getLong(16);
                        workoutData.lDayCount = lBefDataDay;
                        m_ListViewData.add(workoutData);
                    }

                    workoutData.nDataCount++;

                    if (cursor.getString(35) == null || !cursor.getString(35).equals("N"))
                        dataContext.bIsfinished = true;
                    else
                        dataContext.bIsfinished = false;

                    if (cursor.getString(36) == null || !cursor.getString(36).equals("N")) {
                        if (MySportActivity.m_bLoginStatus)
                            dataContext.bIsNoSynchronous = IsNoSynchronous(cursor.getString(0));
                        else
                            dataContext.bIsNoSynchronous = true;
                    } else
                        dataContext.bIsNoSynchronous = true;

                    dataContext.strGuid = cursor.getString(0);
                    dataContext.nSportTypeId = (int) cursor.getLong(2);
                    dataContext.nLike = cursor.getInt(37);
                    dataContext.nCommend = cursor.getInt(38);
                    dataContext.isLike = cursor.getString(39);
                    dataContext.nCalorie = cursor.getInt(23);
                    dataContext.nDistance = cursor.getInt(24);
                    dataContext.nDuration = cursor.getInt(19);
                    dataContext.lUtc = cursor.getLong(16);

                    m_ListViewData.add(dataContext);

                    cursor.moveToNext();
                }

                if (nDayCount == 0 && !m_bStopUploadWorkout && MySportActivity.m_bLoginStatus) {

                    cursor.close();
                    m_bUploadOk = false;

                    if (m_ListViewData.size() > 0) {
                        WorkoutData data = m_ListViewData.getLast();
                        m_lCreateBefore = data.lUtc;
                    }

                    mWorkoutsDTO.workoutsQuery(WelcomeActivity.m_strUserGuid, m_lCreateBefore, 0, false,
                            MySportActivity.m_strSessionId, "");

                    if (m_bUploadOk) {

                        if (mWorkoutsDTO.getDataCount() <= 0 && m_bUploadOk)
                            m_bStopUploadWorkout = true;

                        m_nLoadDataErrCount++;
                        if (m_nLoadDataErrCount > 3) {
                            return;
                        }

                        writeDB();
                        getDBData();
                    }

                    if (!m_bStopUploadWorkout)
                        m_bUpdate = true;
                } else {

                    if (m_nFristIndex == 0)
                        mMessageHandler.sendEmptyMessage(HANDLER_UPDATE_LISTVIEW);

                    m_nFristIndex += nDayCount;
                    cursor.close();
                }
            }
        }
    }

	private boolean IsNoSynchronous(String guid) {
		boolean bNotTransmitted = false;
		for (int j = 0; j < m_ListNoSynchronous.size(); j++) {
			if (m_ListNoSynchronous.get(j).equals(guid)) {
				bNotTransmitted = true;
				break;
			}
		}

		return bNotTransmitted;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (m_bAgainUpdateWorkout) {
			m_bAgainUpdateWorkout = false;

			if (MySportActivity.getInstance() != null) {
				sportingGuid = "";
				if (MySportActivity.getInstance().m_nSportStatus != MySportActivity.SPORT_STOP)
					sportingGuid = MySportActivity.getInstance().mWorkoutWrapper.guid;
			}

			updateWorkout();

			if (MySportActivity.m_bLoginStatus) {
				isShowBtn();
			} else {
				if (MySportActivity.getInstance() != null)
					MySportActivity.getInstance().hideMusicBtn();
			}
		}
	}

	public void updateWorkout() {

		if (!m_bUpdate) {
			m_nListViewItemCount = 0;
			m_ListViewData.clear();
			updateListView();
		}

		mWorkoutList.clear();

		m_nFristIndex = 0;

		strDialogMessage = getString(R.string.processing);
		MySportActivity.mDBBean.startDBThread(this,
				getString(R.string.processing));

	}

	static private String switchDate(Context context, Long utc) {

		String format = context.getResources().getString(
				R.string.tv_workout_format_time);
		DateFormat timestampFormatData = new SimpleDateFormat(format);

		Date date = new Date();
		date.setTime(utc);

		return timestampFormatData.format(date);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (-1 == resultCode) {
			boolean bDel = data.getBooleanExtra("del", false);
			if (bDel) {
				delItem();
			}

            updateListView();

			if (MySportActivity.m_bLoginStatus) {
				isShowBtn();
			}
		}
	}

	private void delItem() {
		m_nFristIndex--;

		boolean bIsTitle = false;
		boolean bNextIsTitle = false;

		WorkoutData workoutData;

        if (m_ListViewData.size() > m_nCheckPosition + 1) {

			workoutData = m_ListViewData.get(m_nCheckPosition + 1);

			if (!workoutData.strDate.equals(""))
				bNextIsTitle = true;
		} else
			bNextIsTitle = true;

		if (m_nCheckPosition > 0 && bNextIsTitle) {
			workoutData = m_ListViewData.get(m_nCheckPosition - 1);

			if (!workoutData.strDate.equals(""))
				bIsTitle = true;
		}

		if (m_ListViewData.size() > 0 && !bIsTitle) {

			int nTitleIndex = -1;
			for (int i = m_nCheckPosition - 1; i >= 0; i--) {

				WorkoutData data = (WorkoutData) m_ListViewData.get(i);

				if (data.lDayCount != -1) {
					nTitleIndex = i;
					break;
				}
			}

			if (nTitleIndex != -1) {
                workoutData = (WorkoutData) m_ListViewData.get(nTitleIndex);
				WorkoutData removeData = (WorkoutData) m_ListViewData
						.get(m_nCheckPosition);
				workoutData.nCalorie -= removeData.nCalorie;
				workoutData.nDistance -= removeData.nDistance;
				workoutData.nDuration -= removeData.nDuration;
				workoutData.strDate = "";
				workoutData.strDistance = "";
				workoutData.strDuration = "";
				workoutData.strCalorie = "";

				workoutData.nDataCount--;
                if (workoutData.nDataCount > 1)
					workoutData.bUpdateTitle = true;
			}
		}
		m_ListViewData.remove(m_nCheckPosition);
		m_nListViewItemCount--;

		if (bNextIsTitle && bIsTitle) {
			m_ListViewData.remove(m_nCheckPosition - 1);
			m_nListViewItemCount--;
		}
	}

    @Override
	protected void onDestroy() {

        super.onDestroy();

		if (MySportActivity.mDBBean != null)
			MySportActivity.mDBBean.closeDialog();

		m_instance = null;

		m_ListViewData.clear();
		m_ListNoSynchronous.clear();
		if (mWorkoutsDTO != null)
			mWorkoutsDTO.setInterface(null);
	}

	@Override
	public void onDBThreadReady() {
		if (m_bSynchronouUpload) {
			m_bSynchronouUpload = false;
			m_bCancelThrad = false;
			uploadWorkout();
			MySportActivity.mDBBean.setDialogButton(false);
			if (mFailCount != 0) {
                m_Synchronizing = false;
            } else {
                m_Synchronizing = true;
            }
			
            MySportActivity.mDBBean.closeLoadingDialog();
			mMessageHandler.sendEmptyMessage(HANDLER_BUTTON_GONE);

		} else {

			if (m_bUpdate || !MySportActivity.m_bLoginStatus) {
				if (!MySportActivity.m_bLoginStatus)
					m_strUserGuid = WelcomeActivity.m_strUserGuid;
			} else {

				LastUpdateTimeWrapper lastUpdateTimeWrapper = new LastUpdateTimeWrapper();
				long lLastUpdateTime = lastUpdateTimeWrapper
						.getLastUpdateTime("WORKOUT");
				m_strUserGuid = WelcomeActivity.m_strUserGuid;

				if (!m_bBatchDownloadWorkout || lLastUpdateTime != 0) {

					m_bUploadOk = false;
					mWorkoutsDTO.workoutsQuery(WelcomeActivity.m_strUserGuid,
							lLastUpdateTime, false, MySportActivity.m_strSessionId,
							"");

					if (m_bUploadOk && mWorkoutList.size() > 0)  {
                        long utc = mWorkoutsDTO.getSystemDatetime();
                        if (utc == 0)
                            utc = mWorkoutList.getFirst().startTime;

						lastUpdateTimeWrapper.setLastUpdateTime(
								lastUpdateTimeWrapper, utc, "WORKOUT");

						writeDB();
					}
				} else {

					m_lCreateBefore = 0;
					m_bUploadOk = false;
					mWorkoutsDTO.workoutsQuery(WelcomeActivity.m_strUserGuid,
							0L, 0, false, MySportActivity.m_strSessionId, "");
					if (m_bUploadOk && mWorkoutList.size() > 0) {
                        long utc = mWorkoutsDTO.getSystemDatetime();
                        if (utc == 0)
                            utc = mWorkoutList.getFirst().startTime;

                        lastUpdateTimeWrapper.setLastUpdateTime(
								lastUpdateTimeWrapper, utc , "WORKOUT");
						writeDB();
					}
				}

				m_bUpdate = true;
			}

			getDBData();

			if (strDialogMessage.equals(getString(R.string.processing)))
				MySportActivity.mDBBean.closeLoadingDialog();

		}

	}

	// 上傳Workout
	private void uploadWorkout() {

        LinkedList<TrackPointsWrapper> todayTrackList;

		boolean bComplete;

		String olderGuid;

		String strSportingGuid = "";

		if (MySportActivity.getInstance() != null) {

			if (MySportActivity.getInstance().m_nSportStatus != MySportActivity.SPORT_STOP)
				strSportingGuid = MySportActivity.getInstance().mWorkoutWrapper.guid;
		}

		todayTrackList = new LinkedList<TrackPointsWrapper>();
		Cursor cursor = MySportActivity.mDBBean.queryWorkoutTransmitted(WelcomeActivity.m_strUserGuid);

        mWorkoutCount = cursor.getCount();

		if (cursor != null) {

			if (cursor.getCount() > 0) {

				cursor.moveToFirst();

				while (true) {
					todayTrackList.clear();
					mWorkoutWrapper.workoutClear();
					bComplete = false;
					if (m_bCancelThrad)
						break;

					mWorkoutWrapper.setDBWorkoutWrapper(cursor);

					Cursor cursorPhoto = MySportActivity.mDBBean.queryWorkoutPhotosTransmitted(mWorkoutWrapper.guid);

					mPhotoCount = cursorPhoto.getCount();
                    Log.d("mHealth", "cursorphoto: " +  cursorPhoto.getCount());

					if (!strSportingGuid.equals(mWorkoutWrapper.guid)) {
						if (mWorkoutWrapper.isComplete.equals("Y"))
							bComplete = true;

						mWorkoutWrapper.isComplete = "Y";
						mWorkoutWrapper.isTransmitted = "Y";
						olderGuid = mWorkoutWrapper.guid;

                        Log.d("mHealth", "photoCount : " + mPhotoCount);

                        getWorkoutTraclPointDB(todayTrackList);

                        for (int count = 0 ; count < todayTrackList.size() / UPLOAD_TRACK_POINT_RANG ; count++)
                            mWorkoutCount ++;

                        m_bUploadOk = false;

						if (mWorkoutWrapper.guid.length() != 22 && !bComplete) {
							if (mWorkoutWrapper.sportModeId.equals("-1"))
								mWorkoutsDTO.setManualInputStatus(true);

							if (m_bBatchUpload) {
								uploadTrackPoint(true, 0, todayTrackList.size(),
										todayTrackList);

							} else {
								mWorkoutsDTO.addWorkout(mWorkoutWrapper,
										todayTrackList, 0,
										todayTrackList.size(), false,
										MySportActivity.m_strSessionId);
							}

							// 若是上傳失敗 , 跳出迴圈避免不必要的上傳
							if (!m_bUploadOk)
								break;

							if (m_bBatchUpload) {
								olderGuid = mWorkoutWrapper.guid;
							} else {

								MySportActivity.mDBBean.updateWorkoutTagDB(mWorkoutWrapper.guid,
										olderGuid, false);

								MySportActivity.mDBBean
										.updateWorkoutPhotosGuidDB(
                                                mWorkoutWrapper.guid, olderGuid);

							}

						} else {
							if (bComplete) {
								mWorkoutsDTO.updateWorkout(
										mWorkoutWrapper.guid,
										mWorkoutWrapper.description,
										mWorkoutWrapper.workoutPrivacy,
										mWorkoutWrapper.mapPrivacy, false,
										MySportActivity.m_strSessionId, "");
							} else {
								if (m_bBatchUpload) {
									uploadTrackPoint(false, 0,todayTrackList.size(), todayTrackList);
								} else {
									mWorkoutsDTO.updateWorkout(mWorkoutWrapper, todayTrackList, 0,
											todayTrackList.size(), false,
											MySportActivity.m_strSessionId);
								}
							}
						}
						if (m_bUploadOk) {
							MySportActivity.mDBBean.updateWorkout(
									mWorkoutWrapper, olderGuid);
							// 以新的Workout Guid更新TrackPoint
							if (todayTrackList.size() > 0) {

								todayTrackList.get(0).guid = mWorkoutWrapper.guid;
								todayTrackList.get(0).isTransmitted = "Y";

								MySportActivity.mDBBean
										.updateWorkoutTrackPointsDB(
												todayTrackList.get(0),
												olderGuid);
							}
							olderGuid = mWorkoutWrapper.guid;
						}

						if (!m_bCancelThrad) {
                            m_bUploadOk = false;
                            getWorkoutPhotos(olderGuid);

                            MySportActivity.mDBBean.delWorkoutPhotos();
						}

					} else {
						break;
					}

					if (!m_bCancelThrad) {
						if (!cursor.moveToNext())
							break;
					} else
						break;
				}
			}

			cursor.close();// 释放内存
		}

		todayTrackList.clear();

		if (mWorkoutWrapper != null) {
			mWorkoutWrapper.workoutClear();
		}
	}

	private void uploadWorkoutPhoto() {
        Cursor cursor = MySportActivity.mDBBean.queryWorkoutPhotosGroupTransmitted();

		String olderGuid;

        Log.d("mHealth", "uploadworkoutphoto : " + cursor.getCount());

		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			while (true) {
				olderGuid = cursor.getString(0);

				if (olderGuid.length() == 22) {
					getWorkoutPhotos(olderGuid);
				}

				if (!m_bCancelThrad) {
					if (!cursor.moveToNext())
						break;
				} else
					break;
			}

			cursor.close();
			MySportActivity.mDBBean.delWorkoutPhotos();
		}
	}

    private void getWorkoutTraclPointDB(LinkedList<TrackPointsWrapper> todayTrackList){

        TrackPointsWrapper trackPointsWrapper;

        // 取出track point資料
        Cursor cursor = MySportActivity.mDBBean.queryWorkoutTrackPointsTransmitted(mWorkoutWrapper.guid);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (true) {
                    trackPointsWrapper = new TrackPointsWrapper();
                    trackPointsWrapper.setDBTrackPointsWrapper(cursor);
                    todayTrackList.add(trackPointsWrapper);
                    if (!cursor.moveToNext())
                        break;
                }
            }

            cursor.close();
        }
    }

    // 上傳WorkoutPhotos
    private void getWorkoutPhotos(String guid) {

        if (guid.length() >= 22) {

            Cursor cursor = MySportActivity.mDBBean
                    .queryWorkoutPhotosTransmitted(guid);

            if (mWorkoutCount == 0)
                mPhotoCount = cursor.getCount();

            Log.d("mHealth", "getWorkoutPhotos : " + cursor.getCount());

            WorkoutPhotosWrapper workoutPhotosWrapper;

            if (cursor.getCount() != 0) {
                workoutPhotosWrapper = new WorkoutPhotosWrapper();

                cursor.moveToFirst();
                while (true) {

                    workoutPhotosWrapper
                            .setDBWorkoutPhotosWrapper(cursor);

                    m_PhotoLinkedList.addFirst(workoutPhotosWrapper);

                    Bitmap bitmap = mWorkoutsDTO.convertToBitmap(
                            DBBean.IMAGE_PATH + File.separator
                                    + workoutPhotosWrapper.timestamp
                                    + ".jpg", 800, 800);

                    mWorkoutsDTO.saveBitmap(bitmap,
                            workoutPhotosWrapper.timestamp + ".jpg");

                    mWorkoutsDTO.setImagePath(DBBean.IMAGE_PATH
                            + File.separator
                            + workoutPhotosWrapper.timestamp
                            + ".jpg");

                    File file = new File(DBBean.IMAGE_PATH
                            + File.separator
                            + workoutPhotosWrapper.timestamp
                            + ".jpg");

                    if (file == null) {
                        mWorkoutsDTO.workoutPhotosAdd(
                                workoutPhotosWrapper, false,
                                MySportActivity.m_strSessionId, "");
                    } else {

                        if (!file.exists()) {
                            MySportActivity.mDBBean
                                    .delWorkoutPhotos(workoutPhotosWrapper.guid);
                        } else if (!m_bCancelThrad) {
                            mWorkoutsDTO.workoutPhotosAdd(
                                    workoutPhotosWrapper, false,
                                    MySportActivity.m_strSessionId, "");
                        }
                    }

                    m_PhotoLinkedList.removeFirst();

                    if (!m_bCancelThrad) {
                        if (!cursor.moveToNext())
                            break;
                    } else
                        break;
                }

                cursor.close();
            }
        }
    }

	private void writeDB() {
		if (MySportActivity.mDBBean != null
				&& MySportActivity.mDBBean.myDatabase != null) {
			WorkoutWrapper workoutWrapper;
			MySportActivity.mDBBean.myDatabase.beginTransaction();
			try {
				for (int i = 0; i < mWorkoutList.size(); i++) {
					workoutWrapper = mWorkoutList.get(i);

					if (workoutWrapper.status.equals("X")) {
						MySportActivity.mDBBean.delWorkout(workoutWrapper.guid);
					} else {

						if (!CompareWorkoutDB(workoutWrapper.guid,
								workoutWrapper)) {
							MySportActivity.mDBBean
									.delWorkout(workoutWrapper.guid);
							MySportActivity.mDBBean
									.insertWorkoutDB(workoutWrapper);
						}
					}
				}

				MySportActivity.mDBBean.myDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				e.getMessage();
			} finally {
				MySportActivity.mDBBean.myDatabase.endTransaction();
				mWorkoutList.clear();
			}
		}
	}

	// 比較資料庫有的相同guid的Workout , 若有則不insert
	private boolean CompareWorkoutDB(String guid, WorkoutWrapper workoutWrapper) {
		boolean bOk = true;
		String strIsTransmitted = "";

		Cursor cursor = MySportActivity.mDBBean.queryWorkoutGuid(guid);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				bOk = false;
				cursor.moveToFirst();

				strIsTransmitted = cursor.getString(36);
			}

			cursor.close();
		}

		if (bOk)
			MySportActivity.mDBBean.insertWorkoutDB(workoutWrapper);
		else if (strIsTransmitted.equals("N"))
			bOk = true;

		return bOk;
	}

	@Override
	public void onResult(String strResult) {

		WorkoutPhotosWrapper workoutPhotosWrapper;
		mTotalDBCount = mWorkoutCount + mPhotoCount + mTagCount;

		try {
            mWorkoutsDTO.parseJson(strResult);
			if (mWorkoutsDTO.getReturnCode().equals("RET_OK")) {

            	m_bUploadOk = true;

				// request modes reported by WorkoutsDTO
				if (mWorkoutsDTO.getCurrentMode() == mWorkoutsDTO.WORKOUT_ADD) {
                    mPassCount += 1;
					mWorkoutWrapper.guid = mWorkoutsDTO.getGuid();
				} else {
					if (mWorkoutsDTO.getCurrentMode() == mWorkoutsDTO.WORKOUT_UPDATE) {
                        mPassCount += 1;
					} else if (mWorkoutsDTO.getCurrentMode() == mWorkoutsDTO.WORKOUT_PHOTO_ADD) {
                        mPassCount += 1;
						
						workoutPhotosWrapper = getPhotoLinkedList();

						if (workoutPhotosWrapper == null)
							return;

						MySportActivity.mDBBean.updateWorkoutPhotosDB(
								workoutPhotosWrapper.guid,
								workoutPhotosWrapper.timestamp);
					} else if (mWorkoutsDTO.getCurrentMode() == mWorkoutsDTO.WORKOUT_ADD_TAG) {
                        mPassCount += 1;
					}
				}
			} else {
				if (mWorkoutsDTO.getReturnCode().equals("RET_AUTH_EXCEPTION")
						|| mWorkoutsDTO.getReturnCode().equals("RET_SERVER_ERR")) {
					m_strErrUpload = getString(R.string.err_server);
					mMessageHandler.sendEmptyMessage(HANDLER_UPLOAD_ERROR);
				} else {
                    if (m_Synchronizing)
                        mFailCount += 1 ;

					BaseDTO.isInternetConnected(WorkoutsActivity.this, true);
				}
			}

		} catch (JSONException e) {
            if (m_Synchronizing)
                mFailCount += 1 ;

			BaseDTO.isInternetConnected(WorkoutsActivity.this, true);

			e.printStackTrace();
		} finally {
			if (MySportActivity.mDBBean != null) {
                double dProgress = (mPassCount / mTotalDBCount);
				MySportActivity.mDBBean.setProgress((int) (dProgress * 100));
			}
		}
	}

	private WorkoutPhotosWrapper getPhotoLinkedList() {

		if (m_PhotoLinkedList.size() == 0)
			return null;
		else
			return m_PhotoLinkedList.getFirst();
	}

	private void updateListView() {
		m_adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		int x1 = (int) e1.getX();
		int x2 = (int) e2.getX();
		int y1 = (int) e1.getY();
		int y2 = (int) e2.getY();

		if (Math.abs(x1 - x2) > 120 && Math.abs(y1 - y2) < 20
				&& Math.abs(velocityX) > 150) {
			if (x1 > x2) {
				flingState = FLING_LEFT;
			} else {
				flingState = FLING_RIGHT;
			}
		}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		if (MySportActivity.getInstance() != null
				&& MySportActivity.getInstance().m_bMenuOut) {
			MySportActivity.getInstance().Animation();
		} else {
			if (flingState == FLING_LEFT || flingState == FLING_RIGHT) {
				flingState = FLING_CLICK;
			} else {
				WorkoutData workoutData = (WorkoutData) m_ListViewData.get(position);
				Intent intent = new Intent();
				intent.setClass(this, WorkoutDoneActivity.class);
				intent.putExtra("guid", workoutData.strGuid);
				intent.putExtra("isfinished", workoutData.bIsfinished);
				startActivityForResult(intent, WORKOUT_DONE);
				m_nCheckPosition = position;
				m_bAgainUpdateWorkout = false;
			}
		}
	}

	class WorkoutData {
		String strGuid = "";
		int icon = 0;
		String strSportType = "";
		String strContent = "";
		int nCommend = 0;
		int nLike = 0;
		String isLike = "N";
		boolean bIsfinished;
		String strDate = "";
		String strDistance = "";
		String strCalorie = "";
		String strDuration = "";
		int nShowIndex = 0;

		int nDistance = 0;
		int nCalorie = 0;
		int nDuration = 0;
		int nSportTypeId = -1;
		long lDayCount = -1; // day
		long lUtc = 0; // ms
		boolean bUpdateTitle = false;
		int nDataCount = 0;
		boolean bIsNoSynchronous = false;
		boolean bShowLine = true ;
	}

	private class EfficientAdapter extends BaseAdapter implements
			OnClickListener {
		private LayoutInflater mInflater;
		String m_strFormatDistance;
		String m_strFormatContext;
		String m_strFormetTime;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);

			m_strFormatDistance = context
					.getResources()
					.getString(R.string.tv_workout_format_distance);
			m_strFormatContext = context.getResources().getString(
					R.string.tv_workout_format_context);
			m_strFormetTime = context.getResources().getString(
					R.string.tv_workout_format_time_3);
		}

		@Override
		public boolean isEnabled(int position) {

			WorkoutData data = (WorkoutData) m_ListViewData.get(position);

			if (data.lDayCount > 0)
				return false;
			else
				return true;
		}

		@Override
		public int getCount() {
			return m_nListViewItemCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WorkoutData workoutData;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.workout_list_view_item,
						null);
				holder = new ViewHolder();
				holder.titleLinearLayout = (LinearLayout) convertView
						.findViewById(R.id.layout_title);
				holder.contextLinearLayout = (LinearLayout) convertView
						.findViewById(R.id.layout_context);
				holder.Icon = (ImageView) convertView
						.findViewById(R.id.imageView_sport_type);
				holder.tvSportType = (TextView) convertView
						.findViewById(R.id.textView_sport_type);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.textView_context);
				holder.tvDate = (TextView) convertView
						.findViewById(R.id.textView_date);
				holder.tvDistance = (TextView) convertView
						.findViewById(R.id.textView_distance);
				holder.tvNoSynchronous = (TextView) convertView
						.findViewById(R.id.textView_no_synchronous);
				holder.tvTime = (TextView)convertView.findViewById(R.id.textView_time);

				holder.tvContent.setTextColor(Color.DKGRAY);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

            if (m_ListViewData.size() > position) {

                workoutData = (WorkoutData) m_ListViewData.get(position);

                if (workoutData.lDayCount >= 0
                        && workoutData.strDistance.length() == 0) {
                    workoutData.strDate = switchDate(m_instance, workoutData.lUtc);
                    workoutData.strDistance = String.format(m_strFormatDistance,
                            workoutData.nDistance / 1000f);


                } else {
                    if (workoutData.strContent.length() == 0) {
                        workoutData.strContent = String.format(
                                m_strFormatContext, workoutData.nDistance / 1000f,
                                String.format(m_strFormetTime,
                                        workoutData.nDuration / 3600,
                                        workoutData.nDuration % 3600 / 60,
                                        workoutData.nDuration % 60), workoutData.nCalorie / 1000f);

                        if (MySportActivity.getInstance() != null) {
                            int nSportTypeIndex = MySportActivity.getInstance().mSportType
                                    .getIdIndex(workoutData.nSportTypeId);

                            workoutData.strSportType = MySportActivity
                                    .getInstance().mSportType
                                    .getName(nSportTypeIndex);
                            workoutData.icon = MySportActivity
                                    .getInstance().mSportType
                                    .getDrawable(nSportTypeIndex);
                        }
                    }
                }

                String strTime = mWorkoutsDTO.getUtcToTime(workoutData.lUtc);
                strTime = strTime.substring(0, strTime.lastIndexOf(":"));

                holder.tvTime.setText(strTime);

                if (!workoutData.bIsNoSynchronous) {
                    holder.tvNoSynchronous.setTextColor(Color.LTGRAY);
                    holder.tvNoSynchronous.setText(R.string.ready_synchronous);
                } else {
                    if (sportingGuid.equals(workoutData.strGuid)) {
                        holder.tvNoSynchronous.setText(R.string.sporting);
                        holder.tvNoSynchronous.setTextColor(Color.BLUE);
                    } else {
                        holder.tvNoSynchronous
                                .setText(R.string.not_ready_synchronous);
                        holder.tvNoSynchronous.setTextColor(Color.RED);
                    }

                    holder.tvNoSynchronous.setVisibility(View.VISIBLE);
                }

                if (workoutData.lDayCount >= 0) {
                    holder.titleLinearLayout.setVisibility(View.VISIBLE);
                    holder.contextLinearLayout.setVisibility(View.GONE);
                    holder.tvNoSynchronous.setVisibility(View.GONE);

                    holder.tvDate.setText(workoutData.strDate);
                    holder.tvDistance.setText(workoutData.strDistance);
                } else {

                    holder.titleLinearLayout.setVisibility(View.GONE);
                    holder.contextLinearLayout.setVisibility(View.VISIBLE);
                    holder.tvNoSynchronous.setVisibility(View.VISIBLE);
                    holder.tvSportType.setText(workoutData.strSportType);
                    holder.tvContent.setText(workoutData.strContent);
                    holder.Icon.setImageResource(workoutData.icon);
                }

			}

			return convertView;
		}

		@Override
		public void onClick(View v) {
			holder = new ViewHolder();
			holder.tvDistance = (TextView) v;

			WorkoutData workoutData = (WorkoutData) m_ListViewData.get(v.getId());

			Log.d("mHealth", "before click : " + workoutData.nShowIndex);
			switch (workoutData.nShowIndex) {
			case DURATION_VALUE:
                holder.tvDistance.setText(workoutData.strDuration);
				workoutData.nShowIndex = CALORIE_VALUE;
				break;
			case DISTANCE_VALUE:
				holder.tvDistance.setText(workoutData.strDistance);
				workoutData.nShowIndex = 0;
				break;
			case CALORIE_VALUE:
				holder.tvDistance.setText(workoutData.strCalorie);
				workoutData.nShowIndex = 1;
				break;
			}
			Log.d("mHealth", "after click : " + workoutData.nShowIndex);
			m_ListViewData.set(v.getId(), workoutData);
		}
	}

	class ViewHolder {
		TextView tvDate;
		TextView tvDistance;
		ImageView Icon;
		TextView tvSportType;
		TextView tvContent;
		TextView tvNoSynchronous;
		TextView tvTime;
		LinearLayout titleLinearLayout;
		LinearLayout contextLinearLayout;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == view.getCount() - 1) {

				if (m_ListViewData.size() > m_nListViewItemCount
						+ PRELOAD_WORKOUT) {
					setListItemCount(m_nListViewItemCount + PRELOAD_WORKOUT);
					if (!m_bStopUploadWorkout) {
						threadDB();
					}
				} else {

					if (!m_bStopUploadWorkout) {
						if (m_nListViewItemCount != m_ListViewData.size()) {
							setListItemCount(m_ListViewData.size());
						}
						threadDB();
					}
				}

			}
		}
	}

	private void setListItemCount(int nCount) {

		mListView.setVisibility(View.VISIBLE);
		m_nListViewItemCount = nCount;
		updateListView();
	}

	private void isShowBtn() {

		boolean bNotTransmitted = isTransmitted(UPLOAD_WORKOUT);

		if (isTransmitted(UPLOAD_PHOTO))
			bNotTransmitted = true;

		if (isTransmitted(UPLOAD_TAG))
			bNotTransmitted = true;

		if (MySportActivity.getInstance() != null && !bNotTransmitted)
			MySportActivity.getInstance().hideMusicBtn();

		if (!bNotTransmitted)
			m_bHideSynchronouBtn = true;
		else
			m_bHideSynchronouBtn = false;
	}

	private boolean isTransmitted(int nMode) {

		boolean bTransmitted = false;
		Cursor cursor = null;

		if (nMode == UPLOAD_WORKOUT) {
			cursor = MySportActivity.mDBBean
					.queryWorkoutTransmitted(WelcomeActivity.m_strUserGuid);
		} else if (nMode == UPLOAD_PHOTO) {
			cursor = MySportActivity.mDBBean.queryWorkoutPhotosGroupTransmitted();
		} else if (nMode == UPLOAD_TAG) {
			cursor = MySportActivity.mDBBean.queryWorkoutTagGroupTransmitted();
		}

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				bTransmitted = true;
			}

			cursor.moveToFirst();

			if (nMode == UPLOAD_PHOTO) {
				if (bTransmitted) {
					String guid = cursor.getString(0);
					
					if (guid.length() != 22)
						bTransmitted = false;
				}
				
				m_ListNoSynchronous.clear();
			}

			for (int i = 0; i < cursor.getCount(); i++) {
				if (nMode == UPLOAD_PHOTO) {
					m_ListNoSynchronous.add(cursor.getString(0));
				} else if (nMode == UPLOAD_TAG) {
					boolean bSameGuid = false;
					for (int j = 0; j < m_ListNoSynchronous.size(); j++) {
						if (m_ListNoSynchronous.get(j).equals(
								cursor.getString(0))) {
							bSameGuid = true;
							break;
						}
					}

					if (!bSameGuid)
						m_ListNoSynchronous.add(cursor.getString(0));
				}

				cursor.moveToNext();
			}

			if (nMode == UPLOAD_WORKOUT) {
				if (MySportActivity.getInstance() != null && bTransmitted) {

					if (MySportActivity.getInstance().m_nSportStatus != MySportActivity.SPORT_STOP) {
						if (cursor.getCount() == 1)
							bTransmitted = false;
					}
				}
			}

			cursor.close();
		}

		return bTransmitted;
	}

	public boolean isHideSynchronouBtn() {
		return m_bHideSynchronouBtn;
	}

	private boolean m_bHideSynchronouBtn = true;

	public void setCancelThrad(boolean bCancelThrad) {
		m_bCancelThrad = bCancelThrad;
        m_Synchronizing = false ;
        
		if (m_bCancelThrad)
			mWorkoutsDTO.disconnect();
	}

	public void synchronouUpload() {
		if (BaseDTO.isInternetConnected(WorkoutsActivity.this, true)) {
			String strTitle = getString(R.string.workout_synchronous);
			String strMessage = getString(R.string.workout_synchronous_message);

            synchronouUploadDialog(strTitle, strMessage);
		}
	}

	private MessageBoxBFO mMessageBoxBFO = null;
	private String strDialogMessage;

	private OnClickListener onOk = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			m_bSynchronouUpload = true;
			m_Synchronizing = true;

			MySportActivity.mDBBean.setDialogButton(false);
			strDialogMessage = getString(R.string.uploading);

			MySportActivity.mDBBean.startDBThread(WorkoutsActivity.this,
					getString(R.string.uploading));
			mMessageBoxBFO.dismiss();
		}
	};

	private OnClickListener onCancel = new OnClickListener() {
		public void onClick(View v) {
			mMessageBoxBFO.dismiss();
		}
	};

	private void synchronouUploadDialog(String title, String message) {

		if (mMessageBoxBFO == null) {
			mMessageBoxBFO = new MessageBoxBFO(this);
			mMessageBoxBFO.setTitle(title);
			mMessageBoxBFO.setMessage(message);
			mMessageBoxBFO.setPositiveButton(getString(R.string.dialog_ok),
					onOk);
			mMessageBoxBFO.setNegativeButton(getString(R.string.btn_cancel),
					onCancel);
		}

		mMessageBoxBFO.show();
	}

	private final int UPLOAD_TRACK_POINT_RANG = 600;
	private boolean m_Synchronizing = false;

	private void uploadTrackPoint(boolean bAddWorkout, int nFirstIndex,
			int nEndIndex, LinkedList<TrackPointsWrapper> todayTrackList) {

		if (m_bCancelThrad)
			return;

		boolean bComplete = false;
		String olderGuid;

		if (mWorkoutWrapper.isComplete.equals("Y"))
			bComplete = true;

		boolean bRefresh = false;

		m_nFirstIndexDB = nFirstIndex;
		bRefresh = trackPointIndex(nEndIndex, bComplete);

		if (bAddWorkout) {

			m_bUploadOk = false;
			olderGuid = mWorkoutWrapper.guid;
			mWorkoutsDTO.addWorkout(mWorkoutWrapper, todayTrackList,
					m_nFirstIndexDB, m_nEndIndexDB, false,
					MySportActivity.m_strSessionId);

			if (m_bUploadOk)
				changeworkoutGuid(olderGuid, todayTrackList);

			writeTrackPointDB(m_nFirstIndexDB, m_nEndIndexDB, todayTrackList);

			if (bRefresh && !m_bCancelThrad) {
				m_nFirstIndexDB = m_nEndIndexDB;

				bRefresh = trackPointIndex(nEndIndex, bComplete);
			} else
				return;
		}

		if (uploadUpdateWorkout(todayTrackList)) {
			m_nFirstIndexDB = m_nEndIndexDB;

			while (bRefresh && !m_bCancelThrad) {
				bRefresh = trackPointIndex(nEndIndex, bComplete);
                if (!uploadUpdateWorkout(todayTrackList)) {
                	break;
				}

				m_nFirstIndexDB = m_nEndIndexDB;
			}
		}
	}

	private void changeworkoutGuid(String olderGuid,
			LinkedList<TrackPointsWrapper> todayTrackList) {
		MySportActivity.mDBBean.updateWorkoutTagDB(mWorkoutWrapper.guid,
				olderGuid, false);

		MySportActivity.mDBBean.updateWorkoutPhotosGuidDB(mWorkoutWrapper.guid,
				olderGuid);

		MySportActivity.mDBBean.updateWorkout(mWorkoutWrapper, olderGuid);

		if (todayTrackList != null && todayTrackList.size() > 0) {

			for (int i = 0; i < todayTrackList.size(); i++) {
				todayTrackList.get(i).guid = mWorkoutWrapper.guid;
			}
			MySportActivity.mDBBean.updateWorkoutTrackPointsDB(
					todayTrackList.get(0), olderGuid);
		} else
			return;
	}

	private boolean uploadUpdateWorkout(
			LinkedList<TrackPointsWrapper> todayTrackList) {
		boolean bWritten = false;

		if (!m_bCancelThrad) {
			m_bUploadOk = false;

			mWorkoutsDTO.updateWorkout(mWorkoutWrapper, todayTrackList,
					m_nFirstIndexDB, m_nEndIndexDB, false,
					MySportActivity.m_strSessionId);

			bWritten = writeTrackPointDB(m_nFirstIndexDB, m_nEndIndexDB,
					todayTrackList);
		}
		return bWritten;
	}

	private boolean writeTrackPointDB(int nFirstIndexDB, int nEndIndexDB,
			LinkedList<TrackPointsWrapper> todayTrackList) {
		boolean bOk = false;
		if (m_bUploadOk) {
			for (int i = nFirstIndexDB; i < nEndIndexDB; i++) {
				MySportActivity.mDBBean
						.updateWorkoutTrackPointsDB(todayTrackList.get(i));
			}

			bOk = true;
		}

		return bOk;
	}

	private boolean trackPointIndex(int nEndIndex, boolean bComplete) {
		boolean bOk = false;

		mWorkoutWrapper.isComplete = "N";
		mWorkoutWrapper.isTransmitted = "N";

		if (nEndIndex - m_nFirstIndexDB >= UPLOAD_TRACK_POINT_RANG) {
			m_nEndIndexDB = m_nFirstIndexDB + UPLOAD_TRACK_POINT_RANG - 1;
			bOk = true;
		} else {
			m_nEndIndexDB = nEndIndex;
			if (bComplete) {
				mWorkoutWrapper.isComplete = "Y";
				mWorkoutWrapper.isTransmitted = "Y";
			}
		}

		return bOk;
	}

	public void setAgainUpdateWorkout(boolean bAgainUpdateWorkout) {
		m_bAgainUpdateWorkout = bAgainUpdateWorkout;
        m_bUpdate = false ;
	}

	private MessageBoxBFO mErrorMessageBoxBFO = null;

	private void showErrorDialog(String title, String message) {

		if (mErrorMessageBoxBFO == null) {
			mErrorMessageBoxBFO = new MessageBoxBFO(this);
			mErrorMessageBoxBFO.setPositiveButton(
					getString(R.string.dialog_ok), onErrorOk);
			mErrorMessageBoxBFO.setNegativeButton("", null);
		}

		if (!mErrorMessageBoxBFO.isShowing()) {
			mErrorMessageBoxBFO.setTitle(title);
			mErrorMessageBoxBFO.setMessage(message);
			mErrorMessageBoxBFO.show();
		}

	}

	private OnClickListener onErrorOk = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mErrorMessageBoxBFO.dismiss();
		}
	};
}
