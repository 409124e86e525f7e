package lorridor.dancing.hzshupin.utils;

/**
 * Width and height of an image, in pixels.
 */
public class Size {
    public final int width;
    public final int height;

    /**
     * Values are stored as given, with no check for zero or negative sizes.
     */
    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
