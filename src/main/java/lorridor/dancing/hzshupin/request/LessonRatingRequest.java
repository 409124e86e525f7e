package lorridor.dancing.hzshupin.request;

import java.io.Serializable;

/**
 * Rating of a practised lesson.
 * Serializable, so an instance can be passed inside an Intent.
 */
public class LessonRatingRequest implements Serializable {

	private String itemId;
	/**
	 * score and rating are two separate ints; no range is checked here.
	 */
	private int score;
	private int rating;
	/**
	 * comment and tweet have no setters, so they keep null and false.
	 */
	private String comment;
	private boolean tweet;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public String getComment() {
		return comment;
	}

	public boolean isTweet() {
		return tweet;
	}
}
