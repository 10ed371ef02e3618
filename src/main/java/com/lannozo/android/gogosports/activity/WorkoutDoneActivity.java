/*
 * Shows one workout in a two-page ViewPager, a summary page and a laps page. The workout either
 * comes straight from MySportActivity or is loaded by loadWorkout, and the track list is handed
 * back to MySportActivity either way. Edits, deletions and track downloads go through one lazily
 * made WorkoutsDTO, only for a logged-in member whose workout is marked as transmitted. Every
 * answer arrives in onResult, which either closes the screen after a delete or refreshes the
 * fragments' views. Fragments and other code reach this screen through the static getInstance.
 */
package com.lannozo.android.gogosports.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.lannozo.android.gogosports.LapFragment;
import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.SummaryFragment;
import com.lannozo.android.gogosports.bfo.HttpRequestInterfaceBFO;
import com.lannozo.android.gogosports.dto.WorkoutsDTO;
import com.lannozo.android.gogosports.wrapper.TrackPointsWrapper;
import com.lannozo.android.gogosports.wrapper.WorkoutWrapper;

import org.json.JSONException;

import java.util.LinkedList;

/**
 * One workout's summary and laps, in two swiped tabs. Opened with an empty "guid" right after a
 * workout stops (the workout and track are MySportActivity's), or with a history row's "guid"
 * (both are loaded from the database, the track from the server when only it has the points).
 * Its result tells in "del" whether the workout was deleted.
 */
public class WorkoutDoneActivity extends FragmentActivity implements HttpRequestInterfaceBFO {
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points at this instance.
	 */
	private static WorkoutDoneActivity m_instance = null;
	public LinkedList<TrackPointsWrapper> mReedTrackList = new LinkedList<TrackPointsWrapper>();
	private WorkoutWrapper mWorkoutWrapper;
	private boolean m_bWorkoutDone;
	private boolean m_bDel = false;
	private WorkoutsDTO mWorkoutsDTO;

	public static WorkoutDoneActivity getInstance() {
		return m_instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The instance and the track are set before super.onCreate, which may already recreate
		// saved fragments.
		m_instance = this;
		String strGuid = getIntent().getStringExtra("guid");
		// A history row counts as done unless its intent says "isfinished" is false; a
		// just-stopped workout is always done.
		m_bWorkoutDone = strGuid == null || strGuid.length() == 0 || getIntent().getBooleanExtra("isfinished", true);
		// MySportActivity's instance is used in both branches, so it has to exist while this
		// screen is created.
		MySportActivity sport = MySportActivity.getInstance();
		if (strGuid == null || strGuid.length() == 0) {
			mWorkoutWrapper = sport.getWorkoutWrapper();
			mReedTrackList = sport.m_TodayTrackList;
		} else {
			loadWorkout(strGuid);
		}
		// LapFragment reads the track from MySportActivity, so both tabs show this workout.
		sport.setReedTrackList(mReedTrackList);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workout_down_tabs);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// The laps are worked out when their tab is first shown.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Page 1 is the laps page. It is refreshed on selection only when it exists and
				// checkLapFragmentCreate() returns false.
				if (position == 1 && LapFragment.getInstance() != null && !LapFragment.getInstance().checkLapFragmentCreate()) {
					LapFragment.getInstance().updateLapFragment();
				}
			}
		});
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter asks for an item only when it has no fragment for that
				// position yet, so each page is built once per adapter.
				return position == 0 ? new SummaryFragment() : new LapFragment();
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		findViewById(R.id.imageButton_workout_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
		findViewById(R.id.imageButton_more).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				askDelete();
			}
		});
	}

	private void loadWorkout(String strGuid) {
		mWorkoutWrapper = new WorkoutWrapper();
		// If no row matches, the wrapper stays a fresh, empty WorkoutWrapper.
		Cursor cursor = MySportActivity.mDBBean.queryWorkoutGuid(strGuid);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				mWorkoutWrapper.setDBWorkoutWrapper(cursor);
			}
			cursor.close();
		}
		// Points are appended in cursor order onto the list that the fragments will read.
		cursor = MySportActivity.mDBBean.queryWorkoutTrackPoints(strGuid);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				TrackPointsWrapper point = new TrackPointsWrapper();
				point.setDBTrackPointsWrapper(cursor);
				mReedTrackList.add(point);
			}
			cursor.close();
		}
		// Only when the database has no points does the server fill the same list; onResult then
		// refreshes the pages.
		if (mReedTrackList.isEmpty() && MySportActivity.m_bLoginStatus && isOnServer()) {
			getDTO().setTrackPointsLinkedList(mReedTrackList);
			mWorkoutsDTO.workoutsQueryCourse(strGuid, true, MySportActivity.m_strSessionId, getString(R.string.processing));
		}
	}

	private boolean isOnServer() {
		return "Y".equals(mWorkoutWrapper.isTransmitted);
	}

	private WorkoutsDTO getDTO() {
		// Created on first use and bound to the wrapper current at that moment.
		if (mWorkoutsDTO == null) {
			mWorkoutsDTO = new WorkoutsDTO();
			mWorkoutsDTO.setInterface(this, this);
			mWorkoutsDTO.setWorkoutWrapper(mWorkoutWrapper);
		}
		return mWorkoutsDTO;
	}

	@Override
	public void onResult(String strResult) {
		try {
			// This callback serves the track query, the delete and the update alike; a parse error
			// is only printed.
			mWorkoutsDTO.parseJson(strResult);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		runOnUiThread(new Runnable() {
			public void run() {
				// m_bDel is set before the delete request is sent, so its answer closes the screen
				// instead of refreshing it.
				if (m_bDel) {
					close();
				} else {
					if (SummaryFragment.getInstance() != null) {
						SummaryFragment.getInstance().setTextview();
					}
					if (LapFragment.getInstance() != null) {
						LapFragment.getInstance().updateLapFragment();
					}
				}
			}
		});
	}

	private void askDelete() {
		new AlertDialog.Builder(this).setTitle(R.string.dialog_del).setMessage(R.string.dialog_delete_record)
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteWorkout();
					}
				}).setNegativeButton(R.string.btn_cancel, null).show();
	}

	/** Removes the workout's rows and, when the server has it, asks the server to delete it too. */
	private void deleteWorkout() {
		String strGuid = mWorkoutWrapper.guid;
		// The local rows go first, so the workout is gone from the database even if the server
		// call later fails.
		MySportActivity.mDBBean.delWorkout(strGuid);
		MySportActivity.mDBBean.delWorkoutTrackPoints(strGuid);
		// Set before either branch runs, so close reports the deletion whether it finishes now or
		// in onResult.
		m_bDel = true;
		if (MySportActivity.m_bLoginStatus && isOnServer()) {
			getDTO().delWorkouts(strGuid, true, MySportActivity.m_strSessionId, getString(R.string.processing));
		} else {
			close();
		}
	}

	public WorkoutWrapper getWorkoutWrapper() {
		return mWorkoutWrapper;
	}

	/** Keeps the edited workout, in the database and, when the server has it, there too. */
	public void setWorkoutWrapper(WorkoutWrapper workoutWrapper) {
		mWorkoutWrapper = workoutWrapper;
		// The database is always updated; the server only when the member is logged in and the
		// workout is on the server.
		MySportActivity.mDBBean.updateWorkout(workoutWrapper);
		if (MySportActivity.m_bLoginStatus && isOnServer()) {
			getDTO().updateWorkout(workoutWrapper.guid, workoutWrapper.description, workoutWrapper.workoutPrivacy,
					workoutWrapper.mapPrivacy, true, MySportActivity.m_strSessionId, getString(R.string.processing));
		}
	}

	public boolean isWorkoutDone() {
		return m_bWorkoutDone;
	}

	public void onClickMap() {
		Intent intent = new Intent(this, SportWorkoutMapActivity.class);
		intent.putExtra("selMode", 2);
		intent.putExtra("workoutGuid", mWorkoutWrapper.guid);
		intent.putExtra("type", "WORKOUT");
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Back, the OK button and a finished delete all close here, so the caller always gets
	 * RESULT_OK with "del" telling whether the workout was deleted.
	 */
	private void close() {
		Intent intent = new Intent();
		intent.putExtra("del", m_bDel);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may already have replaced the static one, and it must not be cleared.
		if (m_instance == this) {
			m_instance = null;
		}
	}
}
