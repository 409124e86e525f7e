package lorridor.dancing.hzshupin.model;

import java.io.Serializable;

/**
 * A comment with its author and, for a reply, the user replied to.
 */
public class SummaryCommentModel implements Serializable {
	public String commentId;
	public String text;
	public String createTime;
	public String authorUserId;
	public String authorUserNickname;
	public String authorUserAvatar;
	/**
	 * The reply fields name the user replied to and only matter when the comment is a reply.
	 */
	public String replyToUserId;
	public String replyToUserNickname;
}
