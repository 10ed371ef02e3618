/*
 * Base for the screen tests: it starts one shared web-service replacement with port 0, points the
 * app at it through the gogosports.service.url system property, drives activities through
 * Robolectric controllers, and plays the system's part in passing results between them. start()
 * records every controller so closeScreens() can destroy them in reverse, and next() records each
 * child's caller and request intent so returnResult() can deliver the result. post() reaches the
 * replacement directly to seed or check server state, and closeApp() runs after each test to close
 * the screens and the database and reset the app's static login fields.
 */
package com.lannozo.android.gogosports;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannozo.android.gogosports.activity.MySportActivity;
import com.lannozo.android.gogosports.dao.DBBean;
import com.lannozo.android.gogosports.activity.WelcomeActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import webservice.WebServiceReplacement;

/**
 * Runs the app as a person would: the web-service replacement on 127.0.0.1 with the app's
 * address setting pointed at it, activities started from one another, results handed back, and
 * everything closed after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class App {
	/**
	 * Static, so every test of every class reuses one server and its accounts; only the first call
	 * to server() starts it.
	 */
	private static WebServiceReplacement sServer;
	/**
	 * Controllers in the order they were started, kept for teardown.
	 */
	private final List<ActivityController<?>> mStarted = new ArrayList<ActivityController<?>>();
	/**
	 * Maps a child activity to its caller and the intent the caller started it with.
	 */
	private final Map<Activity, Object[]> mCallers = new HashMap<Activity, Object[]>();
	/**
	 * A field initializer, so the server runs before any test method.
	 */
	protected final WebServiceReplacement server = server();

	public static synchronized WebServiceReplacement server() {
		if (sServer == null) {
			sServer = new WebServiceReplacement();
			try {
				// A failed start becomes an IllegalStateException, so the test stops before any
				// screen runs.
				System.setProperty("gogosports.service.url", sServer.start(0));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return sServer;
	}

	/** An account made and verified on the replacement, as the app's registration would. */
	protected static String account(String email, String password) {
		String cookie = post("member.register", "member.email=" + email + "&member.password=" + password
				+ "&member.nickname=" + email.substring(0, email.indexOf('@')) + "&contactEmail.data=" + email, null);
		// The session cookie from register is sent along with the code the replacement stored,
		// which makes the account verified.
		post("member.verify", "parameter.email=" + email + "&parameter.authToken=" + server().verificationCode(email), cookie);
		return cookie;
	}

	/** Posts to the replacement; gives back the session cookie it set, or the reply's body. */
	protected static String post(String endpoint, String body, String cookie) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("gogosports.service.url") + endpoint).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}
			// The body goes out as it is, so callers must encode the values themselves.
			conn.getOutputStream().write(body.getBytes("UTF-8"));
			String reply = new String(conn.getInputStream().readAllBytes(), "UTF-8");
			String setCookie = conn.getHeaderField("Set-Cookie");
			// When the reply sets a cookie the body is dropped, so register callers get the cookie
			// and query callers get the body.
			return setCookie != null ? setCookie : reply;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The main screen of a member whose email login and session are saved, as after a login. */
	protected MySportActivity loggedIn(String email, String cookie, long loginTime) {
		start(WelcomeActivity.class, null);
		// The saved password is always secret1, whatever the account, and the session id is the
		// given cookie.
		RuntimeEnvironment.getApplication().getSharedPreferences("EMAIL_PREF", 0).edit().putInt("Login mode", 0)
				.putString("Email", email).putString("Password", "secret1").putString("Session id", cookie).commit();
		MySportActivity.setLoginStatus(true);
		MySportActivity.m_strSessionId = cookie;
		// The guid is taken from the queryMember JSON with a regex; if the pattern is missing,
		// replaceAll leaves the whole body as the guid.
		WelcomeActivity.m_strUserGuid = post("member.queryMember", "", cookie).replaceAll(".*\"member\":\\{\"guid\":\"([^\"]+)\".*", "$1");
		WelcomeActivity.m_lLoginTime = loginTime;
		return start(MySportActivity.class, null);
	}

	/**
	 * The GPS receiver reports a fix at this latitude, walking north; the app takes at most one
	 * fix a second by the wall clock, so the next one waits.
	 */
	protected static void fix(double latitude) {
		// Uses a speed of 3 m/s.
		fix(latitude, 3);
	}

	/** A fix at this latitude and speed (m/s). */
	protected static void fix(double latitude, float speed) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		// Longitude, altitude and accuracy are fixed, so only the latitude moves the point.
		location.setLongitude(121.5);
		location.setAltitude(10);
		location.setAccuracy(5);
		location.setSpeed(speed);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
		idle();
		try {
			// Waiting 50 ms past a full second keeps back-to-back fixes from being dropped.
			Thread.sleep(1050);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Switches the GPS receiver on or off, as the system's location setting does. */
	protected static void gps(boolean on) {
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	protected static String email() {
		// nanoTime keeps addresses apart within one run on the shared server.
		return "user" + System.nanoTime() + "@example.com";
	}

	/** Starts an activity through its whole start. */
	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and making it visible; the main
		// looper is then idled so posted work runs.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		mStarted.add(controller);
		idle();
		return controller.get();
	}

	/** Starts the activity that the given one started last. */
	protected Activity next(Activity from) {
		// Takes the intent the activity last started for a result; the test fails when there is
		// none.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		if (started == null) {
			fail(from.getClass().getSimpleName() + " started nothing");
		}
		try {
			// The intent's component names the class, which is started with that same intent so
			// its extras arrive.
			Activity next = start(Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent);
			mCallers.put(next, new Object[] { from, started.intent });
			return next;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Hands a finished activity's result back to the activity that started it. */
	protected void returnResult(Activity finished) {
		Object[] caller = mCallers.get(finished);
		// Delivers the finished activity's result code and data to the caller, matched to the
		// request by the intent the caller used.
		shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1], shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		idle();
	}

	protected static void type(Activity activity, int id, String text) {
		EditText field = (EditText) activity.findViewById(id);
		// Focus goes both to the view and to the shadow's current focus, so code that reads the
		// focused field sees this one.
		field.requestFocus();
		shadowOf(activity).setCurrentFocus(field);
		field.setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** The text that the last dialog shown with such a view shows in it. */
	protected static String dialogText(int id) {
		List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches newest first, so when several shown dialogs hold the view, the latest one wins.
		for (int i = shown.size() - 1; i >= 0; i--) {
			TextView view = (TextView) shown.get(i).findViewById(id);
			if (view != null) {
				return view.getText().toString();
			}
		}
		// An empty string when no shown dialog has the view.
		return "";
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Lets the given time pass while the screen is drawn, frame by frame, so that animations run. */
	protected static void frames(Activity activity, int millis) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		// Steps of 16 ms, about 60 frames a second; e.g. 500 ms draws 32 frames.
		for (int t = 0; t < millis; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
			activity.getWindow().getDecorView().draw(canvas);
		}
		idle();
	}

	/** Clicks the given row of a list screen's list. */
	protected static void pickRow(Activity list, int row) {
		ListView view = (ListView) list.findViewById(android.R.id.list);
		// The row view is made fresh from the adapter, and the row index also serves as the item
		// id.
		view.performItemClick(view.getAdapter().getView(row, null, view), row, row);
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's worker threads and the main looper run until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		// 500 tries with a 20 ms sleep each, so about ten seconds plus the idling before it times
		// out.
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("timed out");
	}

	/** Closes every screen, as leaving the app does; what it stored stays. */
	protected void closeScreens() {
		// Work the app still has in flight ends first, as a person would wait for it.
		for (int i = 0; i < 3; i++) {
			idle();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// Reverse start order destroys each child before the screen that started it.
		for (int i = mStarted.size() - 1; i >= 0; i--) {
			ActivityController<?> controller = mStarted.get(i);
			// Controllers already destroyed are skipped, so each goes through destroy only once.
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		mStarted.clear();
		idle();
	}

	@After
	public void closeApp() {
		closeScreens();
		// The app's worker threads end once they see no database.
		DBBean db = MySportActivity.mDBBean;
		MySportActivity.mDBBean = null;
		if (db != null) {
			try {
				// 200 ms gives the workers time to see the cleared field before the database is
				// closed.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			db.closeDB();
		}
		// Static login fields go back to logged out, so the next test starts from the welcome
		// state.
		MySportActivity.m_bLoginStatus = false;
		MySportActivity.m_strSessionId = "";
		WelcomeActivity.m_strUserGuid = "0";
		WelcomeActivity.m_nLoginMode = -1;
	}

	/** Draws the activity's window into target/screens/NAME.png. */
	public static File screenshot(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		// Forces a 480x800 layout, the same size as the frames() canvas, before drawing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
