/*
 * Opens the download SQLite database through ORMLite, creating the task table on first use and
 * rebuilding it on any version change, and hands out one cached task DAO until the helper is
 * closed.
 */
package lorridor.dancing.hzshupin.download.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import lorridor.dancing.hzshupin.download.manage.DownloadTask;
import lorridor.dancing.hzshupin.download.utils.DownloadLog;

public class DldDatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "db_lorridor";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which drops the task table and
	 * every stored task.
	 */
	private static final int DATABASE_VERSION = 2;
	
	private final String TAG = "DldDatabaseHelper";
	private Dao<DownloadTask, Integer> taskDao = null;
	
	public DldDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			DownloadLog.i(TAG, "onCreate");
			
			// The override cannot throw SQLException, so failures are rethrown as
			// RuntimeException.
			TableUtils.createTable(connectionSource, DownloadTask.class);
		} catch (SQLException e) {
			DownloadLog.e(TAG, "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVer, int newVer) {
		try {
			DownloadLog.i(TAG, "onUpgrade");
			
			// The true flag ignores drop errors, so a missing table does not stop the rebuild.
			TableUtils.dropTable(connectionSource, DownloadTask.class, true);
			
			//after we drop the old databases, we create the new ones
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			DownloadLog.e(TAG, "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}
	
	public Dao<DownloadTask, Integer> getTaskDao() throws SQLException{
		if(taskDao == null)
			taskDao = getDao(DownloadTask.class);
		
		return taskDao;
	}
	
	@Override
	public void close() {
		super.close();
		
		// Clearing the cache makes the next getTaskDao call fetch a fresh DAO.
		taskDao = null ;
	}
}
