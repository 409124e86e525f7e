package lorridor.dancing.hzshupin.schema;

import java.io.File;

/**
 * URL Schema 数据协议，格式：tv.lorridor://模块名/路由/其他参数.
 * 
 * 任何壳外面通过tv.lorridor://开头的协议进行页面跳转。在schema模块中，根据不同的模块名和路由跳转相应的Activity，
 * 从而达到在H5调用原生页面的目的。
 */
public class SchemaConts {

	public static final String SCHEMA_PREFIX = "tv.lorridor://";

	/**
	 * 路由常量
	 * 
	 * 注：　每次添加新的模块，需要在此记录。以保证模块名称不冲突。
	 */
	public static final String SCHEMA_NS_TAB = "nshometab";
	public static final String SCHEMA_NS_INFO_TAB = "nsinfotab";
	public static final String SCHEMA_NS_SEARCH_TAB = "nssearchtab";
	public static final String SCHEMA_NS_VIDEO = "nsvideo";
	public static final String SCHEMA_NS_WEB = "web";
	/**
	 * Routes under nsuser are built both with File.separator and with a literal "/", and on
	 * Android both give the same string.
	 */
	public static final String SCHEMA_NS_USER = "nsuser";

	/**
	 * URL上省略的常量
	 */
	// 课程的subType值
	public static final String SCHEMA_SUBTYPE_LESSON = "detail";
	// 类型
	public static final String SCHEMA_TYPE_LESSON = "lesson";
	public static final String SCHEMA_TYPE_VIDEO = "video";
	public static final String SCHEMA_TYPE_TEAM = "team";
	public static final String SCHEMA_TYPE_EXPERT = "expert";
	public static final String SCHEMA_TYPE_TOPIC = "topic";
	// 参数
	public static final String SCHEMA_PARAM_ID = "id";
	/**
	 * The ids and url suffixes in the route constants are spelled out as "?id=" and "?url=" rather
	 * than built from these names, so renaming a parameter here does not change those routes.
	 */
	public static final String SCHEMA_PARAM_TYPE = "type";
	public static final String SCHEMA_PARAM_URL = "url";
	public static final String SCHEMA_PARAM_TITLE = "title";
	public static final String SCHEMA_PARAM_AUTHOR = "author";
	public static final String SCHEMA_PARAM_NAME = "name";

	/**
	 * 默认功能
	 */

	// 分享
	public static final String SCHEMA_SHARE = SCHEMA_PREFIX + "share";

	/**
	 * 模块常量
	 */
	public static final String SCHEMA_WEB = SCHEMA_PREFIX + SCHEMA_NS_WEB
			+ "?url=";

	/**
	 * File.separator is not a compile-time constant, so routes that use it are computed at class
	 * load and cannot be switch case labels, unlike routes built only from literals such as
	 * SCHEMA_BIND_PHONE.
	 */
	public static final String SCHEMA_GUIDE_FOLLOW = SCHEMA_PREFIX
			+ SCHEMA_NS_USER + File.separator + "guide";

	/** 用户模块跳转Url **/
	// 搜索页
	public static final String SCHEMA_SEARCH = SCHEMA_PREFIX + SCHEMA_NS_VIDEO
			+ File.separator + "search";
	// 我的下载
	public static final String SCHEMA_MINE_DOWNLOAD = SCHEMA_PREFIX
			+ SCHEMA_NS_USER + File.separator + "minedownload";
	// 观看记录
	public static final String SCHEMA_MINE_VIEW_RECORD = SCHEMA_PREFIX
			+ SCHEMA_NS_USER + File.separator + "viewrecord";
	// 登录
	public static final String SCHEMA_LOGIN = SCHEMA_PREFIX + SCHEMA_NS_USER
			+ File.separator + "login/";
	// 团队主页
	public static final String SCHEMA_TEAM_HOME = SCHEMA_PREFIX + SCHEMA_NS_VIDEO + File.separator + "team/home?id=";
	// 用户主页
	public static final String SCHEMA_USER_HOME = SCHEMA_PREFIX + SCHEMA_NS_VIDEO + File.separator + "user/home?id=";
	// 团队简介
	public static final String SCHEMA_TEAM_DETAIL = SCHEMA_PREFIX + SCHEMA_NS_VIDEO + File.separator + "team/detail?id=";
	// 用户简介
	public static final String SCHEMA_USER_DETAIL = SCHEMA_PREFIX + SCHEMA_NS_VIDEO + File.separator + "user/detail?id=";
	// 我的资料编辑页
	public static final String SCHEMA_USER_EDIT= SCHEMA_PREFIX + SCHEMA_NS_USER + File.separator + "my/edit?id=";
	// 绑定手机号
	public static final String SCHEMA_BIND_PHONE = SCHEMA_PREFIX + SCHEMA_NS_USER + "/bind/phone";
	// 修改密码
	public static final String SCHEMA_CHANGE_PWD = SCHEMA_PREFIX + SCHEMA_NS_USER + "/change/pwd";
	// 安全中心
	public static final String SCHEMA_SECURITY = SCHEMA_PREFIX + SCHEMA_NS_USER + "/security";
	// 系统通知
	public static final String SCHEMA_SYSTEM_MSG = SCHEMA_PREFIX + SCHEMA_NS_USER + "/system/msg";
	// 动态详情
	public static final String SCHEMA_TWEET_INFO = SCHEMA_PREFIX + SCHEMA_NS_USER + "/tweet/info?id=";
	// 给动态加油
	public static final String SCHEMA_TWEET_CHEER = SCHEMA_PREFIX + SCHEMA_NS_USER + "/tweet/cheer?id=";
	// 删除动态
	public static final String SCHEMA_TWEET_DEL = SCHEMA_PREFIX + SCHEMA_NS_USER + "/tweet/del?id=";
	// 关注列表
	public static final String FOLLOWING_LIST = SCHEMA_PREFIX + SCHEMA_NS_USER + "/user/following?id=";
	// 粉丝列表
	public static final String FOLLOWER_LIST = SCHEMA_PREFIX + SCHEMA_NS_USER + "/user/follower?id=";
	// 评论
	public static final String SCHEMA_ITEM_COMMENT = SCHEMA_PREFIX + SCHEMA_NS_VIDEO + "/item/comment?id=";

	/** Activity跳转Url **/
	// 首页:首页，频道，朋友，我的
	public static final String SCHEMA_HOME_TAB = SCHEMA_PREFIX + SCHEMA_NS_TAB
			+ File.separator + "home";
	public static final String SCHEMA_CHANNEL_TAB = SCHEMA_PREFIX + SCHEMA_NS_TAB
			+ File.separator + "channel";
	public static final String SCHEMA_FRIENDS_TAB = SCHEMA_PREFIX + SCHEMA_NS_TAB
			+ File.separator + "friends";
	public static final String SCHEMA_MINE_TAB = SCHEMA_PREFIX + SCHEMA_NS_TAB
			+ File.separator + "mine";
	// 搜索：热门/提示/结果
	public static final String SCHEMA_SEARCH_HOT_TAB = SCHEMA_PREFIX
			+ SCHEMA_NS_SEARCH_TAB + File.separator + "hot";
	public static final String SCHEMA_SEARCH_HINT_TAB = SCHEMA_PREFIX
			+ SCHEMA_NS_SEARCH_TAB + File.separator + "hint";
	public static final String SCHEMA_SEARCH_ALL_TAB = SCHEMA_PREFIX
			+ SCHEMA_NS_SEARCH_TAB + File.separator + "all";
	public static final String SCHEMA_SEARCH_ALBUM_TAB = SCHEMA_PREFIX
			+ SCHEMA_NS_SEARCH_TAB + File.separator + "album";
	public static final String SCHEMA_SEARCH_ITEM_TAB = SCHEMA_PREFIX
			+ SCHEMA_NS_SEARCH_TAB + File.separator + "item";
	public static final String SCHEMA_SEARCH_TEAM_TAB = SCHEMA_PREFIX
			+ SCHEMA_NS_SEARCH_TAB + File.separator + "team";
	public static final String SCHEMA_SEARCH_USER_TAB = SCHEMA_PREFIX
			+ SCHEMA_NS_SEARCH_TAB + File.separator + "user";
	// 资讯：动态、打赏、制作
	public static final String SCHEMA_FEED_TAB = SCHEMA_PREFIX
			+ SCHEMA_NS_INFO_TAB + File.separator + "feed";
	public static final String SCHEMA_REWARD_TAB = SCHEMA_PREFIX
			+ SCHEMA_NS_INFO_TAB + File.separator + "reward";
	public static final String SCHEMA_PRODUCE_TAB = SCHEMA_PREFIX
			+ SCHEMA_NS_INFO_TAB + File.separator + "produce";

}
