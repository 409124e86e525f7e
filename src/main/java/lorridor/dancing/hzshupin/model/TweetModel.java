package lorridor.dancing.hzshupin.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A feed post by a user with its text, images and the item it relates to; isLiked is 1 when the
 * user has liked it, else 0.
 */
public class TweetModel extends BasicModel implements Serializable {
	public String tweetId;
	public int type;
	public SummaryModel user;
	public String text;
	public ArrayList<ImageModel> imageList;
	/**
	 * The item the post relates to, in short form; user is the author in the same form.
	 */
	public SummaryModel related;
	public String createTime;
	public int isLiked;
	public int likeCount;
	public int commentCount;
}
