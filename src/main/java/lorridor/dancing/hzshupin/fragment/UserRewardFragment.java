/*
 * Shows a paged feed of tweets for one user or team in a list, fetched fifteen at a time through a
 * FeedLoader. initView builds the list and its empty view and starts the first load.
 * initFeedLoader builds the request and starts or restarts the loader, and onFinishFeed hands each
 * result to bindVideoData. bindVideoData replaces or extends tweetModels and toggles the footer
 * through enableMoreView and disableMoreView. mPageNo and canLoadingMore are shared across these
 * steps: "0" marks the first page, any other value is the id of the last tweet shown, and
 * canLoadingMore gates the next scroll-triggered load.
 */
package lorridor.dancing.hzshupin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.adapter.BaseListAdapter;
import lorridor.dancing.hzshupin.adapter.TweetListAdapter;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.loader.FeedLoader;
import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.TweetModel;
import lorridor.dancing.hzshupin.request.FeedRequest;
import lorridor.dancing.hzshupin.schema.SchemaConts;

public class UserRewardFragment extends BaseFragment implements View.OnClickListener, FeedLoader.FeedCallbackListener, TweetListAdapter.PostOperate {
    private View rootView;
    /**
     * Decides both whether userId is sent as a team id or a user id and which schema the adapter
     * receives.
     */
    private boolean isTeam;
    protected ListView mActualListView;
    private FeedLoader mFeedLoader;
    private PullToRefreshListView mPullToRefreshListView;
    protected BaseListAdapter<TweetModel> mAdapter;
    protected LinearLayout moreView;
    protected RelativeLayout mRelativeLayoutEmpty;
    private String userId;
    /**
     * Becomes true only through enableMoreView and false again through disableMoreView or once a
     * page request has started.
     */
    protected boolean canLoadingMore = false;
    /**
     * Offset cursor for the next request; bindVideoData compares it with "0" to choose between
     * replacing and appending.
     */
    protected String mPageNo = "0";
    /**
     * The adapter is built on this same list instance, so changes made here show after
     * notifyDataSetChanged.
     */
    private List<TweetModel> tweetModels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null or this throws; a missing key leaves userId null and
        // isTeam false.
        userId = getArguments().getString("DATA_ID");
        isTeam = getArguments().getBoolean("DATA_USER_IS_TEAM");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        initView();
        return rootView;
    }

    private void initView() {
        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.listview_content);
        mRelativeLayoutEmpty = (RelativeLayout) View.inflate(mActivity, R.layout.view_empty, null);

        // Pull gestures are disabled in this mode, so the refresh listener below does not start
        // from a user pull.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting to "0" makes bindVideoData replace the list instead of appending to
                // it.
                mPageNo = "0";
                initFeedLoader(mPageNo);
            }
        });
        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (canLoadingMore) {
                    // The next page starts after the last tweet shown; canLoadingMore is only true
                    // after a full page was bound, so the list is not empty here.
                    mPageNo = tweetModels.get(tweetModels.size() - 1).tweetId;
                    initFeedLoader(mPageNo);
                    // Cleared at once so repeated last-item callbacks during the request start no
                    // duplicate loads; bindVideoData sets it again when a page arrives.
                    canLoadingMore = false;
                }
            }
        });

        mActualListView = mPullToRefreshListView.getRefreshableView();
        mActualListView.setItemsCanFocus(false);
        mActualListView.setEmptyView(mRelativeLayoutEmpty);
        registerForContextMenu(mActualListView);
        // An existing list is kept when the view is rebuilt, so items already loaded stay in the
        // adapter.
        if (tweetModels == null) {
            tweetModels = new ArrayList<>();
        }
        // Passes this fragment as the adapter's PostOperate, so cheer, comment and delete below
        // receive item actions.
        mAdapter = new TweetListAdapter(mActivity, isTeam ? SchemaConts.SCHEMA_TEAM_HOME : SchemaConts.SCHEMA_USER_HOME, tweetModels, R.layout.item_feed_base, this);
        mActualListView.setAdapter(mAdapter);
        mActualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        ImageView imageViewEmpty = (ImageView) mRelativeLayoutEmpty.findViewById(R.id.iv_empty_icon);
        TextView textViewEmpty = (TextView) mRelativeLayoutEmpty.findViewById(R.id.tv_blank_tips);
        imageViewEmpty.setImageResource(R.drawable.ic_empty_reward);
        textViewEmpty.setText(R.string.empty_reward);

        // Every view creation starts again from the first page.
        mPageNo = "0";
        initFeedLoader(mPageNo);
    }

    @Override
    public void cheer(int position) {

    }

    @Override
    public void comment(int position) {

    }

    @Override
    public void delete(int position) {

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than 0 (RESULT_CANCELED) for request code 1 reloads the feed from
        // offset "0"; other request codes are ignored.
        if (resultCode != 0) {
            switch (requestCode) {
                case 1:
                    initFeedLoader("0");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void initFeedLoader(String offsetId) {
        FeedRequest mFeedRequest = new FeedRequest();
        if (isTeam) {
            mFeedRequest.setTeamId(userId);
        } else {
            mFeedRequest.setUserId(userId);
        }
        // For example, after a full first page this is the id of the fifteenth tweet, not a page
        // number.
        mFeedRequest.setOffsetId(offsetId);
        // Must agree with the 15 that bindVideoData uses to detect the last page.
        mFeedRequest.setLimit(15);
        // The first call registers the loader; later calls restart it with a new FeedLoader so the
        // new offset is used. mFeedLoader is assigned before either call, so onCreatedFeedCallback
        // returns this new instance.
        if (mFeedLoader == null) {
            mFeedLoader = new FeedLoader(mActivity, this, mFeedRequest);
            getLoaderManager().initLoader(LoaderIDConstant.FEED_HOME, null, mFeedLoader);
        } else {
            mFeedLoader = new FeedLoader(mActivity, this, mFeedRequest);
            getLoaderManager().restartLoader(LoaderIDConstant.FEED_HOME, null, mFeedLoader);
        }
    }

    @Override
    public FeedLoader onCreatedFeedCallback(int id, Bundle args) {
        // Any other loader id gets null.
        return id == LoaderIDConstant.FEED_HOME ? mFeedLoader : null;
    }

    @Override
    public void onFinishFeed(Loader<BasicResult<BasicListModel<TweetModel>>> loader, BasicResult<BasicListModel<TweetModel>> data) {
        // Stops the refresh indicator whether the load succeeded or not.
        mPullToRefreshListView.onRefreshComplete();
        // A null result, null data or null list keeps the current items and stops paging.
        if (null != data && data.getData() != null) {
            if (data.getData().getList() != null) {
                bindVideoData(data.getData().getList());
            } else {
                disableMoreView();
            }
        } else {
            disableMoreView();
        }
    }

    protected void bindVideoData(List<TweetModel> data) {
        mActualListView.setEmptyView(mRelativeLayoutEmpty);

        if (data != null) {
            // For example, the first page of 15 replaces the list; a next page of 7 is appended,
            // making 22 items.
            if (mPageNo.equals("0")) {
                tweetModels.clear();
                tweetModels.addAll(data);
            } else {
                tweetModels.addAll(tweetModels.size(), data);
            }
            // Paging is switched on for every non-null page, then switched off again below when
            // the page is short.
            enableMoreView();
        } else {
            disableMoreView();
        }

        // a page shorter than the request limit means there is nothing more to load
        if (null != data && 15 > data.size()) {
            disableMoreView();
        }
        // Runs on every path, so the list redraws after a replace, an append or a short page.
        mAdapter.notifyDataSetChanged();
    }

    protected void enableMoreView() {
        // Adds the footer only when exactly one footer is present; once it is added the count is
        // 2, so repeated calls add no more.
        if (1 == mActualListView.getFooterViewsCount()) {
            moreView = (LinearLayout) View.inflate(mActivity, R.layout.view_more, null);
            moreView.setTag("more");
            mActualListView.addFooterView(moreView);
        }
        canLoadingMore = true;
    }

    protected void disableMoreView() {
        // Removes only when the tagged footer is attached, so calling this twice or before
        // enableMoreView does nothing harmful.
        if (null != moreView && null != mActualListView.findViewWithTag("more")) {
            mActualListView.removeFooterView(moreView);
        }
        canLoadingMore = false;
    }
}
