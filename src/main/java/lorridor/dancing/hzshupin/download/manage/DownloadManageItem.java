package lorridor.dancing.hzshupin.download.manage;

import android.content.Context;

import lorridor.dancing.hzshupin.download.utils.DownloadInfo;

/**
 * A downloaded video in the manage list: the old engine's DownloadInfo plus its file size as text.
 */
public class DownloadManageItem extends DownloadInfo {

    /**
     * This is display text. It stays null until setFileSize is called.
     */
    private String fileSize;

    public DownloadManageItem(Context context) {
        super(context);
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }
}
