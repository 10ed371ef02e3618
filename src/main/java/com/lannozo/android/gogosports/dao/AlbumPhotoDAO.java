/*
 * Keeps album photo records in one SQLite table, keyed by a 22-character id, with three local file
 * paths, three further names, a member id and a feed id. The constructor makes sure the table
 * exists before any other call runs, and drops it first when the database version is below
 * ALBUM_PHOTO_VERSION. Deleting a photo by id removes its local files first and then its row. Each
 * method works on the database passed in by the caller.
 */
package com.lannozo.android.gogosports.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lannozo.android.gogosports.wrapper.AlbumPhotoWrapper;

import java.io.File;

public class AlbumPhotoDAO extends BaseDAO{
	private final String TABLE_NAME = "MH_TB_ALBUM_PHOTO";
	
	/**
	 * The column order matters: delPhoto reads path_icon, path_picture and path_source by position
	 * 1 to 3 of SELECT *.
	 */
	private final String DATABASE_CREATE_TABLE =
		"create table " + TABLE_NAME + " (" +
		"album_photo_id " + " CHAR( 22 )  NOT NULL primary key," +
		"path_icon " + " VARCHAR( 128 )," +
		"path_picture " + " VARCHAR( 128 )," +
		"path_source " + " VARCHAR( 128 )," +
		"icon " + " VARCHAR( 128 )," +
		"picture " + " VARCHAR( 128 )," +
		"source " + " VARCHAR( 128 )," +
		"member_id " + " CHAR( 22 )," +
    	"feed_id "+" BIGINT" +
		");";

	public AlbumPhotoDAO(SQLiteDatabase myDatabase) {
		createAlbumPhotoDB(myDatabase);
	}
	
	private void createAlbumPhotoDB(SQLiteDatabase myDatabase){
		try{
			int verCode = myDatabase.getVersion();
			// With ALBUM_PHOTO_VERSION at 9, a database at version 8 loses this table and all its
			// rows. It is then rebuilt empty by the check below.
			if(verCode < ALBUM_PHOTO_VERSION)
				myDatabase.execSQL(" DROP TABLE IF EXISTS "+TABLE_NAME);
			if(!tabbleIsExist(TABLE_NAME, myDatabase)){
				myDatabase.execSQL(DATABASE_CREATE_TABLE);
			}
		}catch(Exception e){
			String err=e.getMessage();
		}
	}
	public void insertAlbumPhotoDB(SQLiteDatabase myDatabase, AlbumPhotoWrapper albumPhotoWrapper){
		// A statement is compiled and closed on each call. bindString rejects null, so every
		// string field of the wrapper must be set. A repeated album_photo_id breaks the primary
		// key and makes execute throw.
		SQLiteStatement myInsertStatement = myDatabase.compileStatement("INSERT INTO "+TABLE_NAME+" (album_photo_id,path_icon,path_picture,path_source,icon,picture,source,member_id,feed_id)VALUES(?,?,?,?,?,?,?,?,?)");
		
      	myInsertStatement.bindString(1, albumPhotoWrapper.albumPhotoId);
      	myInsertStatement.bindString(2, albumPhotoWrapper.pathIcon);
      	myInsertStatement.bindString(3, albumPhotoWrapper.pathPicture);
      	myInsertStatement.bindString(4, albumPhotoWrapper.pathSource);
      	myInsertStatement.bindString(5, albumPhotoWrapper.icon);
      	myInsertStatement.bindString(6, albumPhotoWrapper.picture);
      	myInsertStatement.bindString(7, albumPhotoWrapper.source);
      	myInsertStatement.bindString(8, albumPhotoWrapper.getMemberId());
      	myInsertStatement.bindLong(9, albumPhotoWrapper.getFeedId());
      	myInsertStatement.execute();
      	myInsertStatement.close();
	}
	public void delAlbumPhoto(SQLiteDatabase myDatabase,String albumPhotoId){
		// The files go first because their paths are read from the row that is deleted next.
		delPhoto(myDatabase,albumPhotoId);
		String sql="delete from "+TABLE_NAME+" where album_photo_id=?";
		myDatabase.execSQL(sql, new Object[]{String.valueOf(albumPhotoId)});
	}
	
	// Deletes the local files (path_icon, path_picture, path_source) of the photo's first row
	private void delPhoto(SQLiteDatabase myDatabase,String albumPhotoId){
		Cursor myCursor=queryAlbumPhoto(myDatabase, albumPhotoId);
  		String strURL;
		if(myCursor!=null){
  			if(myCursor.getCount()>0){
  				File dirFile;
  				myCursor.moveToFirst();
  				// Indices 1 to 3 are the three path columns, and only the first matching row is
  				// used. Empty or null paths are skipped.
  				for(int i=1;i<4;i++){
	  				strURL=myCursor.getString(i);
	  	  			if(strURL!=null && !strURL.equals("")){
	  	  				dirFile = new File(strURL);
	  	  				if(dirFile.exists()){
	  	  	          		dirFile.delete();
	  	  	          	}
	  	  			}
  				}
  			}
  			myCursor.close();
		}
	}
	
	public Cursor queryAlbumPhoto(SQLiteDatabase myDatabase,String albumPhotoId){
		return myDatabase.rawQuery("SELECT * FROM "+TABLE_NAME+" where album_photo_id=?", new String[]{String.valueOf(albumPhotoId)});
	}

	/**
	 * member_id and feed_id stay unchanged, and a null wrapper does nothing.
	 */
	public void updateAlbumPhotoDB(SQLiteDatabase myDatabase,AlbumPhotoWrapper albumPhotoWrapper){
		if(albumPhotoWrapper !=null){
			ContentValues objContentValues = new ContentValues();
  			objContentValues.put("path_icon", albumPhotoWrapper.pathIcon);
  			objContentValues.put("path_picture", albumPhotoWrapper.pathPicture);	
  			objContentValues.put("path_source", albumPhotoWrapper.pathSource);		
  			objContentValues.put("icon", albumPhotoWrapper.icon);	
  			objContentValues.put("picture", albumPhotoWrapper.picture);		
  			objContentValues.put("source", albumPhotoWrapper.source);
  			myDatabase.update(TABLE_NAME, objContentValues, "album_photo_id=?", new String[]{String.valueOf(albumPhotoWrapper.albumPhotoId)});
		}
	}
	
	public Cursor queryAlbumPhoto(SQLiteDatabase myDatabase, String memberId, long feedId){
		return myDatabase.rawQuery("SELECT * FROM "+TABLE_NAME+" where member_id=? AND feed_id ="+feedId, new String[]{String.valueOf(memberId)});
	}
	
	public void delAlbumPhoto(SQLiteDatabase myDatabase, String memberId, long feedId){
		String sql;
		Object[] bindArgs = {};
		// memberId must not be null. An empty memberId deletes every row of the feed, for example
		// feed 5. A non-empty memberId deletes all of that member's rows only when feedId is -1.
		// Any other pair, such as ("abc", 5), deletes nothing. Unlike delete by id, this leaves
		// the local files in place.
		if(memberId.length()==0){
			sql="delete from "+TABLE_NAME+" where feed_id ="+feedId;
		}else{
			if(feedId!=-1){
				return;
			}
			sql="delete from "+TABLE_NAME+" where member_id=?";
			bindArgs = new Object[]{memberId};
		}
		myDatabase.execSQL(sql, bindArgs);
	}
	
}
