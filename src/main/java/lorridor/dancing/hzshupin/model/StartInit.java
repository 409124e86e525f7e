/*
 * Startup screen data: an image, date parts kept as separate strings, and a tip.
 */
package lorridor.dancing.hzshupin.model;

import java.io.Serializable;

public class StartInit implements Serializable {
	public String startupImage;
	public String date_y;
	public String date_d;
	public String date_m;
	public String date_w;
	public String tip;
	
	/**
	 * Copies each field into a new object without calling Object.clone; every field is a String,
	 * so the copy shares nothing mutable.
	 */
	public StartInit clone() {
		StartInit cloneData = new StartInit();
		cloneData.startupImage = this.startupImage;
		cloneData.date_y = this.date_y;
		cloneData.date_d = this.date_d;
		cloneData.date_m = this.date_m;
		cloneData.date_w = this.date_w;
		cloneData.tip = this.tip;
		return cloneData;
	}
	
}
