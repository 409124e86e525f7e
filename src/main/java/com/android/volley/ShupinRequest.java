package com.android.volley;

/**
 * Base of the app's Volley requests: carries the sig_time that a request sends as a parameter and
 * a header and signs with. Method is the inherited {@link Request.Method}.
 */
public abstract class ShupinRequest<T> extends Request<T> {

	/**
	 * Fixed when the request is created, so the parameter, the header and the signature all carry
	 * the same time.
	 */
	protected final String SIG_TIME = String.valueOf(System.currentTimeMillis());

	/**
	 * The sig_time is taken here, when the request object is built, not when the queue later sends
	 * it.
	 */
	public ShupinRequest(int method, String url, Response.ErrorListener listener) {
		super(method, url, listener);
	}

	/**
	 * Listeners tell errors apart by their cause, so the kind (NoConnectionError, ServerError,
	 * TimeoutError) is handed on as the cause.
	 */
	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(new VolleyError(error));
	}
}
