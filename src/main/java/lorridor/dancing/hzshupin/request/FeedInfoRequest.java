/*
 * Carries the tweet id and the paging window for one page of its comments; tweetId stays null and
 * offset and limit stay 0 unless set.
 */
package lorridor.dancing.hzshupin.request;

/**
 * One page of a tweet's comments.
 */
public class FeedInfoRequest {

	private String tweetId;
	private int offset;
	private int limit;

	public String getTweetId() {
		return tweetId;
	}

	public void setTweetId(String tweetId) {
		this.tweetId = tweetId;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
}
