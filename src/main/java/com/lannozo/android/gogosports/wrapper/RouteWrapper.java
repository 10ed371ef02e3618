package com.lannozo.android.gogosports.wrapper;

import android.database.Cursor;
import android.graphics.Bitmap;

public class RouteWrapper {
	
	public String routeId;				// 路線編號
	public String routeTypeId;			// 路線類型編號
	public String memberId;				// 建立路線者Id
	public String createMemberId;		// 使用者建立者Id
	public String createMemberNickname; // 使用者暱稱
	public long sportTypeId;			// 運動類型Id	
	public String albumPhotoId;			// 路線圖片Id
	public String name;					// 路線名稱
	public int distance;				// 路線距離
	public int ascent;					// 路線累積上升高度
	public int descent;					// 路線累積下降高度
	public String description;			// 描述
	public int bestRecordTime;			// 最佳紀錄分秒
	public int likeCount;				// 喜歡路線紀錄次數
	public int commentCount;			// 留言次數
	public String isLike;				// 是否喜歡
	public long createTime;				// 建立時間
	
	public String icon;					// 會員頭像
	public Bitmap bitmap;				// 會員頭像點陣圖
	public String userFavorite = "N";			// 個人最愛
	public long feedId = 0;				// 瀏覽分享路線用
	public String pathPicture = "";		// 儲存目的地
	
	public RouteWrapper()
	{
		routeId = "";				// 路線編號
		routeTypeId = "";			// 路線類型編號
		memberId = ""; 				// 建立路線者會員代號
		createMemberId = "";		// 使用者建立者Id
		createMemberNickname = ""; 	// 使用者暱稱
		sportTypeId = 0;			// 運動類型Id
		albumPhotoId = "";			// 路線圖片Id
		name = ""; 					// 路線名稱
		distance = 0;				// 路線距離
		ascent = 0;					// 路線累積上升高度
		descent = 0;				// 路線累積下降高度
		description = "";			// 備註
		bestRecordTime = 0;			// 最佳紀錄分秒
		likeCount = 0;				// 喜歡次數
		commentCount = 0;			// 留言次數
		isLike = "";				// 是否喜歡
		createTime = 0;				// 建立時間
		
		icon = "";
		bitmap = null;
		userFavorite = "N";			// 個人最愛
		feedId = 0;					// 瀏覽分享路線用
		pathPicture = "";			// 儲存目的地
	}

	/**
	 *  將資料庫欄位值分別填入路線物件裡
	 * @param cursor
	 */
	public void setDBRouteWrapper(Cursor cursor)
	{
		// Reads columns by position, so the query must select them in exactly this order, 0 to 15.
		// A null cursor leaves every field as it was. createTime, icon, bitmap, userFavorite,
		// feedId and pathPicture are never read from the cursor.
		if(cursor != null)
		{
			routeId = cursor.getString(0);
			routeTypeId = cursor.getString(1);
			memberId = cursor.getString(2);
			createMemberId = cursor.getString(3);
			createMemberNickname = cursor.getString(4);
			sportTypeId = cursor.getLong(5);
			albumPhotoId = cursor.getString(6);
			name = cursor.getString(7);
			distance = cursor.getInt(8);
			ascent = cursor.getInt(9);
			descent = cursor.getInt(10);
			description = cursor.getString(11);
			bestRecordTime = cursor.getInt(12);
			likeCount = cursor.getInt(13);
			commentCount = cursor.getInt(14);
			isLike = cursor.getString(15);
		}
		return;
	}
	
	/**
	 *  取得是否我的最愛
	 * @return
	 */
	public boolean getFavorite()
	{
		// Any value other than exactly "N" counts as a favourite, including "". The default "N"
		// means not a favourite, and a null userFavorite throws here.
		boolean bFavorite = !userFavorite.equals("N");
		return bFavorite;
	}
}
