package lorridor.dancing.hzshupin.model;

import java.io.Serializable;

/**
 * Play count returned after a play is reported.
 */
public class CounterModel implements Serializable {
	/**
	 * This is text, not a number, so parse it before doing arithmetic with it.
	 */
	public String viewCount;
}
