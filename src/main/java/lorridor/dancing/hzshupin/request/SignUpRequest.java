/*
 * Holds the sign-up fields as plain strings, each null until set. No getter or setter compares
 * password with passwordRepeat or checks the code, so any such check must happen before this
 * request is sent.
 */
package lorridor.dancing.hzshupin.request;

/**
 * Sign-up by phone, verify code and password.
 */
public class SignUpRequest {

	private String phone;
	private String code;
	private String password;
	private String passwordRepeat;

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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPasswordRepeat() {
		return passwordRepeat;
	}

	public void setPasswordRepeat(String passwordRepeat) {
		this.passwordRepeat = passwordRepeat;
	}
}
