/*
 * Checks the dashboard by clicking its boxes and following the picker screens they start. open()
 * starts the welcome and main screens, then takes the dashboard from
 * SportStartActivity.getInstance(), because next() never starts it. targetScreen walks from info
 * box 5 to the mode list, row 1 to the target kinds, then one kind to its target screen, and keeps
 * both lists in fields so a test can hand results back up the chain in order. A workout is started
 * by clicking the third child of the lock switch with GPS on, after which getWorkoutWrapper()
 * shows what the workout took.
 */
package com.lannozo.android.gogosports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lannozo.android.gogosports.activity.MySportActivity;
import com.lannozo.android.gogosports.activity.SportStartActivity;
import com.lannozo.android.gogosports.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The dashboard: what its boxes show, the sport type and the sport mode with its target. */
public class DashboardTest extends App {
	private MySportActivity main;
	private SportStartActivity dashboard;

	private void open() {
		start(WelcomeActivity.class, null);
		main = start(MySportActivity.class, null);
		dashboard = SportStartActivity.getInstance();
	}

	/**
	 * Set by targetScreen; tests return results through them, last screen first.
	 */
	private android.app.Activity modes, kinds;

	/** The target screen of a kind (0 distance, 1 time, 2 calories), through the sport mode box. */
	private android.app.Activity targetScreen(int kind) {
		open();
		dashboard.findViewById(R.id.info_box_5).performClick();
		modes = next(dashboard);
		// Row 1 of the mode list is the target mode.
		pickRow(modes, 1);
		kinds = next(modes);
		pickRow(kinds, kind);
		return next(kinds);
	}

		private static String text(android.view.View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void anInfoBoxShowsWhatIsChosenForItAndKeepsIt() {
		open();
		// Row 2 of the box's choice list is Speed, saved as index 2 under StartSport infobox1.
		dashboard.findViewById(R.id.info_box_1).performClick();
		android.app.Activity choice = next(dashboard);
		pickRow(choice, 2);
		returnResult(choice);
		assertEquals("Speed", text(dashboard.findViewById(R.id.info_box_1), R.id.textView_title));
		assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("System setting", 0).getInt("StartSport infobox1", -1));
	}

	@Test
	public void theSportTypeIsChosenAndCannotChangeDuringAWorkout() {
		open();
		dashboard.findViewById(R.id.linearLayout_type_click).performClick();
		android.app.Activity types = next(dashboard);
		// Row 3 is Cycling, saved as index 3.
		pickRow(types, 3);
		returnResult(types);
		assertEquals("Cycling", text(dashboard.findViewById(R.id.infoRowView1), R.id.textView_sport_type));
		assertEquals(3, RuntimeEnvironment.getApplication().getSharedPreferences("Sport_Type_PREF", 0).getInt("sport type index", -1));
		// With GPS on, the third child of the lock switch starts the workout; once one runs, a
		// type change is refused with a toast.
		gps(true);
		((ViewGroup) main.findViewById(R.id.slide_switch_lock)).getChildAt(2).performClick();
		dashboard.findViewById(R.id.linearLayout_type_click).performClick();
		assertEquals(string(R.string.sporting_type_no_change), ShadowToast.getTextOfLatestToast());
		// The workout's sportTypeId is 4 for list index 3, so the id is not the row index.
		assertEquals(4, main.getWorkoutWrapper().sportTypeId);
	}

	/** The target mode: a distance target, refused at zero, read back into the workout by setGoal. */
	@Test
	public void aTargetSetThroughTheModeIsTheWorkoutsGoal() {
		android.app.Activity target = targetScreen(0);
		// The change listeners are called directly with 0 for every digit, which makes a zero
		// target that OK refuses with target_setting.
		for (int id : new int[] { R.id.numberPicker1, R.id.numberPicker2, R.id.numberPicker3, R.id.numberPicker4, R.id.numberPicker5 }) {
			NumberPicker digit = (NumberPicker) target.findViewById(id);
			shadowOf(digit).getOnValueChangeListener().onValueChange(digit, digit.getValue(), 0);
		}
		click(target, R.id.button_Target_ok);
		assertEquals(string(R.string.target_setting), ShadowToast.getTextOfLatestToast());
		NumberPicker kilometres = (NumberPicker) target.findViewById(R.id.numberPicker2);
		// numberPicker2 is the kilometres digit: 5 there gives 5 km, which the workout reads as
		// 5000 m.
		shadowOf(kilometres).getOnValueChangeListener().onValueChange(kilometres, 0, 5);
		click(target, R.id.button_Target_ok);
		// Results go back target, kinds, modes: the reverse of the order the screens opened.
		returnResult(target);
		returnResult(kinds);
		returnResult(modes);
		assertEquals(string(R.string.sport_mode_2), text(dashboard.findViewById(R.id.info_box_5), R.id.textView_number));
		gps(true);
		((ViewGroup) main.findViewById(R.id.slide_switch_lock)).getChildAt(2).performClick();
		assertEquals(5000, main.getWorkoutWrapper().goalDistance);
	}

	/** A stored calorie target opens with all four digits, the hundreds capped at 5 below 3000, and OK keeps it. */
	@Test
	public void aStoredCalorieTargetOpensAsStoredAndIsKept() {
		android.content.SharedPreferences target = RuntimeEnvironment.getApplication().getSharedPreferences("Target_PREF", 0);
		// The screen reads 2345 from Target_PREF; numberPicker1 shows its last digit 5, and
		// numberPicker3, the hundreds, tops out at 5.
		target.edit().putInt("Target Calories", 2345).commit();
		android.app.Activity screen = targetScreen(2);
		assertEquals(5, ((NumberPicker) screen.findViewById(R.id.numberPicker1)).getValue());
		assertEquals(5, ((NumberPicker) screen.findViewById(R.id.numberPicker3)).getMaxValue());
		// OK with nothing changed must write the same 2345 back.
		click(screen, R.id.button_Target_ok);
		assertEquals(2345, target.getInt("Target Calories", 0));
	}

	/** A route challenge takes one of the member's routes, its best time and distance; its workout names the route. */
	@Test
	public void aRouteChallengeTakesARouteOfTheMember() {
		String email = email();
		String cookie = account(email, "secret1");
		// Seeds a completed 2500 m, 900 s workout with two track points and a description that
		// starts with [PB]; the guid in the reply is the route the challenge must take.
		String route = post("workouts.add", "workout.beginDatetime=2026-01-02T03:04:05Z&workout.distance=2500&workout.duration=900"
				+ "&workout.complete=Y&workout.description=[PB]+5k&parameter.data=[{'LAT':25.0,'LNG':121.5,'T':0,'DIS':0.0},{'LAT':25.01,'LNG':121.5,'T':900,'DIS':2500.0}]", cookie)
				.replaceAll(".*\"guid\":\"([^\"]+)\".*", "$1").trim();
		main = loggedIn(email, cookie, System.currentTimeMillis());
		dashboard = SportStartActivity.getInstance();
		dashboard.findViewById(R.id.info_box_5).performClick();
		android.app.Activity modes = next(dashboard);
		// Row 2 of the mode list is the route challenge; it loads the member's routes behind a
		// progress dialog, so the wait skips that dialog.
		pickRow(modes, 2);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		// Picking the first route saves its 900 s best time and its 2500 m as 2.5.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		android.content.SharedPreferences target = RuntimeEnvironment.getApplication().getSharedPreferences("Target_PREF", 0);
		assertEquals(900, target.getInt("Target Best Time", 0));
		assertEquals(2.5f, target.getFloat("Target Best Distance", 0), 0.001f);
		assertEquals("Target Best Time", target.getString("Target Item Title", ""));
		assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("Sport_Type_PREF", 0).getInt("sport mode index", -1));
		returnResult(modes);
		assertEquals(string(R.string.sport_mode_3), text(dashboard.findViewById(R.id.info_box_5), R.id.textView_number));
		// The route's two track points load on a worker; the last one sits at latitude 25.01.
		waitFor(() -> main.m_SelectRouteTrackList != null && main.m_SelectRouteTrackList.size() == 2);
		assertEquals(25.01, main.m_SelectRouteTrackList.getLast().lat, 1e-9);
		// The started workout's goalRouteId must equal the guid the server gave the seeded
		// workout.
		gps(true);
		((ViewGroup) main.findViewById(R.id.slide_switch_lock)).getChildAt(2).performClick();
		assertEquals(route, main.getWorkoutWrapper().goalRouteId);
	}
}
