package lorridor.dancing.hzshupin.request;

/**
 * Phone that a verify code is sent to; type "0" for sign-up, "1" for password reset.
 */
public class RequestVerifyCodeRequest {

	private String phone;
	/**
	 * A string code, "0" or "1", not an int.
	 */
	private String type;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
