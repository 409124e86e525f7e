/*
 * File record for JPEG images that writes a Bitmap to its derived path and locates the app's image
 * directory, creating it on demand.
 */
package lorridor.dancing.hzshupin.file;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageStorage extends FileStorage {
    public ImageStorage(){
    	super();
        // Replaces the name from the field initializer with a newly generated one and marks the
        // media type as image; the other constructors run this first.
        this.fileName = newFileNameWithExt("jpg");
        this.mediaType = MediaType.eMedia_Image;
    }
    
    public ImageStorage(String url, String filePath){
    	this();
    	this.URL = url;
    	this.filePath = filePath;
    }
    public ImageStorage(String url, String filePath, String fileName){
    	this();
    	this.URL = url;
    	this.filePath = filePath;
    	this.fileName = fileName;
    }

    public void saveBitmap(Bitmap bmp) {
        if (null == bmp || TextUtils.isEmpty(getAbsolutePath()))
            return;
        // The old file is removed first, so the new stream starts from an empty file.
        this.removeFileAttached();
        File file = new File(getAbsolutePath());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Writes JPEG at quality 80 out of 100. An IOException from opening the file is
            // logged, and the stream is closed in finally.
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
            
        } finally {
            try {
                if (null != out) {
                    out.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected boolean saveFileAttached() {

        // Runs saveToDB before refreshFileLastGetTime, then returns true.
        saveToDB();

        refreshFileLastGetTime();

        return true;
    }
    
    public static String getTmpPath(){
    	// The tmp subdirectory sits under the SD-card image path, and null is returned when
    	// createDir fails, so callers must check for it.
    	String strPath = FileUtil.getSDCardAppImagePath() + File.separator + DIR_TMP;
    	if (!FileUtil.createDir(strPath)) {
            strPath = null;
        }
    	return strPath;
    }
    
    public static String getPath(){
    	String strPath = FileUtil.getSDCardAppImagePath();
        if (!FileUtil.createDir(strPath)) {
        	strPath = null;
        }
    	return strPath;
    }
}
