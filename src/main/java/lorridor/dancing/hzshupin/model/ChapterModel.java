package lorridor.dancing.hzshupin.model;

import java.io.Serializable;

/**
 * A named chapter of a lesson video, in milliseconds; endTime is -1 when the chapter runs to the
 * end of the video.
 */
public class ChapterModel implements Serializable {
	public String name;
	public int startTime;
	/**
	 * Check for -1 before computing a length: 5000 to -1 means from 5 s to the end.
	 */
	public int endTime;
}
