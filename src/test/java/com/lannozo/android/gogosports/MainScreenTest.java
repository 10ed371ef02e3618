/*
 * Starts the welcome screen and then the main screen, and walks through the main screen's tabs,
 * side menu and status views. The map is tab 1, the history tab 2 and the settings tab 3, and both
 * the menu button and the Back key lead back to tab 0. Each click is followed by 1500 ms of frames
 * so the switch has taken effect before it is checked.
 */
package com.lannozo.android.gogosports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import com.google.android.gms.ads.AdView;
import com.lannozo.android.gogosports.activity.MySportActivity;
import com.lannozo.android.gogosports.activity.SportMapActivity;
import com.lannozo.android.gogosports.activity.WelcomeActivity;
import com.lannozo.android.gogosports.activity.WorkoutsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;

/** The main screen: its tabs, side menu, title-bar buttons, Back key and status banners. */
public class MainScreenTest extends App {
	private MySportActivity main() {
		start(WelcomeActivity.class, null);
		return start(MySportActivity.class, null);
	}


	@Test
	public void theSideMenuAndTitleBarSwitchTheFourTabs() {
		MySportActivity main = main();
		assertEquals(string(R.string.app_name), ((android.widget.TextView) main.findViewById(R.id.textView_title)).getText().toString());
		TabHost tabs = main.getTabHost();
		main.findViewById(R.id.imageButton_Music).performClick();
		frames(main, 1500);
		assertEquals(1, tabs.getCurrentTab());
		assertTrue(SportMapActivity.getInstance() != null);
		// From the map tab, the menu button returns to tab 0 with the menu still closed; a second
		// press opens it.
		main.findViewById(R.id.imageButton_menu).performClick();
		frames(main, 1500);
		assertEquals(0, tabs.getCurrentTab());
		assertTrue(!main.m_bMenuOut);
		main.findViewById(R.id.imageButton_menu).performClick();
		frames(main, 1500);
		assertTrue(main.m_bMenuOut);
		main.findViewById(R.id.id_layout_history).performClick();
		frames(main, 1500);
		assertEquals(2, tabs.getCurrentTab());
		assertTrue(WorkoutsActivity.getInstance() != null);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frames(main, 1500);
		assertEquals(0, tabs.getCurrentTab());
		main.findViewById(R.id.imageButton_menu).performClick();
		frames(main, 1500);
		main.findViewById(R.id.id_layout_settings).performClick();
		frames(main, 1500);
		assertEquals(3, tabs.getCurrentTab());
		// The settings tab's list has seven rows.
		assertEquals(7, ((ListView) tabs.getCurrentView().findViewById(android.R.id.list)).getAdapter().getCount());
	}

	@Test
	public void theBannersShowTheNetworkTheSatellitesAndTheAdSpace() {
		MySportActivity main = main();
		ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Dropping the active network and broadcasting the connectivity change must bring up the
		// no-wifi banner.
		shadowOf(network).setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		frames(main, 1500);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_no_wifi).getVisibility());

		GnssStatus.Builder sky = new GnssStatus.Builder();
		// Three GPS satellites, each flagged as used in the fix, must show the gps_2 drawable.
		for (int svid = 1; svid <= 3; svid++) {
			sky.addSatellite(GnssStatus.CONSTELLATION_GPS, svid, 30, 45, 90, true, true, true, false, 0, false, 0);
		}
		// The cast holds only while LegacyGpsStatusShadow is the shadow in force for
		// LocationManager.
		LegacyGpsStatusShadow gps = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		gps.sendSatellites(sky.build());
		View icon = main.findViewById(R.id.imageView_gps);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals(R.drawable.gps_2, shadowOf(icon.getBackground()).getCreatedFromResId());

		ViewGroup ads = (ViewGroup) main.findViewById(R.id.adViewLayout);
		assertTrue(ads.getChildAt(0) instanceof AdView);
	}
}
