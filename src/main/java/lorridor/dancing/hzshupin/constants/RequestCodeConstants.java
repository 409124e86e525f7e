/*
 * Defines integer request codes for login variants, practice, profile edits and taking or
 * selecting pictures. No two codes share a value, so a returned code always points to one request.
 */
package lorridor.dancing.hzshupin.constants;

public class RequestCodeConstants {
	
	/**
	 * The profile codes run province 16, city 17 and area 18, and the picture codes run 4001 to
	 * 4003.
	 */
	public static final int REQUEST_LOGIN = 1;
	public static final int REQUEST_PRACTICE = 0x0101;
	public static final int REQUEST_LOGIN_FOLLOW 	= 4;
	public static final int REQUEST_LOGIN_LESSON	= 5;
	
	/* 修改昵称 */
	public static final int REQUEST_MODIFY_NICKNAME = 9;
	
	/* 修改城市 */
	public static final int REQUEST_MODIFY_CITY = 17;
	/* 修改省/直辖市 */
	public static final int REQUEST_MODIFY_PROVINCE = 16;
	/* 修改区 */
	public static final int REQUEST_MODIFY_AREA = 18;

    /* 拍照 */
    public static final int REQUEST_CAMERA_TAKE_PIC = 4002;

	/* 选图 */
	public static final int REQUEST_SELECT_PIC = 4001;
	/* 单选图 */
	public static final int REQUEST_SELECT_PIC_SINGLE = 4003;


}
