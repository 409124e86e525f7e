/*
 * Holds only public static final String constants, each the identifier of one user action reported
 * to statistics, with no methods or state. Values are lowercase snake case led by a screen or
 * feature prefix such as main_, topic_, post_, hotList_, account_ or download_. The field name
 * mostly mirrors the value in upper case, though a few differ: ACCOUNT_MODIFI_AVATAR holds
 * account_personaldata_avatar. Every field is a compile-time constant, so Java copies its value
 * into each class that reads it, and a changed value only takes effect in classes that are
 * recompiled.
 */
package lorridor.dancing.hzshupin.statistics.umeng;

public class UmengEvent {

    // ----------------reserve , please dont change---------------
    public static final String MAIN_NAVBUTTON = "main_navButton"; // 主页侧边导航栏工具栏按钮点击
    /**
     * The entries from here share the main_nav_ prefix. The toolbar button above instead writes
     * navButton in camel case, with no underscore.
     */
    public static final String MAIN_NAV_MAIN = "main_nav_main"; // 主页
    public static final String MAIN_NAV_USER = "main_nav_user"; // "个人中心",
    public static final String MAIN_NAV_PAIWU = "main_nav_paiwu"; // "排舞学习"
    public static final String MAIN_NAV_JIANSHEN = "main_nav_jianshen"; // "健身操学习"
    /**
     * The field name ends in GUANGCHANG while the value ends in guangchangwu, so anything matching
     * reported events must use the value, not the name.
     */
    public static final String MAIN_NAV_GUANGCHANG = "main_nav_guangchangwu"; // "广场舞学习"
    public static final String MAIN_NAV_TEAM = "main_nav_team"; //"舞队",
    public static final String MAIN_NAV_EXPERT = "main_nav_expert"; //"大神",
    public static final String MAIN_NAV_DOWNLOAD = "main_nav_download"; //"离线视频"
    public static final String MAIN_NAV_SETTINGS = "main_nav_settings"; //设置
    public static final String MAIN_NAV_LOGIN = "main_nav_login"; //登录
    public static final String MAIN_BANNER = "main_banner";//首页Tab与视频列表中Banner的点击 PV/UV
    public static final String MAIN_SEARCH = "main_search"; //首页顶部搜索按钮点击 PV/UV
    public static final String MAIN_FOLLOW = "main_follow";//首页Tab与视频列表的页眉“我关注的大神”的点击及关注大神头像点击 PV/UV
    public static final String MAIN_PLAY_HISTORY = "main_play_history";//首页边栏“我的收藏”中播放记录打开 PV
    /**
     * The _position variants have values distinct from their base event, so the open event and the
     * click on a specific item are counted separately.
     */
    public static final String MAIN_PLAY_HISTORY_POSITION = "main_play_history_position";//首页边栏“我的收藏”中播放记录中课程回放的具体点击位置，包含内容id，位置 PV
    /**
     * No description is given here; the value follows the same main_ prefix as the neighbouring
     * entries.
     */
    public static final String MAIN_FAV = "main_fav";
    public static final String MAIN_DOWNLOAD = "main_download";   //首页侧边栏-下载管理 PV
    public static final String MAIN_FEEDBACK = "main_feedback";  //首页侧边栏-意见反馈 PV
    public static final String MAIN_INVITATION = "main_invitation";//首页侧边栏-成功邀请好友 PV
    /**
     * Values spell the target as wechart and wechartcircle; a corrected spelling would be a
     * different identifier.
     */
    public static final String MAIN_INVITATION_WECHART = "main_invitation_wechart";//首页侧边栏-成功邀请好友到微信 PV
    public static final String MAIN_INVITATION_WECHARTCIRCLE = "main_invitation_wechartcircle";//首页侧边栏-成功邀请好友到微信朋友圈 PV
    public static final String MAIN_INVITATION_QQ = "main_invitation_qq"; //首页侧边栏-成功邀请好友到QQ PV
    //视频专辑相关
    public static final String MAIN_TOPIC = "main_topic"; //有优视频专辑访问 PV
    public static final String MAIN_TOPIC_POSITION = "main_topic_position";//专辑视频位置，包含专辑id 以及视频id PV
    public static final String TOPIC_SHARE = "topic_share"; //专辑视频详情右侧分享按钮点击量 PV
    public static final String TOPIC_SHARE_WECHART = "topic_share_wechart"; //专辑视频详情右侧分享按钮点击到微信 PV
    /**
     * The name is spelled CRICLE but the value is topic_share_wechartcircle, matching the other
     * circle entries.
     */
    public static final String TOPIC_SHARE_WECHARTCRICLE = "topic_share_wechartcircle"; //专辑视频详情右侧分享按钮点击到微信朋友圈 PV
    public static final String TOPIC_SHARE_QQ = "topic_share_qq"; //专辑视频详情右侧分享按钮点击到QQ PV
    //各个分类版块相关
    public static final String MAIN_JIANSHENCAO = "main_jianshencao";   //首页健身操专区列表访问 PV/UV
    /**
     * Pairs with the visit event above; the same visit and _position pairing repeats for the three
     * areas below.
     */
    public static final String MAIN_JIANSHENCAO_POSITION = "main_jianshencao_position"; //健身操点击位置，类型健身操，位置ID, 资源id PV
    public static final String MAIN_PAIWU = "main_paiwu";//首页排舞专区列表访问 PV/UV
    public static final String MAIN_PAIWU_POSITION = "main_paiwu_position"; //点击的视频属于哪个分类情况的排舞视频 PV
    public static final String MAIN_EXPERT = "main_expert";  //有优刷专区列表访问 PV/UV
    public static final String MAIN_EXPERT_POSITION = "main_expert_position"; //所在视频位置，包含所属大神ID，位置号 PV
    public static final String MAIN_GUANGCHANGWU = "main_guangchangwu"; //广场舞专区列表访问 PV/UV
    public static final String MAIN_GUANGCHANGWU_POSITION = "main_guangchangwu_position";   //视频点击的位置，包含，所属分类，位置 PV
    //分享相关
    public static final String INVITE_FRIENDS = "invite_friends"; //邀请好友弹出 邀请好友点击量 PV/UV
    public static final String INVITE_FRIENDS_WECHART = "invite_friends_wechart"; //邀请好友点击到微信 PV/UV
    public static final String INVITE_FRIENDS_CIRCLE = "invite_friends_circle";// 邀请好友点击到微信朋友圈 PV/UV
    public static final String INVITE_FRIENDS_QQ = "invite_friends_qq"; //邀请好友点击到QQ PV/UV
    public static final String POST_SHARE = "post_share"; //视频详情页面右侧分享按钮点击量 PV
    public static final String POST_SHARE_WECHART = "post_share_wechart"; //视频详情页面右侧分享按钮点击到微信 PV
    public static final String POST_SHARE_WECHARTCIRCLE = "post_share_wechartcircle"; //视频详情页面右侧分享按钮点击到微信朋友圈 PV
    public static final String POST_SHARE_QQ = "post_share_qq"; //视频详情页面右侧分享按钮点击到QQ PV
    //方向相关
    public static final String POST_CLICKCOMMENT = "post_clickComment"; //课程详情页，视频播放器中横幅文字索引 PV
    public static final String POST_USAGESWITCH = "post_usageSwitch"; //有跟练课程观看跟练 PV/UV
    /**
     * Shares its description with POST_USAGESWITCH but has its own value, so the two are reported
     * as separate events.
     */
    public static final String HOTLIST_USAGE_COURSE = "hotList_usage_course";   //有跟练课程观看跟练 PV/UV
    public static final String HOTLIST_USAGE_PRACTICE = "hotList_usage_practice"; //手机演练切换视频播放器镜像模式 PV/UV
    public static final String HOTLIST_USAGE_SHOW = "hotList_usage_show"; //手机可切换成电视镜像显示模式的用户使用 PV/UV
    //无网络下相关
    public static final String HOTLIST_PLAY = "hotList_play"; //有跟练课程观看离线模式 PV/UV
    public static final String HOTLIST_DOWNLOAD = "hotList_download"; //课程回放点击离线按钮直接下载 PV/UV
    public static final String HOTLIST_DISCARD = "hotList_discard"; //课程回放点击放弃播放离线模式 PV/UV
    public static final String POST_AD = "post_ad"; //课程回放播放完毕右方有优数字专辑相关图片点击量 PV
    /**
     * From here on several events have no description; their meaning is given only by the value.
     */
    public static final String CHECK_UPDATE = "check_update";
    public static final String WIFI_DOWNLOAD_SETTING = "wifi_download_setting"; //下载设置wifi下载按钮点击 PV/UV
    public static final String FEED_BACK = "feed_back";   //有优反馈点击量 PV/UV
    public static final String ABOUT_LORRIDOR = "about_lorridor";     //有优关于有优点击量 PV/UV
    /**
     * There are two URL-failure warnings with different values, one prefixed download_url_ and one
     * video_load_url_.
     */
    public static final String DOWNLOAD_URL_FAIL_WARN = "download_url_fail_warn";
    public static final String VIDEO_ACTIVITY_PARTY = "video_activity_party";
    public static final String VIDEO_LOAD_FAIL = "video_load_fail";
    public static final String VIDEO_LOAD_TIME = "video_load_time";
    public static final String VIDEO_PLAY_ERROR = "video_play_error";
    public static final String VIDEO_LOAD_URL_FAIL_WARN = "video_load_url_fail_warn";
    /**
     * 个人中心，登出
     */
    public static final String ACCOUNT_LOGOUT = "account_logout";
    /**
     * 个人中心，微信专用编辑账户
     */
    public static final String ACCOUNT_MODIFI_DATA = "account_modifi_data";
    /**
     * 个人中心，编辑账户
     */
    public static final String ACCOUNT_MODIFI_PASSWORD = "account_modifi_password";

    /**
     * 个人中心，编辑账户，性别
     */
    public static final String ACCOUNT_PERSONALDATA_SEX = "account_personaldata_sex";

    /**
     * 个人中心，编辑昵称
     */
    public static final String ACCOUNT_PERSONALDATA_NICKNAME = "account_personaldata_nickname";

    /**
     * 个人中心，编辑地区
     */
    public static final String ACCOUNT_PERSONALDATA_LOCATION = "account_personaldata_location";

    /**
     * 个人中心，编辑账户，修改头像
     */
    public static final String ACCOUNT_MODIFI_AVATAR = "account_personaldata_avatar";

    /**
     * 个人中心，编辑账户，性别，选男
     */
    public static final String ACCOUNT_PERSONALDATA_SEX_BOY = "account_personaldata_sex_boy";
    /**
     * 个人中心，编辑账户，性别，选女
     */
    public static final String ACCOUNT_PERSONALDATA_SEX_GIRL = "account_personaldata_sex_girl";

    /**
     * The hotList_type_ values end in jianshen, paiwu and guangchang, which differ from the main_
     * list values above (main_jianshencao, main_guangchangwu), so the two sets are not
     * interchangeable.
     */
    public static final String HOTLIST_TYPE_JIANSHEN = "hotList_type_jianshen";
    public static final String HOTLIST_TYPE_PAIWU = "hotList_type_paiwu";
    public static final String HOTLIST_TYPE_GUANGCHANG = "hotList_type_guangchang";
    /**
     * A single value is used here and for TEAM_FOLLOWORCANCLE below, spelled cancle in both; keep
     * that spelling when matching.
     */
    public static final String EXPERT_FOLLOWORCANCLE = "expert_followorcancle";
    public static final String POST_FOLLOWLEARN = "post_followlearn";
    public static final String POST_DOWNLOAD = "post_download";
    public static final String HISTORY_DETAIL_VIDEO = "history_detail_video";
    public static final String HISTORY_DETAIL_DELETE = "history_detail_delete";
    public static final String HISTORY_DETAIL_DELETE_ALL = "history_detail_delete_all";
    /**
     * Four download_ values follow; they are separate from POST_DOWNLOAD and MAIN_DOWNLOAD, which
     * use other prefixes.
     */
    public static final String DOWNLOAD_START = "download_start";
    public static final String DOWNLOAD_FINISH = "download_finish";
    public static final String DOWNLOAD_PAUSE = "download_pause";
    public static final String DOWNLOAD_ERROR = "download_error";
    public static final String POST_FOLLOW = "post_follow";
    public static final String POST_FAV = "post_fav";
    public static final String TEAM_FOLLOWORCANCLE = "team_followorcancle";
    public static final String POST_RECOMMEND = "post_recommend";
    public static final String POST_XINSHANG = "post_xinshang";
}
