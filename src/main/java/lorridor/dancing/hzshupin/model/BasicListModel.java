package lorridor.dancing.hzshupin.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of a list along with the total number of entries on the server.
 */
public class BasicListModel<T> implements Serializable {
	private ArrayList<T> list;
	/**
	 * This is the total on the server, not the size of list, so it can exceed list.size().
	 */
	private int totalCount;

	public ArrayList<T> getList() {
		return list;
	}
	public void setList(ArrayList<T> list) {
		this.list = list;
	}
	public int getTotalCount() {
		return totalCount;
	}
}
