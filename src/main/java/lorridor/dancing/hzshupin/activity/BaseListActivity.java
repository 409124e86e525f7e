/*
 * Shows a server-backed list in a pull-to-refresh ListView and pages through it 15 items at a
 * time. onCreate reads the item id and title from the launching Intent. It wires pull-down to
 * reload page 0 and reaching the last row to request the next page, then requests page 0.
 * initVideoListLoader here only fills the shared request bean; subclasses override it to start
 * their loader and hand each page to bindVideoData. mPageNo, canLoadingMore and the "more" footer
 * together decide whether another page may be requested.
 */
package lorridor.dancing.hzshupin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.adapter.BaseListAdapter;
import lorridor.dancing.hzshupin.request.VideoListRequestBean;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * ListView显示页(数据来源服务器),逻辑实现基本相似，用于代码基类
 */
@ContentView(R.layout.activity_listview)
public class BaseListActivity<T> extends BaseActivity {

    // ///////////////////////////////////////////////////////////////////////////
    // view相关
    // ///////////////////////////////////////////////////////////////////////////
    protected RelativeLayout mRelativeLayoutEmpty;
    @InjectView(R.id.rlyt_title)
    protected RelativeLayout mRelativeLayoutTitle;
    /**
     * Footer shown while more pages may exist; it is inflated lazily in enableMoreView and tagged
     * "more" so disableMoreView can find it in the list.
     */
    protected LinearLayout moreView;
    @InjectView(R.id.listview_content)
    protected PullToRefreshListView mPullToRefreshListView;

    // ///////////////////////////////////////////////////////////////////////////
    // 数据相关
    // ///////////////////////////////////////////////////////////////////////////
    // 数据源
    protected List<T> mItemModels;
    protected VideoListRequestBean videoListRequestBean;
    protected BaseListAdapter<T> mAdapter;
    /**
     * Zero-based page index: at 0 the next bindVideoData replaces the list, any other value
     * appends to it.
     */
    protected int mPageNo = 0;

    /**
     * 是否可以加载更多数据标识。在获取下一个分页请求数据前置为false,成功回调后置为true
     */
    protected boolean canLoadingMore = false;
    protected String mItemId;
    protected String mItemName;

    protected ListView mActualListView;

    // ///////////////////////////////////////////////////////////////////////////
    // 初始化相关
    // ///////////////////////////////////////////////////////////////////////////
    protected void getValueFromIntent(Intent intent) {
        // The id comes from the "id" query parameter of the Intent's data URI and the title from
        // the "title" extra; a non-null Intent lacking either leaves that field unset.
        if (intent != null) {
            if (null != intent.getData() && null != intent.getData().getQueryParameter("id")) {
                mItemId = intent.getData().getQueryParameter("id");
            }
        }

        if (intent != null && null != intent.getExtras()) {
            if (null != intent.getExtras().getString("title")) {
                mItemName = intent.getExtras().getString("title");
            }
        }

        if (null == intent) {
            mItemId = "1";
            mItemName = "name";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getValueFromIntent(this.getIntent());
        setTitle(mItemName);
        // Inflated without a parent and attached as the list's empty view only in handleCode, so
        // it never shows before a result has been handled.
        mRelativeLayoutEmpty = (RelativeLayout) View.inflate(this, R.layout.view_empty, null);
        // Set a listener to be invoked when the list should be refreshed.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down always restarts at page 0, so the result replaces the current items
                // instead of being appended.
                mPageNo = 0;
                initVideoListLoader(mPageNo);
            }
        });
        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Without this gate, every last-item callback while a request is pending would
                // advance mPageNo again and skip pages.
                if (canLoadingMore) {
                    mPageNo++;
                    initVideoListLoader(mPageNo);
                    canLoadingMore = false;
                }
            }
        });

        mActualListView = mPullToRefreshListView.getRefreshableView();
        mActualListView.setItemsCanFocus(false);
        registerForContextMenu(mActualListView);

        // Runs the subclass override, which starts its loader; subclasses create mItemModels and
        // mAdapter only after this super call returns, and bindVideoData needs both by the time a
        // result is delivered.
        initVideoListLoader(mPageNo);
        showProgressDialog(R.string.txt_loading);
    }

    protected void initVideoListLoader(int index) {
        if (null == videoListRequestBean) {
            videoListRequestBean = new VideoListRequestBean();
        }
        videoListRequestBean.setItemId(mItemId);
        // Page 0 asks for items from 0, page 3 for items from 45, each time at most 15.
        videoListRequestBean.setOffset(index * 15);
        videoListRequestBean.setLimit(15);
    }

    /**
     * A page shorter than 15 is taken as the last one. For example, a 7-item page 2 is appended,
     * the footer added by enableMoreView is removed again, and canLoadingMore ends false. A null
     * page only hides the footer and leaves the items as they were.
     */
    protected void bindVideoData(List<T> data) {

        if (null != data) {
            if (0 == mPageNo) {
                mItemModels.clear();
                mItemModels.addAll(data);
            } else {
                mItemModels.addAll(mItemModels.size(), data);
            }
            enableMoreView();
        } else {
            disableMoreView();
        }

        if (null != data && 15 > data.size()) {
            disableMoreView();
        }
        mAdapter.notifyDataSetChanged();
    }

    protected void enableMoreView() {
        // The footer is added only while the list holds exactly one footer view, so a second call
        // with "more" already attached adds nothing.
        if (1 == mActualListView.getFooterViewsCount()) {
            moreView = (LinearLayout) View.inflate(BaseListActivity.this, R.layout.view_more, null);
            moreView.setTag("more");
            mActualListView.addFooterView(moreView);
        }
        canLoadingMore = true;
    }

    protected void disableMoreView() {
        // Removal happens only if the footer was inflated and is found in the list by its tag, so
        // repeated calls just clear the flag.
        if (null != moreView && mActualListView.findViewWithTag("more") != null)
            mActualListView.removeFooterView(moreView);
        canLoadingMore = false;
    }

    @Override
    public void handleCode(int rs) {
        super.handleCode(rs);
        // The empty view is attached only after an error code has been handled, so a successful
        // but empty first page shows no placeholder.
        mActualListView.setEmptyView(mRelativeLayoutEmpty);
    }

}
