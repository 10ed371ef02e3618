/*
 * Checks Calorie's static BMR and calorie rules against formulas written out here, within 0.01.
 * CalculateBMR sets the BMR that later GetCalorie calls use, so each test calls it first.
 */
package valrario.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The BMR and calorie rules behind the calories the recording screen shows. */
@RunWith(RobolectricTestRunner.class)
public class CalorieTest {
	@Test
	public void bmrPerHourScalesByMetAndTime() {
		Calorie.CalculateBMR(true, 75, 170, 48);
		// For 75 kg, 170 cm and 48 years, (1031.25 + 850 - 324.48 + 66) / 24 gives about 67.62 per
		// hour. Half an hour of walking at 6 km/h then expects about 130.4, and an hour of running
		// about 454.0.
		float bmr = (13.75f * 75 + 5f * 170 - 6.76f * 48 + 66f) / 24;
		// Walking at 6 km/h: MET (3.5 + 0.1 * 100) / 3.5 for half an hour.
		assertEquals(bmr * (13.5f / 3.5f) / 2, Calorie.GetCalorie(1, 6, 1800), 0.01f);
		// Running doubles the speed term.
		assertEquals(bmr * (23.5f / 3.5f), Calorie.GetCalorie(2, 6, 3600), 0.01f);
	}

	@Test
	public void womenHaveTheirOwnBmrAndMetNeverFallsBelowTheFloor() {
		Calorie.CalculateBMR(false, 60, 160, 30);
		// (573.6 + 296 - 140.4 + 655) / 24 gives about 57.68 per hour, so the floor case expects
		// about 69.2.
		float bmr = (9.56f * 60 + 1.85f * 160 - 4.68f * 30 + 655f) / 24;
		// An unknown sport type has no MET and is counted at the floor of 1.2.
		assertEquals(bmr * 1.2f, Calorie.GetCalorie(99, 10, 3600), 0.01f);
	}

	@Test
	public void cyclingMetFollowsTheSpeedBands() {
		Calorie.CalculateBMR(true, 70, 175, 40);
		// hour is the 8 km/h reading divided by 3.5, so it is the hourly BMR if that band's MET is
		// 3.5, and the bands below are checked against it.
		float hour = Calorie.GetCalorie(4, 8, 3600) / 3.5f;
		// 15 km/h gives MET 5.0 and 15.5 km/h gives 6.0, so a band edge lies between them.
		assertEquals(hour * 5.0f, Calorie.GetCalorie(4, 15, 3600), 0.01f);
		assertEquals(hour * 6.0f, Calorie.GetCalorie(4, 15.5f, 3600), 0.01f);
		assertEquals(hour * 16.0f, Calorie.GetCalorie(4, 40, 3600), 0.01f);
	}
}
