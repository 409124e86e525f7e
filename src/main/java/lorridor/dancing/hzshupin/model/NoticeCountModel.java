package lorridor.dancing.hzshupin.model;

import java.io.Serializable;

/**
 * Number of unread notices.
 */
public class NoticeCountModel implements Serializable {
	/**
	 * This is 0 when the reply has no count.
	 */
	public int count;
}
