/*
 * Drives the history tab of a logged-in member against the server. member() fills the shared
 * cookie and main fields, serverWorkout posts workouts through that session, and localWorkout
 * writes an unsent workout straight into the app's database. history() and menu() reach a tab
 * through the side menu and return the WorkoutsActivity instance. Each test waits for the list's
 * adapter to reach a row count, then checks the database, the server's replies or the activity
 * that was started.
 */
package com.lannozo.android.gogosports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.lannozo.android.gogosports.activity.MySportActivity;
import com.lannozo.android.gogosports.activity.WelcomeActivity;
import com.lannozo.android.gogosports.activity.WorkoutDoneActivity;
import com.lannozo.android.gogosports.activity.WorkoutsActivity;
import com.lannozo.android.gogosports.wrapper.TrackPointsWrapper;
import com.lannozo.android.gogosports.wrapper.WorkoutWrapper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The workout history: downloaded, listed by day, opened, and synchronised with the server. */
public class HistoryTest extends App {
	/**
	 * The session cookie from account(); every post() in these tests passes it so the server acts
	 * as this member.
	 */
	private String cookie;
	private MySportActivity main;

	/**
	 * Must run before anything else in a test, since it fills cookie and main and the other
	 * helpers read them.
	 */
	private void member() {
		String email = email();
		cookie = account(email, "secret1");
		main = loggedIn(email, cookie, System.currentTimeMillis());
	}

	/**
	 * Posts a finished workout with a three-point track whose distances are 0, metres / 2 and
	 * metres. For 2500 that is 0.0, 1250.0 and 2500.0; integer division makes 2501 also give
	 * 1250.0 for the middle point. begin is pasted into the form unescaped, so a caller can append
	 * further fields after an ampersand.
	 */
	static String serverWorkout(String cookie, String begin, int metres) {
		String reply = post("workouts.add", "workout.beginDatetime=" + begin + "&workout.distance=" + metres
				+ "&workout.duration=600&workout.calorie=90000&workout.sportId=2&workout.complete=Y"
				+ "&parameter.data=[{'LAT':25.0,'LNG':121.5,'T':0,'DIS':0.0},{'LAT':25.005,'LNG':121.5,'T':300,'DIS':"
				+ metres / 2 + ".0},{'LAT':25.01,'LNG':121.5,'T':600,'DIS':" + metres + ".0}]", cookie);
		// The leading .* is greedy, so the last guid field in the reply is kept; a reply with no
		// guid comes back whole, only trimmed.
		return reply.replaceAll(".*\"guid\":\"([^\"]+)\".*", "$1").trim();
	}

	/** A workout recorded here and not sent yet, keyed by its start time as the app keys it. */
	static WorkoutWrapper localWorkout(String memberId, int metres) {
		// Written through the static mDBBean, so member() must already have run. guid holds the
		// same number as startTime, once as text and once as a long.
		WorkoutWrapper local = new WorkoutWrapper();
		local.guid = "1767225600000";
		local.memberId = memberId;
		local.startTime = 1767225600000L;
		local.distance = metres;
		MySportActivity.mDBBean.insertWorkoutDB(local);
		return local;
	}

	private WorkoutsActivity history() {
		return menu(R.id.id_layout_history);
	}

	/**
	 * Opens the side menu, taps the given item and returns WorkoutsActivity.getInstance() whatever
	 * the item was, so a caller that picks another tab ignores the result. The frames after each
	 * click let the menu and the tab switch settle before the next step.
	 */
	private WorkoutsActivity menu(int item) {
		main.findViewById(R.id.imageButton_menu).performClick();
		frames(main, 1000);
		main.findViewById(item).performClick();
		frames(main, 1000);
		return WorkoutsActivity.getInstance();
	}

	private static ListView list(WorkoutsActivity history) {
		return (ListView) history.findViewById(android.R.id.list);
	}

	/**
	 * Two workouts on different days give four rows, newest first. Rows 0 and 1 belong to the 5000
	 * m workout and rows 2 and 3 to the 2500 m one; row 2 carries the 2.5 km total and row 3 opens
	 * the workout.
	 */
	@Test
	public void theMembersWorkoutsAreDownloadedListedByDayAndOpened() {
		member();
		// The second workout's begin string carries an extra description field after an ampersand,
		// so serverWorkout posts the remark with it.
		String first = serverWorkout(cookie, "2026-03-01T08:00:00Z", 2500);
		// Its remark opens with a bracket.
		serverWorkout(cookie, "2026-03-02T08:00:00Z&workout.description=[PB]+5k", 5000);
		WorkoutsActivity history = history();
		waitFor(() -> list(history).getAdapter().getCount() == 4);
		Cursor stored = MySportActivity.mDBBean.WorkoutCount(WelcomeActivity.m_strUserGuid);
		// The database holds two workouts while the list shows four rows, so two of the rows are
		// not workouts of their own.
		assertEquals(2, stored.getCount());
		stored.close();
		ListView rows = list(history);
		assertEquals(android.view.View.VISIBLE, rows.getVisibility());
		String dayTotal = ((android.widget.TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.textView_distance)).getText().toString();
		assertEquals("2.5 km", dayTotal);
		// Clicking row 3 must start WorkoutDoneActivity for the first workout, with its server
		// guid and isfinished set.
		rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
		Intent open = shadowOf(history).getNextStartedActivity();
		assertEquals(WorkoutDoneActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(first, open.getStringExtra("guid"));
		assertTrue(open.getBooleanExtra("isfinished", false));
	}

	/** Coming back to the history asks only for what changed since the last download: added and deleted ones. */
	@Test
	public void comingBackTakesOnlyWhatChangedSince() {
		member();
		// One workout gives two rows. It is then deleted and another added on the server, and
		// switching to the workout tab and back makes the history load again.
		String gone = serverWorkout(cookie, "2026-03-01T08:00:00Z", 1000);
		WorkoutsActivity first = history();
		waitFor(() -> list(first).getAdapter().getCount() == 2);
		post("workouts.delete", "workout.guid=" + gone, cookie);
		String added = serverWorkout(cookie, "2026-03-05T08:00:00Z", 3000);
		menu(R.id.id_layout_workout);
		WorkoutsActivity again = history();
		// The wait ends only when there are two rows again and row 1 has a textView_context,
		// meaning the new workout has replaced the deleted one.
		waitFor(() -> list(again).getAdapter().getCount() == 2
				&& list(again).getAdapter().getView(1, null, list(again)).findViewById(R.id.textView_context) != null);
		Cursor kept = MySportActivity.mDBBean.queryWorkoutGuid(added);
		assertEquals(1, kept.getCount());
		kept.close();
		Cursor deleted = MySportActivity.mDBBean.queryWorkoutGuid(gone);
		assertEquals(0, deleted.getCount());
		deleted.close();
	}

	/** Scrolling to the end loads older workouts, from the database, then from the server. */
	@Test
	public void scrollingToTheEndLoadsOlderWorkouts() {
		member();
		// Fifty-five workouts, one per day, make 110 rows once all are listed.
		for (int day = 1; day <= 55; day++) {
			serverWorkout(cookie, java.time.LocalDate.of(2026, 1, 1).plusDays(day) + "T08:00:00Z", 1000);
		}
		WorkoutsActivity history = history();
		ListView rows = list(history);
		// The first page shows 20 rows, ten workouts, while the first download stored 50, so the
		// last five can only come from the server.
		waitFor(() -> rows.getAdapter().getCount() == 20);
		Cursor stored = MySportActivity.mDBBean.WorkoutCount(WelcomeActivity.m_strUserGuid);
		assertEquals(50, stored.getCount());
		stored.close();
		// Each page is loaded ahead, while the one before it is shown.
		for (int scroll = 0; scroll < 12 && rows.getAdapter().getCount() < 110; scroll++) {
			// Each pass jumps to the last row and reports the list as idle, which asks for the
			// next page. At most twelve passes are tried, and the loop ends early once all 110
			// rows are in.
			rows.setSelection(rows.getAdapter().getCount() - 1);
			frames(history, 100);
			history.onScrollStateChanged(rows, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			// The page loads on the app's database thread.
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				// Rethrown unchecked because the test method declares no checked exceptions.
				throw new IllegalStateException(e);
			}
			frames(history, 100);
		}
		waitFor(() -> rows.getAdapter().getCount() == 110);
	}

	@Test
	public void unsentWorkoutsAreUploadedAndTakeTheServersGuid() {
		member();
		// A 1200 m unsent workout with three points at 0, 600 and 1200 m, each 0.005 degrees of
		// latitude further north.
		WorkoutWrapper local = localWorkout(WelcomeActivity.m_strUserGuid, 1200);
		for (int i = 0; i < 3; i++) {
			TrackPointsWrapper point = new TrackPointsWrapper();
			point.guid = local.guid;
			point.lat = 25 + i * 0.005;
			point.lng = 121.5;
			point.distance = i * 600;
			MySportActivity.mDBBean.insertWorkoutTrackPointsDB(point);
		}
		WorkoutsActivity history = history();
		waitFor(() -> list(history).getAdapter().getCount() == 2);
		// The upload first asks for confirmation, and only the dialog's positive button sends it.
		history.synchronouUpload();
		assertEquals(string(R.string.workout_synchronous_message), dialogText(R.id.textView_message));
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
		// The local row, keyed by the start time, disappears once the workout has been rekeyed to
		// the server's guid.
		waitFor(() -> {
			Cursor cursor = MySportActivity.mDBBean.queryWorkoutGuid(local.guid);
			boolean gone = cursor.getCount() == 0;
			cursor.close();
			return gone;
		});
		String query = post("workouts.query", "parameter.memberGuid=" + WelcomeActivity.m_strUserGuid + "&parameter.createBefore=", cookie);
		String guid = query.replaceAll(".*\"guid\":\"([^\"]+)\".*", "$1").trim();
		// The server's guid has 22 characters, so it differs from the local key.
		assertEquals(22, guid.length());
		assertTrue(query.contains("\"distance\":1200"));
		Cursor rekeyed = MySportActivity.mDBBean.queryWorkoutGuid(guid);
		assertEquals(1, rekeyed.getCount());
		rekeyed.close();
		// Splitting on LAT gives four pieces only when the course holds three points, the three
		// stored above.
		assertTrue(post("workouts.queryCourse", "parameter.workoutGuid=" + guid, cookie).split("LAT").length == 4);
		// With everything sent, the sync button is greyed out.
		waitFor(() -> !main.findViewById(R.id.imageButton_Music).isClickable());
	}

	/**
	 * Logging the session out on the server makes the later upload fail. The test then waits for
	 * err_server in the dialog that follows the confirmation.
	 */
	@Test
	public void aServerErrorOnUploadIsShown() {
		member();
		localWorkout(WelcomeActivity.m_strUserGuid, 0);
		WorkoutsActivity history = history();
		waitFor(() -> list(history).getAdapter().getCount() == 2);
		post("member.logout", "", cookie);
		history.synchronouUpload();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
		waitFor(() -> string(R.string.err_server).equals(dialogText(R.id.textView_message)));
	}

	/**
	 * With no active network, opening the history shows err_no_network as a toast and leaves no
	 * dialog showing. Resetting the toasts makes the last assertion about the upload's own toast.
	 */
	@Test
	public void offlineTheHistoryAndItsSyncSaySo() {
		member();
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		WorkoutsActivity history = history();
		waitFor(() -> string(R.string.err_no_network).equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		ShadowToast.reset();
		history.synchronouUpload();
		assertEquals(string(R.string.err_no_network), ShadowToast.getTextOfLatestToast());
	}
}
