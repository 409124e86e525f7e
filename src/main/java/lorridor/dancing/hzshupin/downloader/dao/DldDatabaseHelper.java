/*
 * Opens the SQLite database that holds the download-task table and gives out one cached ORMLite
 * DAO for it. onCreate builds the table, and onUpgrade drops it, losing every row, then rebuilds
 * it through onCreate. getTaskDao creates the DAO lazily, and close clears it so that a later call
 * makes a new one.
 */
package lorridor.dancing.hzshupin.downloader.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import lorridor.dancing.hzshupin.download.manage.DownloadTask;
import lorridor.dancing.hzshupin.utils.LorriDorLog;

public class DldDatabaseHelper extends OrmLiteSqliteOpenHelper {

	private final String TAG = "DldDatabaseHelper";
	private static final String DATABASE_NAME = "lorridor_downloader.db";

	/**
	 * Raising this value makes onUpgrade run, which discards all stored tasks.
	 */
	private static final int DATABASE_VERSION = 1;

	private Dao<DownloadTask, Integer> taskDao = null;

	public DldDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			LorriDorLog.i(TAG, "onCreate");
			TableUtils.createTable(connectionSource, DownloadTask.class);

		} catch (SQLException e) {
			LorriDorLog.e(TAG,"Can't create database", e);
			// Rethrown unchecked because the overridden method cannot declare SQLException.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			LorriDorLog.i(TAG, "onUpgrade");
			// The true flag ignores errors, so a missing table does not stop the rebuild.
			TableUtils.dropTable(connectionSource, DownloadTask.class, true);
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			LorriDorLog.e(TAG,"Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}

	public Dao<DownloadTask, Integer> getTaskDao() throws SQLException {
		if (taskDao == null) {
			taskDao = getDao(DownloadTask.class);
		}
		return taskDao;
	}

	@Override
	public void close() {
		super.close();

		taskDao = null;
	}

}
