/*
 * Stores and looks up download tasks in the local database through one helper, which is taken from
 * OpenHelperManager on first use and kept until Release returns it. Every operation fetches the
 * helper's cached DAO. Lookups and updates match tasks by mediaId, and the list queries filter on
 * the downloadStatus column. Release should follow use so that the manager's reference count on
 * the shared helper drops, and a call after Release acquires the helper again.
 */
package lorridor.dancing.hzshupin.downloader.dao;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import lorridor.dancing.hzshupin.download.dao.DownloadDbInterface;
import lorridor.dancing.hzshupin.download.manage.DownloadTask;

public class ISqlImpl implements DownloadDbInterface {

	/**
	 * Null until the first database call, and null again after Release.
	 */
	private DldDatabaseHelper databaseHelper = null;

	private Context mContext = null;

	public ISqlImpl(Context context) {
		mContext = context;
	}

	public void Release() {
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}

	private DldDatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(mContext,
					DldDatabaseHelper.class);
		}
		return databaseHelper;
	}

	/**
	 * 添加一个任务到数据库
	 */
	@Override
	public void addDownloadTask(DownloadTask task) throws SQLException {

		if (task != null) {
			Dao<DownloadTask, Integer> taskDao = getHelper().getTaskDao();
			
			//if find the task exist,update it
			//else create a new task
			taskDao.createOrUpdate(task);
		}
	}

	/**
	 * update download task
	 */
	@Override
	public void updateDownloadTask(DownloadTask task) throws SQLException {
		if (task != null) {
			Dao<DownloadTask, Integer> taskDao = getHelper().getTaskDao();
			
			// Looks up the stored row with the same mediaId. If that row has a different id, the
			// task takes that id so update writes to the existing row instead of matching by the
			// caller's id.
			DownloadTask ttask = queryDownloadTask(task);
			
			if(ttask != null && task.getId() != ttask.getId())
			{
				task.setId(ttask.getId());
			}
			
			taskDao.update(task);
		}
	}

	/**
	 * query one downloadtask by the media id
	 */
	@Override
	public DownloadTask queryDownloadTask(DownloadTask task)
			throws SQLException {
		DownloadTask ttask = null;
		if (task != null) {
			Dao<DownloadTask, Integer> taskDao = getHelper().getTaskDao();
			// When several rows share the mediaId, only the first one returned is used, and no
			// match gives null.
			List<DownloadTask> tasks = taskDao.queryForEq("mediaId",
					task.getMediaId());
			if (tasks != null && tasks.size() > 0) {
				ttask = tasks.get(0);
			}
		}

		return ttask;
	}

	/**
	 * get all the tasks
	 */
	@Override
	public List<DownloadTask> queryDownloadTasksAll() throws SQLException {
		Dao<DownloadTask, Integer> taskDao = getHelper().getTaskDao();
		// Sorted by id in descending order, with the highest id first.
		return taskDao.queryBuilder().orderBy("id", false).query();
	}

	/**
	 * get all the downloaded tasks
	 */
	@Override
	public List<DownloadTask> queryDownloadedTasksAll() throws SQLException {
		Dao<DownloadTask, Integer> taskDao = getHelper().getTaskDao();
		// Filters on status value 5, and the other list queries below use 2, 3 and 1 in the same
		// column.
		return taskDao.queryBuilder().where()
				.eq("downloadStatus", "5").query();
	}

	/**
	 * get all the downloading tasks
	 */
	@Override
	public List<DownloadTask> queryDownloadingTasksAll() throws SQLException {
		Dao<DownloadTask, Integer> taskDao = getHelper().getTaskDao();
		return taskDao.queryBuilder().where()
				.eq("downloadStatus", "2").query();
	}

	@Override
	public void deleteDownloadTask(DownloadTask task) throws SQLException {
		if (task != null) {
			Dao<DownloadTask, Integer> taskDao = getHelper().getTaskDao();
			taskDao.delete(task);
		}
	}

	@Override
	public DownloadTask queryDownloadTask(int mediaId) throws SQLException {
		List<DownloadTask> tasks = getHelper().getTaskDao().queryForEq("mediaId", mediaId);
		// Returns the first row with this mediaId, or null when none match.
		return tasks.size() > 0 ? tasks.get(0) : null;
	}

	@Override
	public List<DownloadTask> queryStopTasksAll() throws SQLException {
		Dao<DownloadTask, Integer> taskDao = getHelper().getTaskDao();
		return taskDao.queryBuilder().where()
				.eq("downloadStatus", 3).query();
	}

	@Override
	public List<DownloadTask> queryPendingTasksAll() throws SQLException {
		Dao<DownloadTask, Integer> taskDao = getHelper().getTaskDao();
		return taskDao.queryBuilder().where()
				.eq("downloadStatus", 1).query();
	}

	@Override
	public List<DownloadTask> queryTasksAll() throws SQLException {
		// Unlike queryDownloadTasksAll, these rows come back in no set order.
		return getHelper().getTaskDao().queryForAll();
	}

}
