/*
 * Caches routes locally, each row filed under a route_type_id and a member. A route is addressed
 * by route_type_id, member_id and route_id together. Insert writes all seventeen columns, update
 * rewrites every column except those three, and the second query reads one route by them. The
 * first query lists a member's routes of one type, newest first, and delete clears all of a
 * member's routes whatever their type. The constructor drops the table below database version 4
 * and creates it when tabbleIsExist reports it missing.
 */
package com.lannozo.android.gogosports.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lannozo.android.gogosports.wrapper.RouteWrapper;

public class RouteDAO extends BaseDAO {

	private final String TABLE_NAME = "MH_TB_ROUTE";
	
	/**
	 * No primary key is declared, so the three-column identity holds only through how callers use
	 * insert and update. Inserting the same route twice gives two rows.
	 */
	private final String DATABASE_CREATE_TABLE = "create table " + TABLE_NAME + " "
			+ "(" 
			+ "route_id  CHAR( 22 )  NOT NULL,"
			+ "route_type_id   CHAR( 1 )  NOT NULL,"
			+ "member_id CHAR( 22 )  NOT NULL,"
			+ "create_member_id CHAR( 22 )  NOT NULL,"
			+ "create_member_nickname VARCHAR( 128 ),"
			+ "sport_type_id  BIGINT  NOT NULL,"
			+ "album_photo_id   CHAR( 22 ),"
			+ "name  VARCHAR( 256 ),"
			+ "distance  INT  NOT NULL,"
			+ "ascent INT  NOT NULL,"
			+ "descent INT  NOT NULL,"
			+ "description TEXT,"
			+ "best_record_time INT," 
			+ "like_count  INT  NOT NULL,"
			+ "comment_count INT  NOT NULL,"
			+ "is_like CHAR( 1 )  NOT NULL,"
			+ "create_time LONG NOT NULL"
			+ ");";
	
	public RouteDAO(SQLiteDatabase myDatabase) {
		createRoutesDB(myDatabase);
	}
	
	private void createRoutesDB(SQLiteDatabase myDatabase)
	{
		try
		{			
			// Dropping first means the schema string above is the one in force afterwards; old
			// rows are discarded.
			if(myDatabase.getVersion()<4)
			{
				// 舊版資料庫，刪除舊資料表
				myDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME); 
			}
			
			if(tabbleIsExist(TABLE_NAME,myDatabase)==false)
			{		
				myDatabase.execSQL(DATABASE_CREATE_TABLE); 
				
			}
		}
		catch (Exception e) 
		{
			e.getMessage();		
		}
	}

	public void insertRoutesDB(SQLiteDatabase myDatabase,RouteWrapper routeWrapper)
	{
		// The column list, the seventeen placeholders and the bind indexes 1 to 17 must stay in
		// the same order.
		SQLiteStatement myInsertStatement = myDatabase.compileStatement("INSERT INTO " + TABLE_NAME + " (" +
				"route_id" + "," +
				"route_type_id" + "," +
				"member_id" + "," + 
				"create_member_id" + "," +
				"create_member_nickname" + "," +
				"sport_type_id" + "," + 
				"album_photo_id" + "," +
				"name" + "," + 
				"distance" + "," + 
				"ascent" + "," + 
				"descent" + "," + 
				"description" + "," + 
				"best_record_time" + "," +
				"like_count" + "," + 
				"comment_count" + "," + 
				"is_like" + "," +
				
				"create_time" +
				")VALUES(" +
				"?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?"+
				")");
		
		// Every bindString value must be non-null, including those for nullable columns such as
		// album_photo_id and description, because bindString throws on null.
		myInsertStatement.bindString(1, routeWrapper.routeId);
		myInsertStatement.bindString(2, routeWrapper.routeTypeId);
		myInsertStatement.bindString(3, routeWrapper.memberId);
		myInsertStatement.bindString(4, routeWrapper.createMemberId);
		myInsertStatement.bindString(5, routeWrapper.createMemberNickname);
		myInsertStatement.bindLong(6, routeWrapper.sportTypeId);
		myInsertStatement.bindString(7, routeWrapper.albumPhotoId);
		myInsertStatement.bindString(8, routeWrapper.name);
		myInsertStatement.bindLong(9, routeWrapper.distance);
		myInsertStatement.bindLong(10, routeWrapper.ascent);
		myInsertStatement.bindLong(11, routeWrapper.descent);	
		myInsertStatement.bindString(12, routeWrapper.description);
		myInsertStatement.bindLong(13, routeWrapper.bestRecordTime);
		myInsertStatement.bindLong(14, routeWrapper.likeCount);
		myInsertStatement.bindLong(15, routeWrapper.commentCount);
		myInsertStatement.bindString(16, routeWrapper.isLike);
		// create_time is bound as a long, so sorting by it in queryRoutes is numeric.
		myInsertStatement.bindLong(17, routeWrapper.createTime);
		myInsertStatement.execute();
	}
	public void delRoutes(SQLiteDatabase myDatabase,String memberId)
	{
		// Every route of the member is deleted whatever its route_type_id, so clearing one list
		// this way also clears the others.
		String sql = "delete from " + TABLE_NAME +" where member_id=?";
		myDatabase.execSQL(sql, new Object[] { memberId });
	}
	
	public Cursor queryRoutes(SQLiteDatabase myDatabase,String routeTypeId,String memberId)
	{
		// The newest create_time comes first. String.valueOf makes a null argument the text
		// "null", which matches no row.
		return myDatabase.rawQuery("SELECT * FROM " + TABLE_NAME + " where route_type_id=? AND member_id=? order by create_time DESC",
				new String[] { String.valueOf(routeTypeId), String.valueOf(memberId) });
	}
	
	public Cursor queryRoutes(SQLiteDatabase myDatabase,RouteWrapper routeWrapper)
	{
		return myDatabase.rawQuery("SELECT * FROM " + TABLE_NAME + " where route_type_id=? AND member_id=? AND route_id=?",
				new String[] { String.valueOf(routeWrapper.routeTypeId), String.valueOf(routeWrapper.memberId), String.valueOf(routeWrapper.routeId) });
	}
	
	public void updateRoutesDB(SQLiteDatabase myDatabase,RouteWrapper routeWrapper)
	{
		if(routeWrapper != null)
		{
			ContentValues dbValues = new ContentValues();
			dbValues.put("create_member_id", routeWrapper.createMemberId);
			dbValues.put("create_member_nickname", routeWrapper.createMemberNickname);
			dbValues.put("sport_type_id", routeWrapper.sportTypeId);
			dbValues.put("album_photo_id", routeWrapper.albumPhotoId);
			dbValues.put("name", routeWrapper.name);
			dbValues.put("distance", routeWrapper.distance);
			dbValues.put("ascent", routeWrapper.ascent);
			dbValues.put("descent", routeWrapper.descent);
			dbValues.put("description", routeWrapper.description);
			dbValues.put("best_record_time", routeWrapper.bestRecordTime);
			dbValues.put("like_count", routeWrapper.likeCount);
			dbValues.put("comment_count", routeWrapper.commentCount);
			dbValues.put("is_like", routeWrapper.isLike);	
			dbValues.put("create_time", routeWrapper.createTime);			
		    // The three key columns are left out of the values and used only in the where clause,
		    // so an update cannot move a route to another type or member. When no row matches,
		    // nothing is written.
		    myDatabase.update(TABLE_NAME, dbValues, 
		    		"route_type_id" + "=?"
	    		+" AND "
		    	+ "member_id" + "=?"
	    		+" AND "
		    	+ "route_id" + "=?"
		    	, new String[] { routeWrapper.routeTypeId, routeWrapper.memberId, routeWrapper.routeId });
		}
	}
}
