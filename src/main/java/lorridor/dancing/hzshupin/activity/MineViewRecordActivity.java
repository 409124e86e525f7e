/*
 * Shows the user's play history as a list of video summaries, on top of the list view, adapter
 * field, item list and request bean that BaseListActivity provides. onCreate puts a
 * DancingListAdapter over mItemModels and turns taps into schema navigation. initVideoListLoader
 * first runs the base version, then builds a PlayHistoryLoader from videoListRequestBean and
 * registers it with the support LoaderManager under ACCOUNT_PLAY_HISTORY. loaderCallbacks hands
 * that loader back, and when loading ends it stops the refresh state and either binds the list or
 * reports the result code. Page analytics start in onResume and end in onPause.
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
import lorridor.dancing.hzshupin.loader.PlayHistoryLoader;
import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.statistics.StatisticsParamMap;
import lorridor.dancing.hzshupin.statistics.UserEventAgent;

/**
 * Screen that lists the user's play history, loaded through PlayHistoryLoader under loader id
 * ACCOUNT_PLAY_HISTORY.
 */
public class MineViewRecordActivity extends BaseListActivity<SummaryModel> {

    protected static final String ANALYTICS_TAG = "MineViewRecordActivity";
    private PlayHistoryLoader mPlayHistoryLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.txt_mine_view_record);
        // The adapter and the click handler both read this same list object, so it has to exist
        // before the adapter is built; a list already set up by the base class is kept as is.
        if (mItemModels == null) {
            mItemModels = new ArrayList<>();
        }
        mAdapter = new DancingListAdapter(mContext, currentSchema, mItemModels, R.layout.item_video_recommended);
        mActualListView.setAdapter(mAdapter);
        mActualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header, so items start at 1
                if (position > 0 && (position - 1) < mItemModels.size()) {
                    // The "enter" statistics event is sent only when a non-empty schema is
                    // present; navigation happens either way.
                    if (currentSchema != null && !currentSchema.isEmpty()) {
                        UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("enter", null, currentSchema, null));
                    }
                    // Example: a tap at position 3 opens mItemModels.get(2), passing that item's
                    // name as the "title" extra and its __url as the navigation target.
                    Bundle bundle = new Bundle();
                    bundle.putString("title", mItemModels.get(position - 1).name);
                    SchemaManager.getInstance().naviActivity(MineViewRecordActivity.this, mItemModels.get(position - 1).get__url(), bundle);
                }
            }
        });
    }

    @Override
    protected void initVideoListLoader(int type) {
        super.initVideoListLoader(type);
        // The first call uses initLoader; later calls use restartLoader, because initLoader on an
        // id that is already registered reuses the old loader and would ignore the new request
        // bean.
        if (mPlayHistoryLoader == null) {
            mPlayHistoryLoader = new PlayHistoryLoader(this, videoListRequestBean);
            getSupportLoaderManager().initLoader(LoaderIDConstant.ACCOUNT_PLAY_HISTORY, null, loaderCallbacks);
        } else {
            mPlayHistoryLoader = new PlayHistoryLoader(this, videoListRequestBean);
            getSupportLoaderManager().restartLoader(LoaderIDConstant.ACCOUNT_PLAY_HISTORY, null, loaderCallbacks);
        }
    }

    /**
     * Created with the instance, so it already exists when initVideoListLoader passes it to the
     * LoaderManager.
     */
    LoaderManager.LoaderCallbacks<BasicResult<BasicListModel<SummaryModel>>> loaderCallbacks = new LoaderManager.LoaderCallbacks<BasicResult<BasicListModel<SummaryModel>>>() {
        @Override
        public Loader<BasicResult<BasicListModel<SummaryModel>>> onCreateLoader(int id, Bundle args) {
            // Any id other than ACCOUNT_PLAY_HISTORY returns null here, so this callback object is only good for
            // the play history loader.
            Loader<BasicResult<BasicListModel<SummaryModel>>> loader = null;
            switch (id) {
                case LoaderIDConstant.ACCOUNT_PLAY_HISTORY:
                    loader = mPlayHistoryLoader;
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<BasicResult<BasicListModel<SummaryModel>>> loader, BasicResult<BasicListModel<SummaryModel>> data) {
            // The pull-to-refresh state and the progress dialog are cleared first, whatever the
            // outcome.
            mPullToRefreshListView.onRefreshComplete();
            dismissProgressDialog();
            if (data != null) {
                switch (data.getCode()) {
                    // Code 0 binds the returned list; a code 0 result with no data binds nothing
                    // and leaves the load-more view as it is.
                    case 0:
                        if (data.getData() != null) {
                            bindVideoData(data.getData().getList());
                        }
                        break;
                    default:
                        // Any other code turns off loading more and passes the code to handleCode.
                        disableMoreView();
                        handleCode(data == null ? -1 : data.getCode());
                        break;
                }
            } else {
                // With no result at all, handleCode receives -1.
                disableMoreView();
                handleCode(data == null ? -1 : data.getCode());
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
