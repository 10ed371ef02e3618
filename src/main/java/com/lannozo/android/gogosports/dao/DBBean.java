/*
 * Wraps one SQLite database file kept in a Gogosports folder on external storage, and fronts a set
 * of per-table DAOs plus a loading dialog for background work. The constructor opens or creates
 * the file, hands the same SQLiteDatabase to every DAO so each can create or migrate its table,
 * then raises the schema version to 9. Every data method checks myDatabase first, so while no
 * handle is open, writes are skipped and queries return null. startDBThread shows a ProgressDialog
 * and runs the caller's onDBThreadReady on a new thread; that thread reports back through
 * setProgress and closeLoadingDialog, which post to a Handler bound to the creating thread.
 */
package com.lannozo.android.gogosports.dao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.activity.MySportActivity;
import com.lannozo.android.gogosports.bfo.DBInterfaceBFO;
import com.lannozo.android.gogosports.wrapper.AlbumPhotoWrapper;
import com.lannozo.android.gogosports.wrapper.LastUpdateTimeWrapper;
import com.lannozo.android.gogosports.wrapper.MemberFriendshipWrapper;
import com.lannozo.android.gogosports.wrapper.MemberWrapper;
import com.lannozo.android.gogosports.wrapper.RouteWrapper;
import com.lannozo.android.gogosports.wrapper.SettingParamsWrapper;
import com.lannozo.android.gogosports.wrapper.TrackPointsWrapper;
import com.lannozo.android.gogosports.wrapper.WorkoutPhotosWrapper;
import com.lannozo.android.gogosports.wrapper.WorkoutTagWrapper;
import com.lannozo.android.gogosports.wrapper.WorkoutWrapper;

import java.io.File;
import java.io.IOException;

public class DBBean extends BaseDAO {

	/**
	 * Photo folder next to the database folder; openDB tries to create it on every call, but the
	 * result does not affect opening the database.
	 */
	public static final String IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Gogosports" + File.separator + "Photos";
	public final String m_strName = "gogosports.db";
	/**
	 * openDB creates this folder before opening the file, because CREATE_IF_NECESSARY creates the
	 * database file but not missing parent directories.
	 */
	public final String m_strDBPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Gogosports";

    private  Context mContext = null;
	/**
	 * Shared by all DAOs. It is null until openDB succeeds and null again after closeDB; every
	 * wrapper method below treats null as "do nothing" or "return null".
	 */
	public SQLiteDatabase myDatabase = null;
	private WorkoutTrackPointsDAO mWorkoutTrackPointsDAO = null;
	private WorkoutDAO mWorkoutDAO = null;
	private MemberDAO mMemberDAO = null;
	private MemberFriendshipDAO mMemberFriendshipDAO = null;
	private SettingParamsDAO mSettingParamsDAO = null;
	private LastUpdateTimeDAO mLastUpdateTimeDAO = null;
	private RouteDAO mRouteDAO = null;
    private WorkoutTagDAO mWorkoutTagDAO = null;
    private AlbumPhotoDAO mAlbumPhotoDAO = null;
    private WorkoutPhotosDAO mWorkoutPhotosDAO = null;

	/**
	 * Worker started by startDBThread; closeThead only interrupts it, so the work stops early only
	 * if it checks its interrupt status.
	 */
	private  Thread mReadDBThread = null;
	private ProgressDialog m_LoadingDialog = null;	
	/**
	 * When true, the next showDialog adds a cancel button; SureButtonListener resets it to false.
	 */
	private boolean m_bDialogButton = false;

	/**
	 * Static, so it is shared by all instances; here it is only read for logging.
	 */
	protected static int m_progress;

	private final int HANDLER_CLOSE_DIALOG = 0;
	private final int HANDLER_PROGRESS_UPDATE = 1;

	public DBBean(Context context) {
		openDB(context);

		// If the folder could not be made, openDB leaves myDatabase null, no DAO is created and
		// every later call is a no-op or returns null.
		if (myDatabase != null) {
			mWorkoutTrackPointsDAO = new WorkoutTrackPointsDAO(myDatabase);
			mWorkoutDAO = new WorkoutDAO(myDatabase);
			mMemberDAO = new MemberDAO(myDatabase);
			mMemberFriendshipDAO = new MemberFriendshipDAO(myDatabase);
			mSettingParamsDAO = new SettingParamsDAO(myDatabase);
			mLastUpdateTimeDAO = new LastUpdateTimeDAO(myDatabase);
			mRouteDAO = new RouteDAO(myDatabase);
            mWorkoutTagDAO = new WorkoutTagDAO(myDatabase);
            mAlbumPhotoDAO = new AlbumPhotoDAO(myDatabase);
            mWorkoutPhotosDAO = new WorkoutPhotosDAO(myDatabase);

			// The order matters: each DAO constructor above reads getVersion before it is raised
			// here. For example, LastUpdateTimeDAO drops its table when the version is below 8, so
			// a version-7 database is migrated once, and later opens see 9 and skip the drop.
			if (myDatabase.getVersion()<9) {
				myDatabase.setVersion(9);
		    }
		}
		
	}

	public void openDB(Context context) {
		
		// Only opens when no handle is held, so repeated calls reuse the open database; the two
		// open flags do not share bits, so adding them equals or-ing them.
		if(myDatabase == null) {
			if(buildFolder(m_strDBPath)) {
				myDatabase = SQLiteDatabase.openDatabase(m_strDBPath + File.separator + m_strName, null, SQLiteDatabase.OPEN_READWRITE + SQLiteDatabase.CREATE_IF_NECESSARY);
			}
		}

		if(!buildFolder(IMAGE_PATH)) {
			
		}
		
	}

	/**
	 * Returns true when the folder already exists or mkdirs creates it along with any missing
	 * parents; it returns false only when creation fails.
	 */
	public boolean buildFolder(String dataPath) {

		boolean bBuildSuccess = true;
	 
		File file1 = new File(dataPath + "/");
		if (!file1.exists()) {
			bBuildSuccess = file1.mkdirs();
		}
		
		return bBuildSuccess;
	}

	/**
	 * Resets the field even when it was already null, so every later wrapper call becomes a no-op
	 * or returns null until openDB runs again.
	 */
	public void closeDB() {
		if(myDatabase != null) {
			myDatabase.close();
		}
		myDatabase = null;
	}

	public void insertWorkoutTrackPointsDB(TrackPointsWrapper trackPointsWrapper){
		if(myDatabase != null) {
			mWorkoutTrackPointsDAO.insertWorkoutTrackPointsDB(myDatabase, trackPointsWrapper);
		}
	}

	/**
	 * Query wrappers return null while the database is closed; otherwise the caller owns the
	 * returned Cursor and must close it.
	 */
	public Cursor queryWorkoutTrackPoints(String strGuid){
		return myDatabase == null ? null : mWorkoutTrackPointsDAO.queryWorkoutTrackPoints(myDatabase, strGuid);
	}

    public Cursor queryWorkoutTrackPointsTransmitted(String strGuid){
        return myDatabase == null ? null : mWorkoutTrackPointsDAO.queryWorkoutTrackPointsTransmitted(myDatabase, strGuid);
    }

	public void delWorkoutTrackPoints(String strGuid){
		if(myDatabase != null) {
			mWorkoutTrackPointsDAO.delWorkoutTrackPoints(myDatabase, strGuid);
		}
	}

	public void updateWorkoutTrackPointsDB(TrackPointsWrapper trackPointsWrapper, String guid){
		if(myDatabase != null) {
			mWorkoutTrackPointsDAO.updateWorkoutTrackPointsDB(myDatabase, trackPointsWrapper, guid);
		}
	}

	public void updateWorkoutTrackPointsDB(TrackPointsWrapper trackPointsWrapper){
		if(myDatabase != null) {
			mWorkoutTrackPointsDAO.updateWorkoutTrackPointsDB(myDatabase, trackPointsWrapper);
		}
	}

	public void insertWorkoutDB(WorkoutWrapper workoutWrapper){
		// Unlike the other wrappers, this also checks the DAO and catches the IOException it may
		// throw, so a failure reaches the caller only as a printed stack trace.
		if(myDatabase != null && mWorkoutDAO != null) {
                try {
                    mWorkoutDAO.insertWorkoutDB(myDatabase, workoutWrapper);
                } catch (IOException e) {
                        e.printStackTrace();
                }
		}
	}

	public Cursor queryWorkout(String strGuid, int fristIndex){
		return myDatabase == null ? null : mWorkoutDAO.queryWorkout(myDatabase, strGuid, fristIndex);
	}

	public void updateWorkout(WorkoutWrapper workoutWrapper) {
		if(myDatabase != null) {
			mWorkoutDAO.updateWorkoutDB(myDatabase, workoutWrapper);
		}		
	}

	public void updateWorkout(WorkoutWrapper workoutWrapper, String guid) {
		if(myDatabase != null) {
			mWorkoutDAO.updateWorkoutDB(myDatabase, workoutWrapper, guid);
		}
	}

	public Cursor queryWorkoutGuid(String strGuid) {
		return myDatabase == null ? null : mWorkoutDAO.queryWorkoutGuid(myDatabase, strGuid);
	}
	
	public Cursor queryWorkoutTransmitted(String memberId) {
		return myDatabase == null ? null : mWorkoutDAO.queryWorkoutTransmitted(myDatabase, memberId);
	}

	public Cursor WorkoutCount(String memberId) {
		return myDatabase == null ? null : mWorkoutDAO.WorkoutCount(myDatabase,memberId);
	}

	public void delWorkout(String strGuid) {
		if(myDatabase != null) {
			mWorkoutDAO.delWorkout(myDatabase, strGuid);
		}		
	}

	public void delWorkout(String memberId, long lastTime) {
		if(myDatabase != null) {
			mWorkoutDAO.delWorkout(myDatabase, memberId, lastTime);
		}
	}

	public void insertMembersDB(MemberWrapper memberWrapper){
		if(myDatabase != null) {
			mMemberDAO.insertMemberDB(myDatabase, memberWrapper);
		}
	}
	
	public void delMember(String strMemberId) {
		if(myDatabase != null) {
			mMemberDAO.delMember(myDatabase, strMemberId);
		}		
	}

	public void updateMemberDB(MemberWrapper memberWrapper){
		if(myDatabase != null) {
			mMemberDAO.updateMemberDB(myDatabase, memberWrapper);
		}
	}

	public Cursor queryMember(String strMemberId){
		return myDatabase == null ? null : mMemberDAO.queryMember(myDatabase, strMemberId);
	}

	public void insertMemberFriendshipDB(MemberFriendshipWrapper memberFriendshipWrapper){
		if(myDatabase != null) {
			mMemberFriendshipDAO.insertMemberFriendshipDB(myDatabase, memberFriendshipWrapper);
		}
	}

	public Cursor queryMemberFriendship(String strGuid){
		return myDatabase == null ? null : mMemberFriendshipDAO.queryMemberFriendship(myDatabase, strGuid);
	}

	public Cursor queryMemberFriendship(MemberFriendshipWrapper memberFriendshipWrapper){
		return myDatabase == null ? null : mMemberFriendshipDAO.queryMemberFriendship(myDatabase, memberFriendshipWrapper);
	}

	public void updateMemberFriendshipDB(MemberFriendshipWrapper memberFriendshipWrapper){
		if(myDatabase != null) {
			mMemberFriendshipDAO.updateMemberFriendshipDB(myDatabase, memberFriendshipWrapper);
		}
	}

	public void insertSettingParamsDB(SettingParamsWrapper settingParamsWrapper){
		if(myDatabase != null) {
			mSettingParamsDAO.insertSettingParamsDB(myDatabase, settingParamsWrapper);
		}
	}

	public Cursor querySettingParams(String strMemberId,String srKey){
		return myDatabase == null ? null : mSettingParamsDAO.querySettingParams(myDatabase, strMemberId, srKey);
	}

	/**
	 * Upsert: looks up the row by member id and key, inserts when none exists and otherwise
	 * updates it in place. The cursor is never null here, because querySettingParams returns null
	 * only when myDatabase is null, which the outer check excludes.
	 */
	public void updateSettingParamsDB(SettingParamsWrapper settingParamsWrapper) {
		if(myDatabase != null) {
			
			Cursor cursor = querySettingParams(settingParamsWrapper.memberId,settingParamsWrapper.key);
			cursor.moveToFirst();
			if(cursor.getCount() ==0 ){
				insertSettingParamsDB(settingParamsWrapper);
			}else{
				mSettingParamsDAO.updateSettingParamsDB(myDatabase, settingParamsWrapper);
			}
		
            // Closed after both branches, so the lookup cursor is released whichever path ran.
            cursor.close();
		}		
	}

	public void insertLastUpdateTimeDB(LastUpdateTimeWrapper lastUpdateTimeWrapper){
		if(myDatabase != null) {
			mLastUpdateTimeDAO.insertLastUpdateTimeDB(myDatabase, lastUpdateTimeWrapper);
		}
	}

	public Cursor queryLastUpdateTime(String strMemberId,String srKey){
		return myDatabase == null ? null : mLastUpdateTimeDAO.queryLastUpdateTime(myDatabase, strMemberId, srKey);
	}

	/**
	 * Same upsert for the last-update table. For example, a first call for member M and key K
	 * inserts a row; a second call for M and K rewrites that row's value and description instead
	 * of adding another.
	 */
	public void updateLastUpdateTimeDB(LastUpdateTimeWrapper lastUpdateTimeWrapper) {
		if(myDatabase != null) {

			Cursor cursor = queryLastUpdateTime(lastUpdateTimeWrapper.memberId,lastUpdateTimeWrapper.key);
			cursor.moveToFirst();
			if(cursor.getCount() ==0 ){
				insertLastUpdateTimeDB(lastUpdateTimeWrapper);
			}else{
				mLastUpdateTimeDAO.updateLastUpdateTimeDB(myDatabase, lastUpdateTimeWrapper);
			}
            cursor.close();
		}
	}

	public void insertRoutesDB(RouteWrapper routeWrapper){
		if(myDatabase != null) {
			mRouteDAO.insertRoutesDB(myDatabase, routeWrapper);
		}
	}

	public void delRoutes(String memberId) {
        if(myDatabase != null) {
        	mRouteDAO.delRoutes(myDatabase, memberId);
        }				
	}

	public Cursor queryRoutes(String routeTypeId, String memberId){
		return myDatabase == null ? null : mRouteDAO.queryRoutes(myDatabase, routeTypeId, memberId);
	}

	public Cursor queryRoutes(RouteWrapper routeWrapper){
		return myDatabase == null ? null : mRouteDAO.queryRoutes(myDatabase, routeWrapper);
	}

	public void updateRoutesDB(RouteWrapper routeWrapper) {
		if(myDatabase != null) {
			mRouteDAO.updateRoutesDB(myDatabase, routeWrapper);
		}
	}

    public void insertWorkoutTagDB(WorkoutTagWrapper workoutTagWrapper){
        if(myDatabase != null) {
        	mWorkoutTagDAO.insertWorkoutTagDB(myDatabase, workoutTagWrapper);
        }
    }

    public Cursor queryWorkoutTag(String guid){
        return myDatabase == null ? null : mWorkoutTagDAO.queryWorkoutTag(myDatabase, guid);
    }

    public Cursor queryWorkoutTagGroupTransmitted(){
        return myDatabase == null ? null : mWorkoutTagDAO.queryWorkoutTagGroupTransmitted(myDatabase);
    }

	public void updateWorkoutTagDB(String guid, String olderGuid, boolean bIsTransmitted) {
		if(myDatabase != null) {
			mWorkoutTagDAO.updateWorkoutTagDB(myDatabase, guid, olderGuid, bIsTransmitted);
		}
	}

	public void delWorkoutTag(){
		if(myDatabase != null) {
			mWorkoutTagDAO.delWorkoutTag(myDatabase);
		}
	}

    public void delWorkoutTagTransmitted(){
        if(myDatabase != null) {
        	mWorkoutTagDAO.delWorkoutTagTransmitted(myDatabase);
        }
    }

    public void delWorkoutTag(String guid, String memberId){
        if(myDatabase != null) {
        	mWorkoutTagDAO.delWorkoutTag(myDatabase, guid, memberId);
        }
    }

	public void updateWorkoutTagDB(String guid) {
		if(myDatabase != null) {
			mWorkoutTagDAO.updateWorkoutTagDB(myDatabase, guid);
		}
	}

    public void updateWorkoutTagDB(String guid, String updateType, String memberId) {
        if(myDatabase != null) {
        	mWorkoutTagDAO.updateWorkoutTagDB(myDatabase, guid, updateType, memberId);
        }
    }

    public void insertAlbumPhotoDB(AlbumPhotoWrapper albumPhotoWrapper){
        if(myDatabase != null) {
        	mAlbumPhotoDAO.insertAlbumPhotoDB(myDatabase, albumPhotoWrapper);
        }
    }

    public void delAlbumPhoto(String albumPhotoId){
        if(myDatabase != null) {
        	mAlbumPhotoDAO.delAlbumPhoto(myDatabase, albumPhotoId);
        }
    }

    public void delAlbumPhoto(String memberId, long feedId){
        if(myDatabase != null) {
        	mAlbumPhotoDAO.delAlbumPhoto(myDatabase, memberId, feedId);
        }
    }

    public Cursor queryAlbumPhoto(String memberId, long feedId){
        return myDatabase == null ? null : mAlbumPhotoDAO.queryAlbumPhoto(myDatabase, memberId, feedId);
    }

    public void updateAlbumPhotoDB(AlbumPhotoWrapper albumPhotoWrapper) {
        if(myDatabase != null) {
        	mAlbumPhotoDAO.updateAlbumPhotoDB(myDatabase, albumPhotoWrapper);
        }
    }

    public Cursor queryAlbumPhoto(String albumPhotoId){
        return myDatabase == null ? null : mAlbumPhotoDAO.queryAlbumPhoto(myDatabase, albumPhotoId);
    }

    public void insertWorkoutPhotosDB(WorkoutPhotosWrapper workoutPhotosWrapper){
        if(myDatabase != null) {
        	mWorkoutPhotosDAO.insertWorkoutPhotosDB(myDatabase, workoutPhotosWrapper);
        }
    }

    public void delWorkoutPhotos(){
        if(myDatabase != null) {
        	mWorkoutPhotosDAO.delWorkoutPhotos(myDatabase);
        }
    }

    public void delWorkoutPhotos(String guid){
        if(myDatabase != null) {
        	mWorkoutPhotosDAO.delWorkoutPhotos(myDatabase, guid);
        }
    }

    public void updateWorkoutPhotosDB(String guid, long timestamp) {
        if(myDatabase != null) {
        	mWorkoutPhotosDAO.updateWorkoutPhotosDB(myDatabase, guid, timestamp);
        }
    }

    public Cursor queryWorkoutPhotos(String guid){
        return myDatabase == null ? null : mWorkoutPhotosDAO.queryWorkoutPhotos(myDatabase, guid);
    }

    public Cursor queryWorkoutPhotosTransmitted(String guid){
        return myDatabase == null ? null : mWorkoutPhotosDAO.queryWorkoutPhotosTransmitted(myDatabase, guid);
    }

    public Cursor queryWorkoutPhotosGroupTransmitted(){
        return myDatabase == null ? null : mWorkoutPhotosDAO.queryWorkoutPhotosGroupTransmitted(myDatabase);
    }

    public void updateWorkoutPhotosGuidDB(String guid, String olderGuid) {
        if(myDatabase != null) {
        	mWorkoutPhotosDAO.updateWorkoutPhotosGuidDB(myDatabase, guid, olderGuid);
        }
    }

    public void updateWorkoutsByVisitorRegister(String memberId) {
        if(myDatabase != null) {
        	mWorkoutDAO.updateWorkoutsByVisitorRegister(myDatabase, memberId);
        }
    }

    public boolean m_uploadOk=false;

	/**
	 * context must implement DBInterfaceBFO and be an Activity: the first cast lets the worker
	 * call onDBThreadReady, and showDialog casts it to Activity. Any dialog still open is closed
	 * first, so only one loading dialog is tracked at a time. synchronized serialises this with
	 * closeDialog and closeLoadingDialog on the same instance.
	 */
	public synchronized void startDBThread(Context context, String strDailogContent) {

		mReadDBThread = null;

		DBInterfaceBFO mDBInterfaceBFO = (DBInterfaceBFO)context;
		if(mDBInterfaceBFO != null && mReadDBThread == null) {
			closeDialog();

            // Kept so SureButtonListener can later show the canceling dialog in the same context.
            mContext = context;

			showDialog(context, strDailogContent);

			System.currentTimeMillis();

			// onDBThreadReady runs off the creating thread. Dialog changes from it go through
			// setProgress and closeLoadingDialog, which post to mMessageHandler instead of
			// touching the dialog directly.
			mReadDBThread = new Thread(new Runnable() {
				@Override
				public void run() {
					mDBInterfaceBFO.onDBThreadReady();


				}
			});

			mReadDBThread.start();
		}

	}


	private void showDialog(Context context, String strDailogContent) {

		// Always builds a new dialog and overwrites the field without closing the old one, so
		// callers close the previous dialog first where needed, as startDBThread does.
		m_LoadingDialog = new ProgressDialog(context);
		m_LoadingDialog.setTitle(null);
		m_LoadingDialog.setMessage(strDailogContent);


		if(m_bDialogButton){

			m_LoadingDialog.setButton(
					context.getString(R.string.btn_cancel), new SureButtonListener());

		}


		// Back key and outside touches do not dismiss it; it goes away only through closeDialog or
		// its optional cancel button.
		m_LoadingDialog.setCancelable(false);
		m_LoadingDialog.show();
		// The cast throws ClassCastException when context is not an Activity.
		m_LoadingDialog.setOwnerActivity((Activity)context);
	}

	public void setDialogButton(boolean bDialogButton){
		m_bDialogButton = bDialogButton;
	}

	/**
	 * Callable from the worker thread: it only posts a message, and the Handler then runs
	 * closeDialog on its own thread.
	 */
	public synchronized void closeLoadingDialog() {

		mMessageHandler.sendEmptyMessage(HANDLER_CLOSE_DIALOG);
	}

	/**
	 * Cancels the dialog only if it is showing and ignores any exception from cancel. It always
	 * drops the reference, so a later showDialog starts fresh.
	 */
	public synchronized void closeDialog() {
		if(m_LoadingDialog != null) {

			if(m_LoadingDialog.isShowing()) {
				try {
					m_LoadingDialog.cancel();
		        }catch (Exception e) {
		        	e.printStackTrace();
		        }
			}

			m_LoadingDialog = null;
		}
	}

	public void closeThead() {
		if(mReadDBThread != null && mReadDBThread.isAlive()) {
			mReadDBThread.interrupt();
		}
	}

	/**
	 * Carries the value in arg1. For example, setProgress(40) from the worker ends as
	 * m_LoadingDialog.setProgress(40) on the Handler's thread; if no dialog is showing by then,
	 * the value is only logged.
	 */
	public void setProgress(int nProgress) {

		Message msg = new Message();
		msg.what = HANDLER_PROGRESS_UPDATE;
		msg.arg1 = nProgress;
		mMessageHandler.sendMessage(msg);
	}

	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs this DBBean, and that thread must have one.
	 */
	private Handler mMessageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == HANDLER_CLOSE_DIALOG){
				closeDialog();

			}else if(msg.what == HANDLER_PROGRESS_UPDATE){
				if(m_LoadingDialog != null && m_LoadingDialog.isShowing()) {
					int nProgress = msg.arg1;
					Log.d("mHealth", "進度 : "+nProgress);
					m_LoadingDialog.setProgress(nProgress);
				}

				Log.d("mHealth", "progress : "+m_progress);
			}
		}
	};

	/**
	 * Cancel button handler: clears the button flag first so the replacement dialog has no cancel
	 * button, asks MySportActivity to stop its work, then shows a non-cancelable canceling dialog
	 * that stays until closeLoadingDialog or closeDialog removes it.
	 */
	private class SureButtonListener implements
	DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			

			m_bDialogButton = false;
			if(MySportActivity.getInstance() != null)
				MySportActivity.getInstance().setCancelThrad(true);
			dialog.cancel();
			
			
			if(mContext != null)
				showDialog(mContext, mContext.getString(com.lannozo.android.gogosports.R.string.canceling));


		}
	}

}
