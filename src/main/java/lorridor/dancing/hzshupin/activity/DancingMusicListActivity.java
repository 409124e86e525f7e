/*
 * Lists SummaryModel entries from DancingMusicLoader using the base class's 15-item paging, and on
 * tap opens the entry's link with its name as the title. initVideoListLoader rebuilds the loader
 * around the updated request bean and initialises or restarts it under BOARD_SONG. onCreateLoader
 * returns that loader, and onLoadFinished either binds the page or reports the code. The list and
 * DancingMusicListAdapter are created after the base onCreate has already issued the page 0
 * request. Umeng analytics is told when the page starts, ends, resumes and pauses.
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
import lorridor.dancing.hzshupin.adapter.DancingMusicListAdapter;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.loader.DancingMusicLoader;
import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.statistics.StatisticsParamMap;
import lorridor.dancing.hzshupin.statistics.UserEventAgent;

public class DancingMusicListActivity extends BaseListActivity<SummaryModel> {
    // ///////////////////////////////////////////////////////////////////////////
    // 初始化相关
    // ///////////////////////////////////////////////////////////////////////////
    LoaderManager.LoaderCallbacks<BasicResult<BasicListModel<SummaryModel>>> loaderCallbacks = new
            LoaderManager
                    .LoaderCallbacks<BasicResult<BasicListModel<SummaryModel>>>() {

                @Override
                public Loader<BasicResult<BasicListModel<SummaryModel>>> onCreateLoader(int id, Bundle arg1) {
                    switch (id) {
                        case LoaderIDConstant.BOARD_SONG:
                            // Returns the loader stored by the latest initVideoListLoader call;
                            // any other id yields null.
                            return mDancingMusicLoader;
                    }
                    return null;
                }

                @Override
                public void onLoadFinished(Loader<BasicResult<BasicListModel<SummaryModel>>> arg0, BasicResult<BasicListModel<SummaryModel>> data) {
                    // Done for every outcome, so neither the refresh header nor the loading dialog
                    // outlives a failed request.
                    mPullToRefreshListView.onRefreshComplete();

                    dismissProgressDialog();
                    if (null != data) {
                        switch (data.getCode()) {
                            case 0:
                                // A code 0 result without data binds nothing; the footer and
                                // canLoadingMore keep their previous state.
                                if (data.getData() != null) {
                                    bindVideoData(data.getData().getList());
                                }
                                break;
                            default:
                                disableMoreView();
                                // Nonzero codes disable paging before handleCode attaches the
                                // empty view; in the else branch data is null, so -1 is always
                                // reported.
                                handleCode(null != data ? data.getCode() : -1);
                                break;
                        }
                    } else {
                        disableMoreView();
                        handleCode(null != data ? data.getCode() : -1);
                    }
                }

                @Override
                public void onLoaderReset(Loader<BasicResult<BasicListModel<SummaryModel>>> arg0) {
                }
            };
    protected static final String ANALYTICS_TAG = "DancingMusicListActivity";

    private DancingMusicLoader mDancingMusicLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == mItemModels) {
            // The adapter is given this exact list, so bindVideoData's clear, addAll and
            // notifyDataSetChanged update it directly.
            mItemModels = new ArrayList<SummaryModel>();
        }
        mAdapter = new DancingMusicListAdapter(mContext, this.currentSchema, mItemModels, R.layout
                .item_dancingmusic_listview);
        mActualListView.setAdapter(mAdapter);

        mActualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicked rows are read at position - 1. With N models, positions N+1 and above,
                // such as a footer, fail the check and do nothing.
                if (position - 1 < mItemModels.size()) {
                    // The "enter" event is logged only when a non-empty schema is present.
                    if (null != currentSchema && !currentSchema.isEmpty()) {
                        UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("enter", null,
                                currentSchema, null));
                    }
                    Bundle mBundle = new Bundle();
                    // The name is sent under "title", the key getValueFromIntent uses for a page
                    // title.
                    mBundle.putString("title", mItemModels.get(position - 1).name);
                    SchemaManager.getInstance().naviActivity(DancingMusicListActivity.this, mItemModels.get
                            (position - 1).get__url(), mBundle);
                }
            }
        });
    }

    @Override
    protected void initVideoListLoader(int index) {
        super.initVideoListLoader(index);
        // initLoader is used once; afterwards restartLoader calls onCreateLoader again. That is
        // why the new loader is stored in the field before the restart.
        if (null == mDancingMusicLoader) {
            mDancingMusicLoader = new DancingMusicLoader(this, videoListRequestBean);
            getSupportLoaderManager().initLoader(LoaderIDConstant.BOARD_SONG, null, loaderCallbacks);

        } else {
            mDancingMusicLoader = new DancingMusicLoader(this, videoListRequestBean);
            getSupportLoaderManager().restartLoader(LoaderIDConstant.BOARD_SONG, null, loaderCallbacks);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause share ANALYTICS_TAG so the visit is recorded
        // as one page.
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
