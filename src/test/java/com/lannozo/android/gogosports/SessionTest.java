/*
 * Tests for the session: a guest's local workouts moving to an account, the guest screen's
 * buttons, logout from the side menu, and the hourly session check. Accounts are made on the test
 * server through the App helpers email, account and loggedIn. Static login fields on
 * MySportActivity and WelcomeActivity are then read directly to see what the app did.
 */
package com.lannozo.android.gogosports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;

import com.lannozo.android.gogosports.activity.GuestActivity;
import com.lannozo.android.gogosports.activity.LoginActivity;
import com.lannozo.android.gogosports.activity.MySportActivity;
import com.lannozo.android.gogosports.activity.WelcomeActivity;
import com.lannozo.android.gogosports.wrapper.WorkoutWrapper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Guests, logging out from the side menu and the hourly session check. */
public class SessionTest extends App {
	@Test
	public void aGuestsWorkoutsAreOfferedToTheAccountAtTheNextLogin() {
		start(WelcomeActivity.class, null);
		WorkoutWrapper guestWorkout = new WorkoutWrapper();
		guestWorkout.guid = "guest-workout";
		// Member id "0" is the guest's id, as the logout test's "0" guid shows.
		guestWorkout.memberId = "0";
		guestWorkout.startTime = System.currentTimeMillis();
		MySportActivity.mDBBean.insertWorkoutDB(guestWorkout);
		String email = email();
		// Logging in with a guest workout stored locally is what brings up the confirm dialog.
		loggedIn(email, account(email, "secret1"), System.currentTimeMillis());
		assertEquals(string(R.string.member_confirm_for_mysport), dialogText(R.id.textView_message));
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
		// After the confirm, the workout counts under the logged-in user's guid and none remain
		// under "0"; each cursor is closed after use.
		Cursor mine = MySportActivity.mDBBean.WorkoutCount(WelcomeActivity.m_strUserGuid);
		assertEquals(1, mine.getCount());
		mine.close();
		Cursor guests = MySportActivity.mDBBean.WorkoutCount("0");
		assertEquals(0, guests.getCount());
		guests.close();
	}

	@Test
	public void theGuestScreenOpensLoginAndRegistration() {
		// The closeActivity extra is set, and the guest screen finishes once the registration
		// returns RESULT_OK.
		GuestActivity guest = start(GuestActivity.class, new Intent().putExtra("closeActivity", true));
		assertEquals(string(R.string.user_data), ((android.widget.TextView) guest.findViewById(R.id.textView_title)).getText());
		click(guest, R.id.button_register);
		Intent register = shadowOf(guest).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), register.getComponent().getClassName());
		// Mode 2 is what the register button passes to LoginActivity.
		assertEquals(2, register.getIntExtra("mode", 0));
		shadowOf(guest).receiveResult(register, android.app.Activity.RESULT_OK, new Intent());
		assertTrue(guest.isFinishing());
	}

	@Test
	public void logoutFromTheMenuEndsTheSessionButNotDuringAWorkout() {
		String email = email();
		String cookie = account(email, "secret1");
		MySportActivity main = loggedIn(email, cookie, System.currentTimeMillis());
		gps(true);
		ViewGroup slide = (ViewGroup) main.findViewById(R.id.slide_switch_lock);
		slide.getChildAt(2).performClick();
		assertEquals(main.SPORT_START, main.m_nSportStatus);
		// During a workout the logout row is ignored and the member stays logged in.
		click(main, R.id.id_layout_logout);
		assertTrue(MySportActivity.m_bLoginStatus);
		// Slide child 0 ends the workout; two seconds are run on the main looper before the dialog
		// that appears is dismissed.
		slide.getChildAt(0).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		ShadowDialog.getLatestDialog().dismiss();
		click(main, R.id.id_layout_logout);
		assertEquals(string(R.string.logout_message), dialogText(R.id.textView_message));
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
		// The logout is only done once the server answers RET_AUTH_EXCEPTION for the old cookie;
		// the local state is checked after that.
		waitFor(() -> post("member.isSessionValid", "", cookie).contains("RET_AUTH_EXCEPTION"));
		assertFalse(MySportActivity.m_bLoginStatus);
		assertEquals("0", WelcomeActivity.m_strUserGuid);
		// Logging out leaves the stored login mode at -1.
		assertEquals(-1, RuntimeEnvironment.getApplication().getSharedPreferences("EMAIL_PREF", 0).getInt("Login mode", 0));
	}

	@Test
	public void theHourlySessionCheckLogsInAgainWhenTheSessionIsGone() {
		String email = email();
		String cookie = account(email, "secret1");
		// The session is ended on the server first, so the cookie is already invalid when the app
		// checks it.
		post("member.logout", "", cookie);
		// A login time 61 minutes back is more than an hour old, so the hourly check runs without
		// waiting.
		loggedIn(email, cookie, System.currentTimeMillis() - 61 * 60 * 1000);
		waitFor(() -> !MySportActivity.m_strSessionId.equals(cookie));
		// The app's new session id must be valid on the server and differ from the dead cookie.
		assertTrue(post("member.isSessionValid", "", MySportActivity.m_strSessionId).contains("RET_OK"));
		assertNotEquals(cookie, MySportActivity.m_strSessionId);
	}
}
