/*
 * A response envelope with a code, a message and StartInit data.
 */
package lorridor.dancing.hzshupin.model;

import java.io.Serializable;

public class GenericStartInit implements Serializable{
	/**
	 * Fixed serialVersionUID; changing it makes objects serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 2L;
    
	public String code;
    public String msg;
    public StartInit data;
}
