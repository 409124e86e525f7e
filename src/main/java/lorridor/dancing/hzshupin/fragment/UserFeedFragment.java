/*
 * Shows a user's or a team's tweet feed in a pull-to-refresh list and pages through it by tweet
 * id. onCreate reads the id and the team flag from the arguments, and initView builds the list and
 * starts the first fetch. Every fetch goes through initFeedLoader, which starts or restarts a
 * FeedLoader; its result arrives in onFinishFeed and is merged by bindVideoData. mPageNo and
 * canLoadingMore are shared by the scroll listener and the binding code: "0" means a page that
 * replaces the list, and any other value is the id of the last tweet shown, whose page is
 * appended. Like, unlike and delete are posted with Volley, and tweetModels changes only when the
 * reply code is 0.
 */
package lorridor.dancing.hzshupin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.adapter.BaseListAdapter;
import lorridor.dancing.hzshupin.adapter.TweetListAdapter;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.loader.FeedLoader;
import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.TweetModel;
import lorridor.dancing.hzshupin.network.GsonShupinRequest;
import lorridor.dancing.hzshupin.request.FeedRequest;
import lorridor.dancing.hzshupin.schema.SchemaConts;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.utils.LorriDorLog;
import lorridor.dancing.hzshupin.utils.Utils;

public class UserFeedFragment extends BaseFragment implements View.OnClickListener, FeedLoader.FeedCallbackListener, TweetListAdapter.PostOperate {

    private View rootView;
    private PullToRefreshListView mPullToRefreshListView;
    protected BaseListAdapter<TweetModel> mAdapter;
    protected RelativeLayout mRelativeLayoutEmpty;
    protected ListView mActualListView;
    protected LinearLayout moreView;
    /**
     * Set to true by enableMoreView and cleared when a load starts, so repeated last-item events
     * cannot queue the same page twice.
     */
    protected boolean canLoadingMore = false;
    /**
     * Offset sent with the next request, held as a string and compared with equals; "0" asks for
     * the newest page, otherwise it holds the tweetId of the last loaded tweet.
     */
    protected String mPageNo = "0";
    /**
     * Backing list handed to the adapter; it is changed in place and then the adapter is notified,
     * so it must never be replaced by another list object.
     */
    private List<TweetModel> tweetModels;
    private String userId;
    private boolean isTeam;
    private FeedLoader mFeedLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; DATA_ID is sent as a team id or a user id
        // depending on DATA_USER_IS_TEAM.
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
        // With the mode DISABLED the pull gesture is off, so loads start from initView, the
        // last-item listener and onActivityResult.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting to "0" makes bindVideoData replace the list instead of appending.
                mPageNo = "0";
                initFeedLoader(mPageNo);

            }
        });

        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (canLoadingMore) {
                    // Cursor paging: if the list ends with the tweet whose id is "t30", the next
                    // request asks for offsetId "t30". The list is non-empty here because
                    // canLoadingMore stays true only after a page of at least 15 tweets was bound.
                    mPageNo = tweetModels.get(tweetModels.size()-1).tweetId;
                    initFeedLoader(mPageNo);
                    // Cleared at once so further last-item events wait until a result turns paging
                    // back on.
                    canLoadingMore = false;
                }
            }
        });

        mActualListView = mPullToRefreshListView.getRefreshableView();
        mActualListView.setItemsCanFocus(false);
        mActualListView.setEmptyView(mRelativeLayoutEmpty);
        registerForContextMenu(mActualListView);

        // The field outlives the view, so a recreated view reuses the tweets already loaded.
        if (null == tweetModels) {
            tweetModels = new ArrayList<TweetModel>();
        }
        // Passing this as the PostOperate sends the row buttons back to cheer, comment and delete
        // with the row position.
        mAdapter = new TweetListAdapter(mActivity, isTeam ? SchemaConts.SCHEMA_TEAM_HOME : SchemaConts.SCHEMA_USER_HOME, tweetModels, R.layout.item_feed_base, this);
        mActualListView.setAdapter(mAdapter);

        /**
         * 空布局
         */
        ImageView imageViewEmpty = (ImageView) mRelativeLayoutEmpty.findViewById(R.id.iv_empty_icon);
        TextView textViewEmpty = (TextView) mRelativeLayoutEmpty.findViewById(R.id.tv_blank_tips);
        imageViewEmpty.setImageResource(R.drawable.ic_empty_feed);
        textViewEmpty.setText(R.string.empty_feed);

        // Starts the load for the current mPageNo, which is "0" on the first creation.
        initFeedLoader(mPageNo);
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
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0 (Activity.RESULT_CANCELED) changes nothing; request code 1 reloads
        // the feed from the top.
        if (resultCode == 0)
            return;
        switch (requestCode) {
            case 1: {
                initFeedLoader("0");
                break;
            }
            default:
                break;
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
        mFeedRequest.setOffsetId(offsetId);
        // A page size of 15, which matches the short-page check in bindVideoData.
        mFeedRequest.setLimit(15);
        // The first call creates the loader with id FEED_HOME. Later calls replace mFeedLoader with
        // one holding the new request and restart it, so the LoaderManager picks up the new
        // request through onCreatedFeedCallback.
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
        // Hands the current loader to the LoaderManager for FEED_HOME and null for any other id.
        return (id == LoaderIDConstant.FEED_HOME) ? mFeedLoader : null;
    }

    @Override
    public void onFinishFeed(Loader<BasicResult<BasicListModel<TweetModel>>> loader, BasicResult<BasicListModel<TweetModel>> data) {
        // The refresh indicator is stopped for every result, failures included.
        mPullToRefreshListView.onRefreshComplete();

        // A null result, null data or a null list all stop paging, and the list keeps what it
        // already shows.
        if (data != null && data.getData() != null) {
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
        // The empty view is set again here, so the placeholder can show once a result has been
        // bound.
        mActualListView.setEmptyView(mRelativeLayoutEmpty);
        if (data != null) {
            // On the first page the list is replaced, and on later pages the new tweets go at the
            // end.
            if (mPageNo.equals("0")) {
                tweetModels.clear();
                tweetModels.addAll(data);
            } else {
                tweetModels.addAll(tweetModels.size(), data);
            }
            // Paging is turned on first and then off again for a short page. With 15 tweets the
            // footer stays and canLoadingMore is true; with 7 tweets the footer is removed, as
            // that page is taken to be the last.
            enableMoreView();
        } else {
            disableMoreView();
        }
        if (data != null && 15 > data.size()) {
            disableMoreView();
        }
        mAdapter.notifyDataSetChanged();
    }


    protected void enableMoreView() {
        // A footer count of 1 is taken to mean the load-more footer is not there yet, so it is
        // added only once; the "more" tag lets disableMoreView find it.
        if (1 == mActualListView.getFooterViewsCount()) {
            moreView = (LinearLayout) View.inflate(mActivity, R.layout.view_more, null);
            moreView.setTag("more");
            mActualListView.addFooterView(moreView);
        }
        canLoadingMore = true;
    }

    protected void disableMoreView() {
        // The footer is removed only if it was created and is still attached to the list.
        if (moreView != null && mActualListView.findViewWithTag("more") != null) {
            mActualListView.removeFooterView(moreView);
        }
        canLoadingMore = false;
    }


    @Override
    public void cheer(final int position) {
        // The tweet's isLiked at tap time picks like or unlike. If isLiked is 0 and likeCount is
        // 4, a reply with code 0 sets isLiked to 1 and likeCount to 5, and unlike does the
        // reverse.
        final TweetModel tweetModel = tweetModels.get(position);
        Response.Listener<BasicResult<String>> listener = new Response.Listener<BasicResult<String>>() {
            @Override
            public void onResponse(BasicResult<String> response) {
                LorriDorLog.i("Code", "Code:" + response.getCode());
                // Any non-zero code shows the server message and leaves the tweet unchanged.
                switch (response.getCode()) {
                    case 0:
                        if (tweetModel.isLiked == 0) {
                            tweetModels.get(position).isLiked = 1;
                            tweetModels.get(position).likeCount = tweetModels.get(position).likeCount + 1;
                            mAdapter.notifyDataSetChanged();
                            break;
                        } else if (tweetModel.isLiked == 1) {
                            tweetModels.get(position).isLiked = 0;
                            tweetModels.get(position).likeCount = tweetModels.get(position).likeCount - 1;
                            mAdapter.notifyDataSetChanged();
                            break;
                        }

                    default:
                        Toast.makeText(mActivity, response.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        String userid = Utils.getUserId(mActivity);
        // With no stored user id, the login screen opens with DATA_ID 4 and no request is sent.
        if (userid == null || userid.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putInt("DATA_ID", 4);
            SchemaManager.getInstance().naviActivity(mActivity, SchemaConts.SCHEMA_LOGIN, bundle);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("tweetId", tweetModel.tweetId);
            // isLiked 0 posts a like and 1 posts an unlike; for any other value no request is
            // made.
            if (tweetModel.isLiked == 0) {
                RequestQueue mRequestQueue = VolleyHelper.getInstance(mActivity).getAPIRequestQueue();
                // The error listener is null, so a failed request never reaches the listener and
                // the tweet stays as it is.
                GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<BasicResult<String>>(
                        Request.Method.POST, "http://api.example/api/v2/tweet/like",
                        new TypeToken<BasicResult<String>>() {
                        }.getType(), params, listener, null, mActivity);
                mRequestQueue.add(gsonRequest);
            } else if (tweetModel.isLiked == 1) {
                RequestQueue mRequestQueue = VolleyHelper.getInstance(mActivity).getAPIRequestQueue();
                GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<BasicResult<String>>(
                        Request.Method.POST, "http://api.example/api/v2/tweet/unlike",
                        new TypeToken<BasicResult<String>>() {
                        }.getType(), params, listener, null, mActivity);
                mRequestQueue.add(gsonRequest);
            }
        }
    }

    @Override
    public void comment(int postion) {
        // Opens the tweet's detail screen through a schema URI that carries the tweet id.
        SchemaManager.getInstance().naviActivity(mActivity, "tv.lorridor://nsuser/tweet/info?id=" + tweetModels.get(postion).tweetId, null);
    }

    @Override
    public void delete(final int position) {
        final TweetModel tweetModel = tweetModels.get(position);
        Response.Listener<BasicResult<String>> listener = new Response.Listener<BasicResult<String>>() {
            @Override
            public void onResponse(BasicResult<String> response) {
                LorriDorLog.i("Code", "Code:" + response.getCode());
                switch (response.getCode()) {
                    case 0:
                        // Removes the row at the position captured when it was tapped, then
                        // refreshes the adapter.
                        tweetModels.remove(position);
                        mAdapter.notifyDataSetChanged();
                        break;
                    default:
                        Toast.makeText(mActivity, response.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        String userid = Utils.getUserId(mActivity);
        if (userid == null || userid.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putInt("DATA_ID", 4);
            SchemaManager.getInstance().naviActivity(mActivity, SchemaConts.SCHEMA_LOGIN, bundle);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("tweetId", tweetModel.tweetId);
            RequestQueue mRequestQueue = VolleyHelper.getInstance(mActivity).getAPIRequestQueue();
            GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<BasicResult<String>>(
                    Request.Method.POST, "http://api.example/api/v2/tweet/delete",
                    new TypeToken<BasicResult<String>>() {
                    }.getType(), params, listener, null, mActivity);
            mRequestQueue.add(gsonRequest);
        }
    }
}
