/*
 * Lists the users that a user follows, or that follow them, with rows drawn by UserListAdapter
 * over the inherited mItemModels. initVideoListLoader picks the endpoint from the current schema,
 * fills the reused request bean, and starts or restarts a FollowLoader under GET_USER_FOLLOW_LIST.
 * loaderCallbacks hands that loader to the LoaderManager and routes its result either to
 * bindVideoData or to disableMoreView and handleCode.
 */
package lorridor.dancing.hzshupin.activity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.adapter.UserListAdapter;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.loader.FollowLoader;
import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.request.VideoListRequestBean;

public class FollowListActivity extends BaseListActivity<SummaryModel> {

    protected static final String ANALYTICS_TAG = "FollowListActivity";
    private FollowLoader mFollowLoader;
    /**
     * Endpoint chosen on each initVideoListLoader call and passed to the new FollowLoader.
     */
    String URL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mItemModels == null) {
            mItemModels = new ArrayList<SummaryModel>();
        }
        mAdapter = new UserListAdapter(mContext, currentSchema, mItemModels, R.layout.item_teamexpert_listview);
        mActualListView.setAdapter(mAdapter);
        mActualListView.setDuplicateParentStateEnabled(false);
    }

    @Override
    protected void initVideoListLoader(int page) {
        // A schema starting with the following prefix loads the following list; any other schema
        // falls back to the follower list.
        if (currentSchema.startsWith("tv.lorridor://nsuser/user/following?id=")) {
            URL = "http://api.dancing.example/api/v2/user/followingList";
        } else {
            URL = "http://api.dancing.example/api/v2/user/followerList";
        }
        if (null == videoListRequestBean) {
            videoListRequestBean = new VideoListRequestBean();
        }
        videoListRequestBean.setUserId(mItemId);
        // Page numbers map to item offsets at 15 per page, matching the limit. For example, page 2
        // gives offset 30, covering rows 30 to 44.
        videoListRequestBean.setOffset(page * 15);
        videoListRequestBean.setLimit(15);
        // The first call registers loaderCallbacks with initLoader. Later calls build a new
        // FollowLoader and use restartLoader, so onCreateLoader returns the new loader and a fresh
        // request runs with the updated bean.
        if (null == mFollowLoader) {
            mFollowLoader = new FollowLoader(this, videoListRequestBean, URL);
            getSupportLoaderManager().initLoader(LoaderIDConstant.GET_USER_FOLLOW_LIST, null, loaderCallbacks);
        } else {
            mFollowLoader = new FollowLoader(this, videoListRequestBean, URL);
            getSupportLoaderManager().restartLoader(LoaderIDConstant.GET_USER_FOLLOW_LIST, null, loaderCallbacks);
        }
    }

    LoaderManager.LoaderCallbacks<BasicResult<BasicListModel<SummaryModel>>> loaderCallbacks = new LoaderManager.LoaderCallbacks<BasicResult<BasicListModel<SummaryModel>>>() {
        @Override
        public Loader<BasicResult<BasicListModel<SummaryModel>>> onCreateLoader(int id, Bundle args) {
            switch (id) {
                // Returns the loader from initVideoListLoader under id GET_USER_FOLLOW_LIST. Other ids get null.
                case LoaderIDConstant.GET_USER_FOLLOW_LIST:
                    return mFollowLoader;
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<BasicResult<BasicListModel<SummaryModel>>> loader, BasicResult<BasicListModel<SummaryModel>> data) {
            // Ends the pull-to-refresh animation and the progress dialog for every outcome before
            // the result is examined.
            mPullToRefreshListView.onRefreshComplete();
            dismissProgressDialog();
            if (null != data) {
                switch (data.getCode()) {
                    case 0:
                        // Code 0 with a null payload binds nothing and leaves the footer and
                        // load-more state as they were.
                        if (null != data.getData()) {
                            bindVideoData(data.getData().getList());
                        }
                        break;
                    default:
                        disableMoreView();
                        handleCode(data.getCode());
                        break;
                }
            } else {
                disableMoreView();
                // data is null on this branch, so handleCode always receives -1.
                handleCode(null != data ? data.getCode() : -1);
            }
        }

        @Override
        public void onLoaderReset(Loader<BasicResult<BasicListModel<SummaryModel>>> loader) {
        }
    };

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
