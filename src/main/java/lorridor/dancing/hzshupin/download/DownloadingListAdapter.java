/*
 * Adapter for in-progress downloads that inflates a new row on every getView call instead of
 * reusing convertView, and binds it through a DownloadingViewHolder. Each bind attaches the new
 * holder to the matching entry in DownloadManager.downloadingTasks, so that task gets a reference
 * to the row now on screen. Progress, percentage, speed and size are filled in only for the views
 * the holder provides.
 */
package lorridor.dancing.hzshupin.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.download.manage.DownloadManager;
import lorridor.dancing.hzshupin.download.manage.DownloadTask;
import lorridor.dancing.hzshupin.download.view.DownloadingViewHolder;
import lorridor.dancing.hzshupin.utils.ImageLoaderUtils;
import lorridor.dancing.hzshupin.utils.Utils;

/** 正在下载listAdapter */

public class DownloadingListAdapter extends BaseAdapter {
    /**
     * Shared by reference; DownloadingFragment passes DownloadManager.downloadingTasks itself.
     */
    private List<DownloadTask>        pendingList; //列表数据
    private Context mContext;
    private ImageLoader               mImageLoader;
    private DisplayImageOptions       mImageOptions;

    public DownloadingListAdapter(Context context, List<DownloadTask> listData) {
        mContext = context;
        pendingList = listData;
        mImageLoader = ImageLoader.getInstance();
        mImageOptions = ImageLoaderUtils.getDisplayImageOptions(R.drawable.video_default);
    }

    public int getCount() {
        return pendingList == null ? 0 : pendingList.size();
    }

    public DownloadTask getItem(int position) {
        return (position < 0 || position >= getCount()) ? null : pendingList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadTask downloadTask = getItem(position);
        // convertView is discarded and a new row is inflated each time, so each bind gets its own
        // new holder.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.downloading_list_item, null);
        DownloadingViewHolder holder = new DownloadingViewHolder();
        holder.initView(convertView);
        holder.downloadButton.initBtn(downloadTask);
        convertView.setTag(holder);
        mImageLoader.displayImage(downloadTask.getImageUrl(), holder.imageView, mImageOptions);
        holder.titleView.setText(downloadTask.getTitle());
        // 观察者模式初始化进度条、百分比、速度
        DownloadManager.downloadingTasks.get(position).setDownloadingViewHolder(holder);
        if (holder.progressBar != null) {
            // The same percentage drives the bar and the label; a value of 42 sets the bar to 42
            // and shows "42%".
            holder.progressBar.setProgress(downloadTask.calculatePercentage());
        }
        if (holder.percentageView != null) {
            holder.percentageView.setText(downloadTask.calculatePercentage() + "%");
        }
        if (holder.velocityView != null) {
            // Speed is shown only for status 2; any other status leaves the text blank.
            switch (downloadTask.getDownloadStatus()) {
                case 2:
                    holder.velocityView.setText(downloadTask.downloadVelocity);
                    break;
                default:
                    holder.velocityView.setText("");
                    break;
            }
        }
        if (holder.sizeView != null) {
            holder.sizeView.setText(Utils.generateFileSize(downloadTask.getTotalSize()));
        }
        return convertView;
    }
}
