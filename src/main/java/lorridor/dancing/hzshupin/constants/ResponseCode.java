/*
 * Holds result codes: 0 means success and 1 to 5 are local or transport failures. -1 marks empty
 * data, and the six-digit 1004xx values cover authorization, not found and out of use.
 */
package lorridor.dancing.hzshupin.constants;

public class ResponseCode {
	
	/**
	 * 请求返回编号
	 */
	public static final int SUCCESS = 0;
	public static final int TIME_OUT = 1;
	public static final int NO_INTERNET_CONNECTION = 2;
	public static final int PARSE_ERROR = 3;
	public static final int SERVER_ERROR = 4;
	public static final int UNKNOW_ERROR = 5;
	

	/**
	 * 无数据
	 */
	public static final int DATA_NULL = -1;

    public static final int AUTH_ERROR = 100403;

	public static final int RES_NOT_FOUND = 100404;

	public static final int OUT_OF_USE = 100406;


}
