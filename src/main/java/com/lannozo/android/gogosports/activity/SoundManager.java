/*
 * Speaks workout figures as chains of short recorded clips: distances, times, paces, calories and
 * plain numbers are broken into digits and unit words, and each of those maps to a clip index.
 * initSounds must run before loadAllSounds, which loads a Chinese or an English clip set into a
 * SoundPool depending on the device language and records each clip's length. playSound blocks the
 * calling thread for the length of the clip, so the next clip starts after it ends; this is how a
 * phrase is built from parts. Indices with no clip in the current language are skipped silently.
 */
package com.lannozo.android.gogosports.activity;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.lannozo.android.gogosports.R;

import java.util.HashMap;
import java.util.Locale;

public class SoundManager
{
	/**
	 * Clip indices key mSoundPoolMap and index nSoundDuration, so each must stay below
	 * ID_SOUND_LAST.
	 */
	public static final int ID_SOUND_START = 0;
	public static final int ID_SOUND_STOP = 1;
	public static final int ID_SOUND_PAUSE = 2;
	public static final int ID_SOUND_RESUME = 3;
	public static final int ID_SOUND_AUTO_PAUSE = 4;

	public static final int ID_SOUND_FINISHED = 5;
	public static final int ID_SOUND_KM = 6;
	public static final int ID_SOUND_HOUR = 7;
	public static final int ID_SOUND_MINUTE = 8;
	public static final int ID_SOUND_SECOND = 9;
	public static final int ID_SOUND_CALORIE = 10;

	/**
	 * ID_SOUND_0 to ID_SOUND_9 must stay consecutive, because a digit d is played as ID_SOUND_0 +
	 * d throughout.
	 */
	public static final int ID_SOUND_0 = 11;
	public static final int ID_SOUND_1 = 12;
	public static final int ID_SOUND_2 = 13;
	public static final int ID_SOUND_3 = 14;
	public static final int ID_SOUND_4 = 15;
	public static final int ID_SOUND_5 = 16;
	public static final int ID_SOUND_6 = 17;
	public static final int ID_SOUND_7 = 18;
	public static final int ID_SOUND_8 = 19;
	public static final int ID_SOUND_9 = 20;
	public static final int ID_SOUND_10 = 21;
	public static final int ID_SOUND_100 = 22;
	public static final int ID_SOUND_1000 = 23;
	public static final int ID_SOUND_10000 = 24;

	public static final int ID_SOUND_PACE = 25;
	public static final int ID_SOUND_TOTAL = 26;
	public static final int ID_SOUND_REMAIN = 27;
    public static final int ID_SOUND_CONSUME = 28;
	public static final int ID_SOUND_BEAT_DISTANCE = 29;
	public static final int ID_SOUND_BEAT_FAIL = 30;
	public static final int ID_SOUND_BEAT_SUCCESS = 31;
	public static final int ID_SOUND_BEAT_TIME = 32;
	public static final int ID_SOUND_ACHIEVE_GOAL = 33;
	public static final int ID_SOUND_DOT = 34;
	public static final int ID_SOUND_TOTAL_CONSUME = 35;
	/**
	 * ID_SOUND_11 to ID_SOUND_19 and ID_SOUND_20 to ID_SOUND_90 must each stay consecutive, since
	 * playEnglishNumberSound adds offsets to the first index of each run.
	 */
	public static final int ID_SOUND_11 = 36;
	public static final int ID_SOUND_12 = 37;
	public static final int ID_SOUND_13 = 38;
	public static final int ID_SOUND_14 = 39;
	public static final int ID_SOUND_15 = 40;
	public static final int ID_SOUND_16 = 41;
	public static final int ID_SOUND_17 = 42;
	public static final int ID_SOUND_18 = 43;
	public static final int ID_SOUND_19 = 44;
	public static final int ID_SOUND_20 = 45;
	public static final int ID_SOUND_30 = 46;
	public static final int ID_SOUND_40 = 47;
	public static final int ID_SOUND_50 = 48;
	public static final int ID_SOUND_60 = 49;
	public static final int ID_SOUND_70 = 50;
	public static final int ID_SOUND_80 = 51;
	public static final int ID_SOUND_90 = 52;
	public static final int ID_SOUND_AND = 53;
	public static final int ID_SOUND_REACH_GOAL = 54;

	/**
	 * Sizes nSoundDuration; any index at or above this value would throw
	 * ArrayIndexOutOfBoundsException in addSound.
	 */
	public static final int ID_SOUND_LAST = 55;
	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap;
	private AudioManager mAudioManager;
	private Context mContext;
	/**
	 * Clip lengths in milliseconds as reported by MediaPlayer. A value of 0 means the clip was not
	 * loaded or its length could not be read, and playSound treats that as a skip.
	 */
	private long[] nSoundDuration = new long[ID_SOUND_LAST];
	/**
	 * Set in loadAllSounds; decides how numbers are worded and whether "and" is spoken.
	 */
	private boolean bEnglish;

	public void initSounds(Context theContext)
	{
		mContext = theContext;
		// Up to four streams may sound at once; the last argument is the sample-rate converter
		// quality.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	public void addSound(int Index, int SoundID)
	{
		// SoundPool.load returns a sample id at once, and play uses that id later.
		mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
		// A separate MediaPlayer decode of the same resource supplies the length that playSound
		// waits for.
		nSoundDuration[Index] = getSoundDuration(SoundID);
	}

    //get the exact duration of a sound resource
	private long getSoundDuration(int rawId)
	{
		int duraion = 0;
		try
		{
			// MediaPlayer.create returns null when the resource can't be prepared; getDuration
			// then throws, the catch swallows the exception and 0 is returned, so playSound never
			// plays that clip.
			MediaPlayer mediaPlayer = MediaPlayer.create(mContext, rawId);
			duraion = mediaPlayer.getDuration();
			mediaPlayer.release();
		}
		catch (Exception ex)
		{
			/*ignore it*/
		}

		return duraion;
	}

	public void playSoundNoWait(int Index)
	{
		// Unlike playSound, this neither checks the duration nor waits, so the next sound may
		// overlap this one. A sound the current language did not load stays silent.
		if (mSoundPoolMap == null || null == mSoundPool || mSoundPoolMap.get(Index) == null)
		{
			return;
		}
		
		// The current music-stream volume is passed as both the left and the right volume.
		int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		mSoundPool.play(mSoundPoolMap.get(Index), streamVolume, streamVolume, 1, 0, 1f);
	}
	

	public void playSound(int Index)
	{
		// The guard checks the duration rather than the map, because both unloaded indices and
		// clips whose length couldn't be read give 0 here. Index must still lie in 0..54, since
		// nSoundDuration is a fixed-size array.
		if (mSoundPoolMap == null || null == mSoundPool || nSoundDuration[Index] == 0)
		{
			return;
		}

		Log.d("Index", "======================= Index = " + Index);

		int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		mSoundPool.play(mSoundPoolMap.get(Index), streamVolume, streamVolume, 1, 0, 1f);

		//wait until the sound has finished so that sounds play one after another
		Sleep((int) nSoundDuration[Index]);
	}
	
	/**
	 * A loop count of -1 repeats the clip until its stream is stopped; the stream id returned by
	 * play is not kept.
	 */
	public void playLoopedSound(int index)
	{
		if (mSoundPoolMap == null || null == mSoundPool || mSoundPoolMap.get(index) == null)
		{
			return;
		}
		
		int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, -1, 1f);
	}

	private void Sleep(int nMilliSeconds)
	{
		try
		{
			// On InterruptedException the trace is printed and the wait ends early, so the next
			// clip may overlap this one.
			Thread.sleep(nMilliSeconds);
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	void loadAllSounds()
	{
		// Only the language "zh" selects the Chinese set; every other locale gets English. The
		// sets differ: the Chinese set has no 11–19, tens, "and" or reach-goal clips, and the
		// English set has no 10000 or beat clips.
		boolean isChinese = Locale.getDefault().getLanguage().equals("zh");

		bEnglish = true;
		if (isChinese)
			bEnglish = false;

		if (!bEnglish)
		{
			addSound(ID_SOUND_START, R.raw.start);
			addSound(ID_SOUND_STOP, R.raw.stop);
			addSound(ID_SOUND_PAUSE, R.raw.pause);
			addSound(ID_SOUND_RESUME, R.raw.resume);
			addSound(ID_SOUND_AUTO_PAUSE, R.raw.auto_pause);
			addSound(ID_SOUND_FINISHED, R.raw.finished);
			addSound(ID_SOUND_KM, R.raw.km);
			addSound(ID_SOUND_HOUR, R.raw.hour);
			addSound(ID_SOUND_MINUTE, R.raw.minute);
			addSound(ID_SOUND_SECOND, R.raw.second);
			addSound(ID_SOUND_CALORIE, R.raw.cal);

			addSound(ID_SOUND_0, R.raw.num_0);
			addSound(ID_SOUND_1, R.raw.num_1);
			addSound(ID_SOUND_2, R.raw.num_2);
			addSound(ID_SOUND_3, R.raw.num_3);
			addSound(ID_SOUND_4, R.raw.num_4);
			addSound(ID_SOUND_5, R.raw.num_5);
			addSound(ID_SOUND_6, R.raw.num_6);
			addSound(ID_SOUND_7, R.raw.num_7);
			addSound(ID_SOUND_8, R.raw.num_8);
			addSound(ID_SOUND_9, R.raw.num_9);
			addSound(ID_SOUND_10, R.raw.num_10);
			addSound(ID_SOUND_100, R.raw.num_100);
			addSound(ID_SOUND_1000, R.raw.num_1000);
			addSound(ID_SOUND_10000, R.raw.num_10000);

			addSound(ID_SOUND_PACE, R.raw.pace);
            addSound(ID_SOUND_TOTAL, R.raw.total);
            addSound(ID_SOUND_REMAIN, R.raw.remain);
            addSound(ID_SOUND_CONSUME, R.raw.consume);
            addSound(ID_SOUND_BEAT_DISTANCE, R.raw.beat_distance);
            addSound(ID_SOUND_BEAT_FAIL, R.raw.beat_fail);
            addSound(ID_SOUND_BEAT_SUCCESS, R.raw.beat_success);
            addSound(ID_SOUND_BEAT_TIME, R.raw.beat_time);
            addSound(ID_SOUND_ACHIEVE_GOAL, R.raw.achieve_goal);
            addSound(ID_SOUND_DOT, R.raw.dot);
            addSound(ID_SOUND_TOTAL_CONSUME, R.raw.total_consume);
        }
		else
		{
			addSound(ID_SOUND_START, R.raw.en_start);
			addSound(ID_SOUND_STOP, R.raw.en_stop);
			addSound(ID_SOUND_PAUSE, R.raw.en_pause);
			addSound(ID_SOUND_RESUME, R.raw.en_resume);
			addSound(ID_SOUND_AUTO_PAUSE, R.raw.en_auto_pause);
			addSound(ID_SOUND_FINISHED, R.raw.en_finished);
			addSound(ID_SOUND_KM, R.raw.en_km);
			addSound(ID_SOUND_HOUR, R.raw.en_hour);
			addSound(ID_SOUND_MINUTE, R.raw.en_minute);
			addSound(ID_SOUND_SECOND, R.raw.en_second);
			addSound(ID_SOUND_CALORIE, R.raw.en_cal);

			addSound(ID_SOUND_0, R.raw.en_num_0);
			addSound(ID_SOUND_1, R.raw.en_num_1);
			addSound(ID_SOUND_2, R.raw.en_num_2);
			addSound(ID_SOUND_3, R.raw.en_num_3);
			addSound(ID_SOUND_4, R.raw.en_num_4);
			addSound(ID_SOUND_5, R.raw.en_num_5);
			addSound(ID_SOUND_6, R.raw.en_num_6);
			addSound(ID_SOUND_7, R.raw.en_num_7);
			addSound(ID_SOUND_8, R.raw.en_num_8);
			addSound(ID_SOUND_9, R.raw.en_num_9);
			addSound(ID_SOUND_10, R.raw.en_num_10);
			addSound(ID_SOUND_11, R.raw.en_num_11);
			addSound(ID_SOUND_12, R.raw.en_num_12);
			addSound(ID_SOUND_13, R.raw.en_num_13);
			addSound(ID_SOUND_14, R.raw.en_num_14);
			addSound(ID_SOUND_15, R.raw.en_num_15);
			addSound(ID_SOUND_16, R.raw.en_num_16);
			addSound(ID_SOUND_17, R.raw.en_num_17);
			addSound(ID_SOUND_18, R.raw.en_num_18);
			addSound(ID_SOUND_19, R.raw.en_num_19);
			addSound(ID_SOUND_20, R.raw.en_num_20);
			addSound(ID_SOUND_30, R.raw.en_num_30);
			addSound(ID_SOUND_40, R.raw.en_num_40);
			addSound(ID_SOUND_50, R.raw.en_num_50);
			addSound(ID_SOUND_60, R.raw.en_num_60);
			addSound(ID_SOUND_70, R.raw.en_num_70);
			addSound(ID_SOUND_80, R.raw.en_num_80);
			addSound(ID_SOUND_90, R.raw.en_num_90);

			addSound(ID_SOUND_100, R.raw.en_num_100);
			addSound(ID_SOUND_1000, R.raw.en_num_1000);

			addSound(ID_SOUND_PACE, R.raw.en_pace);
			addSound(ID_SOUND_TOTAL, R.raw.en_in);
			addSound(ID_SOUND_REMAIN, R.raw.en_remain);
			addSound(ID_SOUND_CONSUME, R.raw.en_consume);
			addSound(ID_SOUND_ACHIEVE_GOAL, R.raw.en_achieve_goal);
			addSound(ID_SOUND_DOT, R.raw.en_point);
			addSound(ID_SOUND_AND, R.raw.en_and);
			addSound(ID_SOUND_TOTAL_CONSUME, R.raw.en_total_consume);

			addSound(ID_SOUND_REACH_GOAL, R.raw.en_reach_goal);
		}
	}

	// metres rounded to 0.01 km, e.g. 1234 ==> 1.23 km
	public void playDistanceSound(int nDistance)
	{
		// Adding 5 rounds to the nearest 10 m before truncating. For example, 1995 becomes 2000
		// and is spoken "2 dot 0 0 km", while 1994 becomes 1999, giving 1 and 99, spoken "1 dot 9
		// 9 km".
		nDistance += 5;
        int nIntergerPart = nDistance / 1000;
        int nDecimalPart = (nDistance % 1000) / 10;

        playNumberSound(nIntergerPart);
        playSound(ID_SOUND_DOT);
        // The two hundredths digits are each spoken as a single digit, not as one number.
        playSound(nDecimalPart / 10 + ID_SOUND_0);
        playSound(nDecimalPart % 10 + ID_SOUND_0);
        playSound(ID_SOUND_KM);
	}
	
	public void playLapDistanceSound(int nDistance)
	{
        // Truncates to whole kilometres, so 2999 is spoken as "2 km".
        int nIntergerPart = nDistance / 1000;
        playNumberSound(nIntergerPart);
        playSound(ID_SOUND_KM);
	}

	/**
	 * For example, 330 seconds gives nMinute 5 and nSecond 30, spoken "pace 5 minute 30 second".
	 */
	public void playPaceSound(int nTime)
	{
		//adding time to speech
		int nHour, nMinute, nSecond;// time speech variables
        nHour = nTime / 3600;
        nMinute = (nTime - nHour * 3600) / 60;
        nSecond = nTime - nHour * 3600 - nMinute * 60;

		playSound(ID_SOUND_PACE);
		playNumberSound(nMinute);
		playSound(ID_SOUND_MINUTE);
		playNumberSound(nSecond);
		playSound(ID_SOUND_SECOND);
	}
	
	/**
	 * For example, 3725 gives 1 hour, 2 minutes and 5 seconds. Minutes and seconds are spoken even
	 * when zero, in which case playNumberSound says "0"; in English "and" goes before the seconds.
	 */
	public void playTimeSound(int nTime)
	{
		//adding time to speech
		int nHour, nMinute, nSecond;// time speech variables
        nHour = nTime / 3600;
        nMinute = (nTime - nHour * 3600) / 60;
        nSecond = nTime - nHour * 3600 - nMinute * 60;

        if(nHour > 0)
        {
            playNumberSound(nHour);
            playSound(ID_SOUND_HOUR);
        }

		playNumberSound(nMinute);
		playSound(ID_SOUND_MINUTE);

        if(bEnglish)
			playSound(ID_SOUND_AND);	
		
		playNumberSound(nSecond);
		playSound(ID_SOUND_SECOND);
	}

	/*kcal with one decimal, 200 ==> 0.2, 1234 ==> 1.2*/
	public void playCalorieSound(int nCalorie)
	{
		// Whole kcal go through playNumberSound and the tenths digit is spoken on its own. The
		// remainder below 100 is dropped rather than rounded, so 1299 is spoken as 1.2.
		playNumberSound(nCalorie / 1000);

		playSound(ID_SOUND_DOT);

		playSound(nCalorie % 1000 / 100 + ID_SOUND_0);

		playSound(ID_SOUND_CALORIE);
	}

	/*
	* splits the number into thousands, hundreds, tens and units
	* and speaks them in English or Chinese
	* */
	public void playNumberSound(int nNumber)
	{
        // Splits the number into four places. Hundreds, tens and units always end up in 0..9,
        // while anything from 10000 upward stays in nThousands.
        int nThousands = nNumber / 1000;
        nNumber -= nThousands * 1000;

        int nHundreds = nNumber / 100;
        nNumber -= nHundreds * 100;

        int nTens = nNumber / 10;
        int nUnits = nNumber % 10;

		if(bEnglish)
		{
			playEnglishNumberSound(nThousands, nHundreds, nTens, nUnits);			
		}
		else
		{
			if (nThousands > 0)	{
				if (nThousands >= 10)
					nThousands = nThousands % 10;

                playSound(nThousands + ID_SOUND_0);
                playSound(ID_SOUND_1000);

				// Marks a skipped hundreds place with a spoken zero (nHundreds + ID_SOUND_0 is
				// ID_SOUND_0 here), so 1005 is spoken "1 thousand 0 5".
				if(nHundreds == 0  && (nTens > 0 || nUnits > 0))
					playSound(nHundreds + ID_SOUND_0);
			}
				
	
			if (nHundreds > 0) {
                playSound(nHundreds + ID_SOUND_0);
                playSound(ID_SOUND_100);

				// Does the same for a skipped tens place, so 105 is spoken "1 hundred 0 5".
				if(nTens == 0 && nUnits > 0)
					playSound(nTens + ID_SOUND_0);
			}

			if (nTens > 0)
			{
				// A tens digit of 1 speaks only "10" when it leads the number, so 12 is spoken "10
				// 2"; after a higher place the 1 is said, so 112 is spoken "1 hundred 1 10 2".
				if (nTens != 1)
					playSound(nTens + ID_SOUND_0);
				else if ((nThousands > 0 || nHundreds > 0) && nTens == 1)
					playSound(nTens + ID_SOUND_0); // a leading "1" before ten only after a higher digit
				playSound(ID_SOUND_10);
			}

			if (nUnits > 0)
				playSound(nUnits + ID_SOUND_0);
			else
			{
				// Zero is spoken only when the whole number is 0.
				if (nThousands == 0
				&& nHundreds == 0
				&& nTens == 0 && nUnits == 0)
					playSound(ID_SOUND_0);
			}
		}
	}

	/*for English, 13 ==> 13; 20 ==> 20, 21 ==> 20-1, 23 ==> 20-3*/
	private void playEnglishNumberSound(int nThousands, int nHundreds, int nTens, int nUnits)
	{
		// For example, 1005 is spoken "1 thousand and 5", while 2300 is spoken "2 thousand 3
		// hundred" with no "and", because hundreds is non-zero and nothing follows.
		if (nThousands > 0)
		{
            playSound(nThousands + ID_SOUND_0);
            playSound(ID_SOUND_1000);

			if(nHundreds == 0  && (nTens > 0 || nUnits > 0))
				playSound(ID_SOUND_AND);
		}


		if (nHundreds > 0)
		{
            playSound(nHundreds + ID_SOUND_0);
            playSound(ID_SOUND_100);

			if(nTens == 0 && nUnits > 0)
				playSound(ID_SOUND_AND);
		}

		boolean bTeenSpoken = false;
		
		if (nTens > 0)
		{
			if (nTens >= 2)
			{
				// Tens digits 2 to 9 map onto ID_SOUND_20 to ID_SOUND_90, so 45 plays ID_SOUND_20
				// + 2, which is ID_SOUND_40, and then the units 5.
				playSound(ID_SOUND_20 + (nTens - 2));
			}		
			else if (nTens == 1 && nUnits >= 1)
			{
				// 11–19 are single sounds, which relies on ID_SOUND_11 to ID_SOUND_19 being
				// consecutive. bTeenSpoken then stops the units from being spoken a second time.
				playSound(ID_SOUND_11 + (nUnits - 1));
				bTeenSpoken = true; // below 20 is a single sound
			}
			else if (nTens == 1)
			{
				// Exactly ten (tens 1, units 0) uses the ID_SOUND_10 clip, so 110 is spoken "1
				// hundred 10".
				playSound(ID_SOUND_10);
				bTeenSpoken = true; // below 20 is a single sound
			}
		}

		if(!bTeenSpoken) // the single sound already holds the units
		{
			if (nUnits > 0)
				playSound(nUnits + ID_SOUND_0);
			else
			{
				if (nThousands == 0
						&& nHundreds == 0
						&& nTens == 0 && nUnits == 0)
					playSound(ID_SOUND_0);
			}
		}
	}
}
