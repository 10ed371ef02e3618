/*
 * Holds one notification with its sender, action, message and read state, and converts its publish
 * time between an ISO-style UTC string, epoch milliseconds and display text. setPublishTime parses
 * server strings into publishTime, while setDBNotifyWrapper reads publishTime from a cursor
 * already in milliseconds. getPublishTime formats the stored value for display.
 */
package com.lannozo.android.gogosports.wrapper;

import android.database.Cursor;
import android.graphics.Bitmap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class NotifyWrapper {

	public long notifyId;
	public long senderId;
	public String memberId;
	public String action;
	public String message;
	public String parentId;
	public String isRead;
	public long publishTime;
	public String senderName;
	public String senderIcon;
	public String pathIcon;
	public Bitmap bitmap;
	public String friendship;
	public String icon;
	
	public final String FRIEND_INVITE = "FRIEND_INVITE";
	public final String WORKOUT_COMMENT = "WORKOUT_COMMENT";
	public final String FRIEND_ACCEPT = "FRIEND_ACCEPT";
	
	public NotifyWrapper(){
		notifyId = 0;
		senderId = 0;
		memberId = "";
		action = "";
		message = "";
		parentId = "";
		isRead = "";
		publishTime = 0;
		senderName = "";
		senderIcon = "";
		bitmap = null;
		friendship = "";
		icon = "";
		pathIcon = "";
	}
	
	public boolean getIsRead(){
		boolean bIsRead = false;
		// Only exactly "Y" counts as read.
		if(isRead.equals("Y"))
			bIsRead = true;
		return bIsRead;
	}
	
	
	public void setPublishTime(String strPublishTime){
		strPublishTime = parsePublishTime(strPublishTime);
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

		try {
			// The pattern's Z is a literal, so the zone is set to GMT explicitly to read the time
			// as UTC. On a parse failure the stack trace is printed and publishTime keeps its old
			// value.
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date date = simpleDateFormat.parse(strPublishTime);
			publishTime = date.getTime();

		} catch (ParseException e) {
			e.printStackTrace();
		}			
	}
	
	
	// Time only for today's notifications, full date otherwise
	public String getPublishTime(){
		String	strValue = "";
		// The default 0 yields an empty string.
		if(publishTime != 0){	
			Calendar c = Calendar.getInstance();
			Date date = new Date();
			
			
			SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm");
	    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	    	
			date.setTime(publishTime);
			Calendar publishCalendar = Calendar.getInstance();
			publishCalendar.setTime(date);
	    	// A time on the same year, month and day in the device's default zone shows only
	    	// HH:mm; any other day shows yyyy/MM/dd HH:mm.
	    	if(c.get(Calendar.YEAR) == publishCalendar.get(Calendar.YEAR) && c.get(Calendar.MONTH) == publishCalendar.get(Calendar.MONTH) && c.get(Calendar.DAY_OF_MONTH) == publishCalendar.get(Calendar.DAY_OF_MONTH))
	    		strValue = simpleTimeFormat.format(date);
	    	else
	    		strValue = simpleDateFormat.format(date);
		}
		return strValue;
	}
	
	private String parsePublishTime(String strPublishTime){
		// Looks for Z anywhere in the string, not only at the end, before appending one.
		if (strPublishTime.indexOf("Z") < 0) {
			strPublishTime = strPublishTime + "Z";
		}
		return strPublishTime;
	}
	
	
	public void setDBNotifyWrapper(Cursor pCursor){
    	
    	if(pCursor != null){				
    		// Reads columns 0 to 10 of the current row; pathIcon, icon and bitmap are left as they
    		// were.
    		notifyId = pCursor.getLong(0);
    		senderId = pCursor.getLong(1);
    		memberId = pCursor.getString(2);
    		action = pCursor.getString(3);
    		message = pCursor.getString(4);
    		parentId = pCursor.getString(5);
    		isRead = pCursor.getString(6);
    		publishTime = pCursor.getLong(7);
    		senderName = pCursor.getString(8);
    		senderIcon = pCursor.getString(9);
    		friendship = pCursor.getString(10);
		}
    }
	
}
