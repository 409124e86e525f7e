/*
 * Static bitmap and file helpers: estimating a bitmap's memory size, decoding image files with
 * downsampling, scaling, cropping to a square or to an aspect ratio, rotating by the EXIF
 * orientation, joining two bitmaps side by side, and summing or deleting a folder's files. The
 * bounded decodeBitmap reads only the image bounds first and picks an even inSampleSize. It then
 * decodes as RGB_565 and hands the result to resizeBitmap, which brings the longer side down to
 * the limit. On OutOfMemoryError the decoders clear the ImageLoader memory cache. The degree value
 * returned by getImageFileRotateDegreeByExif is in the form rotateBitmap takes.
 */
package lorridor.dancing.hzshupin.utils;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Method;

import lorridor.dancing.hzshupin.DancingApplication;

public class ImageUtil {

    /**
     * Return the size of a bitmap in byte.
     *
     * @param bmp
     * @return
     */
    public static long getBitmapSize(Bitmap bmp) {
        // A null bitmap counts as zero bytes.
        if (bmp == null) {
            return 0;
        }
        return getBitmapSize(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
    }

    /**
     * Return the size of a bitmap in byte.
     */
    public static long getBitmapSize(int nWidth, int nHeight, Bitmap.Config config) {
        // Bytes per pixel: a null config and RGB_565 count 2, ARGB_8888 counts 4, and any other
        // config leaves the bare pixel count. For example, 100×50 in ARGB_8888 gives 5000 × 4 =
        // 20000.
        long nSize = (long) (nWidth * nHeight);

        if (config == null) {
            nSize *= 2;
        } else
            switch (config) {
                case RGB_565:
                    nSize *= 2;
                    break;
                case ARGB_8888:
                    nSize *= 4;
                    break;
                default:
                    break;
            }
        return nSize;
    }

    /**
     * 重新获取合适宽高的图片
     *
     * @param bitmap
     * @param maxsize
     * @return
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, float maxsize) {
        if (bitmap == null) {
            return null;
        }
        int nSrcWidth = bitmap.getWidth();
        int nSrcHeight = bitmap.getHeight();

        // When both sides already fit, the same instance comes back.
        if (maxsize >= nSrcWidth && maxsize >= nSrcHeight) {
            // Do not scale up the image
        } else {
            float fScale = 0;
            long nSize = 0L;
            // The factor is taken from the longer side so that side lands exactly on maxsize. For
            // example, 800×400 with maxsize 200 gives a factor of 0.25 and a 200×100 result.
            if (nSrcWidth > nSrcHeight) {
                fScale = maxsize / nSrcWidth;
                nSize = (long) (maxsize * fScale * nSrcHeight * 2);
            } else {

                fScale = maxsize / nSrcHeight;
                nSize = (long) (maxsize * fScale * nSrcWidth * 2);

            }

            Matrix matrix = new Matrix();
            matrix.postScale(fScale, fScale);

            // The matrix scales the whole source into a new bitmap, without filtering.
            Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, nSrcWidth, nSrcHeight, matrix, false);
            return resizeBitmap;
        }
        return bitmap;
    }

    /**
     * 根据一定的方式，压缩图片
     *
     * @param lpszFilePath
     * @param fMaxsize 要求图片的最大宽高
     * @return
     */
    public static Bitmap decodeBitmap(String lpszFilePath, float fMaxsize) {
        // The same limit is used for width and height.
        return decodeBitmap(lpszFilePath, fMaxsize, fMaxsize);
    }

    /**
     * 求出图片的高宽信息
     *
     * @param filePath
     * @return
     * @throws NullPointerException
     */
    public static Size getBitmapDisplaySize(String filePath) throws NullPointerException {
        if (TextUtils.isEmpty(filePath)) {
            throw new NullPointerException();
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        return new Size(opts.outWidth, opts.outHeight);
    }

    /**
     * 根据一定的方式，压缩图片
     *
     * @param lpszFilePath
     * @param fMaxWidth 要求图片的宽
     * @param fMaxHeight 要求图片的高
     * @return
     */
    public static Bitmap decodeBitmap(String lpszFilePath, float fMaxWidth, float fMaxHeight) {

        // A null path or a missing file gives null before any decoding starts.
        if (lpszFilePath == null) {
            return null;
        }
        File file = new File(lpszFilePath);
        if (file == null || !file.exists()) {
            return null;
        }

        Bitmap bitmap = null;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        opts.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(lpszFilePath, opts);

        // Both sizes assume 2 bytes per pixel, matching the RGB_565 decode below. Example: a
        // 2000×1500 file with a 400×300 target gives 6000000 against 240000. The ratio is 25, its
        // square root rounds to 5, and that becomes an inSampleSize of 4.
        long lSize = opts.outWidth * opts.outHeight * 2;
        float fDestSize = fMaxWidth * fMaxHeight * 2;
        if (fDestSize >= 0 && lSize > fDestSize) {
            // The original image is bigger than the target
            opts.inSampleSize = (int) Math.round(Math.sqrt(lSize / fDestSize));
            if (opts.inSampleSize > 1) {
                // The BitmapFactory.decodeFile will check if the sSampleSize
                // is
                // power of 2, if not, it will be rounded down to a power of 2
                // that is less than it;
                // So we make sure it's round down to an even number.
                opts.inSampleSize = (opts.inSampleSize >> 1) << 1;
                // A second bounds-only pass refreshes outWidth and outHeight for the chosen sample
                // size.
                BitmapFactory.decodeFile(lpszFilePath, opts);
                lSize = opts.outWidth * opts.outHeight * 2;
            }
        }

        try {
            // The real decode reuses the same options, so the sample size chosen above applies.
            opts.inJustDecodeBounds = false;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeFile(lpszFilePath, opts);

            // The larger of the two limits caps the longer side. With limits of 400×300, a
            // portrait image can come out 400 tall, above the 300 height limit.
            Bitmap newBitmap = resizeBitmap(bitmap, Math.max(fMaxWidth, fMaxHeight));
            bitmap = newBitmap;
        } catch (OutOfMemoryError e) {
            // The whole decode, including the bounds passes, starts again with the same arguments
            // once the image cache is emptied.
            ImageLoader.getInstance().clearMemoryCache();
            bitmap = decodeBitmap(lpszFilePath, fMaxWidth, fMaxHeight);
        }

        return bitmap;
    }

    /**
     * decode一张图片
     *
     * @param lpszFilePath
     * @return
     */
    public static Bitmap decodeBitmap(String lpszFilePath) {

        if (lpszFilePath == null) {
            return null;
        }
        File file = new File(lpszFilePath);
        if (file == null || !file.exists()) {
            return null;
        }

        Bitmap bitmap = null;

        // Decodes at full size. On OutOfMemoryError it clears the cache and returns null instead
        // of retrying.
        BitmapFactory.Options opts = new BitmapFactory.Options();

        try {
            opts.inSampleSize = 1;
            opts.inJustDecodeBounds = false;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeFile(lpszFilePath, opts);
        } catch (OutOfMemoryError e) {
            ImageLoader.getInstance().clearMemoryCache();
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * 截取图片中间的正方形并缩放到指定边长
     */
    public static Bitmap getFoursquareThumbnail(Bitmap srcBitmap, float fMaxSize) {

        if (srcBitmap == null) {
            return null;
        }
        Bitmap newBitmap = null;
        int nSrcWidth = srcBitmap.getWidth();
        int nSrcHeight = srcBitmap.getHeight();

        float fScale = 0;
        int nBeginPos = 0;
        int nTmpWidth = nSrcWidth;
        int nTmpHeight = nSrcHeight;
        // The square's side is the shorter dimension, centred along the longer one. For example,
        // 300×200 with fMaxSize 100 crops 200×200 from x = 50 and scales it by 0.5 to 100×100.
        if (nSrcWidth > nSrcHeight) {
            fScale = fMaxSize / nSrcHeight;

            nBeginPos = (nSrcWidth - nSrcHeight) / 2;
            nTmpWidth = nSrcHeight;
            nTmpHeight = nSrcHeight;
        } else {

            fScale = fMaxSize / nSrcWidth;
            nBeginPos = (nSrcHeight - nSrcWidth) / 2;
            nTmpWidth = nSrcWidth;
            nTmpHeight = nSrcWidth;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(fScale, fScale);

        Bitmap resizeBitmap;
        if ((nSrcWidth > nSrcHeight)) {
            resizeBitmap = Bitmap.createBitmap(srcBitmap, nBeginPos, 0, nTmpWidth, nTmpHeight, matrix, false);
        } else {
            resizeBitmap = Bitmap.createBitmap(srcBitmap, 0, nBeginPos, nTmpWidth, nTmpHeight, matrix, false);
        }
        newBitmap = resizeBitmap;
        return newBitmap;
    }

    /**
     * 剪切图片
     *
     * @param srcBitmap
     * @param f_width
     * @param f_height
     * @return
     */
    public static Bitmap cuttingBitmap(Bitmap srcBitmap, float f_width, float f_height) {
        if (null == srcBitmap) {
            return srcBitmap;
        }
        // A zero target width or height leaves the bitmap unchanged.
        if (f_width == 0 || f_height == 0) {
            return srcBitmap;
        }
        int x = 0, y = 0, width = 0, height = 0, srcWidth = srcBitmap.getWidth(), srcHeight = srcBitmap.getHeight();
        // This is the source aspect ratio divided by the target aspect ratio. Example: a 400×400
        // source cut to 4:3 gives 400 × 3 / (400 × 4) = 0.75. That is below 1, so the height is
        // cut to 300, and y becomes (400 − 300) / 2 = 50.
        float srcScale = (float) srcWidth * f_height / (srcHeight * f_width);
        // A matching aspect ratio returns the input as is.
        if (srcScale == 1 || srcScale == 0) {
            return srcBitmap;
        }
        if (srcScale < 1) { // height need cutting
            width = srcWidth;
            height = (int) (srcHeight * srcScale);
        } else { // width need cutting
            height = srcHeight;
            width = (int) ((float) srcWidth / srcScale);

        }
        // The cut is centred; it takes an equal margin from both ends of the cut side.
        x = (srcBitmap.getWidth() - width) / 2;
        y = (srcBitmap.getHeight() - height) / 2;
        Bitmap tempBitmap = Bitmap.createBitmap(srcBitmap, x, y, width, height, null, false);
        return tempBitmap;
    }

    /**
     * 取得文件夹的大小
     *
     * @param f
     * @return
     */
    public static long getFileSize(File f) {
        // Adds up the lengths of regular files, descending into each subdirectory. A null folder
        // counts as 0.
        long size = 0;
        if (f == null) {
            return size;
        }
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSize(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }
        return size;
    }

    /**
     * 删除文件下所有文件
     *
     * @param f
     * @return
     */
    public static boolean deleteFileDir(File f) {
        // Deletes only regular files: f and its subdirectories stay, emptied. It returns false at
        // the first failed delete, leaving the remaining files in place.
        if (f == null) {
            return false;
        }
        File file = f;
        File[] fList = file.listFiles();
        for (File f1 : fList) {
            if (f1.isDirectory()) {
                if (!deleteFileDir(f1)) {
                    return false;
                }
            } else {
                if (!f1.delete()) {
                    return false;
                }
            }
        }
        return true;
    }

    public static int getImageFileRotateDegreeByExif(String sImagepath) {
        // A null path, or an SDK level below 5, gives 0 without opening the file.
        if (null == sImagepath || Integer.parseInt(Build.VERSION.SDK) < 5) {
            return 0;
        }
        int nOrientation = 0;
        try {
            // The EXIF class, its constructor, its getAttributeInt method and its constants are
            // all reached by reflection. Any lookup or read failure lands in the catch block and
            // gives 0.
            Class<?> classExifInterface = Class.forName("android.tv.danmaku.ijk.media.ExifInterface");
            if (null == classExifInterface) {
                return 0;
            }
            Method getAttributeInt = classExifInterface.getMethod("getAttributeInt", String.class, int.class);
            Object obj = classExifInterface.getConstructor(String.class).newInstance(sImagepath);

            int nORIENTATION_ROTATE_90 = (Integer) classExifInterface.getDeclaredField("ORIENTATION_ROTATE_90").get(
                    classExifInterface);
            int nORIENTATION_ROTATE_180 = (Integer) classExifInterface.getDeclaredField("ORIENTATION_ROTATE_180").get(
                    classExifInterface);
            int nORIENTATION_ROTATE_270 = (Integer) classExifInterface.getDeclaredField("ORIENTATION_ROTATE_270").get(
                    classExifInterface);
            // An absent orientation tag reads as the default 0, which falls through to a rotation
            // of 0.
            Integer nOrient = (Integer) getAttributeInt.invoke(obj, classExifInterface.getDeclaredField(
                    "TAG_ORIENTATION").get(classExifInterface), 0);

            if (nOrient == nORIENTATION_ROTATE_90) {
                nOrientation = 90;
            } else if (nOrient == nORIENTATION_ROTATE_180) {
                nOrientation = 180;
            } else if (nOrient == nORIENTATION_ROTATE_270) {
                nOrientation = 270;
            } else {
                nOrientation = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            nOrientation = 0;
        }
        return nOrientation;
    }

    public static Bitmap rotateBitmap(Bitmap oldBitmap, int rotate) {
        // A null bitmap or a zero angle returns the input itself. Other angles build a new,
        // filtered bitmap.
        if (oldBitmap == null || rotate == 0) {
            return oldBitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(rotate);
        Bitmap resizeBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix,
                true);
        return resizeBitmap;
    }

    public static String getPathFromUri(Uri uri) {

        if (uri == null) {
            return null;
        }

        String path = null;
        // The query goes through the application context. Column index 1 of the first row is taken
        // as the path, and the cursor is closed whether or not a row was found.
        Cursor cursor = DancingApplication.getInstance().getApplicationContext().getContentResolver()
                .query(uri, null, null, null, null);
        if (null != cursor && cursor.moveToFirst()) {
            path = cursor.getString(1);
        }
        if (null != cursor) {
            cursor.close();
        }

        return path;
    }

    /**
     * 合并bitmap
     *
     * @param a
     * @param b
     * @return
     */
    public static Bitmap jointBitmap(Bitmap a, Bitmap b) {
        // If only one bitmap is present, it is returned as is.
        if (a == null && b == null) {
            return null;
        } else if (a == null && b != null) {
            return b;
        } else if (a != null && b == null) {
            return a;
        } else {
            // a is drawn at the left and b directly to its right; the result's height is the
            // taller one's. For example, 100×50 and 80×70 give 180×70, and the area under a stays
            // transparent.
            int width = a.getWidth() + b.getWidth();
            int height = Math.max(a.getHeight(), b.getHeight());
            Bitmap res = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(res);
            c.drawBitmap(a, 0, 0, null);
            c.drawBitmap(b, a.getWidth(), 0, null);
            return res;
        }
    }
}
