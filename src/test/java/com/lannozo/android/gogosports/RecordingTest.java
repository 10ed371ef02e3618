/*
 * Records workouts on the main screen, as a guest or as a logged-in member. guest() and the login
 * path fill the shared main and slide fields. The slide's left child starts a workout after a
 * countdown or stops it, and its right child starts, pauses and resumes it. Time moves by idling
 * the main looper for whole seconds, and each test then checks the status field, dialogs, the
 * database or the server.
 */
package com.lannozo.android.gogosports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lannozo.android.gogosports.activity.MySportActivity;
import com.lannozo.android.gogosports.activity.SettingSportActivity;
import com.lannozo.android.gogosports.activity.WelcomeActivity;
import com.lannozo.android.gogosports.activity.WorkoutDoneActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Recording a workout from the main screen, with GPS fixes fed to Android's LocationManager. */
public class RecordingTest extends App {
	private MySportActivity main;
	private ViewGroup slide;

	/**
	 * Starts the screens without logging in; the recorded workout is then stored under member "0",
	 * which the stored-workout check reads.
	 */
	private MySportActivity guest() {
		start(WelcomeActivity.class, null);
		main = start(MySportActivity.class, null);
		slide = (ViewGroup) main.findViewById(R.id.slide_switch_lock);
		return main;
	}

	private void left() {
		slide.getChildAt(0).performClick();
		idle();
	}

	private void right() {
		slide.getChildAt(2).performClick();
		idle();
	}

	/**
	 * Advances the main looper's clock, running whatever timers fall due in those n seconds.
	 */
	private static void seconds(int n) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
	}

	@Test
	public void theCountdownStartsTheWorkoutWhenItEnds() {
		gps(true);
		guest();
		left();
		View countdown = main.findViewById(R.id.layout_countdown);
		assertEquals(View.VISIBLE, countdown.getVisibility());
		assertEquals(main.SPORT_STOP, main.m_nSportStatus);
		// Twelve seconds are enough for the countdown to run out and start the workout.
		seconds(12);
		assertEquals(main.SPORT_START, main.m_nSportStatus);
		assertEquals(View.GONE, countdown.getVisibility());
	}

	@Test
	public void aFedTrackIsMeasuredStoredAndShownWhenStopped() {
		gps(true);
		guest();
		right();
		assertEquals(main.SPORT_START, main.m_nSportStatus);
		for (int i = 0; i <= 4; i++) {
			// One degree of latitude is about 111195 m, so each step is 100 m north. Five fixes
			// give four steps, 0.4 km, checked within 0.02 km.
			fix(25.0 + i * 100 / 111195.0);
		}
		assertEquals(0.4, main.getTotalDistance(), 0.02);
		// Right pauses and then resumes; left stops, and the confirmation dialog is accepted if
		// one is showing.
		right();
		assertEquals(main.SPORT_PAUSE, main.m_nSportStatus);
		right();
		assertEquals(main.SPORT_START, main.m_nSportStatus);
		left();
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.button_positive) != null) {
			ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
			idle();
		}
		assertEquals(main.SPORT_STOP, main.m_nSportStatus);
		WorkoutDoneActivity done = (WorkoutDoneActivity) next(main);
		((android.support.v4.view.ViewPager) done.findViewById(R.id.pager)).setCurrentItem(1);
		// Page 1 of the pager holds the laps list, which has a single row for this short track.
		frames(done, 500);
		android.widget.ListView laps = (android.widget.ListView) LapFragment.getInstance().getView().findViewById(android.R.id.list);
		assertEquals(1, laps.getAdapter().getCount());
		// The test waits until the workout row appears under member "0". Its track must then hold
		// at least the five fed points, and its distance must be 400 m within 20.
		waitFor(() -> {
			Cursor workouts = MySportActivity.mDBBean.WorkoutCount("0");
			boolean stored = workouts.getCount() == 1;
			workouts.close();
			return stored;
		});
		String guid = main.getWorkoutWrapper().guid;
		Cursor points = MySportActivity.mDBBean.queryWorkoutTrackPoints(guid);
		assertTrue(points.getCount() >= 5);
		points.close();
		assertEquals(400, main.getWorkoutWrapper().distance, 20);
	}

	/** While a workout runs, Back asks whether to stop it and leaves the screen open, and no second is counted as paused. */
	@Test
	public void backDuringAWorkoutAsksAndRunningTimeIsNotPaused() throws InterruptedException {
		gps(true);
		guest();
		right();
		// The minute tick, a wall-clock second after the last time tick.
		Thread.sleep(1100);
		// pausedTime must still be zero after the minute tick, as no second was paused.
		main.AlarmClock();
		assertEquals(0, main.getWorkoutWrapper().pausedTime);
		// Back is sent as a down event and an up event. It must show the stop question, leave both
		// activities open and keep the workout running.
		main.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(string(R.string.dialog_stop_sport), dialogText(R.id.textView_message));
		assertTrue(!main.isFinishing() && !com.lannozo.android.gogosports.activity.SportStartActivity.getInstance().isFinishing());
		assertEquals(main.SPORT_START, main.m_nSportStatus);
	}

	@Test
	public void withGpsOffTheWorkoutDoesNotStart() {
		gps(false);
		guest();
		right();
		// With GPS off, right must not start anything and must show the gps_no_open message
		// instead.
		assertEquals(main.SPORT_STOP, main.m_nSportStatus);
		assertEquals(string(R.string.gps_no_open), dialogText(R.id.textView_message));
	}

	@Test
	public void whileLoggedInTheMinuteTickUploadsTheWorkoutAndItsTrack() throws Exception {
		gps(true);
		String email = email();
		String cookie = account(email, "secret1");
		main = loggedIn(email, cookie, System.currentTimeMillis());
		slide = (ViewGroup) main.findViewById(R.id.slide_switch_lock);
		right();
		for (int i = 0; i <= 2; i++) {
			// Three fixes 50 m apart, using the same metres-per-degree factor.
			fix(25.0 + i * 50 / 111195.0);
		}
		AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		// Sends the next scheduled alarm's PendingIntent directly, which triggers the upload.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		String query = "parameter.memberGuid=" + WelcomeActivity.m_strUserGuid + "&parameter.createBefore=&parameter.count=50";
		waitFor(() -> post("workouts.query", query, cookie).contains("\"guid\""));
		// Takes the guid of the first entry in the data array. It then waits until that workout's
		// course holds at least three LAT points, which means more than three pieces after
		// splitting.
		String guid = post("workouts.query", query, cookie).replaceAll(".*\"data\":\\[\\{\"guid\":\"([^\"]+)\".*", "$1");
		waitFor(() -> post("workouts.queryCourse", "parameter.workoutGuid=" + guid, cookie).split("LAT").length > 3);
	}

	/** With auto-pause on and a GPS fix, five still seconds pause the workout; three moving fixes resume it. */
	@Test
	public void autoPausePausesWhenStillAndResumesWhenMoving() {
		gps(true);
		guest();
		org.robolectric.android.controller.ActivityController<SettingSportActivity> sport =
				org.robolectric.Robolectric.buildActivity(SettingSportActivity.class).setup();
		((android.widget.Switch) sport.get().findViewById(R.id.switch_setting_sport_2)).setChecked(true);
		// The auto-pause switch is turned on and the settings screen is closed before the workout
		// starts.
		sport.pause().stop().destroy();
		android.location.GnssStatus.Builder sky = new android.location.GnssStatus.Builder();
		for (int svid = 1; svid <= 4; svid++) {
			sky.addSatellite(android.location.GnssStatus.CONSTELLATION_GPS, svid, 30, 45, 90, true, true, true, false, 0, false, 0);
		}
		LegacyGpsStatusShadow receiver = org.robolectric.shadow.api.Shadow.extract(main.getSystemService(android.content.Context.LOCATION_SERVICE));
		// Four satellites in use give the receiver a fix, which auto-pause needs.
		receiver.sendSatellites(sky.build());
		right();
		// The workout is still running at four seconds and paused by six, once five still seconds
		// have passed.
		seconds(4);
		assertEquals(main.SPORT_START, main.m_nSportStatus);
		seconds(2);
		assertEquals(main.SPORT_PAUSE, main.m_nSportStatus);
		for (int i = 0; i < 3; i++) {
			// Three fixes 0.0005 degrees apart, about 56 m each, count as moving and resume it.
			fix(25.0 + i * 0.0005);
		}
		assertEquals(main.SPORT_START, main.m_nSportStatus);
		// Slow seconds apart, with a moving one between, are no pause.
		fix(25.001, 0);
		// Each still span lasts four seconds, broken by the moving fix at 25.0012, so neither span
		// reaches five.
		seconds(4);
		fix(25.0012);
		seconds(1);
		fix(25.0012, 0);
		seconds(4);
		assertEquals(main.SPORT_START, main.m_nSportStatus);
	}
}
