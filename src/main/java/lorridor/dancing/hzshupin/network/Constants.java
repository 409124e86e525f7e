/*
 * Shared request parameter names for paging and item or product IDs.
 */
package lorridor.dancing.hzshupin.network;

public class Constants {
	
	public static final String PARAM_START = "start";
	public static final String PARAM_SIZE = "size";
	public static final String PARAM_ID = "id";
	public static final String PARAM_PROD_ID = "productId";
}
