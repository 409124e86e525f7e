/*
 * Wraps a single TeamModel under the field info.
 */
package lorridor.dancing.hzshupin.model;

import java.io.Serializable;

public class TeamInfoModel implements Serializable {
	public TeamModel info;	
}
