/*
 * Holds a sign-in's account and password as plain fields, each null until its setter is called;
 * neither value is checked here.
 */
package lorridor.dancing.hzshupin.request;

/**
 * Account and password of a sign-in.
 */
public class LoginRequest {

	private String account;
	private String password;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
