/*
 * Tests the workout's voice clips by reading the SoundPool inside the main screen's sound manager
 * through reflection and waiting for each clip resource to be played. Media players report a 50 ms
 * length, so clips finish quickly. The slide control's child 2 starts, pauses and resumes, and GPS
 * fixes 600 m apart move the workout past one kilometre.
 */
package com.lannozo.android.gogosports;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.ViewGroup;

import com.lannozo.android.gogosports.activity.MySportActivity;
import com.lannozo.android.gogosports.activity.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Voice announcements of a workout, through the clips the app names. */
public class VoiceTest extends App {
	private MySportActivity main;
	private SoundPool sounds;

	/** The device's player: every clip lasts 50 ms. */
	@Before
	public void clipsHaveALength() {
		// Every data source reports a 50 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(50, 0));
	}

	private void spoken(int clip) {
		waitFor(() -> shadowOf(sounds).wasResourcePlayed(clip));
	}

	private void side(int child) {
		((ViewGroup) main.findViewById(R.id.slide_switch_lock)).getChildAt(child).performClick();
		idle();
	}

	@Test
	public void startPauseResumeAndEachKilometreAreAnnounced() throws Exception {
		gps(true);
		start(WelcomeActivity.class, null);
		main = start(MySportActivity.class, null);
		// Reaches the SoundPool inside the sound manager through reflection, since the test has no
		// other way to it.
		sounds = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "mSoundManager"), "mSoundPool");
		side(2);
		spoken(R.raw.en_start);
		for (int i = 0; i <= 2; i++) {
			// 600 / 111195 degrees of latitude is 600 m at 111195 m a degree, so the three fixes
			// cover 1200 m and pass the first kilometre.
			fix(25.0 + i * 600 / 111195.0);
		}
		spoken(R.raw.en_km);
		// The second press pauses and the third resumes, each with its own clip.
		side(2);
		spoken(R.raw.en_pause);
		side(2);
		spoken(R.raw.en_resume);
		assertTrue(main.getTotalDistance() > 1);
	}
}
