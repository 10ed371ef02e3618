/*
 * Stores each member's friend list locally, with the friend's nickname and album photo id. The
 * constructor drops the table when the database version is below 4 and creates it when
 * tabbleIsExist reports it missing, before any other call. Rows have no primary key. Update and
 * the second query identify a friendship by the member_id and friend_id pair, while delete matches
 * friend_id alone.
 */
package com.lannozo.android.gogosports.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lannozo.android.gogosports.wrapper.MemberFriendshipWrapper;

public class MemberFriendshipDAO extends BaseDAO {

	private final String TABLE_NAME = "MH_TB_MEMBER_FRIENDSHIP";
	
	private final String DATABASE_CREATE_TABLE = "create table " + TABLE_NAME + " "
			+ "(" 
			+ "member_id CHAR( 22 )  NOT NULL," 
			+ "friend_id CHAR( 22 )  NOT NULL," 
			+ "nickname VARCHAR( 128 )  NOT NULL," 
			+ "album_photo_id CHAR( 22 )" 
			+ ");";
	
	public MemberFriendshipDAO(SQLiteDatabase myDatabase) {
		createMembersFriendshipDB(myDatabase);
	}
	private void createMembersFriendshipDB(SQLiteDatabase myDatabase)
	{
		try
		{			
			// Dropping before the existence check lets the current schema replace an older table,
			// discarding its rows.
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
	public void insertMemberFriendshipDB(SQLiteDatabase myDatabase,MemberFriendshipWrapper memberFriendshipWrapper)
	{
		SQLiteStatement myInsertStatement = myDatabase.compileStatement("INSERT INTO " + TABLE_NAME + " (" +
				"member_id" + "," +
				"friend_id" + "," +
				"nickname" + "," + 
				"album_photo_id" +
				")VALUES(" +
				"?,?,?,?"+
				")");
		
		// Nothing rejects a repeated member and friend pair, so inserting it twice stores two
		// rows. bindString also needs all four values to be non-null.
		myInsertStatement.bindString(1, memberFriendshipWrapper.memberId);
		myInsertStatement.bindString(2, memberFriendshipWrapper.friendId);
		myInsertStatement.bindString(3, memberFriendshipWrapper.nickname);
		myInsertStatement.bindString(4, memberFriendshipWrapper.albumPhotoId);
		myInsertStatement.execute();
	}
	public void delMemberFriendship(SQLiteDatabase myDatabase,String strFriendId)
	{
		// Matching only friend_id removes that friend from every member's list, not just from one
		// member's.
		String sql = "delete from " + TABLE_NAME +" where friend_id=?";
		myDatabase.execSQL(sql, new Object[] { strFriendId });
	}
	public void updateMemberFriendshipDB(SQLiteDatabase myDatabase,MemberFriendshipWrapper memberFriendshipWrapper)
	{
		if(memberFriendshipWrapper != null)
		{
			ContentValues dbValues = new ContentValues();
			dbValues.put("nickname", memberFriendshipWrapper.nickname);
			dbValues.put("album_photo_id", memberFriendshipWrapper.albumPhotoId);
			String strWhere = "member_id" + "=?"
							+" AND "+"friend_id" + "=?";
		    // Every row sharing the member and friend pair gets the new nickname and photo id.
		    myDatabase.update(TABLE_NAME, dbValues, strWhere,
		    		new String[] { memberFriendshipWrapper.memberId, memberFriendshipWrapper.friendId });
		}
	}
	
	public Cursor queryMemberFriendship(SQLiteDatabase myDatabase,String strMemberId)
	{
		// The inner join with MH_TB_ALBUM_PHOTO adds each friend's path_icon and icon. It leaves
		// out friends whose album_photo_id has no matching photo row.
		return myDatabase.rawQuery(
				"SELECT one.member_id,one.friend_id,one.nickname,one.album_photo_id,two.path_icon,two.icon "+
				"FROM "+TABLE_NAME+" one INNER JOIN " +"MH_TB_ALBUM_PHOTO"+" two "+
				"ON one.album_photo_id=two.album_photo_id "+
				" WHERE one.member_id=?"
				, new String[] { String.valueOf(strMemberId) });
	}
	public Cursor queryMemberFriendship(SQLiteDatabase myDatabase,MemberFriendshipWrapper memberFriendshipWrapper)
	{
		// Returns only this table's columns for one member and friend pair, so a non-empty cursor
		// means the friendship is already stored.
		return myDatabase.rawQuery("SELECT * FROM " + TABLE_NAME + " where member_id=?"
				+" AND "+"friend_id" + "=?"
				, new String[] { String.valueOf(memberFriendshipWrapper.memberId), String.valueOf(memberFriendshipWrapper.friendId) });
	}
}
