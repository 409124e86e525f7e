package lorridor.dancing.hzshupin.request;

/**
 * One page of a video list, filtered by item, user or team.
 */
public class VideoListRequestBean {

	private String itemId;
	private String userId;
	private String teamId;
	private int offset;
	private int limit;
	private String sort;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTeamId() {
		return teamId;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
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

	public String getSort() {
		return sort;
	}

	/**
	 * Asks for the first three videos of an item; returns this bean.
	 */
	public VideoListRequestBean addTop3Data(String itemId) {
		// Unlike ItemCommentListRequest.addTop3Data, this sets fields on this bean and returns it,
		// so userId, teamId and sort keep their values.
		this.itemId = itemId;
		this.offset = 0;
		// Offset 0 with limit 3 gives videos 1 to 3 only.
		this.limit = 3;
		return this;
	}
}
