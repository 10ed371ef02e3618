/*
 * Reads and writes per-user last update times, keyed by strings such as the NOTIFY or WORKOUT
 * constants, through the shared database helper on MySportActivity. The user is always
 * WelcomeActivity.m_strUserGuid, read at call time.
 */
package com.lannozo.android.gogosports.wrapper;

import android.database.Cursor;

import com.lannozo.android.gogosports.activity.MySportActivity;
import com.lannozo.android.gogosports.activity.WelcomeActivity;

public class LastUpdateTimeWrapper {

	public final String NOTIFY = "NOTIFY";
	public final String WORKOUT = "WORKOUT";
	public final String MEMBER_FRIENDSHIP = "MEMBER_FRIENDSHIP";
	public final String FRIEND = "FRIEND";
	public final String FAVORITE_ROUTE = "FAVORITE_ROUTE";
	public final String CHALLENGE_ROUTE = "CHALLENGE_ROUTE";

	public String memberId;
	public String key;
	public long value;
	public String description;

	public LastUpdateTimeWrapper() {
		memberId = "";
		key = "";
		value = 0;
		description = "";
	}

	public long getLastUpdateTime(String pKey) {
		long result = 0;
		Cursor cursor = MySportActivity.mDBBean.queryLastUpdateTime(
				WelcomeActivity.m_strUserGuid, pKey);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Column 2 of the first row holds the time; with no row or a null cursor the
				// result stays 0.
				result = cursor.getLong(2);
			}
			cursor.close();
		}
		return result;
	}

	public void setLastUpdateTime(LastUpdateTimeWrapper pLastUpdateTimeWrapper,
			long pLastUpdateTime, String pKey) {

		pLastUpdateTimeWrapper.memberId = WelcomeActivity.m_strUserGuid;
		pLastUpdateTimeWrapper.key = pKey;
		pLastUpdateTimeWrapper.value = pLastUpdateTime;

		// The branch follows the value being stored: 0 inserts a new row, and any other value
		// updates the existing one.
		if (pLastUpdateTime == 0)
			MySportActivity.mDBBean
					.insertLastUpdateTimeDB(pLastUpdateTimeWrapper);
		else
			MySportActivity.mDBBean
					.updateLastUpdateTimeDB(pLastUpdateTimeWrapper);

	}
}
