package lorridor.dancing.hzshupin.utils;

/**
 * Room left for cached videos.
 */
public class FileCache {

    /**
     * Free bytes on the storage the downloads are written to.
     */
    public static long getAvailableSize() {
        // Gives 0 when the external storage is not mounted, so nothing fits.
        return Storage.getAvailableExternalMemorySize();
    }
}
