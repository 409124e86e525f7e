package lorridor.dancing.hzshupin.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Intents for picking a photo from the gallery, taking one with the camera, and cropping it.
 */
public class PhotoUtility {

    /**
     * Picks an image; the result's data is its content Uri.
     */
    public static Intent gotoGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The picker returns the chosen picture as a content Uri, not a file path.
        intent.setType("image/*");
        return intent;
    }

    /**
     * Takes a photo and writes it to outputPath.
     */
    public static Intent gotoCamera(String outputPath) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full picture to outputPath; read it from there, as the result
        // Intent may carry no data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputPath)));
        return intent;
    }

    /**
     * Crops the image at uri to width x height pixels (in that aspect) and writes it as JPEG to
     * outputPath.
     */
    public static Intent cropImage(Uri uri, String outputPath, int width, int height) {
        // Works only where an installed app handles this crop action.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Aspect and output size are the same numbers, so the crop frame already has the final
        // proportions.
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        // The cropped bitmap is not put in the result Intent; it is only written to outputPath.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputPath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        return intent;
    }
}
