/*
 * Binds a list of finished download tasks, owned by the caller, to rows that show a cover image,
 * title and size, with a delete action and an open action on each row. getView reuses rows through
 * an ItemHolder kept as the view tag and sets new click listeners on every bind, so a recycled row
 * acts on the task it currently shows. Delete asks for confirmation, then removes the file, the
 * DownloadManager record and the list entry, refreshes the list and tells the
 * DownloadDeleteListener. Tapping a row opens the task's target URL through SchemaManager, passing
 * the task's id, type, file name and author team name in a Bundle.
 */
package lorridor.dancing.hzshupin.download;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.download.manage.DownloadManager;
import lorridor.dancing.hzshupin.download.manage.DownloadTask;
import lorridor.dancing.hzshupin.download.utils.DownloadFileUtils;
import lorridor.dancing.hzshupin.download.utils.DownloadLog;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.utils.Const;
import lorridor.dancing.hzshupin.utils.ImageLoaderUtils;
import lorridor.dancing.hzshupin.utils.Utils;
import lorridor.dancing.hzshupin.view.dialog.DefaultDialog;

public class DownloadedListAdapter extends BaseAdapter {

    /**
     * Kept by reference, so removals in the confirm handler also change the caller's list.
     */
    private List<DownloadTask> mListData;
    private Context mContext;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    private DownloadFileUtils mFileUtils;
    /**
     * May be null; it is checked before each notification.
     */
    private DownloadDeleteListener mListener;

    public DownloadedListAdapter(Context context, List<DownloadTask> listData ,DownloadDeleteListener listener) {
        mListData = listData;
        mContext = context;
        mImageLoader = ImageLoader.getInstance();
        mImageOptions = ImageLoaderUtils.getDisplayImageOptions(R.drawable.video_default);
        mFileUtils = DownloadFileUtils.getInstance(context, Const.CACHE_DIR_DOWNLOAD);
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public DownloadTask getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return (position < 0 || position >= getCount()) ? null : mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DownloadTask info = getItem(position);

        // holder pattern
        final ItemHolder holder;
        if (convertView == null) {
            // Inflated once per new row; the holder stored as the tag lets recycled rows skip
            // findViewById.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.downloaded_list_item, null);
            holder = new ItemHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.downloaded_list_item_image);
            holder.titleView = (TextView) convertView.findViewById(R.id.downloaded_list_item_title);
            holder.sizeView = (TextView) convertView.findViewById(R.id.downloaded_list_item_size);
            holder.deleteView = (TextView) convertView.findViewById(R.id.downloaded_list_item_delete);
            holder.clickLayout = (RelativeLayout) convertView.findViewById(R.id.downloaded_list_item_clicklayout);
            convertView.setTag(holder);
        } else {
            // get holder back...much faster than inflate
            holder = (ItemHolder) convertView.getTag();
        }
        mImageLoader.displayImage(info.getImageUrl(), holder.imageView, mImageOptions);
        holder.titleView.setText(info.getTitle());
        holder.sizeView.setText(Utils.generateFileSize(info.getTotalSize()));
        // Keyed by media id, not position, so the handler still finds the right entry after
        // earlier rows have been removed.
        holder.deleteView.setOnClickListener(new RemoveDownloadListener(info.getMediaId()));
        holder.clickLayout.setOnClickListener(new ClickItemListener(info));
        return convertView;
    }

    /**
     * Confirms and then deletes the finished download that has the given media id.
     */
    class RemoveDownloadListener implements View.OnClickListener {

        private int videoId;

        public RemoveDownloadListener(int videoId) {
            this.videoId = videoId;
        }

        @Override
        public void onClick(View v) {
            //弹出对话框确认删除
            DefaultDialog.openDialog(mContext,"删除","确认删除该视频？","确认删除","取消",new DefaultDialog.OnConfirmListener() {
                @Override
                public void onConfirmed() {
                    // Scans by media id. For each match the file is deleted first, while the task
                    // and its file name are still at hand, then the manager record, then the list
                    // entry.
                    for (int i = 0; i < mListData.size(); i++) {
                        DownloadTask downloadTask = mListData.get(i);
                        if (downloadTask.getMediaId() == videoId) {
                            mFileUtils.deleteFile(downloadTask.getFileName());
                            DownloadManager.getInstance(mContext).delete(downloadTask);
                            mListData.remove(i);
                        }
                    }
                    // Redraws after the list has changed, and only then calls the listener, so it
                    // sees the updated data.
                    notifyDataSetChanged();

                    if (mListener != null) {
                        mListener.onDownloadDelete();
                    }
                }

            },null);
            // Runs when the click is handled; the deletion happens later in onConfirmed, so this
            // count can still include the entry.
            DownloadLog.i("DownloadedListAdapter after delete: "+getCount());
        }
    }

    class ClickItemListener implements View.OnClickListener {

        private DownloadTask mInfo;

        public ClickItemListener(DownloadTask info) {
            mInfo = info;
        }

        @Override
        public void onClick(View v) {
            // Does nothing when the task, its inner download task or that task's target URL is
            // missing.
            if (null == mInfo || null == mInfo.getDownloadTask() || null == mInfo.getDownloadTask().getTargetUrl()) {
                return;
            }

            // Keys id, type, name and author carry the task's media id, type, file name and author
            // team name to the opened screen.
            Bundle bundle = new Bundle();
            bundle.putInt("id", mInfo.getMediaId());
            bundle.putInt("type", mInfo.getType());
            bundle.putString("name", mInfo.getFileName());
            bundle.putString("author", mInfo.getAuthorTeamName());

            SchemaManager.getInstance().naviActivity(mContext, mInfo.getDownloadTask().getTargetUrl(), bundle);

        }
    }

    /**
     * View references for one row, stored as the row's tag.
     */
    class ItemHolder {
        ImageView imageView;
        TextView titleView;
        TextView sizeView;
        TextView deleteView;
        RelativeLayout clickLayout;
    }

    /**
     * 接口，通知视频被删除
     */
    public interface DownloadDeleteListener {
        /**
         * Called after a confirmed delete has already updated the list and redrawn it.
         */
        void onDownloadDelete();
    }

}
