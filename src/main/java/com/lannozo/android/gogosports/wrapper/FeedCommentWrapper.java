/*
 * Public fields for one comment on a feed: its ids, the author's member id, the text and an
 * integer like count.
 */
package com.lannozo.android.gogosports.wrapper;

public class FeedCommentWrapper {

	public long feedCommentId;
	public long feedId;
	public long memberId;
	public String message;
	public int likeCount;
	
	public FeedCommentWrapper(){
		feedCommentId = 0;
		feedId	= 0;
		memberId = 0;
		message	= "";
		likeCount = 0;		
	}
}
