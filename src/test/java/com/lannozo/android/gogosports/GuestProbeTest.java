package com.lannozo.android.gogosports;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lannozo.android.gogosports.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuestProbeTest {
	@Test
	public void probe() throws Exception {
		Replacement.start();
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		welcome.findViewById(R.id.button_visitors).performClick();
		Activity main = Replacement.next(welcome);
		shadowOf(Looper.getMainLooper()).idle();
		Replacement.screenshot(main, "probe-main");
		for (int id : new int[] {R.id.main, R.id.app, android.R.id.tabhost, android.R.id.tabcontent, R.id.layout_sport_status}) {
			android.view.View v = main.findViewById(id);
			System.out.println("VIEW " + v + " mh=" + v.getMeasuredHeight() + " lp=" + v.getLayoutParams().height);
		}
		System.out.println("START " + com.lannozo.android.gogosports.activity.SportStartActivity.getInstance());
		android.widget.TabHost th = ((android.app.TabActivity) main).getTabHost();
		System.out.println("TAB " + main.getClass() + " " + th + " w=" + th.getTabWidget() + " cur=" + th.getCurrentTab() + " content=" + th.getTabContentView() + " found=" + main.findViewById(android.R.id.tabhost));
	}
}
