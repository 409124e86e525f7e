/*
 * Holds a search's keyword, result type and paging as plain fields. The ints start at 0 and the
 * keyword at null until set, and no value is validated, so an offset or limit of 0 is stored as
 * is.
 */
package lorridor.dancing.hzshupin.request;

/**
 * A search: keyword, result type and paging.
 */
public class SearchRequest {

	private String keyword;
	private int type;
	private int offset;
	private int limit;
	private boolean external;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public boolean isExternal() {
		return external;
	}
}
