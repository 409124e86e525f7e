/*
 * ORMLite maps each field marked @DatabaseField to a column of the user_info table. The getters
 * and setters only read and write the fields, so values pass through unchanged in both directions.
 * ORMLite sets the fields directly by reflection unless useGetSet is set, and no field here sets
 * it, so renaming an accessor leaves the columns unchanged while renaming a field renames its
 * column.
 */
package lorridor.dancing.hzshupin.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The logged-in user's profile kept on the device, one row per uid; a copy of UserModel.
 */
@DatabaseTable(tableName = "user_info")
public class UserInfoDB {
	/**
	 * Key assigned by the database on insert and filled in on the object; it has no accessor and
	 * is separate from uid.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * A plain column, not declared unique or as the id, so finding a user's row means querying on
	 * this column.
	 */
	@DatabaseField
	private String uid;
	@DatabaseField
	private String username;
	/**
	 * Stored as ORMLite boolean columns; a field never set is saved as false.
	 */
	@DatabaseField
	private boolean registered;
	@DatabaseField
	private boolean boundPhone;
	@DatabaseField
	private boolean is3rdAccount;
	@DatabaseField
	private String phone;
	@DatabaseField
	private String nickname;
	@DatabaseField
	private String avatar;
	@DatabaseField
	private String title;
	@DatabaseField
	private String type;
	/**
	 * Kept as an int as given; this class assigns no meaning to its values.
	 */
	@DatabaseField
	private int gender;
	@DatabaseField
	private int age;
	/**
	 * A free-form string: no date type or format is enforced here.
	 */
	@DatabaseField
	private String birthday;
	/**
	 * Level is text, while score, credit and rank below are ints.
	 */
	@DatabaseField
	private String level;
	@DatabaseField
	private int score;
	@DatabaseField
	private int credit;
	@DatabaseField
	private int rank;
	/**
	 * These counters, down to receiveLikeCount, are plain ints stored as given; nothing here adds
	 * them up or keeps them in step.
	 */
	@DatabaseField
	private int likeCount;
	@DatabaseField
	private int collectCount;
	@DatabaseField
	private int tweetCount;
	@DatabaseField
	private int lessonCount;
	@DatabaseField
	private int honorCount;
	@DatabaseField
	private int medalCount;
	@DatabaseField
	private int finishLessonCount;
	@DatabaseField
	private int followCount;
	@DatabaseField
	private int followerCount;
	@DatabaseField
	private int receiveMessageCount;
	@DatabaseField
	private int receiveLikeCount;
	/**
	 * Links kept as strings, with no checking of their form.
	 */
	@DatabaseField
	private String inviteUrl;
	@DatabaseField
	private String creditUrl;
	@DatabaseField
	private String location;

	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public boolean isRegistered() {
		return registered;
	}
	public void setRegistered(boolean registered) {
		this.registered = registered;
	}
	public boolean isBoundPhone() {
		return boundPhone;
	}
	public void setBoundPhone(boolean boundPhone) {
		this.boundPhone = boundPhone;
	}
	/**
	 * Named like the field rather than with a get prefix; this does not affect storage, since
	 * ORMLite maps the field itself.
	 */
	public boolean is3rdAccount() {
		return is3rdAccount;
	}
	public void setIs3rdAccount(boolean is3rdAccount) {
		this.is3rdAccount = is3rdAccount;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public int getCredit() {
		return credit;
	}
	public void setCredit(int credit) {
		this.credit = credit;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public int getLikeCount() {
		return likeCount;
	}
	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}
	public int getCollectCount() {
		return collectCount;
	}
	public void setCollectCount(int collectCount) {
		this.collectCount = collectCount;
	}
	public int getTweetCount() {
		return tweetCount;
	}
	public void setTweetCount(int tweetCount) {
		this.tweetCount = tweetCount;
	}
	public int getLessonCount() {
		return lessonCount;
	}
	public void setLessonCount(int lessonCount) {
		this.lessonCount = lessonCount;
	}
	public int getHonorCount() {
		return honorCount;
	}
	public void setHonorCount(int honorCount) {
		this.honorCount = honorCount;
	}
	public int getMedalCount() {
		return medalCount;
	}
	public void setMedalCount(int medalCount) {
		this.medalCount = medalCount;
	}
	public int getFinishLessonCount() {
		return finishLessonCount;
	}
	public void setFinishLessonCount(int finishLessonCount) {
		this.finishLessonCount = finishLessonCount;
	}
	public int getFollowCount() {
		return followCount;
	}
	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}
	public int getFollowerCount() {
		return followerCount;
	}
	public void setFollowerCount(int followerCount) {
		this.followerCount = followerCount;
	}
	public int getReceiveMessageCount() {
		return receiveMessageCount;
	}
	public void setReceiveMessageCount(int receiveMessageCount) {
		this.receiveMessageCount = receiveMessageCount;
	}
	public int getReceiveLikeCount() {
		return receiveLikeCount;
	}
	public void setReceiveLikeCount(int receiveLikeCount) {
		this.receiveLikeCount = receiveLikeCount;
	}
	public String getInviteUrl() {
		return inviteUrl;
	}
	public void setInviteUrl(String inviteUrl) {
		this.inviteUrl = inviteUrl;
	}
	public String getCreditUrl() {
		return creditUrl;
	}
	public void setCreditUrl(String creditUrl) {
		this.creditUrl = creditUrl;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
}
