/*
 * Defines integer ids, one per kind of request data. Each feature gets its own hex range: 0x1xxxx
 * for lessons, 0x2xxxx for items, 0x3xxxx for accounts, 0x4xxxx for albums, 0x5xxxx for boards and
 * 0x6xxxx for feeds. Users, search and areas take shorter ids at 0x7xxx, 0x8xxx and 0x9xxx.
 * Keeping each group inside its own range keeps ids distinct across features. A new id should take
 * the next free value in its group's range.
 */
package lorridor.dancing.hzshupin.constants;

/**
 * Within a range the values count like decimal digits written in hex. So 0x30009 is followed by
 * 0x30010, and 0x3000A to 0x3000F are not used. The account ids 0x30012 to 0x30014 are declared
 * out of numeric order. BOARD_SONG is not a new value: it is the same id as BOARD_EXPERT.
 */
public class LoaderIDConstant {
	/**
	 * 初始化ID
	 */
	public static final int ACCOUNT_INIT_ID                     			= 0x30001;
	
	/**
	 * Login and signup take the two account ids right after ACCOUNT_INIT_ID. FOLLOWED_GUIDE_ID, at
	 * 1, is the only value in the class outside the hex ranges.
	 */
	public static final int ACCOUNT_LOGIN                       			= 0x30002;
	public static final int ACCOUNT_SIGNUP                      			= 0x30003;
	
	/**
	 * 申请验证码
	 */
	public static final int ACCOUNT_REQUEST_VERIFY_CODE         			= 0x30004;
	/**
	 * 重置密码
	 */
	public static final int ACCOUNT_RESET_PWD                   			= 0x30005;
	/**
	 * 反馈
	 */
	public static final int ACCOUNT_FEEDBACK                    			= 0x30006;
	/**
	 * 个人信息
	 */
	public static final int ACCOUNT_PROFILEINFO                 			= 0x30007;
	/**
	 * 更新用户信息
	 */
	public static final int ACCOUNT_UPDATE_PROFILE              			= 0x30008;
	/**
	 * 播放记录
	 */
	public static final int ACCOUNT_PLAY_HISTORY               				= 0x30009;
	
	/**
	 * 与账户相关接口
	 */
	/* 订阅对象item列表 */
	public static final int ACCOUNT_SUBSCRIBEITEMLIST						= 0x30010;
	/* 收藏对象item列表 */
	public static final int ACCOUNT_COLLECTITEMLIST							= 0x30011;
	/* 绑定账号 */
	public static final int ACCOUNT_BIND_PHONE								= 0x30014;
	/* 获取未读消息总数 */
	public static final int ACCOUNT_NOTICECOUNT								= 0x30013;
	/* sso登录 */
	public static final int ACCOUNT_SSO_LOGIN								= 0x30012;
	/* 更新密码 */
	public static final int ACCOUNT_UPDATE_PWD								= 0x30015;
	
	
	/**
	 * 首页 相关
	 */
	/* 首页轮播及推荐 */
	public static final int ALBUM_HOME										= 0x40001;
	/* 首页专辑信息 */
	public static final int ALBUM_INFO										= 0x40002;
	/* 首页专辑内容 */
	public static final int ALBUM_CONTENTLIST								= 0x40003;
	
	
	/**
	 * 排行榜 相关
	 */
	/* 专辑列表 */
	public static final int BOARD_ITEM										= 0x50001;
	/* 乐队排行榜 */
	public static final int BOARD_TEAM										= 0x50002;
	/* 达人排行榜 */
	public static final int BOARD_EXPERT									= 0x50003;
	/* 歌曲排行榜 */
	public static final int BOARD_SONG										= BOARD_EXPERT;

	
	/**
	 * 位置 相关
	 */
	/* 可用区域列表 */
	public static final int LBS_AREA_LIST									= 0x9001;
	
	
	/**
	 * item相关
	 */
	/* 专辑(歌单) 信息 */
	public static final int ITEM_INFO_ID									= 0x20001;
	/* 课程视频列表 */
	public static final int ITEM_LESSON_VIDEO_LIST_ID						= 0x20002;
	/* 查询包含指定课程id的歌单列表 */
	public static final int ITEM_BY_SONG_LIST_ID							= 0x20003;
	/* 评论列表 */
	public static final int ITEM_COMMENT_LIST								= 0x20004;
	/* 创建评论 */
	public static final int ITEM_COMMENT_CREATE								= 0x20005;
	/* 删除评论 */
	public static final int ITEM_COMMENT_DELETE								= 0x20006;
	
	
	/**
	 * 课程相关
	 */
	/* 课程信息 */
	public static final int LESSON_INFO_ID									= 0x10001;
	/* 课程视频ID */
	public static final int LESSON_VIDEO_ID									= 0x10002;
	/* 课程评分 */
	public static final int LESSON_RATE										= 0x10003;
	/* 课程举报 */
	public static final int LESSON_REPORT									= 0x10004;
	/* 课程举报播放 */
	public static final int LESSON_REPORT_PLAY								= 0x10005;
	
	
	/**
	 * 搜索相关
	 */
	/* 查询 */
	public static final int SEARCH_QUERY_LIST								= 0x8001;
	/* 搜索提示 */
	public static final int SEARCH_HINT_LIST								= 0x8002;
	/* 热点搜索 */
	public static final int SEARCH_HOT_LIST									= 0x8003;
	
	
	/**
	 * 滔滔不绝
	 */
	/* 动态 */
	public static final int FEED_HOME										= 0x60001;
	/**
	 * Message, message list and info fill 0x60002 to 0x60004, between the home feed id and the
	 * comment and like lists. The feed group therefore runs without gaps from 0x60001 to 0x60006.
	 */
	public static final int FEED_MSG										= 0x60002;
	public static final int FEED_MSG_LIST									= 0x60003;
	public static final int FEED_INFO										= 0x60004;
	/* 评论列表 */
	public static final int FEED_COMMENT_LIST								= 0x60005;
	/* 赞列表 */
	public static final int FEED_LIKE_LIST									= 0x60006;
	

	/**
	 * Guide Id
	 */
	public static final int FOLLOWED_GUIDE_ID 		= 1;
	
	/**
	 * User相关
	 */
	/* 获取用户信息 */
	public static final int GET_USER_INFO									= 0x7001;
	/* 获取乐队信息 */
	public static final int GET_TEAM_INFO									= 0x7002;
	/* 获取用户动态列表 */
	public static final int GET_USER_ITEM_LIST								= 0x7003;
	/* 获取用户关注列表 */
	public static final int GET_USER_FOLLOW_LIST							= 0x7004;
}
