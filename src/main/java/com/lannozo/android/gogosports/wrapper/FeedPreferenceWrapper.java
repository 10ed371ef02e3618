/*
 * Public fields for one like on a feed by a member, with the like state kept as a string.
 */
package com.lannozo.android.gogosports.wrapper;

public class FeedPreferenceWrapper {

	public long feedLikeId;
	public long feedId;
	public long memberId;
	public String isLike;
	
	public FeedPreferenceWrapper(){
		feedLikeId = 0;
		feedId =	0;
		memberId = 0;
		isLike = "";		
	}
	
}
