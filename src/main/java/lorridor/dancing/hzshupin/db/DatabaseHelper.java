/*
 * Opens the app's SQLite database through OrmLite, creating user-info and search-history tables on
 * first open. Any version change drops both tables and recreates them, so their stored rows are
 * discarded. The DAOs are built on first request and cached in this helper instance.
 */
package lorridor.dancing.hzshupin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import lorridor.dancing.hzshupin.db.bean.SearchHistoryDB;
import lorridor.dancing.hzshupin.db.bean.UserInfoDB;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DB_NAME = "lorridor.db";

	/**
	 * Raising this value makes the next open run onUpgrade, which empties both tables.
	 */
	private static final int DB_VERSION = 2;

	private RuntimeExceptionDao<UserInfoDB, Integer> mUserInfoDB = null;
	private RuntimeExceptionDao<SearchHistoryDB, Integer> mSearchHistoryDB = null;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, UserInfoDB.class);
			TableUtils.createTable(connectionSource, SearchHistoryDB.class);
		} catch (SQLException e) {
			// The callback signature cannot throw the checked SQLException, so it is rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true flag ignores errors, such as when a table does not exist yet.
			TableUtils.dropTable(connectionSource, UserInfoDB.class, true);
			TableUtils.dropTable(connectionSource, SearchHistoryDB.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Built on the first call and reused by later calls on this helper.
	 */
	public RuntimeExceptionDao<UserInfoDB, Integer> getUserInfoDao() {
		if (mUserInfoDB == null) {
			mUserInfoDB = getRuntimeExceptionDao(UserInfoDB.class);
		}
		return mUserInfoDB;
	}
	
	public RuntimeExceptionDao<SearchHistoryDB, Integer> getSearchHistoryDao() {
		if (mSearchHistoryDB == null) {
			mSearchHistoryDB = getRuntimeExceptionDao(SearchHistoryDB.class);
		}
		return mSearchHistoryDB;
	}
}
