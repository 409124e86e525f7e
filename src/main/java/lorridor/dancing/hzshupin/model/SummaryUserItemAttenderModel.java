package lorridor.dancing.hzshupin.model;

import java.io.Serializable;

/**
 * How many times the user has practised an item.
 */
public class SummaryUserItemAttenderModel implements Serializable {
	/**
	 * How many times this user has practised the item.
	 */
	public int attendCount;
}
