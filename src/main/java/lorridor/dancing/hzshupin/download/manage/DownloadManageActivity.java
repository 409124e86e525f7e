/*
 * Shows the downloaded videos in a list with select-all and delete buttons, or an empty view when
 * none are usable. On creation it first sets up its helpers and views, then builds the list from
 * the download records in the database, checking each record against its file on disk. The list
 * adapter it creates handles selection and deletion. After a deletion the adapter calls back
 * through onVideoDelete, which rereads the database and switches between the list and the empty
 * view.
 */
package lorridor.dancing.hzshupin.download.manage;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.activity.BaseActivity;
import lorridor.dancing.hzshupin.download.db.DBUtils;
import lorridor.dancing.hzshupin.download.utils.DownloadFileUtils;
import lorridor.dancing.hzshupin.utils.Const;
import lorridor.dancing.hzshupin.utils.ImageLoaderUtils;
import lorridor.dancing.hzshupin.utils.Utils;

public class DownloadManageActivity extends BaseActivity implements DownloadManageListAdapter.DeleteVideoListener {

    // TOOLS
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    private DBUtils mDBUtils;
    private DownloadFileUtils mFileUtils;

    // LAYOUTS
    private ListView mVideoListView;
    private RelativeLayout mButtons;
    private TextView mSelectAllBtn;
    private TextView mDeleteBtn;
    private LinearLayout mEmptyView;

    // DATA
    private DownloadManageListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manage);
        setTitle(R.string.download_manage_title);

        // The helpers and views must be set up before initListView runs, because it reads the
        // database through mDBUtils and changes the visibility of these views.
        initToolsAndLayouts();

        initListView();
    }

    private void initToolsAndLayouts() {
        mImageLoader = ImageLoader.getInstance();
        mImageOptions = ImageLoaderUtils.getDisplayImageOptions(R.drawable.video_default);
        mDBUtils = DBUtils.getInstance(this);
        mFileUtils = DownloadFileUtils.getInstance(this, Const.CACHE_DIR_DOWNLOAD);

        mVideoListView = (ListView) findViewById(R.id.download_manage_list);
        mButtons = (RelativeLayout) findViewById(R.id.download_manage_btns);
        mSelectAllBtn = (TextView) findViewById(R.id.download_manage_btn_selectall);
        mDeleteBtn = (TextView) findViewById(R.id.download_manage_btn_delete);
        mEmptyView = (LinearLayout) findViewById(R.id.download_manage_image_parent);
    }

    private void initListView() {
        Cursor mCursor = mDBUtils.getDownloadedVideos();
        List<DownloadManageItem> mListData = new ArrayList<DownloadManageItem>();
        // A row becomes an item only when its file still exists and has a positive size. A row
        // whose file is gone has its record deleted so it is not listed again. A zero-size file,
        // or one whose size cannot be read, is skipped but keeps its record.
        while (mCursor.moveToNext()) {
            int id = mCursor.getInt(mCursor.getColumnIndex("vid"));
            String filename = mCursor.getString(mCursor.getColumnIndex("filename"));
            if (!mFileUtils.fileExists(filename)) {
                mDBUtils.deleteDownloadRecord(id);
                continue;
            } else {
                try {
                    int size = mFileUtils.getFileSize(filename);
                    if (size > 0) {
                        DownloadManageItem mItem = new DownloadManageItem(this);
                        mItem.setVideoId(mCursor.getInt(mCursor.getColumnIndex("vid")));
                        mItem.setVideoTitle(mCursor.getString(mCursor.getColumnIndex("title")));
                        mItem.setVideoImage(mCursor.getString(mCursor.getColumnIndex("image")));
                        mItem.setFileSize(Utils.generateFileSize(size));
                        mItem.setFileName(filename);
                        // A checksum column of 0 marks the item as incorrect; any other value,
                        // such as 1, marks it correct.
                        mItem.setCorrectness(mCursor.getInt(mCursor.getColumnIndex("checksum")) == 0 ? false : true);
                        mListData.add(mItem);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        mCursor.close();
        if (mListData.size() > 0) {
            // The adapter is built only on the first call that finds data. Later calls, such as
            // the one after a delete, keep the existing adapter, which has already removed the
            // deleted items from its own list, so only the visibility below changes.
            if (mAdapter == null) {
                mAdapter = new DownloadManageListAdapter(this, mListData, mSelectAllBtn,
                        mDeleteBtn, this);
                mVideoListView.setAdapter(mAdapter);
            }

            setLayoutVisibility(View.VISIBLE, View.GONE);
        } else {
            // With no usable downloads the list and its buttons are hidden and the empty view is
            // shown; this also happens when a delete removes the last item.
            setLayoutVisibility(View.GONE, View.VISIBLE);
        }
    }

    /**
     * The first value goes to both the list and its button bar, so they show or hide together; the
     * second goes to the empty view.
     */
    private void setLayoutVisibility(int listVisibility, int emptyVisibility) {
        mVideoListView.setVisibility(listVisibility);
        mButtons.setVisibility(listVisibility);
        mEmptyView.setVisibility(emptyVisibility);
    }

    /**
     * Called by the adapter after it has deleted the selected files, so the shown state is worked
     * out again from the database.
     */
    @Override
    public void onVideoDelete() {
        initListView();
    }
}
