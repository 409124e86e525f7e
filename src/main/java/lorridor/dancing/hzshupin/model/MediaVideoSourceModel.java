package lorridor.dancing.hzshupin.model;

import java.io.Serializable;

/**
 * One playable or downloadable file of a video, with its SHA-1 hash, size in bytes and MIME type.
 */
public class MediaVideoSourceModel implements Serializable {
	public String url;
	public String hash;
	/**
	 * It is a long because byte sizes can exceed the int range of about 2 GB.
	 */
	public long fileSize;
	public String mimeType;

	public String getUrl() {
		return url;
	}
}
