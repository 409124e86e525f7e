package lorridor.dancing.hzshupin.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A video with its play nodes and download nodes; duration is in milliseconds.
 */
public class MediaVideoModel implements Serializable {
	public int mediaId;
	/**
	 * Example: a duration of 90000 is 90 seconds.
	 */
	public int duration;
	public ArrayList<MediaVideoNodeModel> nodes;
	/**
	 * This list is kept separate from nodes and is null when the reply lacks it.
	 */
	public ArrayList<MediaVideoNodeModel> downloadNodes;

	public ArrayList<MediaVideoNodeModel> getDownloadNodes() {
		return downloadNodes;
	}
}
