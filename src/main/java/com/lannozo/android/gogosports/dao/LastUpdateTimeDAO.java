/*
 * Owns the table of long values kept per member and per key, and creates it when DBBean hands over
 * the shared database. The constructor must run before DBBean raises the version: below version 8
 * it drops the table and recreates it empty. The insert, update and query methods then work on
 * rows identified by member_id together with key.
 */
package com.lannozo.android.gogosports.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lannozo.android.gogosports.wrapper.LastUpdateTimeWrapper;

public class LastUpdateTimeDAO extends BaseDAO {
	private final String TABLE_NAME = "MH_TB_LAST_UPDATE_TIME";

	private final String DATABASE_CREATE_TABLE = 
					"create table "+TABLE_NAME+
					" (member_id CHAR( 22 )  NOT NULL," +
					"key  VARCHAR( 128 )  NOT NULL," +
					"value LONG," +
					"description VARCHAR( 512 ));";


	public LastUpdateTimeDAO(SQLiteDatabase myDatabase) {
		createLastUpdateTimeDB(myDatabase);
	}
	
	/**
	 * Any SQL error is caught and ignored, so a failed create leaves the DAO built without its
	 * table.
	 */
	private void createLastUpdateTimeDB(SQLiteDatabase myDatabase){
		try{
			if ( myDatabase.getVersion()<8) {
				String str = "DROP TABLE IF EXISTS " + TABLE_NAME;
				myDatabase.execSQL(str);
		    }
			 
			if(!tabbleIsExist(TABLE_NAME,myDatabase))
				myDatabase.execSQL(DATABASE_CREATE_TABLE);
		}catch(Exception ex){
			ex.getMessage();
		}
	}

	/**
	 * bindString rejects null, so memberId, key and description must be non-null here. The insert
	 * does not check for an existing pair, which is why DBBean queries first.
	 */
	public void insertLastUpdateTimeDB(SQLiteDatabase myDatabase, LastUpdateTimeWrapper lastUpdateTimeWrapper) {
		String strSQL = "INSERT INTO "+TABLE_NAME+" (member_id,key,value,description)VALUES(?,?,?,?)";

		SQLiteStatement myInsertStatement = myDatabase.compileStatement(strSQL);

		myInsertStatement.bindString(1, lastUpdateTimeWrapper.memberId);
		myInsertStatement.bindString(2, lastUpdateTimeWrapper.key);
		myInsertStatement.bindLong(3, lastUpdateTimeWrapper.value);
		myInsertStatement.bindString(4, lastUpdateTimeWrapper.description);
		
		myInsertStatement.execute();
	}

	public void updateLastUpdateTimeDB(SQLiteDatabase myDatabase, LastUpdateTimeWrapper lastUpdateTimeWrapper) {

		if(lastUpdateTimeWrapper != null) {
			ContentValues values = new ContentValues();
			values.put("value", lastUpdateTimeWrapper.value);
			values.put("description", lastUpdateTimeWrapper.description);

			// String.valueOf keeps a null id or key matching the text 'null' instead of failing the bind
			myDatabase.update(TABLE_NAME, values, "member_id=? AND key=?",
					new String[] { String.valueOf(lastUpdateTimeWrapper.memberId), String.valueOf(lastUpdateTimeWrapper.key) });
		}
	}

	/**
	 * Returns an open cursor that the caller must close.
	 */
	public Cursor queryLastUpdateTime(SQLiteDatabase myDatabase, String strMemberId
			, String srKey){
		String strSQL = "SELECT * FROM "+TABLE_NAME+" where member_id=? AND key=?";

		return	myDatabase.rawQuery(strSQL, new String[] { String.valueOf(strMemberId), String.valueOf(srKey) });
	}
}
