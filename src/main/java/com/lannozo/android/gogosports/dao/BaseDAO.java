package com.lannozo.android.gogosports.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/*
 *	Notice : If there is need to create or change the table,
 *			You just modify the defined version of table.
 *			But if there is data in the table,the data will be destroyed.

 *	Notice ： Double check the DATABASE_CREATE_TABLE for
 *			adding or deleting the column before asign the value.
 *
 *	修改需知 ：  如果需要建立或改动表，请在下旁边定义的表版本号，
 *				但若表内已有资料，则将清除资料。
 *	
 *	修改需知 ： 在对表进行给值之前，请务必检查在建立资料表的字段里，
 *				是否符合所要操作的字段或增删栏位。 
 * */

public class BaseDAO {
	
	/**
	 * Tables whose version equals VERSION are all dropped together once it exceeds the database's
	 * stored version. For example, raising it to 10 clears both album photos and feeds.
	 */
	public final int VERSION = 9;
	public final int ALBUM_PHOTO_VERSION = VERSION;
	public final int FEED_VERSION = VERSION;
	public final int LAST_UPDATE_TIME_VERSION = 8;
	public final int MEMBER_VERSION = 4;
	public final int MEMBER_FRIENDSHIP_VERSION = 4;
	public final int NOTIFY_VERSION = 8;
	public final int ROUTE_VERSION = 4;
	public final int SETTING_PARAMS_VERSION = 4;
	public final int WORKOUT_VERSION = 7;
	public final int WORKOUT_PHOTOS_VERSION = 0;
	public final int WORKOUT_TAG_VERSION = 0;
	public final int WORKOUT_TRACK_POINTS_VERSION = 4;
	
	/**
	 * Returns true only when sqlite_master lists a table with the trimmed name. A null name, or
	 * any exception, gives false.
	 */
	public boolean tabbleIsExist(String tableName,SQLiteDatabase myDatabase){ 
		boolean result = false; 
		if(tableName == null){ 
			return false; 
		} 
		Cursor cursor = null; 
	   	try { 
	   		String sql = "SELECT count(*) FROM sqlite_master WHERE type='table' and name=?"; 
	   		cursor = myDatabase.rawQuery(sql, new String[]{tableName.trim()}); 
	   		if(cursor.moveToNext()){ 
	   			int count = cursor.getInt(0); 
	   			if(count > 0){ 
	   				result = true; 
	   				cursor.close();
	   			} 
      		} 
    	} catch (Exception e) { 
    		String err=e.getMessage(); 
    	} 
    	cursor.close(); 
    	return result; 
	}
	 
}
