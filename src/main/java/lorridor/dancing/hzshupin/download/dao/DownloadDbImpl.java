/*
 * Stores download tasks through ORMLite, taking the database helper lazily from OpenHelperManager
 * and asking it for the task DAO on every call. Lookups match on the mediaId column, listings
 * filter on downloadStatus values, and writes and deletes go by the task's id. Release should be
 * called when the object is no longer needed, to return the helper it acquired; a later call
 * reacquires one.
 */
package lorridor.dancing.hzshupin.download.dao;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import lorridor.dancing.hzshupin.download.manage.DownloadTask;

public class DownloadDbImpl implements DownloadDbInterface {

	private DldDatabaseHelper databaseHelper = null;
	private Context mContext = null;
	
	public DownloadDbImpl(Context context){
		mContext = context;
	}
	
	/**
	 * Releases only if this object holds a helper, so repeated calls release at most once per
	 * acquisition.
	 */
	public void Release(){
		if(databaseHelper != null){
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}
	/**
	 * Acquires at most one helper reference per object until Release clears the field.
	 */
	private DldDatabaseHelper getHelper() {
		if(databaseHelper == null){
			databaseHelper = OpenHelperManager.getHelper(mContext, DldDatabaseHelper.class);
		}
		return databaseHelper;
	}
	@Override
	public void addDownloadTask(DownloadTask task) throws SQLException {

		// createOrUpdate inserts a new row or overwrites the row with the same id; a null task is
		// ignored.
		if (task != null) {
			Dao<DownloadTask, Integer> taskDao = getHelper().getTaskDao();
			taskDao.createOrUpdate(task);
		}
	}

	@Override
	public void updateDownloadTask(DownloadTask task) throws SQLException {
		if (task!= null) {
			Dao<DownloadTask, Integer> taskDao = getHelper().getTaskDao();
			// use the id of the stored row with the same media id
			DownloadTask ttask = queryDownloadTask(task);
			if(ttask != null && task.getId() != ttask.getId()){
				task.setId(ttask.getId());
			}
			// The update matches by id, so if no stored row has the task's media id and the task's
			// own id matches no row, nothing is written.
			taskDao.update(task);
		}
	}

	@Override
	public DownloadTask queryDownloadTask(int mediaId) throws SQLException {
		DownloadTask downloadTask = null;
		Dao<DownloadTask, Integer> taskDao = getHelper().getTaskDao();
		List<DownloadTask> tasks = taskDao.queryForEq("mediaId", mediaId);
		// Several rows with one media id yield the first one returned; no matching row yields
		// null.
		if (tasks != null && tasks.size() > 0) {
			downloadTask = tasks.get(0);
		}
		
		return downloadTask;
	}

	@Override
	public DownloadTask queryDownloadTask(DownloadTask task) throws SQLException {
		if (task == null)
			return null;
		
		return queryDownloadTask(task.getMediaId());
	}

	@Override
	public List<DownloadTask> queryDownloadTasksAll() throws SQLException {
		Dao<DownloadTask, Integer> taskDao = getHelper().getTaskDao();
		// Descending order puts the highest id first.
		List<DownloadTask> tasks = taskDao.queryBuilder().orderBy("id", false).query();
		
		return tasks;
	}

	@Override
	public List<DownloadTask> queryDownloadedTasksAll() throws SQLException {
		Dao<DownloadTask, Integer> taskDao = getHelper().getTaskDao();
		// Each status query returns the rows whose downloadStatus equals the given constant, or an
		// empty list when none match.
		List<DownloadTask> tasks = taskDao.queryBuilder().where().eq("downloadStatus", 5).query();
		
		return tasks;
	}
	@Override
	public List<DownloadTask> queryStopTasksAll()
			throws SQLException {
		Dao<DownloadTask, Integer> taskDao = getHelper().getTaskDao();
		List<DownloadTask> tasks = taskDao.queryBuilder().where().eq("downloadStatus", 3).query();
		
		return tasks;
	}

	@Override
	public List<DownloadTask> queryPendingTasksAll() throws SQLException {
		Dao<DownloadTask, Integer> taskDao = getHelper().getTaskDao();
		List<DownloadTask> tasks = taskDao.queryBuilder().where().eq("downloadStatus", 1).query();
		
		return tasks;
	}

	@Override
	public List<DownloadTask> queryDownloadingTasksAll() throws SQLException {
		Dao<DownloadTask, Integer> taskDao = getHelper().getTaskDao();
		List<DownloadTask> tasks = taskDao.queryBuilder().where().eq("downloadStatus", 2).query();
		
		return tasks;
	}

	@Override
	public void deleteDownloadTask(DownloadTask task) throws SQLException {
		if (task != null) {
			Dao<DownloadTask, Integer> taskDao = getHelper().getTaskDao();
			// Deletion goes by the task's id, not its media id.
			taskDao.delete(task);
		}
	}

	@Override
	public List<DownloadTask> queryTasksAll() throws SQLException {
		Dao<DownloadTask, Integer> taskDao = getHelper().getTaskDao();
		List<DownloadTask> tasks = taskDao.queryForAll();
		return tasks;
	}
}
