/*
 * Binds the downloaded-video items to list rows and runs selection and deletion for them. Each row
 * shows the item's thumbnail, title and size, and tapping its checkbox or row toggles its
 * selection. The select-all and delete buttons passed in from the screen get their click handlers
 * here, and setBtns keeps their labels in step with the number of selected items after each
 * change. Deletion asks for confirmation in a dialog. It then removes the file, the database
 * record, the list entry and the download manager's info for each selected item, and finally
 * notifies the DeleteVideoListener.
 */
package lorridor.dancing.hzshupin.download.manage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.download.db.DBUtils;
import lorridor.dancing.hzshupin.download.utils.DownloadFileUtils;
import lorridor.dancing.hzshupin.download.utils.DownloadManager;
import lorridor.dancing.hzshupin.utils.Const;
import lorridor.dancing.hzshupin.utils.ImageLoaderUtils;

public class DownloadManageListAdapter extends BaseAdapter {

    // TOOLS
    private Context mContext;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    private DBUtils mDBUtils;
    private DownloadFileUtils mFileUtils;

    // DATA
    private List<DownloadManageItem> mListData;
    /**
     * True when the next select-all tap should select every item; setBtns sets it to false once
     * all items are selected and back to true otherwise.
     */
    private boolean mToSelectAllFlag = true;

    // LAYOUTS
    private TextView mSelectAllBtn;
    private TextView mDeleteBtn;

    // LISTENERS
    private DeleteVideoListener mListener;

    /**
     * Takes over click handling for both buttons, so they respond only once this adapter exists;
     * listData is kept by reference and later shrunk in place by deletion.
     */
    public DownloadManageListAdapter(Context context, List<DownloadManageItem> listData,
            TextView selectAllBtn, TextView deleteBtn, DeleteVideoListener listener) {
        mContext = context;
        mImageLoader = ImageLoader.getInstance();
        mImageOptions = ImageLoaderUtils.getDisplayImageOptions(R.drawable.video_default);
        mDBUtils = DBUtils.getInstance(mContext);
        mFileUtils = DownloadFileUtils.getInstance(mContext, Const.CACHE_DIR_DOWNLOAD);
        mListData = listData;
        mSelectAllBtn = selectAllBtn;
        mDeleteBtn = deleteBtn;
        mSelectAllBtn.setOnClickListener(new SelectAllListener());
        mDeleteBtn.setOnClickListener(new DeleteListener());
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public DownloadManageItem getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        return position >= 0 && position < getCount() ? mListData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id; no stable id is taken from the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder mHolder = new ItemHolder();
        DownloadManageItem mItem = getItem(position);
        // A row view is inflated only when there is none to reuse; its child views are stored in
        // an ItemHolder tag so a recycled row skips the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.download_manage_list_item,
                    null);
            mHolder = new ItemHolder();
            mHolder.clickLayout = (RelativeLayout) convertView
                    .findViewById(R.id.download_manage_list_item_clicklayout);
            mHolder.checkBox = (ImageView) convertView
                    .findViewById(R.id.download_manage_list_item_checkbox);
            mHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.download_manage_list_item_image);
            mHolder.titleView = (TextView) convertView
                    .findViewById(R.id.download_manage_list_item_title);
            mHolder.sizeView = (TextView) convertView
                    .findViewById(R.id.download_manage_list_item_size);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ItemHolder) convertView.getTag();
        }

        // Image, title, size and checkbox are all set again on every bind, because a recycled row
        // still shows the previous item's values.
        mImageLoader.displayImage(mItem.getVideoImage(), new ImageViewAware(mHolder.imageView,
                false), mImageOptions, new ImageLoaderUtils.AnimateFirstDisplayListener());
        mHolder.titleView.setText(mItem.getVideoTitle());
        mHolder.sizeView.setText(mItem.getFileSize());

        if (mItem.isSelected()) {
            mHolder.checkBox.setImageResource(R.drawable.download_manage_list_icon_selected);
        } else {
            mHolder.checkBox.setImageResource(R.drawable.download_manage_list_icon_unselected);
        }

        // New listeners are attached on each bind so that a recycled row toggles the item it now
        // shows, not the one it was first made for.
        mHolder.checkBox.setOnClickListener(new SelectItemListener(mItem));
        mHolder.clickLayout.setOnClickListener(new SelectItemListener(mItem));

        return convertView;
    }

    class ItemHolder {
        RelativeLayout clickLayout;
        ImageView checkBox;
        ImageView imageView;
        TextView titleView;
        TextView sizeView;
    }

    class SelectItemListener implements View.OnClickListener {
        private DownloadManageItem mItem;

        public SelectItemListener(DownloadManageItem item) {
            mItem = item;
        }

        @Override
        public void onClick(View v) {
            if (mItem != null) {
                // After the flip, the rows are redrawn so the checkbox icon follows, then the
                // button labels and the count are updated.
                mItem.setSelected(!mItem.isSelected());
                notifyDataSetChanged();
                setBtns();
            }
        }
    }

    class SelectAllListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Selects or clears every item depending on the flag. With three of five selected the
            // flag is true, so all five become selected, and setBtns then flips the flag to false.
            if (mToSelectAllFlag) {
                for (DownloadManageItem mItem : mListData) {
                    mItem.setSelected(true);
                }
                notifyDataSetChanged();
            } else {
                for (DownloadManageItem mItem : mListData) {
                    mItem.setSelected(false);
                }
                notifyDataSetChanged();
            }
            setBtns();
        }
    }

    private void setBtns() {
        int mSelectNum = calculateSelectedCount();
        // When every item is selected, the select-all label switches and the next tap clears all
        // items. An empty list also takes this branch, since 0 equals 0.
        if (mSelectNum == getCount()) {
            mSelectAllBtn.setText("取消全选");
            mToSelectAllFlag = false;
        } else {
            mSelectAllBtn.setText("全选");
            mToSelectAllFlag = true;
        }
        setDeleteBtnDisplay();
    }

    private void setDeleteBtnDisplay() {
        int mSelectNum = calculateSelectedCount();
        if (mSelectNum > 0) {
            // The delete label carries the selected count in brackets, so three selected items
            // show 3.
            mDeleteBtn.setText("删除（" + mSelectNum + "）");
        } else {
            mDeleteBtn.setText("删除");
        }
    }

    /**
     * The count is made fresh by scanning the items each time, so it stays correct after any
     * toggle or removal without a separate counter.
     */
    private int calculateSelectedCount() {
        int count = 0;
        for (DownloadManageItem mItem : mListData) {
            if (mItem.isSelected()) {
                count++;
            }
        }
        return count;
    }

    class DeleteListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // With nothing selected, only a short message is shown and no dialog opens.
            if (calculateSelectedCount() == 0) {
                Toast.makeText(mContext, "请选择要删除的文件", Toast.LENGTH_SHORT).show();
            } else {
                final Dialog mDialog = new Dialog(mContext, R.style.default_dialog);
                mDialog.setContentView(R.layout.dialog_message);
                WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
                // The cast above requires the context to be an Activity. The dialog is sized to
                // 80% of the screen width, for example 864 px on a 1080 px wide screen.
                lp.width = (int) (dm.widthPixels * 0.8);
                mDialog.getWindow().setAttributes(lp);
                TextView titleView = (TextView) mDialog.findViewById(R.id.dialog_message_title);
                TextView contentView = (TextView) mDialog.findViewById(R.id.dialog_message_content);
                TextView cancelBtn = (TextView) mDialog
                        .findViewById(R.id.dialog_message_btn_cancel);
                TextView submitBtn = (TextView) mDialog
                        .findViewById(R.id.dialog_message_btn_submit);

                titleView.setText("删除");
                contentView.setText("确认删除所选文件？");
                cancelBtn.setText("取消");
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });

                submitBtn.setText("确认删除");
                submitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Walking from the end lets remove(index) drop an item without shifting
                        // indexes still to be visited. With items 0 and 2 selected in a list of
                        // three, index 2 is removed first and item 0 stays at index 0.
                        for (int index = getCount() - 1; index >= 0; index--) {
                            DownloadManageItem mItem = getItem(index);
                            if (mItem.isSelected()) {
                                mFileUtils.deleteFile(mItem.getFileName());
                                mDBUtils.deleteDownloadRecord(mItem.getVideoId());
                                mListData.remove(index);
                                // mItem is still held after its removal from the list, so its
                                // video id stays available for the download manager.
                                DownloadManager.getInstance(mContext).removeDownloadedInfo(
                                        mItem.getVideoId());
                            }
                        }
                        // After the loop, the rows redraw and the labels recount before the dialog
                        // closes. The listener then lets the screen recheck the database and show
                        // its empty view if nothing is left.
                        notifyDataSetChanged();
                        setBtns();
                        mDialog.dismiss();
                        if (mListener != null) {
                            mListener.onVideoDelete();
                        }
                    }
                });
                mDialog.show();
            }
        }
    }

    /**
     * Implemented by the screen to learn of finished deletions; it is called after the adapter's
     * own list and labels are already updated.
     */
    public interface DeleteVideoListener {
        public void onVideoDelete();
    }
}
