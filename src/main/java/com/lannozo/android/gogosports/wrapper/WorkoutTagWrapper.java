package com.lannozo.android.gogosports.wrapper;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class WorkoutTagWrapper {

	public String guid;
	public String memberId;	
	public String nickname;
	public String albumPhotoId;
	/**
	 * Only "I" and "D" are used for updateType, with "I" as the default.
	 */
	public String updateType;		// I(新增) \ D(刪除) 
	public String isTransmitted;	// 是否已傳送
	public String icon;
	public BitmapDrawable iconDrawable;   // 頭像點陣圖抬頭
	public Bitmap bitmap;			// 頭像點陣圖
	public String pathIcon;			// 儲存目的地
	
	public WorkoutTagWrapper()
	{
		guid = "";					// 此欄位為 workout guid
		memberId = "";	
		nickname = "";
		albumPhotoId = "";
		updateType = "I";			// Default為I(新增), D(刪除)
		isTransmitted = "N";		// 是否已傳送
		icon = "";
		iconDrawable = null;		// 頭像點陣圖抬頭
		bitmap = null;				// 頭像點陣圖
		pathIcon = "";				// 儲存目的地
	}
	
	/**
	 * 將資料庫欄位值分別填入運動標記物件裡
	 * @param cursor
	 */
	public void setDBWorkoutTagWrapper(Cursor cursor)
	{
		if(cursor != null)
		{
			guid = cursor.getString(0);
			memberId = cursor.getString(1);	
			nickname = cursor.getString(2);
			albumPhotoId = cursor.getString(3);
			updateType = cursor.getString(4);			
			isTransmitted = cursor.getString(5);
			// pathIcon and icon come from columns 6 and 7 only when the cursor has all eight
			// columns. Otherwise they keep their prior values.
			if(cursor.getColumnCount() > 7)
			{
				pathIcon = cursor.getString(6);
				icon = cursor.getString(7);
			}
		}
		return;
	}		
}
