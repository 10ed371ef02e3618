/*
 * Reads and writes one member's key/value settings through the database bean held by
 * MySportActivity, keyed by WelcomeActivity's user id. A read returns the value column of the
 * first matching row, or an empty string. A write fills the wrapper the caller passes in and hands
 * it to the database update. Boolean settings are stored as "Y" or "N".
 */
package com.lannozo.android.gogosports.wrapper;

import android.database.Cursor;

import com.lannozo.android.gogosports.activity.MySportActivity;
import com.lannozo.android.gogosports.activity.WelcomeActivity;

public class SettingParamsWrapper {

	public String memberId;
	public String key;
	public String value;
	public String description;
	
	public final String DISTANCE_RANGE = "distance_range";					// 活動分享預設基準距離; 10 ~ 500
	public final String AUTO_SHARE_ON_FACEBOOK = "auto_share_on_facebook";	// 同步分享到Facebook
	public final String INSTANT_UPLOAD_TRACK_POINT = "instant_upload_track_point";	// 即時更新尋路神隱
	public final String AUTO_COUNTDOWN_VALUE = "auto_countdown_value";		// 自動開始倒數設定
	public final String AUTO_PAUSE = "auto_pause";							// 到站自動暫停
	public final String POWER_SAVING = "power_saving";						// 省電模式
	public final String GPS_STOP_NOTIFY = "gps_stop_notify"; 				// GPS檢測停止回應
	public final String SCREEN_ALWAYS_ON = "screen_always_on";				// 螢幕永遠ON
	public final String VOICE_BROADCAST = "voice_broadcast";				// 緯度資訊
	public final String NOTIFY_RING = "notify_ring";						// 提醒聲
	public final String NOTIFY_SHOOK = "notify_shock";						// 震動
	public final String WORKOUT_GPX = "workout_GPX";						// 上傳運動時轉檔格式
	public final String WORKOUT_SUMMARY_1 ="workout_summary_1";				// 運動摘要顯示項目第一排   
	public final String WORKOUT_SUMMARY_2 ="workout_summary_2";				// 運動摘要顯示項目第二排
	
	
	public SettingParamsWrapper()
	{
		memberId = "";
		key = "";
		value = "";
		description = "";
	}
	
	/**
	 * 取出運動部落格參數
	 * @param strKey
	 * @return
	 */
	public String getSettingParams(String strKey)
	{
		String strValue = "";
		Cursor cursor;
		// The member id comes from getUserGuid, so an empty user id is queried as "0".
		cursor = MySportActivity.mDBBean.querySettingParams(getUserGuid(), strKey); 
		if (cursor != null)
		{
			// This guard keeps moveToFirst and getString off an empty result, so a key with no
			// saved row returns "".
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				strValue = cursor.getString(2);
			}
			// The cursor is closed whether or not a row was found.
			cursor.close();
		}
		return strValue;
	}	
	
	/**
	 * 寫入運動部落格參數
	 * @param strKey
	 */
	public void setSettingParams(SettingParamsWrapper settingParams, String strKey, String strValue)
	{
		// The fields are written into the settingParams argument and not into this object, and its
		// description is left as it was.
		settingParams.memberId = getUserGuid();
		settingParams.key = strKey;
		settingParams.value = strValue;

		MySportActivity.mDBBean.updateSettingParamsDB(settingParams);
		return;
	}

	/**
	 * 寫入運動部落格參數
	 * @param strKey
	 */
	public void setSettingParams(SettingParamsWrapper settingParams, String strKey, boolean bValue)
	{
		settingParams.memberId = getUserGuid();
		settingParams.key = strKey;
		if (bValue)
		{
			// Reading the setting back gives the string "Y" or "N", not a boolean.
			settingParams.value = "Y"; 
		}
		else
		{
			settingParams.value = "N";
		}

		MySportActivity.mDBBean.updateSettingParamsDB(settingParams);
		return;
	}	
	
	/**
	 * An empty WelcomeActivity.m_strUserGuid becomes "0", so every read and write made while it is
	 * empty uses member id "0".
	 */
	private String getUserGuid()
	{
		String strUserId = WelcomeActivity.m_strUserGuid;
		if (strUserId.equals(""))
		{
			strUserId = "0"; 
		}
		return strUserId;
	}
	
}
