/*
 * Declares one no-argument callback, AlarmClock, for implementing classes.
 */
package com.lannozo.android.gogosports.bfo;

public interface AlarmClockInterfaceBFO 
{
	public abstract void AlarmClock( );
}
