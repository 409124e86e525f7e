/*
 * Lists SummaryModel entries fetched by BySongItemLoader for one item id, using the base class's
 * paging, and opens an entry's link when it is tapped. Each initVideoListLoader call builds a new
 * loader around the updated request bean. The LoaderManager callbacks hand that loader out, then
 * pass a finished page to bindVideoData or report its error code. The adapter and backing list are
 * set up after the base onCreate, which has already requested page 0. Page visibility and resume
 * and pause are reported to Umeng analytics.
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
import lorridor.dancing.hzshupin.loader.BySongItemLoader;
import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.statistics.StatisticsParamMap;
import lorridor.dancing.hzshupin.statistics.UserEventAgent;

public class BySongVideoListActivity extends BaseListActivity<SummaryModel> {
    private BySongItemLoader mBySongItemLoader;
    // ///////////////////////////////////////////////////////////////////////////
    // 初始化相关
    // ///////////////////////////////////////////////////////////////////////////
    LoaderManager.LoaderCallbacks<BasicResult<BasicListModel<SummaryModel>>> loaderCallbacks = new
            LoaderManager
                    .LoaderCallbacks<BasicResult<BasicListModel<SummaryModel>>>() {

                @Override
                public Loader<BasicResult<BasicListModel<SummaryModel>>> onCreateLoader(int id, Bundle arg1) {
                    switch (id) {
                        case LoaderIDConstant.ITEM_BY_SONG_LIST_ID:
                            // Returns whichever loader initVideoListLoader stored last; any other
                            // id gets null.
                            return mBySongItemLoader;
                    }
                    return null;
                }

                @Override
                public void onLoadFinished(Loader<BasicResult<BasicListModel<SummaryModel>>> arg0, BasicResult<BasicListModel<SummaryModel>> data) {
                    // The refresh animation and loading dialog are closed for every result,
                    // success or failure, so neither stays up after an error.
                    mPullToRefreshListView.onRefreshComplete();

                    dismissProgressDialog();
                    if (null != data) {
                        switch (data.getCode()) {
                            case 0:
                                // With code 0 but no data, nothing is bound and the footer and
                                // paging flag stay as they were.
                                if (data.getData() != null) {
                                    bindVideoData(data.getData().getList());
                                }
                                break;
                            default:
                                disableMoreView();
                                // Any nonzero code hides the footer and stops paging before the
                                // base handleCode attaches the empty view; in the else branch
                                // below data is null, so -1 is passed there.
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
    protected static final String ANALYTICS_TAG = "BySongVideoListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter receives this same list instance, so the in-place changes bindVideoData
        // makes appear after notifyDataSetChanged.
        if (null == mItemModels) {
            mItemModels = new ArrayList<SummaryModel>();
        }
        mAdapter = new DancingListAdapter(mContext, this.currentSchema, mItemModels, R.layout.item_video_recommended);
        mActualListView.setAdapter(mAdapter);

        mActualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows map to mItemModels at position - 1. With N models, a click at position N+1
                // or later, such as on a footer, fails the check and is ignored.
                if (position - 1 < mItemModels.size()) {
                    if (null != currentSchema && !currentSchema.isEmpty()) {
                        UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("enter", null,
                                currentSchema, null));
                    }
                    Bundle mBundle = new Bundle();
                    // The entry's name goes into the Bundle under "title", the same key
                    // getValueFromIntent reads.
                    mBundle.putString("title", mItemModels.get(position - 1).name);
                    SchemaManager.getInstance().naviActivity(BySongVideoListActivity.this, mItemModels.get
                            (position - 1).get__url(), mBundle);
                }
            }
        });
    }

    @Override
    protected void initVideoListLoader(int index) {
        super.initVideoListLoader(index);
        // The first call uses initLoader; later calls use restartLoader, which asks onCreateLoader
        // again. The field is replaced first so that onCreateLoader returns the new loader built
        // over the updated bean and not the finished one.
        if (null == mBySongItemLoader) {
            mBySongItemLoader = new BySongItemLoader(this, videoListRequestBean);
            getSupportLoaderManager().initLoader(LoaderIDConstant.ITEM_BY_SONG_LIST_ID, null, loaderCallbacks);

        } else {
            mBySongItemLoader = new BySongItemLoader(this, videoListRequestBean);
            getSupportLoaderManager().restartLoader(LoaderIDConstant.ITEM_BY_SONG_LIST_ID, null, loaderCallbacks);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart and onPageEnd bracket the time this screen is in the foreground under the
        // same ANALYTICS_TAG.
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
