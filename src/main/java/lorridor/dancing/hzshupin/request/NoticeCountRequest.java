/*
 * Serializable bean holding one string, offsetId, which stays null until set.
 */
package lorridor.dancing.hzshupin.request;

import java.io.Serializable;

public class NoticeCountRequest implements Serializable{ 
    
	private String offsetId;

	public String getOffsetId() {
		return offsetId;
	}

	public void setOffsetId(String offsetId) {
		this.offsetId = offsetId;
	}

}
