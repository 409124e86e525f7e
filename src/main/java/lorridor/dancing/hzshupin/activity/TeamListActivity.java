/*
 * Shows a paged list of teams as SummaryModel items on top of BaseListActivity's list screen.
 * onCreate binds a TeamListAdapter to the shared mItemModels list. Each page request goes through
 * initVideoListLoader, which builds a new BoardTeamLoader from the current request bean and starts
 * or restarts the BOARD_TEAM loader. loaderCallbacks hands that loader to LoaderManager. When a
 * load finishes, it either binds the page's list or stops paging and reports the result code.
 */
package lorridor.dancing.hzshupin.activity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.util.ArrayList;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.adapter.TeamListAdapter;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.loader.BoardTeamLoader;
import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SummaryModel;

/**
 * 展示小组列表的Activity
 */
public class TeamListActivity extends BaseListActivity<SummaryModel> {
    protected static final String ANALYTICS_TAG = "TeamListActivity";

    /**
     * 获取小组列表的loader
     */
    private BoardTeamLoader mBoardTeamLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a missing list is created, so the adapter and the base class keep working on the
        // same list object.
        if (mItemModels == null) {
            mItemModels = new ArrayList<>();
        }
        mAdapter = new TeamListAdapter(mContext, currentSchema, mItemModels, R.layout.item_teamexpert_listview);
        mActualListView.setAdapter(mAdapter);
    }

    @Override
    protected void initVideoListLoader(int page) {
        // The loader built below captures videoListRequestBean as it stands after this base call.
        super.initVideoListLoader(page);
        // 小组列表的Loader
        if (mBoardTeamLoader == null) {
            // On the first request, initLoader calls onCreateLoader, which returns the loader just
            // stored in mBoardTeamLoader.
            mBoardTeamLoader = new BoardTeamLoader(this, videoListRequestBean);
            getSupportLoaderManager().initLoader(LoaderIDConstant.BOARD_TEAM, null, loaderCallbacks);
        } else {
            // Later requests store a fresh loader before restartLoader, because LoaderManager then
            // calls onCreateLoader again and picks up this instance with the current request.
            mBoardTeamLoader = new BoardTeamLoader(this, videoListRequestBean);
            getSupportLoaderManager().restartLoader(LoaderIDConstant.BOARD_TEAM, null, loaderCallbacks);
        }
    }

    /**
     * 获取小组列表数据，成功则刷新列表UI
     */
    LoaderManager.LoaderCallbacks<BasicResult<BasicListModel<SummaryModel>>> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<BasicResult<BasicListModel<SummaryModel>>>() {
                @Override
                public Loader<BasicResult<BasicListModel<SummaryModel>>> onCreateLoader(int id, Bundle args) {
                    // Only BOARD_TEAM is served; any other id gets null.
                    if (id == LoaderIDConstant.BOARD_TEAM) {
                        return mBoardTeamLoader;
                    }
                    return null;
                }

                @Override
                public void onLoadFinished(Loader<BasicResult<BasicListModel<SummaryModel>>> loader,
                                           BasicResult<BasicListModel<SummaryModel>> data) {
                    // The refresh indicator and the progress dialog are cleared before the result
                    // is checked, so they stop on success and failure alike.
                    mPullToRefreshListView.onRefreshComplete();
                    dismissProgressDialog();
                    if (data != null) {
                        switch (data.getCode()) {
                            case 0:
                                // Code 0 with no payload binds nothing and leaves paging as it
                                // was.
                                if (data.getData() != null) {
                                    bindVideoData(data.getData().getList());
                                }
                                break;
                            default:
                                // Any non-zero code stops further paging and passes that code on
                                // to handleCode.
                                disableMoreView();
                                handleCode(data != null ? data.getCode() : -1);
                        }
                    } else {
                        // A null result is reported as code -1.
                        disableMoreView();
                        handleCode(data != null ? data.getCode() : -1);
                    }
                }

                @Override
                public void onLoaderReset(Loader<BasicResult<BasicListModel<SummaryModel>>> loader) {

                }
            };
}
