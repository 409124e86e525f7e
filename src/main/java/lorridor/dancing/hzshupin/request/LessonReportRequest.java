/*
 * Carries a practice report for one item as an id plus four ints (learn count, duration, finished,
 * position), set and read through plain accessors. Every field is a String or an int, so
 * serialising an instance needs no extra work. Unset ints stay 0 and the id stays null.
 */
package lorridor.dancing.hzshupin.request;

import java.io.Serializable;

/**
 * Report of one lesson practice.
 * Serializable, so an instance can be passed inside an Intent.
 */
public class LessonReportRequest implements Serializable {

	private String itemId;
	private int learnCount;
	private int duration;
	private int finished;
	private int position;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public int getLearnCount() {
		return learnCount;
	}

	public void setLearnCount(int learnCount) {
		this.learnCount = learnCount;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getFinished() {
		return finished;
	}

	public void setFinished(int finished) {
		this.finished = finished;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
