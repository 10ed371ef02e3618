/*
 * Starts the test server, launches LogoActivity and follows up to five screens in turn, saving a
 * screenshot of each. After each screenshot three seconds run on the main looper, so the screen's
 * timers can start the next activity. That intent is built and set up as the next screen, and the
 * loop stops when no activity is started.
 */
package com.lannozo.android.gogosports;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lannozo.android.gogosports.activity.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The app's start: the web-service replacement on 127.0.0.1, then the launcher activity, and each
 * screen it hands over to, drawn to target/screens/. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		App.server();
		Activity screen = Robolectric.buildActivity(LogoActivity.class).setup().get();
		for (int n = 1; screen != null && n <= 5; n++) {
			App.screenshot(screen, n + "-" + screen.getClass().getSimpleName());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Intent next = shadowOf(screen).getNextStartedActivity();
			// Class.forName fails if the intent names an unknown class, and asSubclass fails if
			// the class is not an Activity.
			screen = next == null ? null : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}
}
