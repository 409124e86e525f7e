package lorridor.dancing.hzshupin.model;

import java.io.Serializable;
import java.util.Set;

/**
 * Push tags the server assigns to the user.
 */
public class PushTagsModel implements Serializable {
	/**
	 * This is a set, so a tag repeated in the reply is kept only once.
	 */
	public Set<String> tags;
}
