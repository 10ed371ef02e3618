/*
 * Holds an album photo path, a source path and an optional Bitmap, which starts null while both
 * paths start empty.
 */
package com.lannozo.android.gogosports.wrapper;

import android.graphics.Bitmap;

public class AlbumWrapper {

	private String albumPhotoPath;
	private String pathSource;
	private Bitmap bitmap;

	public AlbumWrapper() {
		albumPhotoPath = "";
		pathSource = "";
		bitmap = null;
	}

	/**
	 * @param pathSource
	 *            the pathSource to set
	 */
	public void setPathSource(String pathSource) {
		this.pathSource = pathSource;
	}

	/**
	 * @return the pathSource
	 */
	public String getPathSource() {
		return pathSource;
	}

	/**
	 * Returns albumPhotoPath, the value stored by setAlbumPhotoPath.
	 */
	public String getAlbumPhoyoPath() {
		return albumPhotoPath;
	}

	public void setAlbumPhotoPath(String pAlbumPhotoPath) {
		albumPhotoPath = pAlbumPhotoPath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap pBitmap) {
		bitmap = pBitmap;
	}
}
