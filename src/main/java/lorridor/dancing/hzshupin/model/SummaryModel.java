package lorridor.dancing.hzshupin.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Short form of anything shown in a list (video, lesson, album, song, user, team or a group of
 * these); which fields are filled depends on the type. isSubscribed is 1 when followed, else 0.
 */
public class SummaryModel extends BasicModel implements Serializable {
	public String id;
	public int type;
	public int itemType;
	public int itemLevel;
	public String userType;
	public String name;
	public String desc;
	public ImageModel image;
	public String location;
	public SummaryModel author;
	public int viewCount;
	public int attenderCount;
	public int itemCount;
	public int followedCount;
	public int isSubscribed;
	public int subListDisplayType;
	/**
	 * Members of a group, each in the same short form, so a group can nest others;
	 * subListDisplayType goes with this list.
	 */
	public ArrayList<SummaryModel> subList;
}
