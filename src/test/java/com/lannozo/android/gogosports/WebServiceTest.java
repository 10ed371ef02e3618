/*
 * Calls the app's DTOs as its screens do and checks their parsed results against the test server.
 * The test class is the DTOs' result listener, and onResult keeps the last response in mResult.
 * Each test then passes mResult to parseJson right after the call, so it relies on the response
 * having arrived by then; the offline test runs idle() first. Registration, verification, login,
 * photo upload, member queries, workouts and the no-network answer are covered.
 */
package com.lannozo.android.gogosports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.lannozo.android.gogosports.activity.WelcomeActivity;
import com.lannozo.android.gogosports.bfo.HttpRequestInterfaceBFO;
import com.lannozo.android.gogosports.dao.DBBean;
import com.lannozo.android.gogosports.dto.AlbumDTO;
import com.lannozo.android.gogosports.dto.BaseDTO;
import com.lannozo.android.gogosports.dto.MemberDTO;
import com.lannozo.android.gogosports.dto.WorkoutsDTO;
import com.lannozo.android.gogosports.wrapper.AlbumPhotoWrapper;
import com.lannozo.android.gogosports.wrapper.TrackPointsWrapper;
import com.lannozo.android.gogosports.wrapper.WorkoutWrapper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;

/** The app's own DTOs, called as its screens call them, against the web-service replacement. */
public class WebServiceTest extends App implements HttpRequestInterfaceBFO {
	private WelcomeActivity welcome;
	/**
	 * The last response text a DTO handed to onResult; tests parse it right after each call.
	 */
	private String mResult;

	@Override
	public void onResult(String result) {
		mResult = result;
	}

	@Before
	public void openWelcome() {
		welcome = start(WelcomeActivity.class, null);
	}

	private <T extends BaseDTO> T dto(T dto) {
		// Binds the DTO to the welcome screen as its context and to this test as its listener.
		dto.setInterface(welcome, this);
		return dto;
	}

	private MemberDTO registered(String email) throws Exception {
		MemberDTO member = dto(new MemberDTO());
		member.createEmail(email, "secret1", false, "");
		member.parseJson(mResult);
		return member;
	}

	@Test
	public void registerVerifyLoginAndQueryTheMember() throws Exception {
		String email = email();
		MemberDTO member = registered(email);
		assertEquals("RET_OK", member.getReturnCode());
		assertEquals("U", member.getState());
		String cookie = member.getCookie();

		// This picks a code the server did not send: 111111 if the server's code is 000000,
		// otherwise 000000.
		member.memberVerify(email, "000000".equals(server.verificationCode(email)) ? "111111" : "000000", false, cookie, "");
		member.parseJson(mResult);
		assertNotEquals("RET_OK", member.getReturnCode());
		member.memberVerify(email, server.verificationCode(email), false, cookie, "");
		member.parseJson(mResult);
		assertEquals("RET_OK", member.getReturnCode());

		member.loginEmail(email, "secret1", false, "");
		member.parseJson(mResult);
		assertEquals("RET_OK", member.getReturnCode());
		// State goes from "U" after registration to "A" after verification and login.
		assertEquals("A", member.getState());
		WelcomeActivity.m_strUserGuid = member.getGuid();
		cookie = member.getCookie();
		// The member's photo, uploaded elsewhere, and the resting heart rate and step length.
		new File(DBBean.IMAGE_PATH).mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(DBBean.IMAGE_PATH, "upload.jpg"))) {
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		AlbumDTO album = dto(new AlbumDTO());
		album.setAlbumPhotoWrapper(new AlbumPhotoWrapper());
		album.setImagePath(DBBean.IMAGE_PATH + File.separator + "upload.jpg");
		// The photo is first added to the member.profile album and then set as the member photo by
		// its id.
		album.albumPhotosAdd("member.profile", false, cookie, "");
		album.parseJson(mResult);
		member.uploadMemberPhoto(album.getAlbumPhotoWrapper().albumPhotoId, false, cookie);
		post("member.update", "member.restHRM.data=55&member.stepDistance.data=70", cookie);

		member.getMember(member.getGuid(), false, cookie, "");
		member.parseJson(mResult);
		assertEquals(email.substring(0, email.indexOf('@')), member.getMemberWrapper().nickname);
		assertEquals(email, member.getMemberWrapper().contactEmail);
		// The member query stores the photo file named after its album photo id.
		assertTrue(new File(DBBean.IMAGE_PATH, album.getAlbumPhotoWrapper().albumPhotoId + ".jpg").length() > 0);
		MemberDTO preference = dto(new MemberDTO());
		preference.memberPreference(false, cookie);
		preference.parseJson(mResult);
		// The preference query reports mode 12 and the rest HR and step length set by the update
		// above.
		assertEquals(12, preference.getCurrentMode());
		assertEquals(55, preference.getMemberWrapper().restHrm);
		assertEquals(70, preference.getMemberWrapper().stepDistance);
	}

	@Test
	public void loginErrorsAndAnUnknownSessionAreToldApart() throws Exception {
		String email = email();
		registered(email);
		MemberDTO member = dto(new MemberDTO());
		member.loginEmail(email, "wrong-password", false, "");
		member.parseJson(mResult);
		assertEquals("RET_PASSWORD_ERROR", member.getReturnCode());
		// A fresh email has no account, so it is told apart from a wrong password.
		member.loginEmail(email(), "secret1", false, "");
		member.parseJson(mResult);
		assertEquals("RET_NOT_EXIST", member.getReturnCode());
		member.memberIsSessionValid(false, "JSESSIONID=unknown", "");
		member.parseJson(mResult);
		assertEquals("RET_AUTH_EXCEPTION", member.getReturnCode());
	}

	@Test
	public void workoutsAreAddedUpdatedAndQueried() throws Exception {
		MemberDTO member = registered(email());
		String cookie = member.getCookie();
		WorkoutWrapper workout = new WorkoutWrapper();
		workout.startTime = 1700000000000L;
		workout.sportTypeId = 2;
		workout.distance = 1500;
		workout.isComplete = "Y";
		LinkedList<TrackPointsWrapper> track = new LinkedList<TrackPointsWrapper>();
		for (int i = 0; i < 3; i++) {
			TrackPointsWrapper point = new TrackPointsWrapper();
			// Three points 0.001 degrees of latitude and 111 m apart, 30 s apart in time.
			point.lat = 25.03 + i * 0.001;
			point.lng = 121.56;
			point.distance = i * 111;
			point.duration = i * 30;
			track.add(point);
		}
		WorkoutsDTO workouts = dto(new WorkoutsDTO());
		workouts.addWorkout(workout, track, 0, 2, false, cookie);
		workouts.parseJson(mResult);
		assertEquals("RET_OK", workouts.getReturnCode());
		workout.guid = workouts.getGuid();
		// The server's guid is 22 characters long, and the update uses it.
		assertEquals(22, workout.guid.length());

		workout.duration = 90;
		workouts.updateWorkout(workout, track, 2, 3, false, cookie);
		workouts.parseJson(mResult);
		assertEquals("RET_OK", workouts.getReturnCode());

		LinkedList<WorkoutWrapper> found = new LinkedList<WorkoutWrapper>();
		workouts.setWorkoutLinkedList(found);
		workouts.workoutsQuery(member.getGuid(), 0, 0, false, cookie, "");
		workouts.parseJson(mResult);
		assertEquals(1, found.size());
		assertEquals(workout.guid, found.get(0).guid);
		assertEquals(90, found.get(0).duration);
		assertEquals(1500, found.get(0).distance);

		LinkedList<TrackPointsWrapper> course = new LinkedList<TrackPointsWrapper>();
		workouts.setTrackPointsLinkedList(course);
		workouts.workoutsQueryCourse(workout.guid, false, cookie, "");
		workouts.parseJson(mResult);
		assertEquals(3, course.size());
		// The third point's latitude, 25.03 + 2 * 0.001, and its distance, 2 * 111 = 222, survive
		// the round trip.
		assertEquals(25.032, course.get(2).lat, 1e-9);
		assertEquals(222, course.get(2).distance, 0);
	}

	@Test
	public void offlineADtoAnswersEmptyAndSaysThereIsNoNetwork() throws Exception {
		shadowOf((ConnectivityManager) welcome.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MemberDTO member = dto(new MemberDTO());
		member.isShowNetworkToast(true);
		member.loginEmail(email(), "secret1", false, "");
		idle();
		// Offline the DTO answers with an empty string and the err_no_network toast.
		assertEquals("", mResult);
		assertEquals(string(R.string.err_no_network), ShadowToast.getTextOfLatestToast());
		member.parseJson(mResult);
		// Parsing that empty answer sets RET_NO_NETWORK.
		assertEquals("RET_NO_NETWORK", member.getReturnCode());
	}
}
