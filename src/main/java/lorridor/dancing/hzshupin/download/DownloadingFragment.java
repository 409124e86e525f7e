/*
 * Shows in-progress downloads from the static DownloadManager.downloadingTasks list, with an empty
 * layout and a bottom button that starts or pauses them all. The content view is inflated once and
 * reused on later onCreateView calls. While resumed, the fragment is DownloadManager's download
 * listener, and onPause removes it. Each start, stop, fail or complete callback refreshes the
 * button label, the empty state and the adapter. The adapter shares the manager's list, so
 * notifyDataSetChanged is enough to show changes.
 */
package lorridor.dancing.hzshupin.download;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import lorridor.dancing.hzshupin.DancingApplication;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.download.manage.DownloadListener;
import lorridor.dancing.hzshupin.download.manage.DownloadManager;
import lorridor.dancing.hzshupin.download.manage.DownloadTask;
import lorridor.dancing.hzshupin.fragment.BaseFragment;
import lorridor.dancing.hzshupin.utils.WebUtils;

/**
 * 正在下载列表 界面
 */
public class DownloadingFragment extends BaseFragment implements DownloadListener {

    private View          mContentView;
    private ListView      mDownloadingListView;
    private LinearLayout  mEmptyLayout;
    private TextView      mBottomButton;
    public  DownloadingListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the kept view is detached from its old parent first; a View can have only
        // one parent, and returning it still attached would fail when the new container adds it.
        if (null == mContentView) {
            mContentView = inflater.inflate(R.layout.downloading_page, container, false);
            mDownloadingListView = (ListView) mContentView.findViewById(R.id.downloading_page_list);
            mEmptyLayout = (LinearLayout) mContentView.findViewById(R.id.downloading_page_image_parent);//空布局

            mBottomButton = (TextView) mContentView.findViewById(R.id.downloading_page_btn_startall);
            // The label is taken from the current task states before any callback arrives.
            setStartAllBtn();
            // The fragment's own onClick handles the start/pause-all action.
            mBottomButton.setOnClickListener(this);
        } else {
            ViewGroup vp = (ViewGroup) mContentView.getParent();
            vp.removeView(mContentView);
        }
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the list and empty views exist; the adapter is built only if
        // tasks exist now.
        initListView();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(mActivity);

        DownloadManager.getInstance(getActivity());
        // An existing adapter only needs a redraw because it reads the manager's list directly;
        // with no adapter yet, initListView tries again to build one.
        if (mAdapter != null) {
            if (null != DownloadManager.downloadingTasks && DownloadManager.downloadingTasks.size() > 0) {
                mAdapter.notifyDataSetChanged();
                setLayoutVisibility(View.VISIBLE, View.GONE);

            } else {
                setLayoutVisibility(View.GONE, View.VISIBLE);
            }
        } else {
            initListView();
        }

        // Registered on every resume so callbacks reach this fragment while it is shown.
        DownloadManager.getInstance(mActivity).setDownloadListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(mActivity);
        // Cleared on pause so no download callback reaches this fragment while it is not resumed.
        DownloadManager.getInstance(mActivity).setDownloadListener(null);
    }

    private void initListView() {
        // The adapter is only built when tasks exist; if the list starts empty, onResume builds it
        // once tasks are present.
        if (null != DownloadManager.downloadingTasks && DownloadManager.downloadingTasks.size() > 0) {
            mAdapter = new DownloadingListAdapter(getActivity(), DownloadManager.downloadingTasks);
            mDownloadingListView.setAdapter(mAdapter);
            setLayoutVisibility(View.VISIBLE, View.GONE);

        } else {
            setLayoutVisibility(View.GONE, View.VISIBLE);
        }
    }

    /**
     * The first value applies to both the list and the bottom button, the second to the empty
     * layout; callers always pass one VISIBLE and one GONE.
     */
    private void setLayoutVisibility(int listLayoutVisibility, int emptyLayoutVisibility) {
        mDownloadingListView.setVisibility(listLayoutVisibility);
        mBottomButton.setVisibility(listLayoutVisibility);
        mEmptyLayout.setVisibility(emptyLayoutVisibility);
    }

    /**
     * 下载启动
     */
    @Override
    public void onStart(DownloadTask downloadTask) {
        notifyDataChanged();
    }

    /**
     * 下载停止
     */
    @Override
    public void onStop(DownloadTask downloadTask) {
        notifyDataChanged();
    }

    /**
     * 下载失败
     */
    @Override
    public void onFail(DownloadTask downloadTask) {
        notifyDataChanged();
    }

    /**
     * 下载完成
     */
    @Override
    public void onComplete(DownloadTask downloadTask) {
        notifyDataChanged();
    }

    private void notifyDataChanged() {
        setStartAllBtn();

        //判断是否数据即将为空
        if (null == DownloadManager.downloadingTasks || DownloadManager.downloadingTasks.size() <= 0) {
            setLayoutVisibility(View.GONE, View.VISIBLE);
        }

        // mAdapter is still null if the list was empty both when the activity was created and at
        // the last resume.
        if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置全部开始、暂停按钮
     */
    private void setStartAllBtn() {
        // Shows the pause-all label while any task is active, the start-all label otherwise.
        if (hasDownloadingTasks()) {
            mBottomButton.setText("全部暂停");
        } else {
            mBottomButton.setText("全部开始");
        }
    }

    /**
     * 是否存在下载中或等待中的任务
     */
    private boolean hasDownloadingTasks() {
        // Returns true at the first task with status 1 or 2; an empty list gives false.
        for (DownloadTask info : DownloadManager.downloadingTasks) {
            if (info.getDownloadStatus() == 2
                    || info.getDownloadStatus() == 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.downloading_page_btn_startall:
                // Acts only on a Wi-Fi network; otherwise the click does nothing.
                if (WebUtils.isWifiNetwork(DancingApplication.getInstance())) {
                    // The label flips to the opposite action at once, and later download callbacks
                    // recompute it through setStartAllBtn.
                    if (hasDownloadingTasks()) {
                        DownloadManager.getInstance(mActivity).stopAll();
                        mBottomButton.setText("全部开始");
                    } else {
                        DownloadManager.getInstance(mActivity).startAll();
                        mBottomButton.setText("全部暂停");
                    }

                    //防止重复点击
                    mBottomButton.setEnabled(false);
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            mBottomButton.setEnabled(true);
                        }
                    };
                    // The Handler is created on the click's main thread and re-enables the button
                    // after 500 ms.
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(r, 500);
                }
                break;
        }
    }
}
