package lorridor.dancing.hzshupin.request;

/**
 * One page of tweets or tweet notices, paged by offsetId, optionally filtered by user or team.
 */
public class FeedRequest {

	private String userId;
	private String teamId;
	/**
	 * offsetId carries the paging position; offset and sort have no setter here, so they keep 0
	 * and null.
	 */
	private String offsetId;
	private int offset;
	private int limit;
	private String sort;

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

	public String getOffsetId() {
		return offsetId;
	}

	public void setOffsetId(String offsetId) {
		this.offsetId = offsetId;
	}

	public int getOffset() {
		return offset;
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
}
