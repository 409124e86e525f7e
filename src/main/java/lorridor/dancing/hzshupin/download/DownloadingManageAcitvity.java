/*
 * Screen for managing in-progress downloads. It lists DownloadManager.downloadingTasks with
 * select-all and delete buttons, or shows an empty layout when no tasks exist. onCreate finds the
 * views, then builds the list, then pauses every download, in that order. The adapter gets the two
 * buttons and this activity as its DeleteVideoListener. After a deletion, onVideoDelete builds the
 * list again, which switches to the empty layout once no tasks remain.
 */
package lorridor.dancing.hzshupin.download;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.activity.BaseActivity;
import lorridor.dancing.hzshupin.download.manage.DownloadManager;
import lorridor.dancing.hzshupin.download.utils.DownloadFileUtils;
import lorridor.dancing.hzshupin.utils.Const;
import lorridor.dancing.hzshupin.utils.ImageLoaderUtils;

public class DownloadingManageAcitvity extends BaseActivity implements DownloadingManageListAdapter.DeleteVideoListener {
    private ListView mVideoListView;//视频列表
    private TextView mSelectAllBtn, mDeleteBtn;//全选、删除按钮
    private RelativeLayout mButtons;//包括删除、全选按钮的布局
    private LinearLayout mEmptyView;//空页面布局

    private ImageLoader mImageLoader;//图片下载器
    private DisplayImageOptions mImageOptions;
    private DownloadingManageListAdapter mAdapter;
    private DownloadFileUtils mFileUtils;//文件处理器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manage);
        setTitle(R.string.downloading_manage_title);
        // Views must be found first, because initListView passes mSelectAllBtn and mDeleteBtn to
        // the adapter and sets visibility on the other layouts.
        initToolsAndLayouts();
        initListView();
        // Must come after initListView. It calls mAdapter.notifyDataSetChanged(), and the adapter
        // exists only when initListView found tasks, which is the same check pauseAllDownload
        // makes.
        pauseAllDownload();//暂停所有下载

    }

    /**
     * 初始化工具与布局相关
     */
    private void initToolsAndLayouts() {
        mImageLoader = ImageLoader.getInstance();
        mImageOptions = ImageLoaderUtils.getDisplayImageOptions(R.drawable.video_default);
        mFileUtils = DownloadFileUtils.getInstance(DownloadingManageAcitvity.this, Const.CACHE_DIR_DOWNLOAD);
        mVideoListView = (ListView) findViewById(R.id.download_manage_list);
        mButtons = (RelativeLayout) findViewById(R.id.download_manage_btns);
        mSelectAllBtn = (TextView) findViewById(R.id.download_manage_btn_selectall);
        mDeleteBtn = (TextView) findViewById(R.id.download_manage_btn_delete);
        mEmptyView = (LinearLayout) findViewById(R.id.download_manage_image_parent);
    }

    /**
     * 初始化listAdapter
     */
    private void initListView() {
        if (null != DownloadManager.downloadingTasks && DownloadManager.downloadingTasks.size() > 0) {
            mAdapter = new DownloadingManageListAdapter(DownloadingManageAcitvity.this, DownloadManager.downloadingTasks, mSelectAllBtn, mDeleteBtn, this);
            mVideoListView.setAdapter(mAdapter);
            setLayoutVisibility(View.VISIBLE, View.GONE);//数据不为空时，不显示空布局
        } else {
            setLayoutVisibility(View.GONE, View.VISIBLE);
        }
    }

    /**
     * 设置视图显示
     */
    private void setLayoutVisibility(int listLayoutVisibility, int emptyViewVisibility) {
        mVideoListView.setVisibility(listLayoutVisibility);
        mButtons.setVisibility(listLayoutVisibility);
        mEmptyView.setVisibility(emptyViewVisibility);
    }

    /**
     * 页面进入时暂停所有任务
     */
    private void pauseAllDownload() {
        if (null != DownloadManager.downloadingTasks && DownloadManager.downloadingTasks.size() > 0) {
            DownloadManager.getInstance(mContext).stopAll();
            // Redraws the rows so they show the stopped states.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 回调方法，视频删除后重新初始化列表
     */
    @Override
    public void onVideoDelete() {
        // Builds a new adapter over the same shared list instead of only refreshing; with no tasks
        // left it shows the empty layout and hides the list.
        initListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());//统计进入界面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page tracking that onResume started.
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
}
