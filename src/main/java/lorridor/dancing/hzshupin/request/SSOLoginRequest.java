package lorridor.dancing.hzshupin.request;

/**
 * Third-party sign-in: the platform's openId and access token, and the platform as source.
 */
public class SSOLoginRequest {

	private String openId;
	private String accessToken;
	/**
	 * An int code of the sign-in platform; openId and accessToken come from that platform.
	 */
	private int source;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}
}
