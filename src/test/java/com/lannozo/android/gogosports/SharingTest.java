/*
 * Tests that a finished workout is shared for a member logged in through Facebook. The Facebook
 * user comes from a system property, which is cleared in finally so later tests do not see it. The
 * login is made on the test server, and the static login fields are then set by hand as a Facebook
 * login would leave them. The share switch is turned on, a short workout is recorded and stopped,
 * and the test checks the single feed post and the workout's socialPost on the server.
 */
package com.lannozo.android.gogosports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.Switch;

import com.facebook.android.Facebook;
import com.lannozo.android.gogosports.activity.MySportActivity;
import com.lannozo.android.gogosports.activity.SettingShareActivity;
import com.lannozo.android.gogosports.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A finished workout of a Facebook member is shared when the share setting is on. */
public class SharingTest extends App {
	@Test
	public void aFinishedWorkoutIsPostedToTheFeedAndRecorded() throws Exception {
		System.setProperty(Facebook.USER_PROPERTY, "{\"id\":\"2002\",\"name\":\"Sam\"}");
		try {
			String cookie = post("memberaccount.login", "parameter.email=sam@example.com&parameter.type=FB&parameter.id=2002"
					+ "&parameter.token=tok", null);
			start(WelcomeActivity.class, null);
			MySportActivity.setLoginStatus(true);
			MySportActivity.m_strSessionId = cookie;
			// Login mode 1 and the OAuth token mark a Facebook login.
			WelcomeActivity.m_nLoginMode = 1;
			WelcomeActivity.m_strOauthToken = "tok";
			WelcomeActivity.m_lLoginTime = System.currentTimeMillis();
			// Pulls the member guid out of the JSON with a regex; if it does not match, replaceAll
			// leaves the whole response in place.
			WelcomeActivity.m_strUserGuid = post("member.queryMember", "", cookie).replaceAll(".*\"member\":\\{\"guid\":\"([^\"]+)\".*", "$1");

			gps(true);
			MySportActivity main = start(MySportActivity.class, null);
			ActivityController<SettingShareActivity> share = Robolectric.buildActivity(SettingShareActivity.class).setup();
			((Switch) share.get().findViewById(R.id.switch_share)).setChecked(true);
			// The share screen is closed so the switch is saved before the main screen reads it.
			share.pause().stop().destroy();
			assertTrue(main.getAutoShareFacebook());
			ViewGroup slide = (ViewGroup) main.findViewById(R.id.slide_switch_lock);
			slide.getChildAt(2).performClick();
			fix(25.0);
			// 0.0009 degrees of latitude at 111195 m a degree is about 100 m, which is the 0.10 km
			// in the post.
			fix(25.0009);
			// A 22-character guid means the server has stored the workout, which the share needs.
			waitFor(() -> main.getWorkoutWrapper().guid.length() == 22);
			slide.getChildAt(0).performClick();
			idle();
			waitFor(() -> server.feedPosts.size() == 1);
			assertTrue(server.feedPosts.get(0), server.feedPosts.get(0).startsWith("I finished a 0.10 km workout"));
			String guid = main.getWorkoutWrapper().guid;
			waitFor(() -> post("workouts.queryWorkout", "parameter.workoutGuid=" + guid, cookie).contains("\"socialPost\":[\"FB\"]"));
			// Still one post after the socialPost mark, so sharing did not repeat.
			assertEquals(1, server.feedPosts.size());
		} finally {
			System.clearProperty(Facebook.USER_PROPERTY);
		}
	}
}
