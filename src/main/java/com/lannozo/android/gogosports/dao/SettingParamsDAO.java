/*
 * Keeps per-member key/value settings in a local table. updateSettingParamsDB acts as an upsert:
 * checkKeyExist runs querySettingParams for the member and key, then a new row is inserted when
 * none is found, or value and description are rewritten when one is. The constructor prepares the
 * table first, dropping it below database version 4 and creating it when tabbleIsExist reports it
 * missing.
 */
package com.lannozo.android.gogosports.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lannozo.android.gogosports.wrapper.SettingParamsWrapper;

public class SettingParamsDAO extends BaseDAO {
	private final String TABLE_NAME = "MH_TB_SETTING_PARAMS";

	
	private final String DATABASE_CREATE_TABLE = "create table " + TABLE_NAME + " "
			+ "(" 
			+ "member_id CHAR( 22 )  NOT NULL,"
			+ "key  VARCHAR( 128 )  NOT NULL,"
			+ "value VARCHAR( 64 )  NOT NULL,"
			+ "description VARCHAR( 512 )"
			+ ");";
	
	public SettingParamsDAO(SQLiteDatabase myDatabase) {
		createSettingParamsDB(myDatabase);
	}
	
	private void createSettingParamsDB(SQLiteDatabase myDatabase)
	{
		try
		{			
			// Dropping first lets the current schema replace an older table; stored settings are
			// lost.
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
	public void insertSettingParamsDB(SQLiteDatabase myDatabase,SettingParamsWrapper settingParamsWrapper)
	{
		SQLiteStatement myInsertStatement = myDatabase.compileStatement("INSERT INTO " + TABLE_NAME + " (" +
				"member_id" + "," +
				"key" + "," +
				"value" + "," + 
				"description" +
				")VALUES(" +
				"?,?,?,?"+
				")");
		
		// bindString throws on null, so memberId, key, value and description must all be set,
		// including description, whose column allows null.
		myInsertStatement.bindString(1, settingParamsWrapper.memberId);
		myInsertStatement.bindString(2, settingParamsWrapper.key);
		myInsertStatement.bindString(3, settingParamsWrapper.value);
		myInsertStatement.bindString(4, settingParamsWrapper.description);
		myInsertStatement.execute();
		// A new statement is compiled on each call, so closing it here releases it once the insert
		// is done.
		myInsertStatement.close();
	}
	
	public void updateSettingParamsDB(SQLiteDatabase myDatabase,SettingParamsWrapper settingParamsWrapper)
	{
		if(settingParamsWrapper != null)
		{
			// 檢查是否有設定過
			boolean bKeyExist = checkKeyExist(myDatabase,settingParamsWrapper);
			// A missing member and key pair is inserted. An existing one keeps its member_id and
			// key, and only its value and description are replaced.
			if(bKeyExist == false)
			{
				insertSettingParamsDB(myDatabase,settingParamsWrapper);
			}
			else
			{
				ContentValues dbValues = new ContentValues();
				dbValues.put("value", settingParamsWrapper.value);
				dbValues.put("description", settingParamsWrapper.description);
			    myDatabase.update(TABLE_NAME, dbValues, 
			    		"member_id" + "=?"
				    	+" AND "
			    		+"key"+ "= ?"
			    	, new String[] { settingParamsWrapper.memberId, settingParamsWrapper.key });
			}
		}
	}
	public Cursor querySettingParams(SQLiteDatabase myDatabase,String strMemberId,String srKey)
	{
		// Returns every row for the member and key; the caller must close the cursor.
		return myDatabase.rawQuery(
			"SELECT * FROM " + TABLE_NAME
			+ " where member_id=?"
			+" AND "
			+"key"+ "= ?"
			, new String[] { String.valueOf(strMemberId), String.valueOf(srKey) }
			);
	}
	private boolean checkKeyExist(SQLiteDatabase myDatabase,SettingParamsWrapper settingParamsWrapper)
	{
		boolean bOk = false;
		Cursor myCursor = querySettingParams(myDatabase,settingParamsWrapper.memberId,settingParamsWrapper.key); 
		if(myCursor != null)
		{
			// One or more matching rows count as the key existing. The cursor is closed here
			// before the result is returned.
			if(myCursor.getCount() > 0)
			{
				bOk = true;
			}
    		myCursor.close();
		}
		return bOk;
	}
}
