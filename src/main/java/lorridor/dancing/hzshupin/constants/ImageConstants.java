/*
 * Sets the avatar size as a 640 by 640 pixel square.
 */
package lorridor.dancing.hzshupin.constants;

public class ImageConstants {

	public static final int AVATAR_WIDTH = 640;
	public static final int AVATAR_HEIGHT = 640;
	
}
