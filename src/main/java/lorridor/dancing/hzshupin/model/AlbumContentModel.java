package lorridor.dancing.hzshupin.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The videos of an album.
 */
public class AlbumContentModel implements Serializable {
	/**
	 * Gson leaves this null when the reply has no list.
	 */
	public ArrayList<SummaryModel> list;
}
