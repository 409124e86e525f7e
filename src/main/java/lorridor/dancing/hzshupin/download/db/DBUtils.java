/*
 * Keeps one process-wide object that opens the download database through its inner
 * SQLiteOpenHelper and passes each video-download call on to a single DBUtilsOfDownload built on
 * the same writable handle. The first getInstance call opens the file, which makes the helper run
 * onCreate (creating video_download) or onUpgrade (migrating the old favourites table). The
 * helper's getData runs any SQL text and returns a result cursor plus a status cursor.
 */
package lorridor.dancing.hzshupin.download.db;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import lorridor.dancing.hzshupin.download.utils.DownloadFileUtils;
import lorridor.dancing.hzshupin.download.utils.DownloadInfo;
import lorridor.dancing.hzshupin.download.manage.DownloadTask;
import lorridor.dancing.hzshupin.utils.LorriDorLog;

/**
 * SQLite数据库工具类
 */
public class DBUtils implements DBConst {

    /**
     * The single instance; whichever getInstance call runs first fixes the database name and
     * version for the rest of the process.
     */
    protected volatile static DBUtils uniqueDBUtils = null;
    /**
     * Static handle opened in the constructor and shared with DBUtilsOfDownload; each construction
     * replaces it.
     */
    protected static SQLiteDatabase db;
    private DatabaseHelper databaseHelper;
    private DBUtilsOfDownload utilsOfDownload;

    /**
     * Opening the writable database here runs onCreate or onUpgrade first, so the table exists
     * before DBUtilsOfDownload receives the handle.
     */
    private DBUtils(Context context, String path, int version) {
        databaseHelper = new DBUtils.DatabaseHelper(context, path, version);
        db = this.databaseHelper.getWritableDatabase();
        initAllUtils(db);
    }

    private void initAllUtils(SQLiteDatabase db) {
        utilsOfDownload = new DBUtilsOfDownload(db);
    }

    /**
     * Creates the instance lazily; once one exists, the arguments are ignored, e.g.
     * getInstance(ctx, "other", 2) after getInstance(ctx) still returns the db_lorridor_v1
     * instance.
     */
    public static DBUtils getInstance(Context context, String path,
                                      int version) {
        if (uniqueDBUtils == null) {
            uniqueDBUtils = new DBUtils(context, path, version);
        }
        return uniqueDBUtils;
    }

    public static DBUtils getInstance(Context context) {
        return getInstance(context, DB_NAME, DB_VERSION);
    }

    /**
     * Also creates the singleton if it does not exist yet, so this can open the database.
     */
    public static DatabaseHelper getDatabaseHelper(Context mContext) {
        return getInstance(mContext).databaseHelper;
    }

    /******************************************************************************
     * ************************** 视频下载 ******************************
     ******************************************************************************/

    public boolean videoIsInDownloadRecord(int videoId) {
        return utilsOfDownload.videoIsInDownloadRecord(videoId);
    }

    public void addVideoDownload(DownloadTask item) {
        utilsOfDownload.addVideoDownload(item);
    }

    /**
     * Returns finished rows, newest updatetime first; the caller must close the cursor.
     */
    public Cursor getDownloadedVideos() {
        return utilsOfDownload.getDownloadedVideosTimeDesc();
    }

    public String getDownloadedVideoFileName(DownloadFileUtils fileUtils,int videoId) {
       return utilsOfDownload.getDownloadedVideoFileName(fileUtils, videoId);
    }

    public boolean hasDownloadedVideos() {
        return utilsOfDownload.hasDownloadedVideos();
    }

    public Cursor getDownloadingVideos() {
        return utilsOfDownload.getDownloadingVideos();
    }

    public void addFavVideo(DownloadInfo info) {
        utilsOfDownload.addFavVideo(info);
    }

    /**
     * Runs the same vid lookup as videoIsInDownloadRecord.
     */
    public boolean hasDownloadVideoRecord(int vid) {
        return utilsOfDownload.videoIsInDownloadRecord(vid);
    }

    public void updateCompleteSize(int vid, long completeSize) {
        utilsOfDownload.updateCompleteSize(vid, completeSize);
    }

    public void updateTotalSize(int vid, long totalSize) {
        utilsOfDownload.updateTotalSize(vid, totalSize);
    }

    public void updateDownloadUrl(int vid, String downloadUrl) {
        utilsOfDownload.updateDownloadUrl(vid, downloadUrl);
    }

    public void updateDownloadState(int vid, boolean downloadSuccess) {
        utilsOfDownload.updateDownloadState(vid, downloadSuccess);
    }

    public void updateDownloadCorrectness(int vid, boolean correctness) {
        utilsOfDownload.updateDownloadCorrectness(vid, correctness);
    }

    public void deleteDownloadRecord(int vid) {
        utilsOfDownload.deleteDownloadRecord(vid);
    }

    public boolean isDownloadFinished(int vid) {
        return utilsOfDownload.isDownloadFinished(vid);
    }

    public long getTotalSize(int vid) {
        return utilsOfDownload.getTotalSize(vid);
    }

    public String getFileName(int vid) {
        return utilsOfDownload.getFileName(vid);
    }

    /**
     * A fresh install creates only the video_download table; there is no video_fav table.
     */
    private void createDatabase(SQLiteDatabase db) {
        addTableVideoDownload(db);
    }

    /**
     * Non-static inner class so its callbacks can reach the outer createDatabase and
     * addTableVideoDownload.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Used only by the two-argument constructor; DBUtils passes its version explicitly.
         */
        public static final int VERSION = 3;

        public DatabaseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        public DatabaseHelper(Context context, String name, int version) {
            this(context, name, null, version);
        }

        public DatabaseHelper(Context context, String name) {
            this(context, name, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createDatabase(db);
            LorriDorLog.d("alter", "done");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            // Migrates in a fixed order: rename the favourites table, add share_link so the later
            // SELECT can name it, move the table aside to free its name, create the current
            // schema, copy rows, then drop the copy.
            if (oldVersion == 1) {
                LorriDorLog.d("onUpgrade", "onUpgrade");
                String alter = "ALTER TABLE " + TABLE_VIDEO_FAV + " "
                        + "RENAME TO " + TABLE_VIDEO_DOWNLOAD + ";";
                db.execSQL(alter);
                LorriDorLog.d("alter", "done");
                String addParem = "ALTER TABLE " + TABLE_VIDEO_DOWNLOAD + " " + "ADD COLUMN share_link text";
                db.execSQL(addParem);
                alter = "ALTER TABLE " + TABLE_VIDEO_DOWNLOAD + " " + "RENAME TO _temp_video_down";
                db.execSQL(alter);
                addTableVideoDownload(db);

                // The INSERT gives no column list, so the 16 SELECT names must keep the exact
                // column order of addTableVideoDownload.
                String insertData = "INSERT INTO " + TABLE_VIDEO_DOWNLOAD + " SELECT " + "vid" + "," + "title" +
                        "," + "image" + "," + "url" + "," + "updatetime" + "," + "filename" + "," + "total_size" + "," +
                        "complete_size" + "," + "done" + "," + "authorteamname" + "," + "type" + "," + "level" + "," +
                        "attenderviewcount" + "," + "share_link" + "," + "targeturl" + "," + "checksum" + " from _temp_video_down";

                db.execSQL(insertData);
                String dropTemporary = "DROP TABLE _temp_video_down";
                db.execSQL(dropTemporary);

            }
            // Only for a stored version below 1; adds the checksum column in place.
            if (oldVersion < 1) {
                String addChecksum = "ALTER TABLE " + TABLE_VIDEO_DOWNLOAD + " " + "ADD COLUMN checksum int";
                db.execSQL(addChecksum);
            }


        }

        /**
         * Runs Query with no bind arguments and returns two entries: index 0 holds the result
         * cursor, moved to its first row, or null when there are no rows or an error; index 1
         * holds a one-column cursor whose single row is "Success" or the exception message.
         */
        public ArrayList<Cursor> getData(String Query) {
            //get writable database
            SQLiteDatabase sqlDB = getWritableDatabase();
            String[] columns = new String[]{"mesage"};
            //an array list of cursor to save two cursors one has results from the query
            //other cursor stores error message if any errors are triggered
            ArrayList<Cursor> alc = new ArrayList<Cursor>(2);
            MatrixCursor Cursor2 = new MatrixCursor(columns);
            alc.add(null);
            alc.add(null);


            try {
                String maxQuery = Query;
                //execute the query results will be save in Cursor c
                Cursor c = sqlDB.rawQuery(maxQuery, null);


                //add value to cursor2
                Cursor2.addRow(new Object[]{"Success"});

                alc.set(1, Cursor2);
                // A query with zero rows leaves index 0 null, so callers get [null, "Success"].
                if (null != c && c.getCount() > 0) {
                    alc.set(0, c);
                    c.moveToFirst();

                    return alc;
                }
                return alc;
            } catch (SQLException sqlEx) {
                LorriDorLog.d("printing exception", sqlEx.getMessage());
                //if any exceptions are triggered save the error message to cursor an return the arraylist
                Cursor2.addRow(new Object[]{"" + sqlEx.getMessage()});
                alc.set(1, Cursor2);
                return alc;
            } catch (Exception ex) {

                LorriDorLog.d("printing exception", ex.getMessage());

                //if any exceptions are triggered save the error message to cursor an return the arraylist
                Cursor2.addRow(new Object[]{"" + ex.getMessage()});
                alc.set(1, Cursor2);
                return alc;
            }


        }
    }

    /**
     * 创建下载数据表，会在 {@link #createDatabase(SQLiteDatabase)} 与
     * {@link DatabaseHelper#onUpgrade(SQLiteDatabase, int, int)} 时被调用
     */
    private void addTableVideoDownload(SQLiteDatabase db) {
        // vid is the primary key, so the table holds at most one row per video.
        String sql = "CREATE TABLE " + TABLE_VIDEO_DOWNLOAD + "(" + "vid int primary key" + ","
                + "title varchar(40)" + "," + "image text" + "," + "url text" + ","
                + "updatetime int" + "," + "filename varchar(40)" + ","
                + "total_size int" + "," + "complete_size int" + ","
                + "done int" + "," + "authorteamname text" + "," + "type int" + "," + "level int" + ","
                + "attenderviewcount int" + "," + "share_link text" + "," + "targeturl text" + "," + "checksum int" + ")";
        db.execSQL(sql);
    }

}
