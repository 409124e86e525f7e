/*
 * Paging bean for the collected-items list; offset and limit both stay 0 until their setters are
 * called.
 */
package lorridor.dancing.hzshupin.request;

/**
 * Paging of the account's collected items.
 */
public class CollectItemListRequest {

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
