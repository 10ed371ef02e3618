/*
 * Tracks photos attached to workouts in the MH_TB_WORKOUT_PHOTOS table, one row per photo holding
 * the workout guid, a timestamp, a position and an upload flag. Building the DAO creates the table
 * if it is missing. Photos are inserted with flag 'N', marked 'Y' one at a time by guid and
 * timestamp, and the 'Y' rows can be cleared in bulk. The guid-rename and grouped query let
 * callers re-key a workout's photos and find which workouts still have pending uploads.
 */
package com.lannozo.android.gogosports.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lannozo.android.gogosports.wrapper.WorkoutPhotosWrapper;

public class WorkoutPhotosDAO extends BaseDAO{
	private final String TABLE_NAME = "MH_TB_WORKOUT_PHOTOS";
	/**
	 * There is no key column, and several rows share a guid, one per photo. guid plus timestamp is
	 * what identifies a single photo.
	 */
	private final String DATABASE_CREATE_TABLE = "create table MH_TB_WORKOUT_PHOTOS " +
			"("
			+ "guid  CHAR( 22 )  NOT NULL," 
			+ "timestamp   LONG," 
			+ "lng DOUBLE," 
			+ "lat DOUBLE," 
			+ "is_transmitted CHAR( 1 )  NOT NULL"
			+");";
	public WorkoutPhotosDAO(SQLiteDatabase myDatabase){
		
		createWorkoutPhotosDB(myDatabase);
	}
	
	private void createWorkoutPhotosDB(SQLiteDatabase myDatabase){
		try {
			if(myDatabase.getVersion()<0) {
				myDatabase.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
			}
			
			if(!tabbleIsExist(TABLE_NAME,myDatabase)) {
				myDatabase.execSQL(DATABASE_CREATE_TABLE);
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}
	
	/**
	 * Appends one photo row, binding columns by position in the order listed. guid and
	 * isTransmitted must be non-null for bindString.
	 */
	public void insertWorkoutPhotosDB(SQLiteDatabase myDatabase,WorkoutPhotosWrapper workoutPhotosWrapper) {
		SQLiteStatement myInsertStatement =
				myDatabase.compileStatement("INSERT INTO " +TABLE_NAME +" (guid,timestamp,lng,lat,is_transmitted)"
						+"VALUES(?,?,?,?,?)");
		myInsertStatement.bindString(1, workoutPhotosWrapper.guid);
		myInsertStatement.bindLong(2, workoutPhotosWrapper.timestamp);
		myInsertStatement.bindDouble(3, workoutPhotosWrapper.lng);
		myInsertStatement.bindDouble(4, workoutPhotosWrapper.lat);
		myInsertStatement.bindString(5, workoutPhotosWrapper.isTransmitted);
		myInsertStatement.execute();
	}
	
	/**
	 * Removes every photo already flagged 'Y' across all workouts, leaving only those still
	 * pending.
	 */
	public void delWorkoutPhotos(SQLiteDatabase myDatabase) {
		String sql = "delete from "+TABLE_NAME +" where is_transmitted='Y'";
		myDatabase.execSQL(sql);
	}
	
	public void delWorkoutPhotos(SQLiteDatabase myDatabase,String guid) {
		String sql = "delete from "+TABLE_NAME +" where guid=?";
		myDatabase.execSQL(sql, new Object[]{String.valueOf(guid)});
	}

	/**
	 * Flags a single photo as transmitted. timestamp is written into the SQL as a number, so it
	 * must equal the stored value exactly for the row to match.
	 */
	public void updateWorkoutPhotosDB(SQLiteDatabase myDatabase,String guid,long timestamp) {
		ContentValues values = new ContentValues();
		values.put("is_transmitted", "Y");
		myDatabase.update(TABLE_NAME, values, "guid=? AND timestamp="+timestamp, new String[]{String.valueOf(guid)});
	}
	
	/**
	 * Moves all photos from olderGuid to guid, so they follow a workout whose key has changed.
	 */
	public void updateWorkoutPhotosGuidDB(SQLiteDatabase myDatabase,String guid,String olderGuid) {
		ContentValues values = new ContentValues();
		values.put("guid", guid);
		myDatabase.update(TABLE_NAME, values, "guid=?", new String[]{String.valueOf(olderGuid)});
	}
	
	public Cursor queryWorkoutPhotos(SQLiteDatabase myDatabase,String guid) {
		return myDatabase.rawQuery("SELECT * FROM "+TABLE_NAME +" where guid=?", new String[]{String.valueOf(guid)});
	}
	
	public Cursor queryWorkoutPhotosTransmitted(SQLiteDatabase myDatabase,String guid) {
		return myDatabase.rawQuery("SELECT * FROM "+TABLE_NAME +" WHERE guid=? AND is_transmitted = 'N'", new String[]{String.valueOf(guid)});
	}
	
	/**
	 * Groups by guid, so each workout with at least one photo flagged 'N' appears once.
	 */
	public Cursor queryWorkoutPhotosGroupTransmitted(SQLiteDatabase myDatabase) {
		return myDatabase.rawQuery("SELECT guid from "+TABLE_NAME +" WHERE is_transmitted = 'N' group by guid", null);
	}
}
