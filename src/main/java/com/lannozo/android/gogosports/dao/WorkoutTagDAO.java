/*
 * Keeps workout tag rows in the MH_TB_WORKOUT_TAG SQLite table. Each row ties a guid and member to
 * a nickname, an optional album photo id, an update type and a Y/N transmitted flag. The
 * constructor makes sure the table exists, and every method then works on the same open database.
 * Rows are inserted locally, listed by untransmitted guid, then re-keyed and flagged 'Y', and
 * transmitted rows can be purged in bulk.
 */
package com.lannozo.android.gogosports.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lannozo.android.gogosports.wrapper.WorkoutTagWrapper;

public class WorkoutTagDAO extends BaseDAO {
	private final String TABLE_NAME = "MH_TB_WORKOUT_TAG";
	private final String DATABASE_CREATE_TABLE = "create table "
			+ TABLE_NAME + " ("
			+ "guid  CHAR( 22 )  NOT NULL,"
			+ "member_id   CHAR( 22 )  NOT NULL,"
			+ "nickname VARCHAR( 128 )  NOT NULL,"
			+ "album_photo_id CHAR( 22 ),"
			+ "update_type CHAR( 1 )  NOT NULL,"
			+ "is_transmitted CHAR( 1 )  NOT NULL"
			+ ");";
	public WorkoutTagDAO(SQLiteDatabase myDatabase) {
		createWorkoutTagDB(myDatabase);
	}
	/**
	 * Drops the table only below the version threshold, then creates it when tabbleIsExist reports
	 * it missing. Any SQL exception is caught, so construction still completes.
	 */
	private void createWorkoutTagDB(SQLiteDatabase myDatabase)
	{				
		String sql = null;

	
		try {
			if (myDatabase.getVersion() < 0) {				
				sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
				myDatabase.execSQL(sql);
			}
	
			if (!tabbleIsExist(TABLE_NAME, myDatabase)) 
				myDatabase.execSQL(DATABASE_CREATE_TABLE);
	
		} 
		catch (Exception e) 
		{
			String strErrorTag = e.getMessage();
		}
	}
	
	public void insertWorkoutTagDB(SQLiteDatabase myDatabase,WorkoutTagWrapper workoutTagWrapper) {
		// bindString rejects null, so every wrapper field, albumPhotoId included, must be
		// non-null. The statement is compiled on each call and closed after it runs.
		SQLiteStatement myInsertStatement = myDatabase.compileStatement("INSERT INTO " + TABLE_NAME + 
				" (guid,member_id,nickname,album_photo_id,update_type,is_transmitted)" +
				"VALUES(?,?,?,?,?,?)"); 
		myInsertStatement.bindString(1, workoutTagWrapper.guid);
		myInsertStatement.bindString(2, workoutTagWrapper.memberId);
		myInsertStatement.bindString(3, workoutTagWrapper.nickname);
		myInsertStatement.bindString(4, workoutTagWrapper.albumPhotoId);
		myInsertStatement.bindString(5, workoutTagWrapper.updateType);
		myInsertStatement.bindString(6, workoutTagWrapper.isTransmitted);
		myInsertStatement.execute();	
		myInsertStatement.close();
	}

	/**
	 * The LEFT JOIN keeps tags that have no matching album photo, and path_icon and icon come back
	 * null for them. Columns keep the listed order, and the caller must close the cursor.
	 */
	public Cursor queryWorkoutTag(SQLiteDatabase myDatabase,String guid){		
		Cursor cursor = null;
		
		cursor =  myDatabase.rawQuery(
				"SELECT one.guid,one.member_id,one.nickname,one.album_photo_id,update_type,is_transmitted,two.path_icon,two.icon FROM " + TABLE_NAME + " one " +
				"LEFT JOIN MH_TB_ALBUM_PHOTO two ON one.album_photo_id=two.album_photo_id "
				+ " WHERE guid=?"
				, new String[] { String.valueOf(guid) });
		
		return cursor;
	}
	/**
	 * Returns each guid that still has a row flagged 'N' only once, even when several members
	 * share it.
	 */
	public Cursor queryWorkoutTagGroupTransmitted(SQLiteDatabase myDatabase)
	{
		Cursor cursor = null;
		
		cursor =  myDatabase.rawQuery(
				"SELECT guid from " + TABLE_NAME + " WHERE is_transmitted = 'N' group by guid"
				, null);
		
		return cursor;
	}
	public void delWorkoutTagTransmitted(SQLiteDatabase myDatabase){
		String strSql = "delete from " + TABLE_NAME + " where is_transmitted='Y'";
		myDatabase.execSQL(strSql);
	}
	/**
	 * Removes only rows still carrying the literal guid '0'.
	 */
	public void delWorkoutTag(SQLiteDatabase myDatabase){
		String strSql = "delete from " + TABLE_NAME + " where guid='0'";
		myDatabase.execSQL(strSql);
	}	

	public void delWorkoutTag(SQLiteDatabase myDatabase,String guid,String memberId){
		String strSql = "delete from " + TABLE_NAME + " where guid=? AND member_id=?";
		myDatabase.execSQL(strSql, new Object[] { String.valueOf(guid), String.valueOf(memberId) });
	}
	
	/**
	 * Every row with guid '0' takes strGuid and is flagged 'Y'. An empty strGuid leaves the table
	 * untouched, and a null one throws on equals.
	 */
	public void updateWorkoutTagDB(SQLiteDatabase myDatabase,String strGuid) {
		if(!strGuid.equals("")) {
			ContentValues values = new ContentValues();
			values.put("guid", strGuid);		
			values.put("is_transmitted", "Y");		
			myDatabase.update(TABLE_NAME, values, 	
										"guid='" + "0" + "'", 
										null);
		}
	}
	
	/**
	 * Re-keys all rows from olderGuid to strGuid. When bIsTransmitted is false the flag is not
	 * written, so each row keeps its current 'Y' or 'N'.
	 */
	public void updateWorkoutTagDB(SQLiteDatabase myDatabase,String strGuid,String olderGuid,boolean bIsTransmitted) {		
		ContentValues values = new ContentValues();
		values.put("guid", strGuid);
		if (bIsTransmitted)
			values.put("is_transmitted", "Y");					
				
		myDatabase.update(TABLE_NAME, values, 	
									"guid=?", 
									new String[] { String.valueOf(olderGuid) });
	}	
	
	/**
	 * Only update_type changes, and only on the row matching both guid and member.
	 */
	public void updateWorkoutTagDB(SQLiteDatabase myDatabase,String guid,String updateType,String memberId) {
		ContentValues values = new ContentValues();
		values.put("update_type", updateType);				
		myDatabase.update(TABLE_NAME, values, 	
				"guid=? AND member_id=?", 
									new String[] { String.valueOf(guid), String.valueOf(memberId) });
	}
	
}
