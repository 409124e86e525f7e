/*
 * Shows the notification list with pull-to-refresh and loads it in pages of 15 through a
 * support-library Loader. Pulling down resets mPageNo to 0; reaching the last item advances the
 * page while canLoadingMore is set. Each request goes through initNoticeListLoader, and the result
 * comes back in onFinishNoticeList. bindData then replaces the list for page 0 or appends to it,
 * and adds or removes the "more" footer.
 */
package lorridor.dancing.hzshupin.activity;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.adapter.BaseListAdapter;
import lorridor.dancing.hzshupin.adapter.NoticeListAdapter;
import lorridor.dancing.hzshupin.loader.NoticeListLoader;
import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.NotificationModel;
import lorridor.dancing.hzshupin.request.NoticeListRequest;
import lorridor.dancing.hzshupin.utils.Utils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 消息列表
 *
 */

@ContentView(R.layout.activity_message_list)
public class MessageListActivity extends BaseActivity implements NoticeListLoader.NoticeListListener {
    protected static final String ANALYTICS_TAG = "MessageListActivity";

    @InjectView(R.id.listview_content)
    private PullToRefreshListView mPullToRefreshListView;

    private ListView mActualListView;

    private RelativeLayout mRelativeLayoutEmpty;

    /**
     * Guards load-more: set by enableMoreView, and cleared by disableMoreView and as soon as a
     * page is requested.
     */
    private boolean canLoadingMore = false;

    /**
     * Backing list shared with the adapter; it is changed in place, so notifyDataSetChanged picks
     * up the change.
     */
    private ArrayList<NotificationModel> mModel;

    private BaseListAdapter<NotificationModel> mAdapter;

    private LinearLayout moreView;

    /**
     * Zero-based page index; the request offset is mPageNo * 15.
     */
    private int mPageNo = 0;

    /**
     * Null until the first request, which makes initNoticeListLoader choose initLoader; later
     * requests use restartLoader.
     */
    private NoticeListLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.txt_message);
        initView();
    }

    private void initView() {
        mRelativeLayoutEmpty = (RelativeLayout) View.inflate(mContext, R.layout.view_empty, null);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // A refresh starts again from page 0, so bindData replaces the list rather than
                // appending.
                mPageNo = 0;
                initMessageListLoader(mPageNo);

            }
        });
        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The page is advanced and the flag cleared at once, so repeated last-item
                // callbacks request nothing more until a result re-enables loading.
                if (canLoadingMore) {
                    mPageNo++;
                    initMessageListLoader(mPageNo);
                    canLoadingMore = false;

                }

            }
        });
        mActualListView = mPullToRefreshListView.getRefreshableView();
        mActualListView.setItemsCanFocus(false);
        registerForContextMenu(mActualListView);

        if (mModel == null) {
            mModel = new ArrayList<NotificationModel>();
        }
        mAdapter = new NoticeListAdapter(mContext, currentSchema, mModel, R.layout.item_notice);
        mActualListView.setAdapter(mAdapter);
        // First page load; the progress dialog shown next is dismissed in onFinishNoticeList.
        initMessageListLoader(0);

        showProgressDialog(R.string.txt_loading);
    }

    // 第一次加载或下拉刷新已经上拉加载数据
    protected void bindData(List<NotificationModel> data) {
        // The empty view is set only when a result arrives, so it doesn't show during the first
        // load. Page 0 replaces the items and saves the first item's notificationId; later pages
        // append. A page shorter than 15 ends paging: for example, 7 items enable the footer and
        // then remove it at once.
        mPullToRefreshListView.onRefreshComplete();
        mActualListView.setEmptyView(mRelativeLayoutEmpty);
        if (data != null) {
            if (mPageNo == 0) {
                mModel.clear();
                mModel.addAll(data);

                if (data.size() > 0) {
                    NotificationModel model = data.get(0);
                    Utils.saveNotificationId(mContext, model.notificationId);
                }

            } else {
                mModel.addAll(mModel.size(), data);
            }
            enableMoreView();
        } else {
            disableMoreView();
        }
        if (data != null && 15 > data.size()) {
            disableMoreView();
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 处理分页加载的更多的View显示
     */
    protected void enableMoreView() {

        // The footer is added only when the list has exactly one footer, so repeated calls don't
        // stack extra "more" views.
        if (1 == mActualListView.getFooterViewsCount()) {
            moreView = (LinearLayout) View.inflate(this, R.layout.view_more, null);
            moreView.setTag("more");
            mActualListView.addFooterView(moreView);
        }
        canLoadingMore = true;

    }

    protected void disableMoreView() {
        // Removes the footer only when a view tagged "more" is attached.
        if (moreView != null && mActualListView.findViewWithTag("more") != null) {
            mActualListView.removeFooterView(moreView);

        }
        canLoadingMore = false;
    }

    /**
     * ·初始化Loader
     *
     */
    private void initMessageListLoader(int pageNo) {
        initNoticeListLoader(pageNo);
    }

    /**
     * ·初始化Loader<NoticeListLoader>
     *
     */
    @Override
    public void initNoticeListLoader(int page) {

        NoticeListRequest request = new NoticeListRequest();
        // The offset counts items, not pages: page 2 gives offset 30 and limit 15.
        request.setOffset(page * 15);
        request.setLimit(15);

        // Each call builds a new loader holding the new request; the same id is restarted so the
        // new loader replaces the old one.
        if (loader == null) {
            loader = new NoticeListLoader(mContext, this, request);
            getSupportLoaderManager().initLoader(36865, null, loader);
        } else {
            loader = new NoticeListLoader(mContext, this, request);
            getSupportLoaderManager().restartLoader(36865, null, loader);
        }
    }

    /**
     * ·Loader<NoticeListLoader>加载开始回调
     */
    @Override
    public NoticeListLoader onCreatedNoticeList(int id, Bundle args) {
        // Returns the loader built in initNoticeListLoader, so that field must be set before
        // initLoader or restartLoader is called.
        return loader;
    }

    /**
     * ·Loader<NoticeListLoader>加载结束回调
     */
    @Override
    public void onFinishNoticeList(Loader<BasicResult<BasicListModel<NotificationModel>>> loader, BasicResult<BasicListModel<NotificationModel>> data) {
        dismissProgressDialog();
        // Code 0 binds the list; any other code only removes the footer; a null result calls
        // handleCode(2) and removes the footer. On each failure the shown items are left as they
        // were.
        if (data != null) {
            if (data.getCode() == 0) {
                this.bindData(data.getData().getList());

            } else {
                disableMoreView();
            }

        } else {
            handleCode(2);
            disableMoreView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(ANALYTICS_TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ANALYTICS_TAG);
        MobclickAgent.onPause(this);
    }

}
