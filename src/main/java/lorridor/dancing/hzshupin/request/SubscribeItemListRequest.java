/*
 * Carries the offset and limit of one subscribed-items page; both start at 0 and are stored as
 * given, without range checks.
 */
package lorridor.dancing.hzshupin.request;

/**
 * Paging of the subscribed item list.
 */
public class SubscribeItemListRequest {

	private int offset;
	private int limit;

	public int getOffset() {
		return offset;
	}

	public int getLimit() {
		return limit;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
}
