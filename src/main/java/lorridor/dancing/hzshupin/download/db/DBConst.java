/*
 * Shared names for the download SQLite database: file name, schema version and table names, used
 * by DBUtils and DBUtilsOfDownload.
 */
package lorridor.dancing.hzshupin.download.db;

public interface DBConst {

    public static final String DB_NAME = "db_lorridor_v1";  //视频数据库名称 (db_lorridor is the ORMLite one of download.dao)
    public static final int DB_VERSION = 1;      //数据库版本号
    public static final String TABLE_VIDEO_FAV = "video_fav";
    public static final String TABLE_VIDEO_DOWNLOAD = "video_download";

    /**
     * Column order of the video_download table without the done column; the download queries
     * select these.
     */
    public static final String[] COLUMNS_TABLE_VIDEO_DOWNLOAD = {"vid", "title", "image", "url", "updatetime", "filename", "total_size",
            "complete_size", "authorteamname", "type", "level", "attenderviewcount", "share_link", "targeturl", "checksum"};

}
