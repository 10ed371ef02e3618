/*
 * Robolectric tests for WorkoutDoneActivity, reached as a user would reach it: an account and a
 * workout are made on the test server, the main screen is opened logged in, and the workout is
 * picked from the history list. openFromHistory does that walk. It stores the account's cookie and
 * the workout's guid in fields that the tests then use to query the server and the local database,
 * so it must run before either field is read. The other checks drive the laps tab, the remark
 * screen, the map screen and deletion through the App helpers.
 */
package com.lannozo.android.gogosports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.lannozo.android.gogosports.activity.MySportActivity;
import com.lannozo.android.gogosports.activity.SportWorkoutMapActivity;
import com.lannozo.android.gogosports.activity.WelcomeActivity;
import com.lannozo.android.gogosports.activity.WorkoutDoneActivity;
import com.lannozo.android.gogosports.activity.WorkoutsActivity;
import com.lannozo.android.gogosports.wrapper.WorkoutWrapper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** A workout's detail screen: summary and laps of the same track, its remark, map and deletion. */
public class WorkoutDoneTest extends App {
	/**
	 * Session cookie of the account made by openFromHistory; null until that has run.
	 */
	private String cookie;
	/**
	 * Guid of the server workout opened by openFromHistory, used afterwards to look it up on the
	 * server and in the local database.
	 */
	private String guid;

	/** Opens, from the history, a workout whose points only the server has. */
	private WorkoutDoneActivity openFromHistory(int metres) {
		// The lambda's cookie parameter hides the field; it receives the cookie that the other
		// overload has just stored. 3 is the number of track points to wait for.
		return openFromHistory(cookie -> HistoryTest.serverWorkout(cookie, "2026-03-01T08:00:00Z", metres), 3);
	}

	/**
	 * workout receives the new account's cookie and returns the guid of the workout it made;
	 * points is the track size the detail screen must reach before it is returned.
	 */
	private WorkoutDoneActivity openFromHistory(java.util.function.Function<String, String> workout, int points) {
		String email = email();
		cookie = account(email, "secret1");
		guid = workout.apply(cookie);
		MySportActivity main = loggedIn(email, cookie, System.currentTimeMillis());
		main.findViewById(R.id.imageButton_menu).performClick();
		frames(main, 1000);
		main.findViewById(R.id.id_layout_history).performClick();
		frames(main, 1000);
		WorkoutsActivity history = WorkoutsActivity.getInstance();
		ListView rows = (ListView) history.findViewById(android.R.id.list);
		// The history list is polled until it has two rows; the workout is then opened by clicking
		// position 1 with a row view that the adapter itself built.
		waitFor(() -> rows.getAdapter().getCount() == 2);
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		WorkoutDoneActivity done = (WorkoutDoneActivity) next(history);
		// The helper waits until the detail screen's track holds the expected number of points
		// before returning it.
		waitFor(() -> done.mReedTrackList.size() == points);
		frames(done, 500);
		return done;
	}

	@Test
	public void bothTabsShowTheSameWorkoutFetchedFromTheServer() {
		WorkoutDoneActivity done = openFromHistory(2500);
		// 2500 metres shows as "2.5", so the distance is in kilometres.
		assertEquals("2.5", ((TextView) done.findViewById(R.id.textView_distance)).getText().toString());
		// Identity, not equality: the detail screen and the main screen hold one and the same
		// track list.
		assertTrue(MySportActivity.getInstance().getReedTrackList() == done.mReedTrackList);
		((android.support.v4.view.ViewPager) done.findViewById(R.id.pager)).setCurrentItem(1);
		frames(done, 500);
		LapFragment laps = LapFragment.getInstance();
		// For the 2500-metre workout, the laps tab lists two rows.
		assertEquals(2, ((ListView) laps.getView().findViewById(android.R.id.list)).getAdapter().getCount());
	}

	/** Where the decimal mark is a comma, a workout of more than two laps still shows them. */
	@Test
	public void lapsShowUnderADecimalComma() {
		java.util.Locale locale = java.util.Locale.getDefault();
		// Germany's locale makes default-locale number formatting use a comma as the decimal mark;
		// the finally block restores the old default so later tests are not affected.
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			// The workout has four points, at 0, 2500, 5000 and 6200 metres, over 900 seconds.
			// replaceAll swaps the whole response for the value of its "guid" field; a response
			// with no such field comes back unchanged.
			WorkoutDoneActivity done = openFromHistory(cookie -> post("workouts.add", "workout.beginDatetime=2026-03-01T08:00:00Z"
					+ "&workout.distance=6200&workout.duration=900&workout.complete=Y&parameter.data=[{'LAT':25.0,'LNG':121.5,'T':0,'DIS':0.0},"
					+ "{'LAT':25.02,'LNG':121.5,'T':300,'DIS':2500.0},{'LAT':25.04,'LNG':121.5,'T':600,'DIS':5000.0},"
					+ "{'LAT':25.05,'LNG':121.5,'T':900,'DIS':6200.0}]", cookie).replaceAll(".*\"guid\":\"([^\"]+)\".*", "$1").trim(), 4);
			((android.support.v4.view.ViewPager) done.findViewById(R.id.pager)).setCurrentItem(1);
			frames(done, 500);
			// Three lap rows for the 6200-metre track.
			assertEquals(3, ((ListView) LapFragment.getInstance().getView().findViewById(android.R.id.list)).getAdapter().getCount());
		} finally {
			java.util.Locale.setDefault(locale);
		}
	}

	@Test
	public void aRemarkIsSavedAndSentAndTheMapShowsTheTrack() {
		WorkoutDoneActivity done = openFromHistory(2500);
		done.findViewById(R.id.imageButton_remarks).performClick();
		Activity remark = next(done);
		// A remark is typed on the remark screen and confirmed, and its result is handed back to
		// the detail screen.
		type(remark, R.id.editText_Content, "windy");
		click(remark, R.id.button_ok);
		returnResult(remark);
		assertEquals("windy", ((TextView) done.findViewById(R.id.textView_remarks)).getText().toString());
		// The server copy is polled until its description reads "windy".
		waitFor(() -> post("workouts.queryWorkout", "parameter.workoutGuid=" + guid, cookie).contains("\"description\":\"windy\""));
		Cursor row = MySportActivity.mDBBean.queryWorkoutGuid(guid);
		// A new cursor sits before the first row, so moveToFirst is needed before the wrapper
		// reads it.
		row.moveToFirst();
		WorkoutWrapper stored = new WorkoutWrapper();
		stored.setDBWorkoutWrapper(row);
		row.close();
		assertEquals("windy", stored.description);

		// A tap on the small map (support-v4 wraps the fragment's own view in a frame).
		((android.view.ViewGroup) done.getSupportFragmentManager().findFragmentById(R.id.mapFragment).getView()).getChildAt(0).performClick();
		SportWorkoutMapActivity map = (SportWorkoutMapActivity) next(done);
		// getField reads the private mMapView by name, so renaming that field breaks this line at
		// run time.
		GoogleMap google = ReflectionHelpers.getField(map, "mMapView");
		frames(map, 500);
		// The first line drawn holds the workout's three track points.
		assertEquals(3, google.polylines.get(0).getPoints().size());
	}

	@Test
	public void deletingRemovesTheWorkoutHereAndOnTheServer() {
		WorkoutDoneActivity done = openFromHistory(1000);
		click(done, R.id.imageButton_more);
		// The more button's dialog is confirmed with its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(done::isFinishing);
		// getBooleanExtra defaults to false, so a result without the "del" extra fails.
		assertTrue(shadowOf(done).getResultIntent().getBooleanExtra("del", false));
		// The server no longer knows the guid.
		assertTrue(post("workouts.queryWorkout", "parameter.workoutGuid=" + guid, cookie).contains("RET_NOT_EXIST"));
		Cursor row = MySportActivity.mDBBean.queryWorkoutGuid(guid);
		// The local row is gone as well.
		assertEquals(0, row.getCount());
		row.close();
		returnResult(done);
	}

	@Test
	public void aWorkoutWithNoTrackSaysSo() {
		start(WelcomeActivity.class, null);
		// The welcome and main screens are started first, before a workout is stored locally
		// through HistoryTest.
		start(MySportActivity.class, null);
		WorkoutWrapper local = HistoryTest.localWorkout("0", 0);
		// The detail screen is opened directly by guid with isfinished set, skipping the history
		// list.
		WorkoutDoneActivity done = start(WorkoutDoneActivity.class, new android.content.Intent().putExtra("guid", local.guid)
				.putExtra("isfinished", true));
		frames(done, 500);
		TextView none = (TextView) done.findViewById(R.id.noTrackPointText);
		// A workout with no points shows the no-track text in place of a track.
		assertEquals(android.view.View.VISIBLE, none.getVisibility());
		assertEquals(string(R.string.no_track_point), none.getText().toString());
	}
}
