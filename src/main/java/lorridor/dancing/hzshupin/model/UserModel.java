package lorridor.dancing.hzshupin.model;

import java.io.Serializable;

/**
 * A user's profile and counters. gender is 1 for male and 2 for female; isFollowed is 1 when the
 * current user follows this one, else 0; type "1" marks an expert.
 */
public class UserModel extends BasicModel implements Serializable {
	public String uid;
	public String username;
	public boolean registered;
	public boolean boundPhone;
	public boolean is3rdAccount;
	public String phone;
	public String nickname;
	public String avatar;
	public String title;
	public String type;
	public int gender;
	public int age;
	public String birthday;
	public String level;
	public int score;
	public int credit;
	public int rank;
	public int likeCount;
	public int collectCount;
	public int tweetCount;
	public int lessonCount;
	public int itemCount;
	public int honorCount;
	public int medalCount;
	public int finishLessonCount;
	public int followCount;
	public int followerCount;
	public int receiveMessageCount;
	public int receiveLikeCount;
	public int isFollowed;
	public String inviteUrl;
	public String creditUrl;
	public String inviteCredit;
	/**
	 * fromUser nests another user in this same model.
	 */
	public UserModel fromUser;
	public String location;
	/**
	 * Location parts are held both flat on this model and nested in locationDetails.
	 */
	public LocationDetails locationDetails;
	public String province;
	public String city;
	public String area;

	public boolean isMale() {
		// Any value other than 1 counts as not male, so getUIGender shows the female label for 2
		// and also for an unset 0.
		return gender == 1;
	}

	/**
	 * Gender as shown on screen.
	 */
	public String getUIGender() {
		return isMale() ? "男" : "女";
	}

	/**
	 * Parts of the user's location.
	 */
	public static class LocationDetails implements Serializable {
		public String province;
		public String city;
		public String location;
	}
}
