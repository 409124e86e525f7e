package lorridor.dancing.hzshupin.model;

import java.io.Serializable;

/**
 * A notice about one of the user's posts (a like or a comment), with who did it.
 */
public class TweetNotificationModel implements Serializable {
	public String tweetNotificationId;
	public int type;
	public SummaryModel authorUser;
	public String message;
	public String createTime;
	/**
	 * The post the notice is about; authorUser is who liked or commented.
	 */
	public TweetModel relatedTweet;
}
