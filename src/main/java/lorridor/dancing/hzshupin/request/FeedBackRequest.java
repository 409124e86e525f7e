package lorridor.dancing.hzshupin.request;

/**
 * Text of a feedback submission.
 */
public class FeedBackRequest {

	/**
	 * The only field of this request: the feedback text.
	 */
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
