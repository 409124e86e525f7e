/*
 * Shows a list of new notification messages, fetched through FeedMsgLoader 15 at a time and drawn
 * by TweetMsgListAdapter from the shared mItemModels list. onCreate starts the first request using
 * the tweet id saved by Utils. Each result comes back through onFinishFeedMsg to bindVideoData,
 * which either replaces or extends the list and saves the newest item's id. mPageNo and
 * canLoadingMore steer paging together: reaching the last row asks for the items after the last
 * one shown, and the flag stays off until the next page is bound.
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
import lorridor.dancing.hzshupin.adapter.TweetMsgListAdapter;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.loader.FeedMsgLoader;
import lorridor.dancing.hzshupin.loader.VideoLessonLoader;
import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.TweetNotificationModel;
import lorridor.dancing.hzshupin.request.FeedRequest;
import lorridor.dancing.hzshupin.request.VideoListRequestBean;
import lorridor.dancing.hzshupin.utils.Utils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 新消息列表
 */
@ContentView(R.layout.activity_listview)
public class FeedMsgAcitvity extends BaseActivity implements FeedMsgLoader.FeedMsgCallbackListener {
    /**
     * Page name for MobclickAgent; onResume and onPause pass the same tag so each page start is
     * paired with an end.
     */
    protected static final String ANALYTICS_TAG = "FeedMsgAcitvity";

    private List<TweetNotificationModel> mItemModels;
    private TweetMsgListAdapter mAdapter;
    @InjectView(R.id.listview_content)
    private PullToRefreshListView mPullToRefreshListView;
    private VideoLessonLoader mVideoLessonLoader;
    private VideoListRequestBean videoListRequestBean;
    private ListView mActualListView;
    private String mItemId;
    private RelativeLayout mRelativeLayoutEmpty;
    private LinearLayout moreView;
    private FeedMsgLoader mFeedMsgLoader;
    /**
     * Offset id of the latest request. When it equals the saved tweet id, the result counts as a
     * first page and replaces the list; otherwise it is appended.
     */
    private String mPageNo = "0";
    /**
     * Set only after a non-null list has been bound, so scrolling to the end issues at most one
     * load-more request until the next result arrives.
     */
    private boolean canLoadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRelativeLayoutEmpty = (RelativeLayout) View.inflate(this, R.layout.view_empty, null);
        setTitle(R.string.title_feed_new_msg);
        mPageNo = Utils.getTweetId(this);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        String label = DateUtils.formatDateTime(
                                mContext,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);

                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        // Resetting mPageNo to the saved id makes bindVideoData clear the list and
                        // refill it instead of appending.
                        mPageNo = Utils.getTweetId(FeedMsgAcitvity.this);
                        initFeedMsgLoader(mPageNo);
                    }
                });

        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The flag is cleared right after the request so that more scrolling past the last
                // row cannot start duplicate loads before bindVideoData turns it back on.
                if (canLoadingMore) {
                    // The next page is keyed by the id of the last row shown, not by a page
                    // number.
                    mPageNo = mItemModels.get(mItemModels.size() - 1).tweetNotificationId;
                    initFeedMsgLoader(mPageNo);
                    canLoadingMore = false;
                }
            }
        });

        mActualListView = mPullToRefreshListView.getRefreshableView();
        mActualListView.setItemsCanFocus(false);
        registerForContextMenu(mActualListView);

        if (mItemModels == null) {
            mItemModels = new ArrayList<TweetNotificationModel>();
        }

        // The adapter holds the same mItemModels list that bindVideoData changes, so
        // notifyDataSetChanged is enough to redraw it.
        mAdapter = new TweetMsgListAdapter(mContext, currentSchema, mItemModels, R.layout.item_feed_msg_base);
        initFeedMsgLoader(mPageNo);
        mActualListView.setAdapter(mAdapter);
        showProgressDialog(R.string.txt_loading);
    }

    /**
     * 绑定数据，确保 mItemModels 不为null
     *
     * @param data
     */
    private void bindVideoData(BasicListModel<TweetNotificationModel> data) {
        mActualListView.setEmptyView(mRelativeLayoutEmpty);
        // 取到了数据
        if (data.getList() != null) {
            // Example: if the saved id is A, the first request uses A, matches it, and the list is
            // replaced. A later request using the last row's id B does not match, so its rows are
            // appended.
            if (mPageNo.equals(Utils.getTweetId(this))) {
                mItemModels.clear();
                mItemModels.addAll(data.getList());
            } else {
                mItemModels.addAll(mItemModels.size(), data.getList());
            }
            if (mItemModels.size() > 0) {
                // Saves the first row's id. It becomes the starting offset for the next launch or
                // refresh.
                Utils.saveTweetId(mContext, mItemModels.get(0).tweetNotificationId);
            }
            enableMoreView();
        } else {
            disableMoreView();
        }
        // 取到的结果数量少于每页的数量（当前15），说明这是最后一页了
        if (data.getList() != null && 15 > data.getList().size()) {
            disableMoreView();
        }
        mAdapter.notifyDataSetChanged();
    }

    protected void enableMoreView() {
        // The footer is added only when exactly one footer is present. After the first add the
        // count is two, so repeated calls do not stack another "more" row.
        if (1 == mActualListView.getFooterViewsCount()) {
            moreView = (LinearLayout) View.inflate(this, R.layout.view_more, null);
            moreView.setTag("more");
            mActualListView.addFooterView(moreView);
        }
        canLoadingMore = true;
    }

    protected void disableMoreView() {
        // Removes the footer only if it was created and is still attached, found by its "more"
        // tag. Load-more is switched off either way.
        if (null != moreView && null != mActualListView.findViewWithTag("more")) {
            mActualListView.removeFooterView(moreView);
        }
        canLoadingMore = false;
    }

    @Override
    public void initFeedMsgLoader(String offsetId) {
        FeedRequest feedRequest = new FeedRequest();
        feedRequest.setOffsetId(offsetId);
        feedRequest.setLimit(15);
        // The first call uses initLoader, and later calls use restartLoader with a new loader, so
        // each offset triggers a fresh request under id FEED_MSG_LIST.
        if (null == mFeedMsgLoader) {
            mFeedMsgLoader = new FeedMsgLoader(this, this, feedRequest);
            getSupportLoaderManager().initLoader(LoaderIDConstant.FEED_MSG_LIST, null, mFeedMsgLoader);
        } else {
            mFeedMsgLoader = new FeedMsgLoader(this, this, feedRequest);
            getSupportLoaderManager().restartLoader(LoaderIDConstant.FEED_MSG_LIST, null, mFeedMsgLoader);
        }
    }

    @Override
    public FeedMsgLoader onCreatedFeedMsgCallback(int id, Bundle args) {
        // Hands back the loader just built by initFeedMsgLoader; any other id gets null.
        return LoaderIDConstant.FEED_MSG_LIST == id ? mFeedMsgLoader : null;
    }

    @Override
    public void onFinishFeedMsg(Loader<BasicResult<BasicListModel<TweetNotificationModel>>> loader, BasicResult<BasicListModel<TweetNotificationModel>> data) {
        dismissProgressDialog();
        if (null != data) {
            // Only code 0 with a non-null payload binds data. A null result, a non-zero code or a
            // null payload each just remove the footer and stop load-more, leaving the current
            // rows in place.
            switch (data.getCode()){
                case 0:
                    if (null != data.getData()) {
                        bindVideoData(data.getData());
                    } else {
                        disableMoreView();
                    }
                    break;
                default:
                    disableMoreView();
            }
        } else {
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
