/*
 * Shows the SummaryModel entries of an album page, loaded by AlbumContentLoader through the base
 * class's paged request bean, and opens an entry's link on tap. Every initVideoListLoader call
 * replaces the loader and either initialises or restarts it under ALBUM_CONTENTLIST. The callbacks
 * return that loader and route each result: the model's list on code 0, otherwise an error code
 * for handleCode. The list and adapter are created after the base onCreate has already requested
 * page 0. Umeng analytics is told when the page starts, ends, resumes and pauses.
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
import lorridor.dancing.hzshupin.loader.AlbumContentLoader;
import lorridor.dancing.hzshupin.model.AlbumContentModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.statistics.StatisticsParamMap;
import lorridor.dancing.hzshupin.statistics.UserEventAgent;

/**
 * 热门舞单
 */
public class DancingListActivity extends BaseListActivity<SummaryModel> {
    // ///////////////////////////////////////////////////////////////////////////
    // 初始化相关
    // ///////////////////////////////////////////////////////////////////////////
    LoaderManager.LoaderCallbacks<BasicResult<AlbumContentModel>> loaderCallbacks = new
            LoaderManager
                    .LoaderCallbacks<BasicResult<AlbumContentModel>>() {

                @Override
                public Loader<BasicResult<AlbumContentModel>> onCreateLoader(int id, Bundle arg1) {
                    switch (id) {
                        case LoaderIDConstant.ALBUM_CONTENTLIST:
                            // Hands out the loader most recently built in initVideoListLoader;
                            // unknown ids get null.
                            return mAlbumContentLoader;
                    }
                    return null;
                }

                @Override
                public void onLoadFinished(Loader<BasicResult<AlbumContentModel>> arg0, BasicResult<AlbumContentModel> data) {
                    // Runs before the result is checked, so a failed load also ends the
                    // pull-to-refresh state and closes the dialog.
                    mPullToRefreshListView.onRefreshComplete();
                    dismissProgressDialog();
                    if (null != data) {
                        switch (data.getCode()) {
                            case 0:
                                // The page comes from the model's list field; a code 0 result
                                // without a model binds nothing and leaves paging as it was.
                                if (data.getData() != null) {
                                    bindVideoData(data.getData().list);
                                }
                                break;
                            default:
                                disableMoreView();
                                // A nonzero code stops paging and lets handleCode attach the empty
                                // view; the null-result branch below always passes -1.
                                handleCode(null != data ? data.getCode() : -1);
                                break;
                        }
                    } else {
                        disableMoreView();
                        handleCode(null != data ? data.getCode() : -1);
                    }
                }

                @Override
                public void onLoaderReset(Loader<BasicResult<AlbumContentModel>> arg0) {
                }
            };
    protected static final String ANALYTICS_TAG = "DancingListActivity";

    private AlbumContentLoader mAlbumContentLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == mItemModels) {
            // The adapter shares this list instance, so bindVideoData updates what the adapter
            // shows in place.
            mItemModels = new ArrayList<SummaryModel>();
        }
        mAdapter = new DancingListAdapter(mContext, this.currentSchema, mItemModels, R.layout.item_video_recommended);
        mActualListView.setAdapter(mAdapter);

        mActualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are one ahead of their model: position p reads mItemModels at p - 1. With N
                // models, any position above N, such as a footer, is ignored.
                if (position - 1 < mItemModels.size()) {
                    if (null != currentSchema && !currentSchema.isEmpty()) {
                        UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("enter", null,
                                currentSchema, null));
                    }

                    // Unlike the other list pages, no title Bundle is passed here.
                    SchemaManager.getInstance().naviActivity(DancingListActivity.this, mItemModels.get
                            (position - 1).get__url(), null);

                }
            }
        });

    }

    @Override
    protected void initVideoListLoader(int index) {
        super.initVideoListLoader(index);
        // First use calls initLoader, later calls restartLoader. Because restartLoader goes back
        // through onCreateLoader, the field has to hold the new loader before that call, or the
        // old one would be returned.
        if (null == mAlbumContentLoader) {
            mAlbumContentLoader = new AlbumContentLoader(this, videoListRequestBean);
            getSupportLoaderManager().initLoader(LoaderIDConstant.ALBUM_CONTENTLIST, null, loaderCallbacks);

        } else {
            mAlbumContentLoader = new AlbumContentLoader(this, videoListRequestBean);
            getSupportLoaderManager().restartLoader(LoaderIDConstant.ALBUM_CONTENTLIST, null, loaderCallbacks);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end use the same tag so Umeng can pair them.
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
