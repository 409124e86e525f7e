package lorridor.dancing.hzshupin.model;

import java.io.Serializable;

/**
 * What a share shows: title, description, image and the page it links to.
 */
public class ShareModel implements Serializable {
	/**
	 * Every field is text, including id and type. Gson leaves absent fields null.
	 */
	public String id;
	public String type;
	public String title;
	public String desc;
	public String image;
	public String url;
}
