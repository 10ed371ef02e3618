/*
 * Tests the settings list and each settings screen against the test server. member registers and
 * logs in an account and keeps its email and cookie in fields, so tests can query the server
 * afterwards. Screens are built either through the App helper start or through Robolectric
 * controllers. reopen closes a controller the way Back does and starts a new main screen, so a
 * test can check that the choice was saved and read again.
 */
package com.lannozo.android.gogosports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lannozo.android.gogosports.activity.MySportActivity;
import com.lannozo.android.gogosports.activity.SettingAboutActivity;
import com.lannozo.android.gogosports.activity.SettingActivity;
import com.lannozo.android.gogosports.activity.SettingLoctionActivity;
import com.lannozo.android.gogosports.activity.SettingNotifyActivity;
import com.lannozo.android.gogosports.activity.SettingSportActivity;
import com.lannozo.android.gogosports.activity.SettingUserInfoActivity;
import com.lannozo.android.gogosports.activity.WelcomeActivity;
import com.lannozo.android.gogosports.dao.DBBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The settings: the list, the profile, the password, the photo and each switch. */
public class SettingsTest extends App {
	/**
	 * Set by member; the password test logs in with it.
	 */
	private String email;
	/**
	 * The session cookie from member; tests use it to read the member back from the server.
	 */
	private String cookie;

	private MySportActivity member() {
		email = email();
		cookie = account(email, "secret1");
		return loggedIn(email, cookie, System.currentTimeMillis());
	}

	private static void openSettingsTab(MySportActivity main) {
		main.findViewById(R.id.imageButton_menu).performClick();
		// frames gives the side menu time to open before the row is clicked.
		frames(main, 1000);
		main.findViewById(R.id.id_layout_settings).performClick();
		frames(main, 1000);
	}

	/** Closes a settings screen as Back does, then starts the main screen again, as at the next start. */
	private <T extends Activity> MySportActivity reopen(ActivityController<T> screen, MySportActivity main) {
		// The screen goes through pause, stop and destroy, as Back would do; the new main screen
		// started below then reads what was saved.
		screen.pause().stop().destroy();
		main.finish();
		return start(MySportActivity.class, null);
	}

	@Test
	public void theListGreysWhatNeedsALoginAndGuardsThePersonalDetails() {
		start(WelcomeActivity.class, null);
		// No login here, so the list greys the rows that need one.
		MySportActivity main = start(MySportActivity.class, null);
		openSettingsTab(main);
		SettingActivity settings = SettingActivity.getInstance();
		ListView rows = (ListView) settings.findViewById(android.R.id.list);
		assertEquals(7, rows.getAdapter().getCount());
		// Rows 4 and 5 are disabled and drawn in 0xFF9E9E9E grey.
		assertFalse(rows.getAdapter().isEnabled(4));
		assertFalse(rows.getAdapter().isEnabled(5));
		assertEquals(0xFF9E9E9E, ((TextView) rows.getAdapter().getView(4, null, rows).findViewById(android.R.id.text1)).getCurrentTextColor());
		// Row 0, the personal details, opens WelcomeActivity when nobody is logged in.
		pickRow(settings, 0);
		Intent login = shadowOf(settings).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), login.getComponent().getClassName());
		gps(true);
		((ViewGroup) main.findViewById(R.id.slide_switch_lock)).getChildAt(2).performClick();
		// During a workout the same row opens nothing and answers with the err_please_start_sport
		// toast.
		pickRow(settings, 0);
		assertEquals(string(R.string.err_please_start_sport), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void offlineTheMembersDetailsSayThereIsNoNetwork() {
		MySportActivity main = member();
		openSettingsTab(main);
		// Clearing the active network just before the pick makes row 0 show the no_wifi dialog.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pickRow(SettingActivity.getInstance(), 0);
		assertEquals(string(R.string.no_wifi), dialogText(R.id.textView_message));
	}

	private SettingUserInfoActivity profile() {
		member();
		SettingUserInfoActivity profile = start(SettingUserInfoActivity.class, null);
		// The name is filled in once the member's data arrives from the server, so tests wait for
		// it.
		waitFor(() -> ((TextView) profile.findViewById(R.id.user_name)).getText().length() > 0);
		return profile;
	}

	@Test
	public void profileChangesReachTheServerOnBack() {
		SettingUserInfoActivity profile = profile();
		// The nickname starts as the email's part before '@'.
		assertEquals(email.substring(0, email.indexOf('@')), ((TextView) profile.findViewById(R.id.user_name)).getText().toString());
		click(profile, R.id.user_name);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText_nickname)).setText("Runner");
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok_dailog).performClick();
		click(profile, R.id.sex_button);
		ShadowDialog.getLatestDialog().findViewById(R.id.radioButton_female).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok_dailog).performClick();
		// Back is what sends the changes; the test waits for the success dialog and then reads the
		// member back from the server.
		click(profile, R.id.imageButton_back);
		waitFor(() -> string(R.string.personal_details_successfully).equals(dialogText(R.id.textView_message)));
		String member = post("member.queryMember", "", cookie);
		assertTrue(member, member.contains("\"nickname\":\"Runner\"") && member.contains("\"gender\":{\"data\":\"F\""));
	}

	@Test
	public void aPasswordChangeRefusesWhatTheCodeChecksThenIsStored() {
		SettingUserInfoActivity profile = profile();
		// Each row holds the old password, the new password twice, and the message expected; the
		// success case comes last because it changes the password that the earlier cases check
		// against.
		String[][] cases = { { "", "newpass1", "newpass1", String.format(string(R.string.err_blank), string(R.string.old_password)) },
				{ "wrong1", "newpass1", "newpass1", string(R.string.err_old_password_not_same) },
				{ "secret1", "short", "short", string(R.string.err_password_too_short) },
				{ "secret1", "newpass1", "newpass2", string(R.string.err_new_password_not_same) },
				{ "secret1", "newpass1", "newpass1", string(R.string.change_passwd_ok) } };
		for (String[] c : cases) {
			click(profile, R.id.change_passwd);
			android.app.Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.editText_old_password)).setText(c[0]);
			((EditText) dialog.findViewById(R.id.editText_new_password)).setText(c[1]);
			((EditText) dialog.findViewById(R.id.editText_again_new_password)).setText(c[2]);
			dialog.findViewById(R.id.button_ok_dailog).performClick();
			waitFor(() -> c[3].equals(dialogText(R.id.textView_message)));
			// Each message dialog is closed before the next round opens the password dialog again.
			ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
			idle();
		}
		// The new password works for a server login and is also kept in EMAIL_PREF.
		assertTrue(post("member.login", "parameter.email=" + email + "&parameter.password=newpass1", null).contains("JSESSIONID"));
		assertEquals("newpass1", profile.getSharedPreferences("EMAIL_PREF", 0).getString("Password", ""));
	}

	@Test
	public void aNewPhotoIsUploadedAndBecomesTheMembersPhoto() throws Exception {
		SettingUserInfoActivity profile = profile();
		click(profile, R.id.user_photo);
		// With a photo shown, "Change photo" first offers the two sources.
		if (dialogText(R.id.textView_update_icon).equals(string(R.string.tv_update_icon))) {
			ShadowDialog.getLatestDialog().findViewById(R.id.textView_update_icon).performClick();
		}
		assertEquals(string(R.string.tv_update_icon_2), dialogText(R.id.textView_remove_icon));
		ShadowDialog.getLatestDialog().findViewById(R.id.textView_remove_icon).performClick();
		Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
		// The file a camera would write is created before its result arrives, and the crop result
		// file is likewise written before the crop result.
		new File(DBBean.IMAGE_PATH).mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(DBBean.IMAGE_PATH, "user.jpg"))) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		try (FileOutputStream out = new FileOutputStream(new File(DBBean.IMAGE_PATH, WelcomeActivity.m_strUserGuid + ".jpg"))) {
			Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
		// The upload is done once the server's member photo has a 22-character guid.
		waitFor(() -> post("member.queryMember", "", cookie).matches(".*\"photo\":\\{\"guid\":\"[A-Za-z0-9]{22}\".*"));
	}

	@Test
	public void autoPauseAndTheCountdownAreKeptForTheNextStart() {
		start(WelcomeActivity.class, null);
		MySportActivity main = start(MySportActivity.class, null);
		ActivityController<SettingSportActivity> sport = Robolectric.buildActivity(SettingSportActivity.class).setup();
		((Switch) sport.get().findViewById(R.id.switch_setting_sport_2)).setChecked(true);
		click(sport.get(), R.id.layout_auto_countdown);
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_30_second).performClick();
		// The row's summary shows the chosen 30 seconds before the screen closes.
		assertEquals(string(R.string.second_30), ((TextView) sport.get().findViewById(android.R.id.text2)).getText().toString());
		main = reopen(sport, main);
		assertTrue(main.getAutoPause());
		assertEquals(30, main.getCountdown());
	}

	@Test
	public void voiceAnnouncementsCanBeTurnedOff() {
		start(WelcomeActivity.class, null);
		MySportActivity main = start(MySportActivity.class, null);
		ActivityController<SettingNotifyActivity> voice = Robolectric.buildActivity(SettingNotifyActivity.class).setup();
		Switch on = (Switch) voice.get().findViewById(R.id.switch_notify_1);
		// Voice announcements are on by default.
		assertTrue(on.isChecked());
		// Its state is drawn as a thumb on a track beside its label, not as a word over it.
		assertTrue(on.getTrackDrawable() != null && on.getThumbDrawable() != null && !on.getShowText());
		on.setChecked(false);
		assertFalse(reopen(voice, main).getVoiceBroadcast());
	}

	@Test
	public void instantUploadCanBeTurnedOffAndTheLocationSettingsOpen() {
		MySportActivity main = member();
		ActivityController<SettingLoctionActivity> location = Robolectric.buildActivity(SettingLoctionActivity.class).setup();
		Switch upload = (Switch) location.get().findViewById(R.id.switch_loction_setting);
		// Instant upload is on by default for a member, and the GPS row opens the system location
		// settings.
		assertTrue(upload.isChecked());
		click(location.get(), R.id.textView_gps_setting);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(location.get()).getNextStartedActivity().getAction());
		upload.setChecked(false);
		// Back is clicked before reopen, so the controller closes a screen that has already been
		// told to go back.
		click(location.get(), R.id.imageButton_back);
		assertFalse(reopen(location, main).getLoadTrackPoint());
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheStore() {
		SettingAboutActivity about = start(SettingAboutActivity.class, null);
		// Only checks that the version text contains "1.0".
		assertTrue(((TextView) about.findViewById(R.id.textView_version)).getText().toString().contains("1.0"));
		click(about, R.id.textView_advice);
		Intent store = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("https://play.google.com/store"));
	}
}
