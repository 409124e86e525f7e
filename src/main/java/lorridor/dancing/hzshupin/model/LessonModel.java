package lorridor.dancing.hzshupin.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A lesson and its chapters.
 */
public class LessonModel extends BasicModel implements Serializable {
	public String name;
	/**
	 * This is null when the reply has no chapters. Chapter times are in milliseconds.
	 */
	public ArrayList<ChapterModel> chapters;
}
