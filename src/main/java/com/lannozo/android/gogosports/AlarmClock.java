/*
 * Turns a repeating system alarm into calls on the hosting context. The constructor registers a
 * receiver for the "WorkoutAlarmClock" action, StartRepeatingListener schedules that broadcast
 * through AlarmManager, and each delivery calls AlarmClock() on the context cast to
 * AlarmClockInterfaceBFO. StopRepeatingListener cancels the schedule and clears the started flag.
 * alarmClockClose stops the alarm if it is running and then unregisters the receiver, so it should
 * run once before the context goes away.
 */
package com.lannozo.android.gogosports;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.lannozo.android.gogosports.bfo.AlarmClockInterfaceBFO;

public class AlarmClock
{
	Context mContext;
    AlarmClockInterfaceBFO mAlarmClockInterfaceBFO;
    private MyBroadcastReceiver myReceiver = new MyBroadcastReceiver();
    private boolean m_bStartAlarmClock = false;

    public AlarmClock(Context context)
    {
        mContext = context;
        // The context must implement AlarmClockInterfaceBFO, or this cast throws
        // ClassCastException during construction.
        mAlarmClockInterfaceBFO = (AlarmClockInterfaceBFO)mContext;

        // Register our broadcast receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("WorkoutAlarmClock");
        mContext.registerReceiver(myReceiver, filter);        
    }
    
	public void StartRepeatingListener(int firstSecond, int intervalSecond)
	{
		// Broadcast the alarm message every intervalSecond seconds
		Intent intent = new Intent();
        intent.setAction("WorkoutAlarmClock");
        // Start and stop both build this action with request code 0, so their PendingIntents match
        // and cancel removes the one that was scheduled.
        PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        //The first time alarm will active
        long firstTime = SystemClock.elapsedRealtime();
        // Times are counted from boot on the elapsedRealtime clock, so firstSecond 5 puts the
        // first alarm 5000 ms from now.
        firstTime += firstSecond*1000;
        //Repeat on intervalSecond second
        AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        // The interval is also turned into milliseconds with int arithmetic, so intervalSecond 30
        // repeats every 30000 ms.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime ,intervalSecond*1000, sender);
        m_bStartAlarmClock = true;
	}
	
	public void StopRepeatingListener()
	{
		// Cancel the repeating alarm message
		Intent intent = new Intent();
        intent.setAction("WorkoutAlarmClock");
        PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent, 0);
     
        AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        m_bStartAlarmClock = false;
	}
	
	public boolean isStartAlarmClock()
	{
		return m_bStartAlarmClock;
	}
	
	public void alarmClockClose()
	{
		if( m_bStartAlarmClock )
		{
			StopRepeatingListener();
		}
		//Unregister myReceiver
		mContext.unregisterReceiver(myReceiver);
	}
    
    class MyBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("WorkoutAlarmClock")) 
            {
                mAlarmClockInterfaceBFO.AlarmClock();              
            }           
        }       
    }
}
