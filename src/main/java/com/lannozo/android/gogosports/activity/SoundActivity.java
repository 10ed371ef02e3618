/*
 * Base screen that makes the hardware volume keys adjust the music stream, which is the stream
 * SoundManager plays on.
 */
package com.lannozo.android.gogosports.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;

public class SoundActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// set sound be controlled by media
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

}
