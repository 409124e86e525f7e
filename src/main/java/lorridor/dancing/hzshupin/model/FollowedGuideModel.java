/*
 * Two summary lists, one for teams and one for users; each stays null until it is set.
 */
package lorridor.dancing.hzshupin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FollowedGuideModel implements Serializable {
	public ArrayList<SummaryModel> teamList;
	public ArrayList<SummaryModel> userList;
}
