/*
 * Keeps one privacy setting string for each of eleven profile and workout items, and each one
 * starts as "P". Eight of them can also be set by a numeric index.
 */
package com.lannozo.android.gogosports.wrapper;

public class PrivacyWrapper {
	public String privacyBirthday;		// 生日
	public String privacyGender;		// 性別
	public String privacyPersonalBest;	// 個人記錄    0
	public String privacyStates;		// 統計數據    1
	public String privacyHrm;			// 心跳      2
	public String privacyWorkoutTimeSpeed;	// 運動時間與速度  3
	public String privacyComment;					// 留言    4
	public String privacyWorkoutSummary;			// 運動摘要
	public String privacyGPSTrack;			// GPS 動線 5
	public String privacyWorkoutContent;	// 運動內容   6
	public String privacyWorkoutWalkBike;		// 健走車	7	
	
	public PrivacyWrapper()
	{
		privacyBirthday = "P";
		privacyGender = "P";
		privacyPersonalBest = "P";
		privacyStates = "P";
		privacyHrm = "P";
		privacyWorkoutTimeSpeed = "P";
		privacyComment = "P";
		privacyWorkoutSummary = "P";
		privacyGPSTrack = "P";
		privacyWorkoutContent = "P";
		privacyWorkoutWalkBike = "P";		
	}
	
	
	/**
	 * Indexes 0 to 7 map to the fields in the order of the numbers noted beside them, and any
	 * other index changes nothing. Birthday, gender and workout summary have no index, so only a
	 * direct field write changes them. For example, setPrivacy(5, x) sets privacyGPSTrack and not
	 * privacyWorkoutSummary.
	 */
	public void setPrivacy(int nIndex, String privacyTypeID)
	{
		switch(nIndex)
		{
		case 0: privacyPersonalBest = privacyTypeID; 		// 個人記錄
				break;
		case 1: privacyStates = privacyTypeID; 				// 統計數據
				break;
		case 2: privacyHrm = privacyTypeID;					// 心跳
				break;
		case 3: privacyWorkoutTimeSpeed = privacyTypeID;	// 運動時間與速度
				break;
		case 4: privacyComment = privacyTypeID; 			// 留言
				break;
		case 5: privacyGPSTrack = privacyTypeID; 			// GPS 動線
				break;
		case 6: privacyWorkoutContent = privacyTypeID;		// 運動內容
				break;
		case 7: privacyWorkoutWalkBike = privacyTypeID;		// 健走車
				break;
		}
	}	
}
