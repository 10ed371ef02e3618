/*
 * Holds one album photo's id, icon, picture and source values plus their paths, with the owning
 * member id and feed id. insertAlbumPhotoDB stores a wrapper through the shared database helper on
 * MySportActivity.
 */
package com.lannozo.android.gogosports.wrapper;

import android.database.Cursor;

import com.lannozo.android.gogosports.activity.MySportActivity;

public class AlbumPhotoWrapper {

	public String albumPhotoId;
	public String pathIcon;
	public String pathPicture;
	public String pathSource;
	public String icon;
	public String picture;
	public String source;
	private String memberId;
	private long feedId;

	public AlbumPhotoWrapper() {
		albumPhotoId = "";
		pathIcon = "";
		pathPicture = "";
		pathSource = "";
		icon = "";
		picture = "";
		source = "";
		memberId = "";
		feedId = 0;
	}

	/**
	 * Resets the photo fields only; memberId and feedId keep their values.
	 */
	public void clear() {
		albumPhotoId = "";
		pathIcon = "";
		pathPicture = "";
		pathSource = "";
		icon = "";
		picture = "";
		source = "";
	}

	/**
	 * Works on the argument, not on this object: any row with the same albumPhotoId is deleted,
	 * then the argument is inserted. If the query returns a null cursor, nothing is written.
	 */
	public void insertAlbumPhotoDB(AlbumPhotoWrapper pAlbumPhotoWrapper) {

		Cursor cursor = MySportActivity.mDBBean
				.queryAlbumPhoto(pAlbumPhotoWrapper.albumPhotoId);

		if (cursor != null) {
			if (cursor.getCount() > 0)
				MySportActivity.mDBBean
						.delAlbumPhoto(pAlbumPhotoWrapper.albumPhotoId);

			MySportActivity.mDBBean.insertAlbumPhotoDB(pAlbumPhotoWrapper);
			cursor.close();
		}
	}

	/**
	 * @param memberId
	 *            the memberId to set
	 */
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	/**
	 * @return the memberId
	 */
	public String getMemberId() {
		return memberId;
	}

	/**
	 * @param feedId
	 *            the feedId to set
	 */
	public void setFeedId(long feedId) {
		this.feedId = feedId;
	}

	/**
	 * @return the feedId
	 */
	public long getFeedId() {
		return feedId;
	}

}
