/*
 * Stores workout track samples in MH_TB_WORKOUT_TRACK_POINTS, one row per point, identified by
 * workout guid and elapsed duration, with position and sample values, a flag and a Y/N transmitted
 * flag. Points are inserted one statement at a time. They are read back per workout, either all of
 * them or only the untransmitted ones. They are then marked 'Y' one by one or re-keyed with the
 * whole workout, and deleted by guid.
 */
package com.lannozo.android.gogosports.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lannozo.android.gogosports.wrapper.TrackPointsWrapper;

public class WorkoutTrackPointsDAO extends BaseDAO {
	private final String TABLE_NAME = "MH_TB_WORKOUT_TRACK_POINTS";
	private final String DATABASE_CREATE_TABLE = "create table "
			+ TABLE_NAME + " ("
			+ "guid CHAR( 22 )  NOT NULL,"
			+ "duration INT  NOT NULL,"
			+ "lng DOUBLE,"
			+ "lat DOUBLE,"
			+ "distance INT,"
			+ "speed INT,"
			+ "altitude INT,"
			+ "hrm INT,"
			+ "cad INT,"
			+ "calorie INT,"
			+ "flag VARCHAR( 2 )  NOT NULL,"
			+ "is_transmitted CHAR( 1 )  NOT NULL"
			+ ");";
	public WorkoutTrackPointsDAO(SQLiteDatabase myDatabase) {
		createWorkoutTrackPointsDB(myDatabase);
	}
	/**
	 * When the stored version is below 4, the table is dropped first. At version 3, for example,
	 * every stored point is erased and an empty table is rebuilt on each construction. At version
	 * 4 or above, existing rows survive and the table is created only if tabbleIsExist finds it
	 * missing. Any exception is caught and construction continues.
	 */
	private void createWorkoutTrackPointsDB(SQLiteDatabase myDatabase)
	{				
		String sql = null;

	
		try {
			if (myDatabase.getVersion() < 4) {				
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
	/**
	 * Returns every point of one workout, transmitted or not, and the caller must close the
	 * cursor.
	 */
	public Cursor queryWorkoutTrackPoints(SQLiteDatabase myDatabase,String strGuid)
	{
		Cursor cursor = null;
		cursor =  myDatabase.rawQuery(
				"SELECT * FROM " + TABLE_NAME + " WHERE guid=?"
				, new String[] { String.valueOf(strGuid) });
		
		return cursor;
	}
	/**
	 * Returns only this workout's points still flagged 'N', and the caller closes the cursor.
	 */
	public Cursor queryWorkoutTrackPointsTransmitted(SQLiteDatabase myDatabase,String guid)
	{
		Cursor cursor = null;
		
		cursor =  myDatabase.rawQuery(
				"SELECT * FROM " + TABLE_NAME + " WHERE guid=?" + 
						" AND is_transmitted = 'N'"
				, new String[] { String.valueOf(guid) });
		
		return cursor;
	}
	public void insertWorkoutTrackPointsDB(SQLiteDatabase myDatabase,
			                               TrackPointsWrapper trackPointsWrapper) {
		// Binding positions must match the twelve listed columns. guid, flag and isTransmitted
		// must be non-null because bindString rejects null.
		SQLiteStatement myInsertStatement = myDatabase.compileStatement("INSERT INTO " + TABLE_NAME + 
				" (guid,duration,lng,lat,distance,speed,altitude,hrm,cad,calorie,flag,is_transmitted)" +
				"VALUES(?,?,?,?,?,?,?,?,?,?,?,?)"); 
		myInsertStatement.bindString(1, trackPointsWrapper.guid);
		myInsertStatement.bindLong(2, trackPointsWrapper.duration);
		myInsertStatement.bindDouble(3, trackPointsWrapper.lng);
		myInsertStatement.bindDouble(4, trackPointsWrapper.lat);
		myInsertStatement.bindLong(5, (long) trackPointsWrapper.distance);
		myInsertStatement.bindLong(6, trackPointsWrapper.speed);
		myInsertStatement.bindLong(7, trackPointsWrapper.altitude);
		myInsertStatement.bindLong(8, trackPointsWrapper.hrm);
		myInsertStatement.bindLong(9, trackPointsWrapper.cad);	
		myInsertStatement.bindLong(10, trackPointsWrapper.calorie);				
		myInsertStatement.bindString(11, trackPointsWrapper.flag);
		myInsertStatement.bindString(12, trackPointsWrapper.isTransmitted);
		myInsertStatement.execute();	
		myInsertStatement.close();
	}
	
	/**
	 * Deletes every point of the workout whatever its transmitted flag.
	 */
	public void delWorkoutTrackPoints(SQLiteDatabase myDatabase,String guid){
		String strSql = "delete from " + TABLE_NAME + " where guid=?";
		myDatabase.execSQL(strSql, new Object[] { String.valueOf(guid) });
	}
	/**
	 * Moves every point stored under syncUid to the wrapper's guid and copies the wrapper's
	 * transmitted flag onto all of them. A null wrapper does nothing.
	 */
	public void updateWorkoutTrackPointsDB(SQLiteDatabase myDatabase,TrackPointsWrapper trackPointsWrapper,String syncUid) {
		if (trackPointsWrapper != null) {			
			ContentValues values = new ContentValues();
			values.put("guid", trackPointsWrapper.guid);			
			values.put("is_transmitted", trackPointsWrapper.isTransmitted);			
			myDatabase.update(TABLE_NAME, values, 	
										"guid=?", 
										new String[] { String.valueOf(syncUid) });
		}
	}	
	/**
	 * Marks a single point transmitted, matched by workout guid plus duration. Duration is spliced
	 * into the clause as a number, while guid is bound as an argument.
	 */
	public void updateWorkoutTrackPointsDB(SQLiteDatabase myDatabase,TrackPointsWrapper trackPointsWrapper) {
		if (trackPointsWrapper != null) {			
			ContentValues values = new ContentValues();
			values.put("is_transmitted", "Y");			
			myDatabase.update(TABLE_NAME, values, 	
										"guid=?" + " AND duration=" + trackPointsWrapper.duration, 
										new String[] { String.valueOf(trackPointsWrapper.guid) });
		}
	}		
}
