/*
 * Holds one search's results as four lists; each search tab fragment binds exactly one of them to
 * its list.
 */
package lorridor.dancing.hzshupin.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Search results grouped by kind.
 */
public class SearchQueryModel implements Serializable {
	public ArrayList<SummaryModel> userList;
	public ArrayList<SummaryModel> teamList;
	public ArrayList<SummaryModel> albumList;
	public ArrayList<SummaryModel> itemList;
}
