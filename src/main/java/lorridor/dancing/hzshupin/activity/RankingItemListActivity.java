/*
 * Shows a board of SummaryModel items in a pull-to-refresh list and opens the tapped item's URL
 * through SchemaManager. initVideoListLoader extends the base version by building a
 * BoardItemLoader from videoListRequestBean and starting or restarting the BOARD_ITEM loader.
 * loaderCallbacks returns that loader to the LoaderManager, then on finish clears the refresh and
 * progress indicators and either binds the list or stops paging and passes the code on. Page
 * timing goes to MobclickAgent in onResume and onPause.
 */
package lorridor.dancing.hzshupin.activity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.adapter.DancingListAdapter;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.loader.BoardItemLoader;
import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.statistics.StatisticsParamMap;
import lorridor.dancing.hzshupin.statistics.UserEventAgent;

public class RankingItemListActivity extends BaseListActivity<SummaryModel> {
    protected static final String ANALYTICS_TAG = "RankingItemListActivity";
    /**
     * Built in initVideoListLoader, and onCreateLoader hands back this exact object, so it must be
     * assigned before initLoader or restartLoader runs.
     */
    private BoardItemLoader mBoardItemLoader;

    LoaderManager.LoaderCallbacks<BasicResult<BasicListModel<SummaryModel>>> loaderCallbacks = new LoaderManager.LoaderCallbacks<BasicResult<BasicListModel<SummaryModel>>>() {

        @Override
        public Loader<BasicResult<BasicListModel<SummaryModel>>> onCreateLoader(int id, Bundle args) {
            // Only the BOARD_ITEM id is served here; any other id gets null.
            if (LoaderIDConstant.BOARD_ITEM == id) {
                return mBoardItemLoader;
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<BasicResult<BasicListModel<SummaryModel>>> loader,
                                   BasicResult<BasicListModel<SummaryModel>> data) {
            // Both indicators are cleared before the result is checked, so they also stop on
            // failure or on a null result.
            mPullToRefreshListView.onRefreshComplete();
            dismissProgressDialog();

            if (data != null) {
                switch (data.getCode()) {
                    // Code 0 is success; a null data body leaves the list as it was.
                    case 0:
                        if (data.getData() != null) {
                            bindVideoData(data.getData().getList());
                        }
                        break;
                    // Any nonzero code disables the load-more view and hands the code to
                    // handleCode.
                    default:disableMoreView();
                        handleCode(data != null ? data.getCode() : -1);
                        break;
                }

            } else {
                // A null result is reported to handleCode as -1.
                disableMoreView();
                handleCode(data != null ? data.getCode() : -1);
            }
        }

        @Override
        public void onLoaderReset(Loader<BasicResult<BasicListModel<SummaryModel>>> loader) {

        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list is created only if the base class has not set it, so the adapter and the click
        // handler index the same list.
        if (mItemModels == null) {
            mItemModels = new ArrayList<SummaryModel>();
        }
        mAdapter = new DancingListAdapter(mContext,currentSchema, mItemModels, R.layout.item_video_recommended, true);
        mActualListView.setAdapter(mAdapter);

        mActualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the pull-to-refresh header
                if(position >= 1 && position - 1 < mItemModels.size()){
                    // The "enter" event is only logged when a schema is set.
                    if(currentSchema != null && !currentSchema.isEmpty()){
                        UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("enter", null, currentSchema, null ));
                    }
                    // The header shifts positions by one; for example, a tap at position 3 opens
                    // the URL of mItemModels.get(2).
                    SchemaManager.getInstance().naviActivity(RankingItemListActivity.this,
                            mItemModels.get(position - 1).get__url(), null);
                }
            }
        });
    }

    @Override
    protected void initVideoListLoader(int limit) {
        super.initVideoListLoader(limit);

        // The first call uses initLoader. Later calls replace the loader first, because
        // restartLoader asks onCreateLoader again, so the new loader carries the current request
        // bean.
        if (mBoardItemLoader == null) {
            mBoardItemLoader = new BoardItemLoader(this, videoListRequestBean);
            getSupportLoaderManager().initLoader(LoaderIDConstant.BOARD_ITEM, null,
                    loaderCallbacks);
        } else {
            mBoardItemLoader = new BoardItemLoader(this, videoListRequestBean);
            getSupportLoaderManager().restartLoader(LoaderIDConstant.BOARD_ITEM, null,
                    loaderCallbacks);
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
