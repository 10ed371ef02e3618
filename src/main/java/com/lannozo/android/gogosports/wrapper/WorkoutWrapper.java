package com.lannozo.android.gogosports.wrapper;

import android.database.Cursor;

/**
 * Holds one workout record. Values come either from the constructor defaults or from
 * setDBWorkoutWrapper, which reads a fixed 51-column layout.
 */
public class WorkoutWrapper {

	public String guid; 					// GUID(運動ID)
	public long startTime;					// 開始時間
	public String subject;					// 主題
	public long sportTypeId;				// 運動種類Id
	public int duration;					// 總運動時間
	public int pausedTime;					// 總運動暫停與休息時間
	public int distance;					// 運動距離
	public double ascent;					// 累積上升高度
	public double descent;					// 累積下降高度
	public int avgSpeed;					// 平均運動速度
	public int maxSpeed;					// 最高運動速度
	public int avgHrm;						// 平均心跳
	public int maxHrm;						// 最高心跳
	public int avgCad;						// 平均步頻 
	public int maxCad;						// 最高步頻
	public int timezone;					// 時區
	public String goalRouteId;				// 目標路線
	public String isComplete;				// 是否不中斷完成
	public String memberId;					// 會員編號
	public String description;				// 備註
	public String sportModeId;				// 運動模式 (1.室內；0.戶外)
	public String albumPhotoId;				// 相簿編號
	public int goalTmie;					// 目標時間
	public int goalDistance;				// 目標距離
	public int goalCalorie;					// 目標熱量
	public String beatFriendId;				// 戰勝好友代號
	public String beatFriendRouteId;		// 戰勝好友路線
	public int beatFriendBestRouteDistance;	// 戰勝好友最佳路線距離
	public int beatFriendBestRouteTime;		// 戰勝好友最佳路線時間
	public String isTagFriend;				// 是否曾標記好友
	public String lastPauseTime;			// 最後一次暫停時間 (yyyy/MM/dd HH:mm:ss)
	public int pausedNum;					// 暫停次數
	public String meteorology;				// 天氣
	public int calorie;						// 總熱量
	public int maxAltitude;					// 最大高度
	public int minAltitude;					// 最小高度
	public String isTransmitted;			// 是否已傳送
    public int likeCount;					// 喜歡次數
    public int commentCount;				// 留言次數
    public String isLike = "N";				// 是否喜歡
    public String socialPost;				// 社群文章敘述
    public int photoCount = 0;				// 運動照片張數
    public String hasSmartSign;				// 是否有 smart sign
	public int maxPace;						// 最快配速
    public int avgPace;						// 平均配速   
    public int minPace;						// 最慢配速
    public int goalRouteType;				// 運動目標類型 
	public float maxTemperature;			// 最高溫度
	public float minTemperature;			// 最低溫度
    public String workoutPrivacy;			// 他人是否可瀏覽你的運動內容?
    public String mapPrivacy;				// 他人是否可觀看你的GPS動線?
	
	public String status;					// 上傳狀態
	
	/**
	 * Resets most fields to the constructor defaults. memberId, workoutPrivacy, mapPrivacy,
	 * status, goalRouteType, maxTemperature and minTemperature are not touched, so a reused object
	 * keeps their previous values.
	 */
	public void workoutClear()
	{
		guid = "";					// 此欄位為 運動guid
		startTime = 0;				// 開始時間
		subject = "";				// 主題
		sportTypeId = 0;			// 運動類型ID
		duration = 0;				// 總運動時間
		pausedTime = 0;				// 總運動暫停與休息時間
		distance = 0;				// 運動距離
		ascent = 0;					// 累積上升高度
		descent = 0;				// 累積下降高度
		avgSpeed = 0;				// 平均運動速度
		maxSpeed = 0;				// 最高運動速度
		avgHrm = 0;					// 平均心跳
		maxHrm = 0;					// 最高心跳
		avgCad = 0; 				// 平均步頻
		maxCad = 0;					// 最高步頻
		timezone = 0;				// 時區
		goalRouteId = "";			// 目標路線
		isComplete = "N";			// 是否不中斷完成
		description = "";			// 備註
		sportModeId = "0";			// 運動模式 0.戶外 1.室內
		albumPhotoId = "";			//相簿編號
		goalTmie = 0;				// 目標時間
		goalDistance = 0;			// 目標距離
		goalCalorie = 0;			// 目標熱量
		beatFriendId = "";			// 戰勝好友代號
		beatFriendRouteId = "";		// 戰勝好友路線
		beatFriendBestRouteDistance = 0; // 戰勝好友最佳路線距離
		beatFriendBestRouteTime = 0; 	// 戰勝好友最佳路線時間
		isTagFriend = "N";			// 是否曾標記好友
		lastPauseTime = "";			// 最後一次暫停時間 (yyyy/MM/dd HH:mm:ss)
		pausedNum = 0; 				// 暫停次數
		meteorology = ""; 			// 天氣
		calorie = 0; 				// 總熱量
		maxAltitude = 0;			// 最大高度
		minAltitude = 0;			// 最小高度  
		isTransmitted = "N";		// 是否已傳送
	    likeCount = 0;				// 喜歡人數
	    commentCount = 0;			// 留言次數
	    isLike = "N";				// 是否喜歡
	    socialPost = "";			// 社群文章敘述
	    photoCount = 0;				// 運動照片張數
	    hasSmartSign = "";			// 是否有 smart sign
		maxPace = 0;				// 最快配速
	    avgPace = 0;				// 平均配速
		minPace = 0;				// 最慢配速
	    isComplete = "N";			// 是否不中斷完成
	    isTagFriend = "N";			// 是否曾標記好友
	}

	/**
	 * Returns true when guid is non-empty and false for a new or cleared workout. A null guid
	 * throws here.
	 */
	public boolean checkWorkoutIsNull(){
		boolean bOk = true;
		if(this.guid.equals(""))
			bOk = false;

		return bOk;
	}
	
	
	/**
	 * Defaults here must stay in step with workoutClear for the fields both set. Otherwise a
	 * cleared object and a new one start from different states.
	 */
	public WorkoutWrapper()
	{
		guid = "";					// 此欄位為 運動guid
		startTime = 0;				// 開始時間
		subject = "";				// 主題
		sportTypeId = 0;			// 運動類型ID
		duration = 0;				// 總運動時間
		pausedTime = 0;				// 總運動暫停與休息時間
		distance = 0;				// 運動距離
		ascent = 0;					// 累積上升高度
		descent = 0;				// 累積下降高度
		avgSpeed = 0;				// 平均運動速度
		maxSpeed = 0;				// 最高運動速度
		avgHrm = 0;					// 平均心跳
		maxHrm = 0;					// 最高心跳
		avgCad = 0; 				// 平均步頻
		maxCad = 0;					// 最高步頻
		timezone = 0;				// 時區
		goalRouteId = "";				// 目標路線
		isComplete = "N";		// 是否不中斷完成
		memberId = "";				// 會員編號
		description = "";			// 備註
		sportModeId = "0"; 				// 運動模式 0.戶外 1.室內
		albumPhotoId = "";			//相簿編號
		goalTmie = 0; 						// 目標時間
		goalDistance = 0;					// 目標距離
		goalCalorie = 0;					// 目標熱量
		beatFriendId = ""; 					// 戰勝好友代號
		beatFriendRouteId = "";				// 戰勝好友路線
		beatFriendBestRouteDistance = 0; 			// 戰勝好友最佳路線距離
		beatFriendBestRouteTime = 0; 				// 戰勝好友最佳路線時間
		isTagFriend = "N";
		lastPauseTime = ""; 				// 最後一次暫停時間 (yyyy/MM/dd HH:mm:ss)
		pausedNum = 0; 						// 暫停次數
		meteorology = ""; 					// 天氣
		calorie = 0; 						// 總熱量
		maxAltitude = 0;					// 最大高度
		minAltitude = 0;					// 最小高度  
		isTransmitted = "N";				// 是否已傳送
		likeCount = 0;						// 喜歡人數
		commentCount = 0;					// 留言次數 
		isLike = "N"; 						// 是否喜歡
		socialPost = "";					// 社群文章敘述
		photoCount = 0;						// 運動照片張數
		hasSmartSign = "";					// 是否有 smart sign
		maxPace = 0;						// 最快配速
		avgPace = 0;						// 平均配速   
		minPace = 0;						// 最慢配速
		// Both privacy flags default to "P", the same default PrivacyWrapper uses for its fields.
		workoutPrivacy = "P";				// 他人是否可瀏覽你的運動內容?
		mapPrivacy = "P";					// 他人是否可觀看你的GPS動線?	
		
		status = "";
		
		goalRouteType = 0;
		
		maxTemperature = 0;
		
		minTemperature = 0;
	}
	
	/**
	 * 將資料庫欄位值分別填入運動物件裡 
	 * 
	 * @param workoutRow
	 */
	public void setDBWorkoutWrapper(Cursor workoutRow)
	{	
		// Reads columns 0 to 50 by position, so the query must select all 51 in exactly this
		// order. A null cursor leaves every field as it was.
		if(workoutRow != null)
		{
			this.guid = workoutRow.getString(0);
			this.memberId = workoutRow.getString(1);
			this.sportTypeId = workoutRow.getLong(2);
			// sportModeId is kept as a string, "0" for outdoor and "1" for indoor, not as a
			// number.
			this.sportModeId = workoutRow.getString(3);
			this.albumPhotoId = workoutRow.getString(4);
			this.subject = workoutRow.getString(5);
			this.description = workoutRow.getString(6);
			this.goalTmie = workoutRow.getInt(7);
			this.goalDistance = workoutRow.getInt(8);
			this.goalCalorie = workoutRow.getInt(9);
			this.goalRouteId = workoutRow.getString(10);
			this.beatFriendId = workoutRow.getString(11);
			this.beatFriendRouteId = workoutRow.getString(12);
			this.beatFriendBestRouteDistance = workoutRow.getInt(13);
			this.beatFriendBestRouteTime = workoutRow.getInt(14);
			this.isTagFriend = workoutRow.getString(15);
			// startTime is read as a long, while timezone and duration are ints.
			this.startTime = workoutRow.getLong(16);
			// lastPauseTime is copied as stored text and is not parsed here.
			this.lastPauseTime = workoutRow.getString(17);
			this.timezone = workoutRow.getInt(18);
			this.duration = workoutRow.getInt(19);
			this.pausedNum = workoutRow.getInt(20);
			this.pausedTime = workoutRow.getInt(21);
			this.meteorology = workoutRow.getString(22);
			this.calorie = workoutRow.getInt(23);
			this.distance = workoutRow.getInt(24);
			// Column 25 is descent and column 26 is ascent, the reverse of the field order.
			this.descent =  workoutRow.getDouble(25);
			this.ascent = workoutRow.getDouble(26);
			this.maxAltitude = workoutRow.getInt(27);
			this.minAltitude = workoutRow.getInt(28);
			this.avgSpeed = workoutRow.getInt(29);
			this.maxSpeed = workoutRow.getInt(30);
			this.avgHrm = workoutRow.getInt(31);
			this.maxHrm = workoutRow.getInt(32);
			this.avgCad = workoutRow.getInt(33);
			this.maxCad = workoutRow.getInt(34);
			this.isComplete = workoutRow.getString(35);
			this.isTransmitted = workoutRow.getString(36);
			this.likeCount = workoutRow.getInt(37);
			this.commentCount = workoutRow.getInt(38);
			this.isLike = workoutRow.getString(39);
			this.socialPost = workoutRow.getString(40);
			this.photoCount = workoutRow.getInt(41);
		    this.hasSmartSign = workoutRow.getString(42);
		    this.maxPace = workoutRow.getInt(43);
		    this.avgPace = workoutRow.getInt(44);
			this.minPace = workoutRow.getInt(45);
		    
			// goalRouteType, the temperatures and the privacy flags occupy the last columns, 46 to
			// 50. They are the only fields workoutClear does not reset that are filled from the
			// row.
			this.goalRouteType = workoutRow.getInt(46);
			
			// Temperatures are read as floats to match the field types.
			this.maxTemperature = workoutRow.getFloat(47);
			
			this.minTemperature = workoutRow.getFloat(48);
			
			// workoutPrivacy and mapPrivacy take whatever string is stored, replacing the "P"
			// default.
			this.workoutPrivacy = workoutRow.getString(49);
			this.mapPrivacy = workoutRow.getString(50);
			
		}
		return;
	}
}
