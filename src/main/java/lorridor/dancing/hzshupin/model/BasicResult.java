package lorridor.dancing.hzshupin.model;

import java.io.Serializable;

/**
 * Envelope of every API reply: a result code (0 on success), a message for the user and the
 * payload of type T.
 */
public class BasicResult<T> implements Serializable {
	/**
	 * 0 means success. Gson also leaves it at 0 when the key is missing, so check data too.
	 */
	private int code;
	private String msg;
	private T data;

	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getMsg() {
		return msg;
	}
	public T getData() {
		return data;
	}
}
