/*
 * Checks that the logo screen shows its title and then starts WelcomeActivity and finishes itself,
 * but only after three seconds on the main looper's clock.
 */
package com.lannozo.android.gogosports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannozo.android.gogosports.activity.LogoActivity;
import com.lannozo.android.gogosports.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class LogoActivityTest extends App {
	@Test
	public void logoShowsThenHandsOverToWelcomeAfterThreeSeconds() {
		ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class).setup();
		ViewGroup logoLayout = (ViewGroup) ((ViewGroup) logo.get().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("GoGoSports", ((TextView) logoLayout.getChildAt(1)).getText().toString());
		// At 2900 ms nothing has been started yet. 200 ms more passes the three-second mark, so
		// the handover must have happened by 3100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(logo.get()).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(logo.get()).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(logo.get().isFinishing());
	}
}
