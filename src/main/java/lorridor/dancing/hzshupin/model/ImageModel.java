/*
 * Holds a single image url, read either through the public field or the accessors.
 */
package lorridor.dancing.hzshupin.model;

import java.io.Serializable;

/**
 * One image address.
 */
public class ImageModel implements Serializable {
	public String url;

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
