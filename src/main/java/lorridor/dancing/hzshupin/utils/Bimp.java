package lorridor.dancing.hzshupin.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Pictures picked for a new post.
 */
public class Bimp {

    /**
     * Paths of the pictures the picker has selected, in order.
     */
    public static List<String> drr = new ArrayList<String>();

    /**
     * Decodes the picture at path, halving it until neither side exceeds maxSize pixels.
     */
    public static Bitmap revitionImageSize(String path, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the bounds first, so the full-size picture is never held in memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // The sample size grows in powers of two: a 3000x2000 picture with maxSize 1000 ends at 4,
        // decoding as 750x500.
        while (options.outWidth / sampleSize > maxSize || options.outHeight / sampleSize > maxSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A file that is missing or not an image decodes to null.
        if (bitmap == null) {
            throw new IOException("Cannot decode " + path);
        }
        return bitmap;
    }
}
