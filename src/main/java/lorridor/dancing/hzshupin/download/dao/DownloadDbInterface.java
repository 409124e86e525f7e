/*
 * Declares the storage operations for download tasks: insert-or-update, update, single lookup by
 * media id or by a task's media id, status-filtered and full listings, and delete. Every method
 * can throw SQLException, so callers must handle database failures.
 */
package lorridor.dancing.hzshupin.download.dao;

import java.sql.SQLException;
import java.util.List;

import lorridor.dancing.hzshupin.download.manage.DownloadTask;

public interface DownloadDbInterface {

	void addDownloadTask(DownloadTask task) throws SQLException;
	
	void updateDownloadTask(DownloadTask task) throws SQLException;
	
	DownloadTask queryDownloadTask(int mediaId) throws SQLException;
	
	DownloadTask queryDownloadTask(DownloadTask task) throws SQLException;
	
	List<DownloadTask> queryDownloadTasksAll() throws SQLException;
	
	List<DownloadTask> queryDownloadedTasksAll() throws SQLException;
	
	List<DownloadTask> queryStopTasksAll() throws SQLException;
	
	List<DownloadTask> queryPendingTasksAll() throws SQLException;
	
	List<DownloadTask> queryDownloadingTasksAll() throws SQLException;
	
	void deleteDownloadTask(DownloadTask task) throws SQLException;
	
	List<DownloadTask> queryTasksAll() throws SQLException;
}
