/*
 * Base activity whose onCreate makes the hardware volume keys adjust the music audio stream while
 * any subclass is in the foreground.
 */
package com.lannozo.android.gogosports.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;

public class BaseActivity extends Activity {

    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
}
