package lorridor.dancing.hzshupin.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import lorridor.dancing.hzshupin.R;

/**
 * Display options for Universal Image Loader: each shows its placeholder while loading, for an
 * empty URL and on failure, and caches in memory and on disk.
 */
public class ImageLoaderUtils {

    /**
     * Each option set is built once; the sets differ only in their placeholder drawable.
     */
    public static final DisplayImageOptions LIST_ICON_OPTIONS = getDisplayImageOptions(R.drawable.video_default);
    public static final DisplayImageOptions CHANNEL_ICON_OPTIONS = getDisplayImageOptions(R.drawable.video_default);
    public static final DisplayImageOptions SMALL_BANNER_ICON_OPTIONS = getDisplayImageOptions(R.drawable.video_default);
    public static final DisplayImageOptions LESSON_COVER_OPTIONS = getDisplayImageOptions(R.drawable.video_default);
    public static final DisplayImageOptions TWEET_IMG_OPTIONS = getDisplayImageOptions(R.drawable.video_default);
    public static final DisplayImageOptions TWEET_MEDIA_OPTIONS = getDisplayImageOptions(R.drawable.video_default);
    public static final DisplayImageOptions USER_AVATER_OPTIONS = getDisplayImageOptions(R.drawable.ic_user_default);
    public static final DisplayImageOptions FEED_NEW_MSG_AVATER_OPTIONS = getDisplayImageOptions(R.drawable.ic_user_default);
    public static final DisplayImageOptions USER_INFO_AVATER_OPTIONS = getDisplayImageOptions(R.drawable.ic_userinfo_user_avater_default);

    /**
     * Options that show the drawable placeholderRes until the image is there or when it fails.
     */
    public static DisplayImageOptions getDisplayImageOptions(int placeholderRes) {
        // RGB_565 uses 2 bytes a pixel instead of 4 and drops alpha, and EXIF orientation is
        // applied when decoding.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Fades an image in the first time it is shown; later displays of the same URL appear at once.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Shared by every listener and never trimmed; it grows by one URL for each new image for
         * the life of the process.
         */
        private static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A failed load, or one into a view that is not an ImageView, is not recorded, so a
            // later success still fades in.
            if (loadedImage != null && view instanceof ImageView && !displayedImages.contains(imageUri)) {
                // The fade lasts 500 ms.
                FadeInBitmapDisplayer.animate(view, 500);
                displayedImages.add(imageUri);
            }
        }
    }
}
