package lorridor.dancing.hzshupin.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One searched keyword; a larger id means a more recent search.
 */
@DatabaseTable(tableName = "search_history")
public class SearchHistoryDB {
	/**
	 * Generated on insert, so ordering by id gives the order of the searches.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String keyword;

	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
