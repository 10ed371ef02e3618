/*
 * Holds one workout photo's offset from the workout start, its position and its upload flag. These
 * are copied from the first five columns of a cursor row.
 */
package com.lannozo.android.gogosports.wrapper;

import android.database.Cursor;

public class WorkoutPhotosWrapper {

	public String guid;
	public long timestamp;
	public double lng;
	public double lat;
	public String isTransmitted;
	
	public WorkoutPhotosWrapper()
	{
		guid = "";			// 此欄位為 workout guid
		timestamp = 0;		// 照片拍攝時間與運動開始時間間隔(單位:秒)
		lng = 0.0;			// 經度(可為空值)
		lat = 0.0;			// 緯度(可為空值)
		isTransmitted = "N";// 是否已上傳
	}
	
	/**
	 * 將資料庫欄位值分別填入運動照片物件裡
	 * @param cursor
	 */
	public void setDBWorkoutPhotosWrapper(Cursor cursor)
	{
		// A null cursor leaves every field unchanged. Otherwise the cursor must already be on a
		// row.
		if(cursor != null)
		{
			guid = cursor.getString(0);
			timestamp = cursor.getLong(1);
			lng = cursor.getDouble(2);
			lat = cursor.getDouble(3);
			isTransmitted = cursor.getString(4);
		}
		return;
	}	
}
