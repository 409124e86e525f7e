/*
 * Abstract record for a file kept on disk that pairs a remote URL with a local directory and file
 * name. It derives the absolute path used for existence checks and deletion through FileUtil.
 * Subclasses supply saveFileAttached and set the media type.
 */
package lorridor.dancing.hzshupin.file;

import android.text.TextUtils;

import java.io.File;
import java.util.UUID;

public abstract class FileStorage extends Base {
    protected static final String DIR_TMP = "tmp";
    
    // 文件在网络上的位置
    protected String URL;

    // 文件所在路径
    protected String filePath;

    // 文件名称
    protected String fileName = newFileNameWithExt("jpg");

    // 媒体类型
    protected MediaType mediaType = MediaType.eMedia_None;

    protected static final String tableName = "message";
    private static final int MAX_CACHE_SIZE = 1000;

    public String getAbsolutePath() {
        // An empty or null file name yields null instead of a path, which ImageStorage.saveBitmap
        // treats as nothing to write.
        return TextUtils.isEmpty(fileName) ? null : filePath + File.separator + fileName;
    }

    protected abstract boolean saveFileAttached();

    private boolean isItemExist() {
        return false;
    }

    protected void saveToDB() {
    }

    protected void refreshFileLastGetTime() {
    }
    
    protected FileStorage(){
    	
    }
    
    protected FileStorage(String url, String filePath){
    	this();
    	this.URL = url;
    	this.filePath = filePath;
    }
    protected FileStorage(String url, String filePath, String fileName){
    	this();
    	this.URL = url;
    	this.filePath = filePath;
    	this.fileName = fileName;
    }

    /**
     * 生成带后缀名的文件名
     *
     * @param extName 后缀名
     * @return 生成文件名
     */
    protected String newFileNameWithExt(String extName) {
        // The name is the UUID, an underscore, the current milliseconds and the extension, in the
        // form "<uuid>_<millis>.jpg".
        String strUUID = UUID.randomUUID().toString();
        long time = System.currentTimeMillis();
        return String.format("%s_%d.%s", strUUID, time, extName);
    }

    private synchronized void checkCache() {
        try {

        } catch (Exception ex) {

        }
    }

    public boolean removeFileAttached() {
        FileUtil.deleteFile(getAbsolutePath());
        return true;
    }

    public boolean isFileExist() {
        return FileUtil.isFileExist(getAbsolutePath());
    }
    
    /**
     * Because this method is static, ImageStorage's method of the same name hides it instead of
     * overriding it, so a call through FileStorage returns null.
     */
    public static String getTmpPath(){
    	return null;
    }
    
    public static String getPath(){
    	return null;
    }

    @Override
	public String toString() {
		return "FileStorage{" +
				"URL='" + URL + '\'' +
				", filePath='" + filePath + '\'' +
				", fileName='" + fileName + '\'' +
				", mediaType=" + mediaType +
				'}';
	}
}
