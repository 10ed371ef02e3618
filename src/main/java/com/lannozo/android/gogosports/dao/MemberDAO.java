/*
 * Keeps a local SQLite table of member profiles, one row per member_id. The constructor prepares
 * the table before any other call: it drops the table while the database version is below 4, then
 * creates it when tabbleIsExist reports it missing. Insert, update, delete and query each take the
 * open database as an argument and address one row by its member_id.
 */
package com.lannozo.android.gogosports.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lannozo.android.gogosports.wrapper.MemberWrapper;

public class MemberDAO extends BaseDAO 
{
	private final String TABLE_NAME = "MH_TB_MEMBER";
	
	private final String DATABASE_CREATE_TABLE = "create table " + TABLE_NAME + " "
			+ "(" 
			+ "member_id CHAR( 22 )  NOT NULL primary key," 
			+ "nickname VARCHAR( 128 )  NOT NULL," 
			+ "gender CHAR( 1 )  NOT NULL," 
			+ "birthday VARCHAR( 10 )," 
			+ "height INT,"
			+ "weight INT," 
			+ "album_photo_id CHAR( 22 )," 
			+ "rest_hrm INT," 
			+ "step_distance INT,"
			+ "contact_email TEXT"  
			+ ");";
	
	public MemberDAO(SQLiteDatabase myDatabase)
	{
		createMembersDB(myDatabase);
	}
	private void createMembersDB(SQLiteDatabase myDatabase)
	{
		try
		{
									
			// Dropping comes before the existence check so that a table from a version below 4 is
			// replaced by the current schema. Rows stored in it are lost each time this runs on
			// such a database.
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
	
	public void insertMemberDB(SQLiteDatabase myDatabase,MemberWrapper memberWrapper)
	{
		// The column names, the ten placeholders and the bind indexes below must stay in the same
		// order, so a new column needs all three changed together.
		SQLiteStatement myInsertStatement = myDatabase.compileStatement("INSERT INTO " + TABLE_NAME + " (" +
				"member_id" + "," +
				"nickname" + "," +
				"gender" + "," + 
				"birthday" + "," +
				"height" + "," +
				"weight" + "," + 
				"album_photo_id" + "," +
				"rest_hrm" + "," + 
				"step_distance" + "," + 
				"contact_email" +
				")VALUES(" +
				"?,?,?,?,?,?,?,?,?,?"+
				")");
		
		// bindString throws on null, so every string field must be set, including those for
		// nullable columns such as birthday and contact_email. A member_id that is already stored
		// makes execute throw a constraint exception.
		myInsertStatement.bindString(1, memberWrapper.memberId);
		myInsertStatement.bindString(2, memberWrapper.nickname);
		myInsertStatement.bindString(3, memberWrapper.gender);
		myInsertStatement.bindString(4, memberWrapper.birthday);
		myInsertStatement.bindLong(5, memberWrapper.height);
		myInsertStatement.bindLong(6, memberWrapper.weight);
		myInsertStatement.bindString(7, memberWrapper.albumPhotoId);
		myInsertStatement.bindLong(8, memberWrapper.restHrm);
		myInsertStatement.bindLong(9, memberWrapper.stepDistance);
		myInsertStatement.bindString(10, memberWrapper.contactEmail);
		myInsertStatement.execute();
	}
	public void delMember(SQLiteDatabase myDatabase,String strMemberId)
	{
		String sql = "delete from " + TABLE_NAME +" where member_id=?";
		myDatabase.execSQL(sql, new Object[] { strMemberId });
	}	
	
	public void updateMemberDB(SQLiteDatabase myDatabase,MemberWrapper memberWrapper)
	{
		if(memberWrapper != null)
		{
			ContentValues dbValues = new ContentValues();
			dbValues.put("nickname", memberWrapper.nickname);
			dbValues.put("gender", memberWrapper.gender);
			dbValues.put("birthday", memberWrapper.birthday);
			dbValues.put("height", memberWrapper.height);
			dbValues.put("weight", memberWrapper.weight);
			dbValues.put("album_photo_id", memberWrapper.albumPhotoId);
			// Resting heart rate and step distance are written only when above zero, so a wrapper
			// carrying 0 leaves the stored value as it was; for example, restHrm 0 keeps an
			// earlier 62.
			if(memberWrapper.restHrm>0)
			{
				dbValues.put("rest_hrm", memberWrapper.restHrm);
			}
			if(memberWrapper.stepDistance>0)
			{
				dbValues.put("step_distance", memberWrapper.stepDistance);
			}
			dbValues.put("contact_email", memberWrapper.contactEmail);
		    // member_id is only the match key and is never changed; when no row has that id,
		    // nothing is written.
		    myDatabase.update(TABLE_NAME, dbValues, "member_id" + "=?", new String[] { memberWrapper.memberId });
		}
		
	}
	public Cursor queryMember(SQLiteDatabase myDatabase,String strMemberId)
	{
		// String.valueOf turns a null id into the text "null", which matches no real id. The
		// caller must close the returned cursor.
		return myDatabase.rawQuery("SELECT * FROM " + TABLE_NAME + " where member_id=?", new String[] { String.valueOf(strMemberId) });
	}
}
