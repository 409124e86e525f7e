package lorridor.dancing.hzshupin.request;

/**
 * Phone number and verify code for binding a phone to the account.
 */
public class BindPhoneRequest {

	private String phone;
	/**
	 * The verify code sent to the phone.
	 */
	private String code;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
