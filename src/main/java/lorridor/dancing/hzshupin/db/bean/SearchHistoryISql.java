/*
 * Declares the search-history storage operations (add, find one, list, delete one, delete all),
 * each declared as able to throw SQLException.
 */
package lorridor.dancing.hzshupin.db.bean;

import android.database.SQLException;

import java.util.List;

public interface SearchHistoryISql {
	void addSearchHistory(SearchHistoryDB SearchHistoryDB) throws SQLException;
	SearchHistoryDB querySearchHistory(SearchHistoryDB type) throws SQLException;
	List<SearchHistoryDB> queryAllSearchHistory() throws SQLException;
	void deleteSearchHistory(SearchHistoryDB SearchHistoryDB) throws SQLException;
	void deleteAllSearchHistory() throws SQLException;
}
