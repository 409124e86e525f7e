package lorridor.dancing.hzshupin.model;

import java.io.Serializable;

/**
 * A suggested search keyword; isHot is 1 for a hot one.
 */
public class SearchHotModel implements Serializable {
	public String keyword;
	/**
	 * This is an int flag, not a boolean: 1 means hot, and any other value means not hot.
	 */
	public int isHot;
}
