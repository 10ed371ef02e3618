/*
 * Public fields linking one like record to a feed comment and a member, with the like count kept
 * as a string.
 */
package com.lannozo.android.gogosports.wrapper;

public class FeedCommentPreferenceWrapper {

	public long feedCommentLikeId;
	public long feedCommentId;
	public long memberId;
	public String likeCount;
	
	public FeedCommentPreferenceWrapper(){
		feedCommentLikeId = 0;
		feedCommentId =	0;
		memberId = 0;
		likeCount = "";		
	}
	
}
