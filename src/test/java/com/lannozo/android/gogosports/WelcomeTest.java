/*
 * Robolectric tests that start WelcomeActivity through helpers inherited from App and check where
 * each path leads. Each test first sets up what the screen should find: a saved login in the
 * "EMAIL_PREF" preferences, an account on the test server, or no network. It then starts the
 * screen and reads the outcome from the intents Robolectric recorded and from static fields of
 * MySportActivity and WelcomeActivity. Those static fields keep their values across tests in one
 * process unless something resets them, so an assertion on them only speaks for what this test
 * caused.
 */
package com.lannozo.android.gogosports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.lannozo.android.gogosports.activity.LoginActivity;
import com.lannozo.android.gogosports.activity.MySportActivity;
import com.lannozo.android.gogosports.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The welcome screen: its three ways on, and the saved login it resumes by itself. */
public class WelcomeTest extends App {
	/**
	 * Fetches the preferences anew from the Robolectric application on each call, so writes made
	 * before start and reads made after it go to the same store.
	 */
	private static SharedPreferences saved() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("EMAIL_PREF", Context.MODE_PRIVATE);
	}

	@Test
	public void buttonsOpenLoginRegistrationAndTheMainScreenAsGuest() {
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		welcome.findViewById(R.id.button_login).performClick();
		// Robolectric's shadow hands out started intents in order and removes each one it returns,
		// so the next call sees the registration intent, not this one.
		Intent login = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// getIntExtra defaults to 0, so a login intent with no mode extra fails here; login is
		// mode 1 and registration, checked next, is mode 2.
		assertEquals(1, login.getIntExtra("mode", 0));
		welcome.findViewById(R.id.button_register).performClick();
		assertEquals(2, shadowOf(welcome).getNextStartedActivity().getIntExtra("mode", 0));
		welcome.findViewById(R.id.button_visitors).performClick();
		MySportActivity main = (MySportActivity) next(welcome);
		assertTrue(welcome.isFinishing());
		assertEquals(false, MySportActivity.m_bLoginStatus);
		// The guest path leaves the user guid as the string "0".
		assertEquals("0", WelcomeActivity.m_strUserGuid);
		// isShown is true only when the lock switch and every ancestor are visible and attached to
		// a window.
		assertTrue(main.findViewById(R.id.slide_switch_lock).isShown());
	}

	@Test
	public void aSavedEmailLoginLogsInAgainByItself() {
		String email = email();
		account(email, "secret1");
		// Mode 0 with an email and password is the saved-email case, and the password matches the
		// account just made; commit writes synchronously, so the keys are stored before the screen
		// starts.
		saved().edit().putInt("Login mode", 0).putString("Email", email).putString("Password", "secret1").commit();
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		// Unlike the offline case, which has finished by the time start returns, this path is
		// polled until the welcome screen finishes.
		waitFor(() -> welcome.isFinishing());
		assertEquals(MySportActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(MySportActivity.m_bLoginStatus);
		// The guid in use must equal the one now saved; with the "" default, a missing saved guid
		// only passes if the static guid is also empty.
		assertEquals(saved().getString("User guid", ""), WelcomeActivity.m_strUserGuid);
		// Exactly one member row for that guid must be in the local database; the cursor is closed
		// afterwards.
		android.database.Cursor member = MySportActivity.mDBBean.queryMember(WelcomeActivity.m_strUserGuid);
		assertEquals(1, member.getCount());
		member.close();
	}

	@Test
	public void anUnverifiedSavedLoginGoesOnAfterTheMailedCode() {
		String email = email();
		// Registering through the server without verifying leaves the account waiting for its
		// mailed code.
		post("member.register", "member.email=" + email + "&member.password=secret1&member.nickname=new", null);
		saved().edit().putInt("Login mode", 0).putString("Email", email).putString("Password", "secret1").commit();
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		// Polls for a dialog that holds the code field; checking the field as well as the dialog
		// skips any other dialog shown first.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.editText_authentication) != null);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText_authentication)).setText(server.verificationCode(email));
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
		waitFor(welcome::isFinishing);
		assertEquals(MySportActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		// Once the code has been used, the server holds none for this address.
		assertEquals(null, server.verificationCode(email));
	}

	@Test
	public void offlineItGoesOnFromTheSavedSession() {
		saved().edit().putInt("Login mode", 0).putString("Session id", "JSESSIONID=kept").putString("User guid", "G123")
				.putString("Nick name", "kept").commit();
		// With no active network info, Robolectric reports the device as offline.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		// No waiting here: the offline path is expected to finish within start, using the saved
		// session id and guid as they are.
		assertTrue(welcome.isFinishing());
		assertTrue(MySportActivity.m_bLoginStatus);
		assertEquals("JSESSIONID=kept", MySportActivity.m_strSessionId);
		assertEquals("G123", WelcomeActivity.m_strUserGuid);
	}
}
