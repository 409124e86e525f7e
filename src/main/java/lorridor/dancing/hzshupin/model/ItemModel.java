/*
 * Data for one content item: the author user or team, the video, the lesson, the attender, and the
 * view, like, comment, flower and related-content counters, on top of BasicItemModel's fields.
 */
package lorridor.dancing.hzshupin.model;

import java.io.Serializable;

public class ItemModel extends BasicItemModel implements Serializable {
	public String content;
	public int level;
	public UserModel authorUser;
	public TeamModel authorTeam;
	public MediaVideoModel video;
	public int collectCount;
	public int viewCount;
	public int likeCount;
	public int commentCount;
	public int flowerSent;
	public int flowerCount;
	public boolean isSubscribed;
	public int attenderCount;
	public int attendingCount;
	public int slaveUGCCount;
	public int slaveLessonCount;
	public int slaveRecommendCount;
	public LessonModel lesson;
	public SummaryUserItemAttenderModel attender;
	public String url;
	
	/**
	 * The only accessor; every other field is read directly.
	 */
	public MediaVideoModel getVideo() {
		return video;
	}
}
