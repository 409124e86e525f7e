/*
 * Reads and writes rows of video_download on the handle handed over by DBUtils, keyed by vid with
 * at most one row per video. Both add methods check for an existing row, then update it or insert
 * a new one; each progress setter updates one column of that row. The done flag (1 finished, 0
 * not) decides whether a row appears in the downloaded or the downloading queries. Methods that
 * return a Cursor leave closing it to the caller, while single-value lookups close theirs in
 * finally.
 */
package lorridor.dancing.hzshupin.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import lorridor.dancing.hzshupin.download.utils.DownloadFileUtils;
import lorridor.dancing.hzshupin.download.utils.DownloadInfo;
import lorridor.dancing.hzshupin.download.manage.DownloadTask;

/**
 * 视频下载相关 SQLite 数据库工具类
 */
public class DBUtilsOfDownload implements DBConst {

    /**
     * Owned by DBUtils; nothing here closes it.
     */
    private SQLiteDatabase db;

    public DBUtilsOfDownload(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * 判断视频是否已被添加到下载记录表
     */
    public boolean videoIsInDownloadRecord(int videoId) {
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_VIDEO_DOWNLOAD, new String[]{"vid"},
                    "vid=?", new String[]{String.valueOf(videoId)}, null,
                    null, null);
            // True when at least one row matches; any exception, such as a missing table, reads as
            // not recorded.
            return cursor.moveToNext();
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 添加下载任务
     */
    public void addVideoDownload(DownloadTask item) {
        // Leaves total_size, complete_size, done, share_link and checksum out, so an update keeps
        // their old values and an insert leaves them NULL; an inserted row matches neither done=1
        // nor done=0 until updateDownloadState sets done.
        int videoId = item.getMediaId();
        ContentValues values = new ContentValues();
        values.put("vid", videoId);
        values.put("title", item.getTitle());
        values.put("image", item.getImageUrl());
        values.put("url", item.getDownloadUrl());
        values.put("updatetime", System.currentTimeMillis()); //当前时间戳
        // The file name comes from the title, e.g. title "Intro" gives "Intro.mp4".
        values.put("filename", item.getTitle()+".mp4");
        values.put("authorteamname", item.getAuthorTeamName());
        values.put("type", item.getType());
        values.put("level", item.getLevel());
        values.put("attenderviewcount", item.getAttenderViewCount());
        values.put("targeturl",item.getTargetUrl());

        if (videoIsInDownloadRecord(videoId)) {
            db.update(TABLE_VIDEO_DOWNLOAD, values, "vid=?", new String[]{String.valueOf(videoId)});
        } else {
            db.insert(TABLE_VIDEO_DOWNLOAD, null, values);
        }
    }

    /**
     * 添加收藏视频
     */
    public void addFavVideo(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("vid", info.getVideoId());
        values.put("title", info.getVideoTitle());
        values.put("image", info.getVideoImage());
        values.put("url", info.getVideoFirstDownloadUrl());
        values.put("updatetime", System.currentTimeMillis()); //当前时间戳
        values.put("filename", info.getFileName());
        values.put("total_size", info.getTotalSize());
        // Progress and done are reset even when the row already exists, so re-adding a video puts
        // it back among the downloading rows.
        values.put("complete_size", 0);
        values.put("done", 0);
        values.put("authorteamname", info.getAuthorTeamName());
        values.put("type", info.getType());
        values.put("level", info.getLevel());
        values.put("attenderviewcount", info.getAttenderViewCount());
        values.put("share_link",info.getShareLink());
        values.put("targeturl",info.getTargetUrl());

        if (videoIsInDownloadRecord(info.getVideoId())) {
            db.update(TABLE_VIDEO_DOWNLOAD, values, "vid=?", new String[]{String.valueOf(info.getVideoId())});
        } else {
            db.insert(TABLE_VIDEO_DOWNLOAD, null, values);
        }
    }

    public Cursor getDownloadedVideos() {
        // Ordered by total_size, largest first; DBUtils exposes the updatetime-ordered variant
        // instead.
        return db.query(TABLE_VIDEO_DOWNLOAD, COLUMNS_TABLE_VIDEO_DOWNLOAD, "done=1", null, null, null, "total_size desc");
    }

    public Cursor getDownloadedVideosTimeDesc() {
        return db.query(TABLE_VIDEO_DOWNLOAD, COLUMNS_TABLE_VIDEO_DOWNLOAD,
                "done=1", null, null, null, "updatetime desc");
    }

    public String getDownloadedVideoFileName(DownloadFileUtils fileUtils,int videoId) {
        String fileName;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_VIDEO_DOWNLOAD,
                    new String[]{"filename"}, "vid=? and done=1", new String[]{String.valueOf(videoId)}, null, null, null);

            // Returns a name only when a finished row exists and fileUtils reports that file as
            // existing; otherwise null.
            if (cursor.moveToNext()) {
                 fileName = cursor.getString(cursor.getColumnIndex("filename"));
                if(!fileUtils.fileExists(fileName)){
                    return null;
                }
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileName;
    }

    public boolean hasDownloadedVideos() {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_VIDEO_DOWNLOAD, COLUMNS_TABLE_VIDEO_DOWNLOAD, "done=1", null, null, null, "total_size desc");
            // Only needs to know whether any finished row exists, so the sort order does not
            // change the result.
            if (cursor.moveToNext())
                result = true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public Cursor getDownloadingVideos() {
        // Rows whose done is NULL are not returned.
        return db.query(TABLE_VIDEO_DOWNLOAD, COLUMNS_TABLE_VIDEO_DOWNLOAD,
                "done=0", null, null, null, null);
    }

    public void updateCompleteSize(int vid, long completeSize) {
        ContentValues values = new ContentValues();
        values.put("complete_size", completeSize);
        // Updates nothing and creates no row when vid has no record; the same holds for the other
        // setters below.
        db.update(TABLE_VIDEO_DOWNLOAD, values, "vid=?",
                new String[]{String.valueOf(vid)});
    }

    /**
     * 更新 total_size
     */
    public void updateTotalSize(int vid, long totalSize) {
        ContentValues values = new ContentValues();
        values.put("total_size", totalSize);
        db.update(TABLE_VIDEO_DOWNLOAD, values, "vid=?",
                new String[]{String.valueOf(vid)});
    }

    /**
     * 更新下载地址
     */
    public void updateDownloadUrl(int vid, String downloadUrl) {
        ContentValues values = new ContentValues();
        values.put("url", downloadUrl);
        db.update(TABLE_VIDEO_DOWNLOAD, values, "vid=?",
                new String[]{String.valueOf(vid)});
    }

    public void updateDownloadState(int vid, boolean downloadSuccess) {
        ContentValues values = new ContentValues();
        // Stores the boolean as 1 or 0, the values the done=1 and done=0 queries match.
        values.put("done", downloadSuccess ? 1 : 0);
        db.update(TABLE_VIDEO_DOWNLOAD, values, "vid=?",
                new String[]{String.valueOf(vid)});
    }
    public void updateDownloadCorrectness(int vid, boolean correctness) {
        ContentValues values = new ContentValues();
        // The checksum column holds this 1 or 0 correctness flag, not a hash.
        values.put("checksum", correctness ? 1 : 0);
        db.update(TABLE_VIDEO_DOWNLOAD, values, "vid=?",
                new String[]{String.valueOf(vid)});
    }

    /**
     * 从下载记录中删除下载任务
     */
    public void deleteDownloadRecord(int vid) {
        db.delete(TABLE_VIDEO_DOWNLOAD, "vid=?", new String[]{String.valueOf(vid)});
    }

    public boolean isDownloadFinished(int vid) {
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_VIDEO_DOWNLOAD, new String[]{"done"},
                    "vid=?", new String[]{String.valueOf(vid)}, null, null,
                    null);
            // True only when the row exists and its done value reads 1; a missing row gives false.
            if (cursor.moveToNext()
                    && cursor.getInt(cursor.getColumnIndex("done")) == 1) {
                return true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 查询视频总大小
     */
    public long getTotalSize(int vid) {
        long totalSize = 0;
        Cursor cursor = null;
        try {
            // Selects every listed column but reads only total_size; a missing row leaves the
            // result 0.
            cursor = db.query(TABLE_VIDEO_DOWNLOAD, COLUMNS_TABLE_VIDEO_DOWNLOAD, "vid=?", new String[]{String.valueOf(vid)}, null, null, null);
            if (cursor.moveToNext()) {
                totalSize = cursor.getLong(cursor.getColumnIndex("total_size"));
            }
        } catch (StackOverflowError error) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return totalSize;
    }

    /**
     * Unlike getDownloadedVideoFileName, returns the stored name whatever the done state and
     * without checking the file; null only when no row exists.
     */
    public String getFileName(int vid) {
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_VIDEO_DOWNLOAD,
                    new String[] { "filename" }, "vid=?",
                    new String[] { String.valueOf(vid) }, null, null, null);
            if (cursor.moveToNext()) {
                return cursor.getString(cursor.getColumnIndex("filename"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

}
