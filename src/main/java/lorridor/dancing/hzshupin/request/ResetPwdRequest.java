/*
 * Holds the fields of both kinds of password change as plain strings, each null until set. Nothing
 * here compares newPassword with newPasswordRepeat or checks which of code and oldPassword is
 * filled, so the caller must pick the fields that suit its path and do any matching itself.
 */
package lorridor.dancing.hzshupin.request;

/**
 * Password change: by phone and verify code (reset) or by the old password (update).
 */
public class ResetPwdRequest {

	private String phone;
	private String code;
	private String oldPassword;
	private String newPassword;
	private String newPasswordRepeat;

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

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getNewPasswordRepeat() {
		return newPasswordRepeat;
	}

	public void setNewPasswordRepeat(String newPasswordRepeat) {
		this.newPasswordRepeat = newPasswordRepeat;
	}
}
