/*
 * Holds float ratios for sizing album, welcome, lesson, feed and share views and avatars. The
 * values are fractions, not pixels. Most lie below 1; WELCOME_SCALE_HEITH, at 1.1, is the only one
 * above.
 */
package lorridor.dancing.hzshupin.constants;

public class ScaleConstants {
	/**
	 * 专辑封面尺寸
	 */
	public static final float ABLUM_RECOMMEND_ITEM_WIDTH = 0.283f;
	/**
	 * 专辑封面高度
	 */
	public static final float ABLUM_RECOMMEND_ITEM_HEIGHT = 0.25f;
	/**
	 * 专辑轮播高度
	 */
	public static final float ABLUM_BANNER_HEIGHT = 0.444f;
	/**
	 * The recommend banner height of 0.222 is half the 0.444 album banner height.
	 */
	public static final float ABLUM_RECOMMEND_BANNER_HEIGHT = 0.222f;
	/**
	 * 专辑宽度
	 */
	public static final float ABLUM_ABLUM_WIDTH = 0.16f;
	
	/**
	 * 尺寸
	 */
	// 欢迎页封面尺寸
	public static final float WELCOME_SCALE_WIDTH = 0.787f;
	public static final float WELCOME_SCALE_HEITH = 1.1f;

	/**
	 * 课程封面尺寸
	 */
	public static final float LESSON_COVER_SCALE = 0.635f;
	/**
	 * 欣赏封面
	 */
	public static final float ENJOY_COVER_SCALE = 0.56f;

	/**
	 * 练习按钮
	 */
	public static final float BTN_PRACTICE_SCALE = 0.6f;
	
	/**
	 * 用戶评论
	 */
	public static final float ABLUM_USER_AVATER = 0.136f;
	/**
	 * The cheer avatar, at 0.11, is smaller than the 0.136 comment avatar.
	 */
	public static final float ABLUM_USER_AVATER_CHEER = 0.11f;
	/**
	 * 用户主页
	 */
	public static final float USER_INFO_AVATER = 0.189f;
	/**
	 * 滔滔不绝
	 */
	public static final float FEED_ITEM_COVER = 0.177f;
	/**
	 * 分享评论
	 */
	public static final float SHARE_FEED_SCALE = 0.18f;
	
	public static final float SHARE_FEED_HEITH = 0.7f;
	public static final float SHARE_FEED_WIDTH = 0.85f;
	public static final float TITLE_WIDTH_MAX = 0.8f;
}
