/*
 * Implements search-history storage over an ORMLite RuntimeExceptionDao taken from a
 * DatabaseHelper that is created lazily. Every operation goes through getHelper(), so the helper
 * opens on first use and stays open until Release() closes it. A later call after Release() opens
 * a new helper. Adding strips apostrophes and skips keywords that are already stored, so each
 * keyword is kept at most once through this class. Listing returns rows newest first by descending
 * id.
 */
package lorridor.dancing.hzshupin.db.bean;

import android.content.Context;
import android.database.SQLException;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

import lorridor.dancing.hzshupin.db.DatabaseHelper;

public class SearchHistoryISqlImpl implements SearchHistoryISql {

	private DatabaseHelper databaseHelper = null;
	private Context mContext = null;
	public SearchHistoryISqlImpl(Context context) {
		mContext = context;
	}
	
	/**
	 * Closes this instance's helper if one was opened; safe to call more than once.
	 */
	public void Release()
	{
		if(databaseHelper != null)
		{
			databaseHelper.close();
			databaseHelper = null;
		}
	}
	
	/**
	 * Single helper per instance; the null check makes repeated calls reuse it until Release()
	 * clears the field.
	 */
	private DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = new DatabaseHelper(mContext);
		}
		return databaseHelper;
	}
	@Override
	public void addSearchHistory(SearchHistoryDB key) throws SQLException {
		if(key != null){
			// The caller's object is changed in place to the stripped keyword; a keyword made only
			// of apostrophes, such as two quote marks, becomes empty and nothing is stored.
			if( key.getKeyword().contains("'")){
				String keyWord = key.getKeyword();
				keyWord = keyWord.replace("'", "");
				if(keyWord != null && keyWord.length() > 0 ){
					key.setKeyword(keyWord);
				}else{
					return;
				}
			}
			
			RuntimeExceptionDao<SearchHistoryDB, Integer> keywordDao = getHelper().getSearchHistoryDao();
			// Duplicate check by keyword: when a match exists nothing is written, so the row
			// stored first keeps its id and its place in the newest-first order.
			if(querySearchHistory(key) == null)
			{
				keywordDao.createOrUpdate(key);
			}
		}
	}

	@Override
	public SearchHistoryDB querySearchHistory(SearchHistoryDB key) throws SQLException {
		SearchHistoryDB keyItem = null;
		if(key != null)
		{
			RuntimeExceptionDao<SearchHistoryDB, Integer> keywordDao = getHelper().getSearchHistoryDao();
			List<SearchHistoryDB> keys = null;
			// Exact match on the keyword column; only the first match is returned, and null is
			// returned when there is none or when key is null.
			keys=keywordDao.queryForEq("keyword", key.getKeyword());
			if(keys!=null && keys.size()>0){
				keyItem=keys.get(0);
			}
		}
		return keyItem;
	}

	@Override
	public List<SearchHistoryDB> queryAllSearchHistory() throws SQLException {
		RuntimeExceptionDao<SearchHistoryDB, Integer> keywordDao = getHelper().getSearchHistoryDao();
		List<SearchHistoryDB> list = null;
		try {
			list = (List<SearchHistoryDB>) keywordDao.queryBuilder().orderBy("id", false).query();
			// Seven or more rows are cut to the five newest, while six or fewer are all returned.
			// If the query throws java.sql.SQLException, the trace is printed and null is
			// returned.
			if(list.size()>6){
				list=list.subList(0, 5);
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void deleteSearchHistory(SearchHistoryDB key) throws SQLException {
		if(key != null)
		{
			RuntimeExceptionDao<SearchHistoryDB, Integer> keywordDao = getHelper().getSearchHistoryDao();
			// ORMLite deletes by the object's id field, so key must carry the stored id, not just
			// a matching keyword.
			keywordDao.delete(key);
		}
	}

	@Override
	public void deleteAllSearchHistory() throws SQLException {
		// Every stored row, not the capped list that queryAllSearchHistory returns.
		List<SearchHistoryDB> keys = getHelper().getSearchHistoryDao().queryForAll();
		if(keys != null)
		{
			if(keys.size() > 0)
			{
				for(SearchHistoryDB key: keys)
				{
					deleteSearchHistory(key);
				}
			}
		}
	}
}
