/*
 * Holds shared string keys, action names, ranking type values and video quality values, plus a
 * default page size and a limit on selected pictures. The strings follow three styles, so a new
 * key should match the style of its neighbours: "tv.lorridor." names, "lorridor.dancing.hzshupin."
 * actions and bare upper-case names.
 */
package lorridor.dancing.hzshupin.constants;

import java.io.File;

public class StringConstants {

	/**
	 * ACTION_LESSON_RATING, ACTION_LESSON_REPORT, ACTION_FEED_DEL, ACTION_LOGIN and
	 * ACTION_NEW_FEED write this prefix out literally. Changing it here leaves them unchanged.
	 */
	private static final String ACIONT_BASE = "lorridor.dancing.hzshupin.";

	/**
	 * DATA_LIST is the base name. DATA_LIST_PAGE_START and the other DATA_LIST_ keys below are
	 * separate strings that add suffixes to it.
	 */
	public static final String DATA_LIST = "DATA_LIST";

	/**
	 * The picture folder is built with the platform separator, so it is "/lorridor" on Android.
	 */
	public static final String TAKE_PIC_SAVE_PATH = File.separator + "lorridor";
	/**
	 * The suffix includes its leading dot, so it can be appended to a file name directly.
	 */
	public static final String TAKE_PIC_POSTFIX = ".jpg";
	public static final String FROM_MAIN = "FROM_MAIN";
	
	/**
	 * The "tv.lorridor" extras use the reverse-domain style. The other extras are bare upper-case
	 * names.
	 */
	public static final String DATA_REPORT = "tv.lorridor.data.report";
	public static final String DATA_EXTRA = "tv.lorridor.data";
	public static final String DATA_INT = "tv.lorridor.DATA_INT";
	public static final String DATA_URI = "tv.lorridor.data.URI";
	public static final String EXTRA_LIST = "EXTRA_LIST";
	public static final String EXTRA_ITEM = "EXTRA_ITEM";
	public static final String EXTRA_AREA = "EXTRA_AREA";
	/* 传递使用模式 */
	public static final String EXTRA_USEMODEL = "EXTRA_USEMODEL";
	public static final String EXTRA_MOBILE = "EXTRA_MOBILE";
	public static final String EXTRA_VERFIY_CODE = "EXTRA_VERFIY_CODE";
	
	public static final String DATA_FROM_INVITE_CREDIT = "DATA_FROM_INVITE_CREDIT";
	public static final String DATA_FROM_INVITE_URI = "DATA_FROM_INVITE_URI";
	public static final String DATA_ALBUM_TYPE = "DATA_ALBUM_TYPE";
	
	/**
	 * These two actions use the tv.lorridor prefix, unlike the lorridor.dancing.hzshupin actions
	 * further down. Code that compares an action must use the exact string.
	 */
	public static final String ACTION_REMOVE_PIC = "tv.lorridor.action.REMOVE_PIC";
	public static final String ACTION_PLATE = "tv.lorridor.action.ACTION_PLATE";
	

    /*  视频画质-高画质 */
    public static final String VIDEO_QUALITY_H = "high";
    /*  视频画质-普通画质 */
    public static final String VIDEO_QUALITY_N = "normal";

	public static final String ACTION_LESSON_RATING = "lorridor.dancing.hzshupin.ACTION_LESSON_RATING";
	public static final String ACTION_LESSON_REPORT = "lorridor.dancing.hzshupin.ACTION_LESSON_REPORT";

	/* 排行榜 */
	/* 达人 */
	public static final String TYPE_EXPERT = "expert";
	/* 乐队 */
	public static final String TYPE_TEAM = "team";
	/* 专辑 */
	public static final String TYPE_TOPIC = "topic";
	public static final String DATA_LIST_PAGE_START = "DATA_LIST_PAGE_START";
	public static final String DATA_LIST_PAGE_END = "DATA_LIST_PAGE_END";
	public static final String DATA_LIST_PAGE_INDEX = "DATA_LIST_PAGE_INDEX";
	public static final String DATA_LIST_EXPERT = "DATA_LIST_EXPERT";
	public static final String DATA_NAME = "DATA_NAME";
	/*  数据ID */
	public static final String DATA_ID = "DATA_ID";
	/*  动态Item在列表中的位置 */
	public static final String DATA_ITEM_POSTION = "";
	/*  动态Item的ID */
	public static final String DATA_ITEM_ID = "";
	/*  默认页面Size */
	public static final int DEFAULT_PAGE_SIZE = 15;
	public static final String ACTION_FEED_DEL = "lorridor.dancing.hzshupin.FEED_DEL";
	/* 教程课程评分 */
	public static final String DATA_RATING = "tv.lorridor.data.rating";
	public static final String DATA_USER_IS_TEAM = "DATA_USER_IS_TEAM";
	public static final String ACTION_LOGIN = "lorridor.dancing.hzshupin.LOGIN";
	public static final String ACTION_NEW_FEED = "lorridor.dancing.hzshupin.NEW_FEED";

	/* 可以选择的图片张数 */
	public static final int MAX_SELECT_PIC = 3 ;

	public static final String SELECTED_PIC_COUNT = "SELECTED_PIC_COUNT";
	/**
	 * MORE_TAG is the lower-case "more", unlike the upper-case key names around it.
	 */
	public static final String MORE_TAG = "more";
	
}
