package lorridor.dancing.hzshupin.model;

import java.io.Serializable;

/**
 * A dance team; isFollowed is 1 when the user follows it, else 0.
 */
public class TeamModel extends BasicModel implements Serializable {
	public String teamId;
	/**
	 * type and number are strings as sent, not counts; the counts follow as ints.
	 */
	public String type;
	public String name;
	public String number;
	public String logo;
	public String desc;
	public String location;
	public String createTime;
	public int isFollowed;
	public int followerCount;
	public int itemCount;
	public int tweetCount;
	public int honorCount;
}
