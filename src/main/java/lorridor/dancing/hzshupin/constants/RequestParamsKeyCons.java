/*
 * Lists the parameter key strings, grouped into login and profile, feedback, paging and search,
 * location, lesson, comment and tweet fields. Each value is the literal key. Renaming a constant
 * changes nothing at runtime, but editing its value changes the key wherever the constant is used.
 */
package lorridor.dancing.hzshupin.constants;

public class RequestParamsKeyCons {

	/**
	 * 登陆注册
	 */
	public static final String ACCOUNT 	= "account";
	public static final String USERNAME 	= "username";
	public static final String PASSWORD 	= "password";
	public static final String CODE 	= "code";
	public static final String GENDER 	= "gender";
	public static final String BIRTHDAY 	= "birthday";
	public static final String PROVINCE 	= "province";
	public static final String CITY 	= "city";
	public static final String AREA 	= "area";
	public static final String PHONE 	= "phone";
	public static final String EXTERNAL 	= "external";
	public static final String PLATFORM 	= "platform";
	/**
	 * Id-style keys such as userId, itemId, commentId, teamId, tweetId and chapterId end in a
	 * capital Id. ID alone is the plain "id".
	 */
	public static final String USER_ID				= "userId";

	public static final String ID 	= "id";
	public static final String POSTION 	= "position";

	/**
	 * 反馈
	 */
	public static final String MESSAGE 	= "message";
	
	/**
	 * 查询列表
	 */
	public static final String LIMIT 	= "limit";
	/**
	 * Paging uses limit and sort together with two separate keys, offset and offsetId. These two
	 * are distinct parameters, not aliases of each other.
	 */
	public static final String OFFSET 	= "offset";
	public static final String OFFSET_ID 	= "offsetId";
	public static final String SORT 	= "sort";
	/* 关键词 */
	public static final String KEYWORDS 	= "keyword";
	/**
	 * 账户属性
	 */
	/* 密码确认 */
	public static final String PWD_CONFIRM 	= "passwordRepeat";
	/* 新密码 */
	public static final String NEW_PWD 	= "newPassword";
	/* 新密码确认 */
	public static final String NEW_PWD_CONFIRM 	= "newPasswordRepeat";
	/* 旧密码 */
	public static final String OLD_PWD 	= "oldPassword";
	/* 昵称 */
	public static final String NICKNAME 	= "nickname";
	/* 第三方参数,openId,openToken */
	public static final String OPENID 	= "openId";
	public static final String OPEN_TOKEN 	= "openToken";
	
	public static final String ACTION 	= "action";
	
	/**
	 * 位置
	 */
	public static final String LOCATION_LATITUDE	= "latitude";
	public static final String LOCATION_LONGITUDE	= "longitude";
	
	/**
	 * 课程属性
	 */
	public static final String CHAPTER_ID 	= "chapterId";
	/**
	 * The lesson keys cover chapterId, finished, duration, learnCount, rating, type and text. All
	 * of them are camel-case, like the account keys.
	 */
	public static final String FINISHED 	= "finished";
	public static final String DURATION 	= "duration";
	public static final String LEARN_COUNT 	= "learnCount";
	public static final String RATING 	= "rating";
	public static final String TYPE 	= "type";
	public static final String TEXT 	= "text";
	
	/**
	 * 评论
	 */
	public static final String ITEM_ID				= "itemId";
	/**
	 * Comment, score and team keys share this group. TEAM_ID is the only team field in the class.
	 */
	public static final String COMMENT_ID	= "commentId";
	public static final String REPLY_TO		= "replyTo";
	public static final String COMMENT		= "comment";
	public static final String SCORE	= "score";
	public static final String TEAM_ID	= "teamId";

	public static final String TWEET_ID 	= "tweetId";
	public static final String TWEET 	= "tweet";
}
