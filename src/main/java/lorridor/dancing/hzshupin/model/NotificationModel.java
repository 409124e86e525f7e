package lorridor.dancing.hzshupin.model;

import java.io.Serializable;

/**
 * A notice pushed to the user, with its sender and the post it concerns.
 */
public class NotificationModel implements Serializable {
	public String notificationId;
	public SummaryModel authorUser;
	public String message;
	/**
	 * pushTime is kept as the text the server sends.
	 */
	public String pushTime;
	public TweetModel related;
}
