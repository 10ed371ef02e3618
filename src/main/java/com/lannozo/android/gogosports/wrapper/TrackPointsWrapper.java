/*
 * Holds one recorded track point with its position, distance, speed, altitude, heart rate,
 * cadence, calorie, flag and upload state. It is filled from a database row and can be turned into
 * a map GeoPoint.
 */
package com.lannozo.android.gogosports.wrapper;

import android.database.Cursor;

import com.google.android.maps.GeoPoint;

public class TrackPointsWrapper {

	public String guid;
	public int duration;
	public double lng;
	public double lat;
	public double distance;
	public int speed;
	public int altitude;
	public int hrm;
	public int cad;
	public int calorie;
	public String isTransmitted;
	public long timeStamp;
	public String flag;
	
	public TrackPointsWrapper()
	{
		guid = "";
		duration = 0;
		lng = 0;
		lat = 0;
		distance = 0;
		speed = 0;
		altitude = 0;
		hrm = 0;
		cad = 0;
		calorie = 0;
		isTransmitted = "N";
		timeStamp = 0;
		flag = "1";				// 1:正常 2:GPS 接收為錯誤位置
	}

	public GeoPoint getGeoPoint()
	{
		GeoPoint point = null;
		// A point at exactly 0,0 counts as having no position and yields null, so callers must
		// check for null.
		if(Double.valueOf(lat) == 0 && Double.valueOf(lng) == 0)
		{
			point = null;
		}
		else
		{
			// GeoPoint takes whole microdegrees, and the int cast truncates. For example, lat
			// 25.0330005 becomes 25033000.
			point = new GeoPoint((int)(Double.valueOf(lat) * 1000000), (int)(Double.valueOf(lng) * 1000000));
		}
		return point;
	}
	
	/**
	 * 將資料庫欄位值分別填入歷史軌跡物件裡
	 * @param cursor
	 */
	public void setDBTrackPointsWrapper(Cursor cursor)
	{
		// Column 2 is longitude before column 3 latitude, and column 10 flag comes before column
		// 11 isTransmitted. timeStamp is not read and keeps its value.
		if(cursor != null)
		{
			guid = cursor.getString(0);
			duration = cursor.getInt(1);
			lng = cursor.getDouble(2);
			lat = cursor.getDouble(3);
			distance = cursor.getDouble(4);
			speed = cursor.getInt(5);
			altitude = cursor.getInt(6);
			hrm = cursor.getInt(7);
			cad = cursor.getInt(8);
			calorie = cursor.getInt(9);
			flag = cursor.getString(10);
			isTransmitted = cursor.getString(11);

		}
		return;
	}
}
