package lorridor.dancing.hzshupin.model;

import java.io.Serializable;

/**
 * A newer app version: where to download it, what changed and whether the update is required.
 */
public class UpdateInfo implements Serializable {
	public String downloadUrl;
	public String changeLog;
	/**
	 * True when the update is required rather than optional.
	 */
	public boolean force;
}
