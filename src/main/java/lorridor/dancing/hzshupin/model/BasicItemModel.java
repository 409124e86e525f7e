package lorridor.dancing.hzshupin.model;

import java.io.Serializable;

/**
 * Fields every content item has: id, type, title and cover image.
 */
public class BasicItemModel extends BasicModel implements Serializable {
	public String itemId;
	/**
	 * Gson fills these fields by name, so renaming one stops that key from being parsed.
	 */
	public int type;
	public String title;
	public String image;
}
