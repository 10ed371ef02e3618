/*
 * Holds one friend entry for display: ids, nickname, photo id, friendship state, icon data, a
 * check box state and notification fields.
 */
package com.lannozo.android.gogosports.wrapper;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class MemberFriendshipWrapper {

	public String memberId;
	public String friendId;
	public String nickname;
	public String albumPhotoId;
	public String friendship;
	public String icon;
	public BitmapDrawable iconDrawable;
	public boolean bCheckBox;
	public Bitmap bitmap;
	public String pathIcon;
	public String isRead;
	public int notifyId;
	public long updateDatetime;

	public MemberFriendshipWrapper() {
		memberId = "";
		friendId = "";
		nickname = "";
		albumPhotoId = "";
		friendship = "";
		iconDrawable = null;
		icon = "";
		bCheckBox = false;
		bitmap = null;
		pathIcon = "";
		isRead = "";
		notifyId = 0;
		updateDatetime = 0;
	}

	/**
	 * Reads the cursor's current row, so the caller must position it first. Friendship is set to
	 * "F" for every row read, and pathIcon and icon are read from columns 4 and 5 only when the
	 * cursor has more than five columns.
	 */
	public void setDBMemberFriendshipWrapper(Cursor pCursor) {
		if (pCursor != null) {
			memberId = pCursor.getString(0);
			friendId = pCursor.getString(1);
			nickname = pCursor.getString(2);
			albumPhotoId = pCursor.getString(3);
			friendship = "F";
			if (pCursor.getColumnCount() > 5) {
				pathIcon = pCursor.getString(4);
				icon = pCursor.getString(5);
			}
		}
	}

}
