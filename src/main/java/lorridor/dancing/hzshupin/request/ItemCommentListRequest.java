/*
 * Carries the item id and paging window for one page of an item's comments, filled through the
 * setters or by addTop3Data.
 */
package lorridor.dancing.hzshupin.request;

/**
 * One page of an item's comments.
 */
public class ItemCommentListRequest {

	private String itemId;
	private int offset;
	private int limit;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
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

	/**
	 * The first three comments of an item.
	 */
	public static ItemCommentListRequest addTop3Data(String itemId) {
		// Builds the same request a caller would get by setting the item id, offset 0 and limit 3
		// by hand.
		ItemCommentListRequest request = new ItemCommentListRequest();
		request.setItemId(itemId);
		request.setOffset(0);
		request.setLimit(3);
		return request;
	}
}
