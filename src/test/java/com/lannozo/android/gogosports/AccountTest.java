/*
 * Drives the email and Facebook account flows through the real screens against the web-service
 * replacement, checking toasts, dialog texts, saved preferences and the replacement's own state.
 * Each test makes a fresh address with email(), and account() seeds a verified member wherever a
 * login has to succeed. emailScreen opens EmailActivity directly with a mode extra, and submit
 * fills the two shared fields and presses OK, so a test can submit again and again on one screen
 * to walk through each refusal in turn. Facebook profiles come in through the
 * Facebook.USER_PROPERTY system property, set before the flow and cleared in a finally block.
 */
package com.lannozo.android.gogosports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.facebook.android.Facebook;
import com.lannozo.android.gogosports.activity.EmailActivity;
import com.lannozo.android.gogosports.activity.ForgetPswActivity;
import com.lannozo.android.gogosports.activity.LoginActivity;
import com.lannozo.android.gogosports.activity.MySportActivity;
import com.lannozo.android.gogosports.activity.TermsOfServiceActivity;
import com.lannozo.android.gogosports.activity.WelcomeActivity;
import com.lannozo.android.gogosports.dao.DBBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in and registering with an email, through the screens. */
public class AccountTest extends App {
	/**
	 * These tests use mode 1 for the login form and mode 2 for the registration form.
	 */
	private EmailActivity emailScreen(int mode) {
		return start(EmailActivity.class, new Intent().putExtra("mode", mode));
	}

	/**
	 * Fills only the two shared fields; registration tests type the repeated password with type()
	 * first.
	 */
	private void submit(EmailActivity screen, String email, String password) {
		type(screen, R.id.editText_userName, email);
		type(screen, R.id.editText_password, password);
		click(screen, R.id.imageButton_ok);
	}

	/** The email login: LoginActivity, EmailActivity, then the whole chain back to the main screen. */
	@Test
	public void anEmailLoginReachesTheMainScreen() {
		// A unique address per test keeps tests apart on the server, which all of them share.
		String email = email();
		account(email, "secret1");
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		click(welcome, R.id.button_login);
		// next() starts whatever the welcome screen started for a result and records the caller,
		// so returnResult can hand the result back.
		Activity login = next(welcome);
		click(login, R.id.button_login);
		EmailActivity screen = (EmailActivity) next(login);
		submit(screen, email, "secret1");
		// The login runs on a worker thread, so waitFor keeps polling until EmailActivity finishes
		// itself after a successful login.
		waitFor(screen::isFinishing);
		// Results go back by hand: EmailActivity's to LoginActivity, which must then finish, and
		// LoginActivity's to WelcomeActivity, which then starts the main screen.
		returnResult(screen);
		assertTrue(login.isFinishing());
		returnResult(login);
		assertEquals(MySportActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(MySportActivity.m_bLoginStatus);
		// Login mode 0 marks an email login; the Facebook test expects 1 under the same key.
		assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("EMAIL_PREF", 0).getInt("Login mode", -1));
		// The login wrote the member's row to the local database under the guid it set.
		android.database.Cursor member = MySportActivity.mDBBean.queryMember(WelcomeActivity.m_strUserGuid);
		assertEquals(1, member.getCount());
		member.close();
	}

	@Test
	public void emailLoginRefusesWhatTheCodeChecks() {
		start(WelcomeActivity.class, null);
		String email = email();
		account(email, "secret1");
		// Makes, through a Facebook-type login, a member at fb plus the address, which the
		// Facebook-account case further down submits.
		post("memberaccount.login", "parameter.email=fb" + email + "&parameter.type=FB&parameter.id=42&parameter.token=t", null);
		EmailActivity screen = emailScreen(1);
		// Blank account, blank password and malformed address are each refused at once with a
		// toast, so these asserts need no waiting.
		submit(screen, "", "secret1");
		assertEquals(string(R.string.err_account_blank), ShadowToast.getTextOfLatestToast());
		submit(screen, email, "");
		assertEquals(string(R.string.err_password_blank), ShadowToast.getTextOfLatestToast());
		submit(screen, "not-an-email", "secret1");
		assertEquals(string(R.string.email_error), ShadowToast.getTextOfLatestToast());
		// A well-formed but unknown address goes to the server and comes back as the non_exist
		// dialog.
		submit(screen, email(), "secret1");
		waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText(R.id.textView_message).equals(string(R.string.non_exist)));
		// A known address with a wrong password comes back as the password_error dialog.
		submit(screen, email, "wrong-password");
		waitFor(() -> dialogText(R.id.textView_message).equals(string(R.string.password_error)));
		// The address that belongs to a Facebook account brings up a choice dialog; its
		// layout_facebook row ends the screen with mode 1 in the result.
		submit(screen, "fb" + email, "secret1");
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.layout_facebook) != null);
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.layout_facebook).getVisibility());
		android.app.Dialog choices = ShadowDialog.getLatestDialog();
		choices.findViewById(R.id.layout_facebook).performClick();
		assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("mode", 0));
		// Or a new password is mailed to the Facebook account.
		submit(emailScreen(1), "fb" + email, "secret1");
		// The new dialog must differ from the earlier choices dialog, or the wait would pass at
		// once on the old one.
		waitFor(() -> ShadowDialog.getLatestDialog() != choices && ShadowDialog.getLatestDialog().findViewById(R.id.layout_plurk) != null);
		// The layout_plurk row asks for a new password; once its toast shows, the old password no
		// longer logs in.
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_plurk).performClick();
		waitFor(() -> string(R.string.click_forget_password_message).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(post("member.login", "parameter.email=fb" + email + "&parameter.password=secret1", null).contains("RET_PASSWORD_ERROR"));
		// With no active network, a fresh screen stops at the err_no_network dialog, and the login
		// status stays false.
		shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		EmailActivity offline = emailScreen(1);
		submit(offline, email, "secret1");
		waitFor(() -> string(R.string.err_no_network).equals(dialogText(R.id.textView_message)));
		assertTrue(!MySportActivity.m_bLoginStatus);
	}

	/** Registration comes after the terms, asks for the email again, then for the mailed code. */
	@Test
	public void registrationGoesThroughTheTermsAndTheMailedCode() {
		start(WelcomeActivity.class, null);
		// In mode 2 the login button leads to the terms screen first.
		LoginActivity login = start(LoginActivity.class, new Intent().putExtra("mode", 2));
		click(login, R.id.button_login);
		TermsOfServiceActivity terms = (TermsOfServiceActivity) next(login);
		// The terms are loaded into the WebView as data with a base URL, and must hold this
		// heading.
		assertTrue(shadowOf((WebView) terms.findViewById(R.id.webview_service)).getLastLoadDataWithBaseURL().data
				.contains("Terms of service"));
		click(terms, R.id.button_agree);
		returnResult(terms);
		EmailActivity screen = (EmailActivity) next(login);
		String email = email();
		// Only the registration form has the repeated-password field, so it is typed before
		// submit.
		type(screen, R.id.editText_passwordAgain, "secret1");
		submit(screen, email, "secret1");
		((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText_email)).setText("other" + email);
		// Submitting asks for the address again in a dialog; a different address is refused with
		// dialog_register_err.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
		assertEquals(string(R.string.dialog_register_err), dialogText(R.id.textView_message));
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
		// Closing the error and submitting again opens the confirm dialog once more, this time
		// filled with the matching address.
		submit(screen, email, "secret1");
		((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText_email)).setText(email);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.editText_authentication) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		// The replacement keeps the mailed code for each address, so the test reads it there and
		// not from a mailbox.
		String firstCode = server.verificationCode(email);
		((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText_authentication)).setText("1");
		// A wrong code shows authentication_code_error; button_send_email then mails a new code,
		// which must differ from the first.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
		waitFor(() -> string(R.string.authentication_code_error).equals(dialogText(R.id.textView_message)));
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_send_email).performClick();
		waitFor(() -> string(R.string.resend_authentication_code_ok).equals(dialogText(R.id.textView_message)));
		assertTrue(!firstCode.equals(server.verificationCode(email)));
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
		((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText_authentication))
				.setText(server.verificationCode(email));
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
		waitFor(screen::isFinishing);
		// A right code ends the screen with mode 0, an email login, and the replacement then holds
		// no code for the address.
		assertEquals(0, shadowOf(screen).getResultIntent().getIntExtra("mode", -1));
		assertTrue(server.verificationCode(email) == null);
	}

	@Test
	public void registrationRefusesWhatTheCodeChecks() {
		start(WelcomeActivity.class, null);
		EmailActivity screen = emailScreen(2);
		type(screen, R.id.editText_passwordAgain, "secret2");
		// The mismatch is caught first; in the second case both fields match, but five characters
		// are too short, while the seven-character secret1 passes.
		submit(screen, email(), "secret1");
		assertEquals(string(R.string.err_password_not_same), ShadowToast.getTextOfLatestToast());
		type(screen, R.id.editText_passwordAgain, "short");
		submit(screen, email(), "short");
		assertEquals(string(R.string.err_password_too_short), ShadowToast.getTextOfLatestToast());
		String email = email();
		// An address already registered passes every local check and is refused by the server only
		// after the confirm dialog.
		account(email, "secret1");
		type(screen, R.id.editText_passwordAgain, "secret1");
		submit(screen, email, "secret1");
		((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText_email)).setText(email);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
		waitFor(() -> string(R.string.err_duplicate_account).equals(dialogText(R.id.textView_message)));
	}

	@Test
	public void aForgottenPasswordIsSentAgainAndReset() {
		start(WelcomeActivity.class, null);
		String email = email();
		account(email, "secret1");
		EmailActivity screen = emailScreen(1);
		// The forgot-password button checks the account field in the same order as login: blank
		// first, then the format.
		click(screen, R.id.button_forgot_password);
		assertEquals(string(R.string.err_account_blank), ShadowToast.getTextOfLatestToast());
		type(screen, R.id.editText_userName, "nobody");
		click(screen, R.id.button_forgot_password);
		assertEquals(string(R.string.email_error), ShadowToast.getTextOfLatestToast());
		type(screen, R.id.editText_userName, email);
		click(screen, R.id.button_forgot_password);
		// Confirming the dialog makes the server mail a new password, after which the old one is
		// refused.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
		waitFor(() -> string(R.string.resend_password_sucessful).equals(dialogText(R.id.textView_message)));
		assertTrue(post("member.login", "parameter.email=" + email + "&parameter.password=secret1", null).contains("RET_PASSWORD_ERROR"));

		// ForgetPswActivity answers in an AlertDialog message; each case is typed into the same
		// field and waited for in turn.
		ForgetPswActivity reset = start(ForgetPswActivity.class, new Intent());
		// An address that only ends with the registered one is treated as unknown, like any other
		// unknown address.
		String[][] cases = { { "", string(R.string.email_empty) }, { "nobody", string(R.string.email_error) },
				{ email(), string(R.string.reset_password_nouser) }, { "first-" + email(), string(R.string.reset_password_nouser) },
				{ email, string(R.string.reset_password_ok) } };
		for (String[] c : cases) {
			type(reset, R.id.edit_user, c[0]);
			click(reset, R.id.send_btn);
			waitFor(() -> c[1].equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		}
	}

	@Test
	public void aFacebookLoginMakesTheAccountWithTheFacebookProfile() {
		// The profile read in the Facebook step; its name, gender and month/day/year birthday are
		// checked below in the server's format.
		System.setProperty(Facebook.USER_PROPERTY, "{\"id\":\"1001\",\"name\":\"Fay Book\",\"email\":\"fay@example.com\","
				+ "\"birthday\":\"07/15/1990\",\"gender\":\"female\",\"picture\":{\"data\":{\"url\":\"x\"}}}");
		try {
			start(WelcomeActivity.class, null);
			LoginActivity login = start(LoginActivity.class, new Intent().putExtra("mode", 1));
			// In mode 1 the register button starts the Facebook screen, which finishes by itself
			// once it has read the profile.
			click(login, R.id.button_register);
			Activity facebook = next(login);
			waitFor(facebook::isFinishing);
			returnResult(facebook);
			waitFor(login::isFinishing);
			assertTrue(MySportActivity.m_bLoginStatus);
			assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("EMAIL_PREF", 0).getInt("Login mode", -1));
			// queryMember with the session gives back form-encoded values: the space in the name
			// as +, female as F, and 07/15/1990 as 1990-07-15.
			String member = post("member.queryMember", "", MySportActivity.m_strSessionId);
			assertTrue(member, member.contains("\"nickname\":\"Fay+Book\"") && member.contains("\"gender\":{\"data\":\"F\"")
					&& member.contains("\"birthday\":{\"data\":\"1990-07-15\""));
			// A non-empty picture file was written under the member's guid.
			assertTrue(new java.io.File(DBBean.IMAGE_PATH, WelcomeActivity.m_strUserGuid + ".jpg").length() > 0);
		} finally {
			// Cleared in finally so no later test reads this profile.
			System.clearProperty(Facebook.USER_PROPERTY);
		}
	}

	/** A profile without its picture closes the Facebook screen; one whose birthday has no year still makes the account. */
	@Test
	public void aFacebookProfileWithoutPictureOrBirthYearEndsTheLogin() {
		try {
			start(WelcomeActivity.class, null);
			// With no picture, the Facebook screen finishes, but LoginActivity stays open and no
			// one is logged in.
			System.setProperty(Facebook.USER_PROPERTY, "{\"id\":\"1002\",\"name\":\"No Picture\"}");
			LoginActivity login = start(LoginActivity.class, new Intent().putExtra("mode", 1));
			click(login, R.id.button_register);
			Activity facebook = next(login);
			waitFor(facebook::isFinishing);
			returnResult(facebook);
			assertTrue(!login.isFinishing() && !MySportActivity.m_bLoginStatus);

			// A birthday with no year and no email address still makes the account, with name and
			// gender.
			System.setProperty(Facebook.USER_PROPERTY, "{\"id\":\"1003\",\"name\":\"No Year\",\"birthday\":\"07/15\","
					+ "\"gender\":\"male\",\"picture\":{\"data\":{\"url\":\"x\"}}}");
			click(login, R.id.button_register);
			Activity again = next(login);
			waitFor(again::isFinishing);
			returnResult(again);
			waitFor(login::isFinishing);
			String member = post("member.queryMember", "", MySportActivity.m_strSessionId);
			// The nickname and the gender M prove the second profile was the one used.
			assertTrue(member, member.contains("\"nickname\":\"No+Year\"") && member.contains("\"gender\":{\"data\":\"M\""));
		} finally {
			System.clearProperty(Facebook.USER_PROPERTY);
		}
	}
}
