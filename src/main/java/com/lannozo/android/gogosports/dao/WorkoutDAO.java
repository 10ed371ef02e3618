/*
 * Stores and manages workout records in the SQLite table MH_TB_WORKOUT, one row per workout keyed
 * by a 22-character guid. Building the DAO first makes sure the table exists. Callers then use the
 * same database handle to insert a full row, update it either wholesale or for its status flags,
 * page through a member's workouts, fetch those not yet transmitted, and delete by guid or by
 * start time. Every read returns an open Cursor that the caller must close.
 */
package com.lannozo.android.gogosports.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lannozo.android.gogosports.wrapper.WorkoutWrapper;

import java.io.IOException;

public class WorkoutDAO extends BaseDAO{
	private final String TABLE_NAME = "MH_TB_WORKOUT";
	
	/**
	 * The schema declares no primary key, so the table itself does not keep guid unique.
	 * Single-character columns such as is_transmitted hold flag letters, and queries compare them
	 * to 'N'.
	 */
	private final String DATABASE_CREATE_TABLE = "create table MH_TB_WORKOUT (guid CHAR( 22 )  NOT NULL,"
			+ "member_id CHAR( 22 ) NOT NULL,sport_type_id BIGINT  NOT NULL,sport_mode_id CHAR( 1 )  NOT NULL,"
			+ "album_photo_id  CHAR( 22 ),subject VARCHAR( 256 ),description TEXT,goal_time INT,"
			+ "goal_distance  INT,goal_calorie  INT,"
			+ "goal_route_id CHAR( 22 ),beat_friend_id CHAR( 22 ),beat_friend_route_id CHAR( 22 ),"
			+ "beat_friend_best_record_distance INT,beat_friend_best_record_time  INT,is_tag_friend CHAR( 1 )  NOT NULL,"
			+ "start_time Long  NOT NULL,last_pause_time TIMESTAMP  NOT NULL,timezone INT  NOT NULL,"
			+ "duration INT  NOT NULL,"
			+ "paused_num INT  NOT NULL,paused_time INT  NOT NULL,meteorology VARBINARY( 30 ),calorie "
			+ " INT  NOT NULL,distance INT  NOT NULL,"
			+ "descent INT,ascent INT,max_altitude INT,min_altitude INT,"
			+ "avg_speed INT,max_speed INT,avg_hrm INT,max_hrm INT,"
			+ "avg_cad INT,max_cad INT,is_complete CHAR( 1 )  NOT NULL,"
			+ "is_transmitted CHAR( 1 )  NOT NULL,like_count  INT  NOT NULL,comment_count INT  NOT NULL,"
			+ "is_like CHAR( 1 )  NOT NULL,social_post VARCHAR( 128 ),photo_count  INT,has_smart_sign CHAR( 1 ),"
			+ "max_pace INT,avg_pace INT,min_pace INT,goal_route_type INT,max_temperature FLOAT,"
			+ "min_temperature FLOAT,workout_privacy  CHAR( 1 )  NOT NULL,map_privacy CHAR( 1 )  NOT NULL" + ");";
	
	/**
	 * Constructing the DAO has a side effect: it may drop and create the table, so it needs a
	 * writable database.
	 */
	public WorkoutDAO(SQLiteDatabase myDatabase){
		createWorkoutDB(myDatabase);
	}
	
	private void createWorkoutDB(SQLiteDatabase myDatabase){
		try {
			// While the database reports a version below 7, every construction drops the table
			// with all its rows and then recreates it empty below.
			if(myDatabase.getVersion() < 7) {
				myDatabase.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
			}
			
			// The CREATE runs only when tabbleIsExist reports the table absent, so building the
			// DAO again on the same database keeps existing rows.
			if(!tabbleIsExist(TABLE_NAME,myDatabase)) {
				myDatabase.execSQL(DATABASE_CREATE_TABLE);
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}
	
	/**
	 * Writes one full row. The 51 placeholders are bound by 1-based index in the same order as the
	 * column list, so adding a column means adding its name, its ?, and a bind at the matching
	 * index. bindString rejects null, so every string field bound here must be non-null.
	 */
	public void insertWorkoutDB(SQLiteDatabase myDatabase,WorkoutWrapper workoutWrapper) throws IOException {
		SQLiteStatement myInsertStatement =
				myDatabase.compileStatement("INSERT INTO " +TABLE_NAME 
				+ "(guid, member_id, sport_type_id, sport_mode_id, album_photo_id,"
				+ "subject, description, goal_time, goal_distance, goal_calorie,"
				+ "goal_route_id, beat_friend_id, beat_friend_route_id, beat_friend_best_record_distance, beat_friend_best_record_time,"
				+ "is_tag_friend, start_time, last_pause_time, timezone, duration,"
				+ "paused_num, paused_time, meteorology, calorie, distance,"
				+ "descent, ascent, max_altitude, min_altitude, avg_speed,"
				+ "max_speed, avg_hrm, max_hrm, avg_cad, max_cad,"
				+ "is_complete, is_transmitted, like_count, comment_count, is_like,"
				+ "social_post,photo_count,has_smart_sign,max_pace,avg_pace,"
				+ "min_pace,goal_route_type,max_temperature,min_temperature,workout_privacy,"
				+ "map_privacy)"
				+ "VALUES(?,?,?,?,?,"
					+ "?,?,?,?,?,"
					+ "?,?,?,?,?,"
					+ "?,?,?,?,?,"
					+ "?,?,?,?,?,"
					+ "?,?,?,?,?,"
					+ "?,?,?,?,?,"
					+ "?,?,?,?,?,"
					+ "?,?,?,?,?,"
					+ "?,?,?,?,?,"
					+ "?"
					+ ")");
		
		myInsertStatement.bindString(1, workoutWrapper.guid);
		myInsertStatement.bindString(2, workoutWrapper.memberId);
		myInsertStatement.bindLong(3, workoutWrapper.sportTypeId);
		myInsertStatement.bindString(4, workoutWrapper.sportModeId);
		myInsertStatement.bindString(5, workoutWrapper.albumPhotoId);
		myInsertStatement.bindString(6, workoutWrapper.subject);
		myInsertStatement.bindString(7, workoutWrapper.description);
		myInsertStatement.bindLong(8, workoutWrapper.goalTmie);
		myInsertStatement.bindLong(9, workoutWrapper.goalDistance);
		myInsertStatement.bindLong(10, workoutWrapper.goalCalorie);
		
		myInsertStatement.bindString(11, workoutWrapper.goalRouteId);
		myInsertStatement.bindString(12, workoutWrapper.beatFriendId);
		myInsertStatement.bindString(13, workoutWrapper.beatFriendRouteId);
		myInsertStatement.bindLong(14, workoutWrapper.beatFriendBestRouteDistance);
		myInsertStatement.bindLong(15, workoutWrapper.beatFriendBestRouteTime);
		myInsertStatement.bindString(16, workoutWrapper.isTagFriend);
		myInsertStatement.bindLong(17, workoutWrapper.startTime);
		// start_time is bound as a long, but last_pause_time is bound as text even though its
		// column is declared TIMESTAMP.
		myInsertStatement.bindString(18, workoutWrapper.lastPauseTime);
		myInsertStatement.bindLong(19, workoutWrapper.timezone);
		myInsertStatement.bindLong(20, workoutWrapper.duration);
		
		myInsertStatement.bindLong(21, workoutWrapper.pausedNum);
		myInsertStatement.bindLong(22, workoutWrapper.pausedTime);
		myInsertStatement.bindString(23, workoutWrapper.meteorology);
		myInsertStatement.bindLong(24, workoutWrapper.calorie);
		myInsertStatement.bindLong(25, workoutWrapper.distance);
		// descent and ascent are cast to int before binding, so the stored value keeps only what
		// fits in an int.
		myInsertStatement.bindLong(26, (int)workoutWrapper.descent);
		myInsertStatement.bindLong(27, (int)workoutWrapper.ascent);
		myInsertStatement.bindLong(28, workoutWrapper.maxAltitude);
		myInsertStatement.bindLong(29, workoutWrapper.minAltitude);
		myInsertStatement.bindLong(30, workoutWrapper.avgSpeed);
		
		myInsertStatement.bindLong(31, workoutWrapper.maxSpeed);
		myInsertStatement.bindLong(32, workoutWrapper.avgHrm);
		myInsertStatement.bindLong(33, workoutWrapper.maxHrm);
		myInsertStatement.bindLong(34, workoutWrapper.avgCad);
		myInsertStatement.bindLong(35, workoutWrapper.maxCad);
		myInsertStatement.bindString(36, workoutWrapper.isComplete);
		myInsertStatement.bindString(37, workoutWrapper.isTransmitted);
		myInsertStatement.bindLong(38, workoutWrapper.likeCount);
		myInsertStatement.bindLong(39, workoutWrapper.commentCount);
		myInsertStatement.bindString(40, workoutWrapper.isLike);
		
		
		myInsertStatement.bindString(41, workoutWrapper.socialPost);
		myInsertStatement.bindLong(42, workoutWrapper.photoCount);
		myInsertStatement.bindString(43, workoutWrapper.hasSmartSign);
		myInsertStatement.bindLong(44, workoutWrapper.maxPace);
		myInsertStatement.bindLong(45, workoutWrapper.avgPace);
		myInsertStatement.bindLong(46, workoutWrapper.minPace);
		myInsertStatement.bindLong(47, workoutWrapper.goalRouteType);
		// The temperatures are the only floating-point binds and go into the FLOAT columns.
		myInsertStatement.bindDouble(48, workoutWrapper.maxTemperature);
		myInsertStatement.bindDouble(49, workoutWrapper.minTemperature);
		myInsertStatement.bindString(50, workoutWrapper.workoutPrivacy);
		myInsertStatement.bindString(51, workoutWrapper.mapPrivacy);
		
		// The statement is compiled for this single insert and released straight after executing.
		myInsertStatement.execute();
		myInsertStatement.close();
	}
	
	/**
	 * Rewrites the measured and status columns of the row whose guid matches the wrapper's guid.
	 * Columns not put here keep their stored values, for example member_id, subject, the goal and
	 * beat-friend fields, paces and temperatures. A null wrapper does nothing.
	 */
	public void updateWorkoutDB(SQLiteDatabase myDatabase,WorkoutWrapper workoutWrapper) {
		if(workoutWrapper != null) {
			ContentValues values = new ContentValues();
			values.put("description", workoutWrapper.description);
			values.put("sport_type_id", workoutWrapper.sportTypeId);
			values.put("duration", workoutWrapper.duration);
			values.put("is_tag_friend", workoutWrapper.isTagFriend);
			values.put("start_time", workoutWrapper.startTime);
			values.put("last_pause_time", workoutWrapper.lastPauseTime);
			values.put("timezone", workoutWrapper.timezone);
			values.put("duration", workoutWrapper.duration);
			values.put("paused_num", workoutWrapper.pausedNum);
			values.put("paused_time", workoutWrapper.pausedTime);
			values.put("meteorology", workoutWrapper.meteorology);
			values.put("calorie", workoutWrapper.calorie);
			values.put("distance", workoutWrapper.distance);
			values.put("descent", workoutWrapper.descent);
			values.put("ascent", workoutWrapper.ascent);
			values.put("max_altitude", workoutWrapper.maxAltitude);
			values.put("min_altitude", workoutWrapper.minAltitude);
			values.put("avg_speed", workoutWrapper.avgSpeed);
			values.put("max_speed", workoutWrapper.maxSpeed);
			values.put("avg_hrm",  workoutWrapper.avgHrm);
			values.put("max_hrm", workoutWrapper.maxHrm);
			values.put("avg_cad", workoutWrapper.avgCad);
			values.put("max_cad", workoutWrapper.maxCad);
			values.put("is_complete", workoutWrapper.isComplete);
			values.put("is_transmitted", workoutWrapper.isTransmitted);
			values.put("like_count", workoutWrapper.likeCount);
			values.put("comment_count", workoutWrapper.commentCount);
			values.put("social_post", workoutWrapper.socialPost);
			values.put("photo_count", workoutWrapper.photoCount);
			values.put("goal_route_type", workoutWrapper.goalRouteType);
			values.put("workout_privacy", workoutWrapper.workoutPrivacy);
			values.put("map_privacy", workoutWrapper.mapPrivacy);
			// If no row has this guid, the update changes nothing, and the count of affected rows
			// is not used.
			myDatabase.update(TABLE_NAME, values, "guid=?", new String[]{String.valueOf(workoutWrapper.guid)});
		}
	}
	
	/**
	 * Finds the row by the guid argument, not the wrapper's, and writes the wrapper's guid into
	 * it. This lets a row be re-keyed, for example from a temporary guid to a new one, while its
	 * flags and privacy settings are updated in the same statement.
	 */
	public void updateWorkoutDB(SQLiteDatabase myDatabase,WorkoutWrapper workoutWrapper,String guid) {
		if(workoutWrapper != null) {
			ContentValues values = new ContentValues();
			values.put("guid", workoutWrapper.guid);
			values.put("is_complete", workoutWrapper.isComplete);
			values.put("is_transmitted", workoutWrapper.isTransmitted);
			values.put("workout_privacy", workoutWrapper.workoutPrivacy);
			values.put("map_privacy", workoutWrapper.mapPrivacy);
			myDatabase.update(TABLE_NAME, values, "guid=?", new String[]{String.valueOf(guid)});
		}
	}
	
	/**
	 * Moves every workout stored under member_id '0' to the given member. A null or empty memberId
	 * leaves the table untouched.
	 */
	public void updateWorkoutsByVisitorRegister(SQLiteDatabase myDatabase,String memberId) {
		if(memberId != null && !memberId.equals("")) {
			ContentValues values = new ContentValues();
			values.put("member_id", memberId);
			myDatabase.update(TABLE_NAME, values, "member_id='0'", null);
		}
	}
	
	/**
	 * Returns one page of a member's workouts, newest start_time first. SQLite reads "limit a,b"
	 * as offset a and count b, so endIndex is the page size, not an end position. For example,
	 * fristIndex 20 returns the 21st to 30th rows.
	 */
	public Cursor queryWorkout(SQLiteDatabase myDatabase,String strGuid,int fristIndex) {
		int endIndex = 10;
		return myDatabase.rawQuery("SELECT * FROM "+TABLE_NAME+" WHERE member_id=? ORDER BY start_time DESC limit "+fristIndex+","+endIndex, new String[]{String.valueOf(strGuid)});
	}
	
	public Cursor queryWorkoutGuid(SQLiteDatabase myDatabase,String strGuid) {
		return myDatabase.rawQuery("SELECT * FROM "+TABLE_NAME+" WHERE guid = ?", new String[]{String.valueOf(strGuid)});
	}
	
	/**
	 * Returns the member's workouts whose is_transmitted flag is 'N', oldest start_time first, so
	 * they come back in the order they were recorded.
	 */
	public Cursor queryWorkoutTransmitted(SQLiteDatabase myDatabase,String memberId) {
		return myDatabase.rawQuery("SELECT * FROM "+TABLE_NAME+" WHERE member_id=? AND is_transmitted = 'N' ORDER BY start_time ASC", new String[]{String.valueOf(memberId)});
	}
	
	public void delWorkout(SQLiteDatabase myDatabase,String guid) {
		String sql = "delete from "+TABLE_NAME +" where guid=?";
		myDatabase.execSQL(sql, new Object[]{String.valueOf(guid)});
	}
	
	/**
	 * Returns a cursor over all of the member's rows. delWorkout below only reads its getCount,
	 * and the caller must close it.
	 */
	public Cursor WorkoutCount(SQLiteDatabase myDatabase,String memberId) {
		return myDatabase.rawQuery("Select * from "+TABLE_NAME + " where member_id=?", new String[]{String.valueOf(memberId)});
	}
	
	/**
	 * Deletes the member's workouts that started strictly after lastTime. It first checks the
	 * count and skips the DELETE when the member has no rows at all.
	 */
	public void delWorkout(SQLiteDatabase myDatabase,String memberId,long lastTime) {
		Cursor cursor = WorkoutCount(myDatabase, memberId); 
		if(cursor != null) {
			if(cursor.getCount() > 0) {
				// With lastTime 1000, a row with start_time 1000 is kept and one with start_time
				// 1001 is removed. lastTime is concatenated into the SQL as a number, while
				// memberId stays a bound argument.
				String sql = "delete from "+TABLE_NAME +" where member_id=? AND start_time>"+lastTime;
				myDatabase.execSQL(sql, new Object[]{String.valueOf(memberId)});
			}
			// The count cursor is closed whether or not the delete ran.
			cursor.close();
		}
	}

}
