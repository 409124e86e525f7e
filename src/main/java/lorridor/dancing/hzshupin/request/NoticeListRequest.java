/*
 * Carries the offset and limit of one notice-list page; both ints start at 0 and are stored as
 * given, without range checks.
 */
package lorridor.dancing.hzshupin.request;

/**
 * One page of the notice list.
 */
public class NoticeListRequest {

	private int offset;
	private int limit;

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
}
