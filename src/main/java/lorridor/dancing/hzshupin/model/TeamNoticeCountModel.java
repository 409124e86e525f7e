/*
 * Pairs a count with a single UserModel, latestUser.
 */
package lorridor.dancing.hzshupin.model;

import java.io.Serializable;

public class TeamNoticeCountModel implements Serializable{
    public UserModel latestUser;
    public int count;
}
