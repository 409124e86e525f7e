/*
 * Shows a pull-to-refresh list of album summaries. Each page comes from an AlbumContentLoader
 * built from videoListRequestBean. initVideoListLoader starts or restarts the loader under
 * ALBUM_CONTENTLIST. onCreateLoader hands back the loader held in the field, and onLoadFinished
 * binds the returned list or passes the error code to the base class. A tap on a row logs an
 * "enter" event for the current schema and opens the row's URL with its name as the title.
 */
package lorridor.dancing.hzshupin.activity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.adapter.AlbumListAdapter;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.loader.AlbumContentLoader;
import lorridor.dancing.hzshupin.model.AlbumContentModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.statistics.StatisticsParamMap;
import lorridor.dancing.hzshupin.statistics.UserEventAgent;

public class AlbumListActivity extends BaseListActivity<SummaryModel> {

    protected static final String ANALYTICS_TAG = "AlbumListActivity";

    private AlbumContentLoader mAlbumContentLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list may already exist from the base class, so it is only created when null; the
        // adapter must share that same list object.
        if (mItemModels == null) {
            mItemModels = new ArrayList<SummaryModel>();
        }
        mAdapter = new AlbumListAdapter(mContext, currentSchema, mItemModels, R.layout.item_ablum_recommended);

        mActualListView.setAdapter(mAdapter);
        mActualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header, so items start at 1
                if (position >= 1 && position - 1 < mItemModels.size()) {
                    // No event is logged when this screen was opened without a schema URI.
                    if (currentSchema != null && !currentSchema.isEmpty()) {
                        UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("enter", null, currentSchema, null));
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("title", mItemModels.get(position - 1).name);
                    SchemaManager.getInstance().naviActivity(AlbumListActivity.this, mItemModels.get(position - 1).get__url(), bundle);
                }
            }
        });
    }

    /**
     * Called for every page; super runs first, before the loader is built from
     * videoListRequestBean.
     */
    @Override
    protected void initVideoListLoader(int page) {
        super.initVideoListLoader(page);
        if (mAlbumContentLoader == null) {
            // First call: initLoader invokes onCreateLoader, which returns this field.
            mAlbumContentLoader = new AlbumContentLoader(this, videoListRequestBean);
            getSupportLoaderManager().initLoader(LoaderIDConstant.ALBUM_CONTENTLIST, null, loaderCallbacks);
        } else {
            // A new loader is built because restartLoader drops the old one and calls
            // onCreateLoader again, which returns whatever this field holds; without it the old
            // request bean would be reused.
            mAlbumContentLoader = new AlbumContentLoader(this, videoListRequestBean);
            getSupportLoaderManager().restartLoader(LoaderIDConstant.ALBUM_CONTENTLIST, null, loaderCallbacks);
        }
    }

    LoaderManager.LoaderCallbacks<BasicResult<AlbumContentModel>> loaderCallbacks = new LoaderManager.LoaderCallbacks<BasicResult<AlbumContentModel>>() {

        @Override
        public Loader<BasicResult<AlbumContentModel>> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case LoaderIDConstant.ALBUM_CONTENTLIST:
                    // Any other id returns null.
                    return mAlbumContentLoader;
                default:
                    return null;
            }
        }

        @Override
        public void onLoaderReset(Loader<BasicResult<AlbumContentModel>> loader) {
        }

        @Override
        public void onLoadFinished(Loader<BasicResult<AlbumContentModel>> loader, BasicResult<AlbumContentModel> data) {
            // The refresh spinner and progress dialog are closed on every result, success or
            // failure, so neither stays on screen.
            mPullToRefreshListView.onRefreshComplete();
            dismissProgressDialog();
            // A null result is mapped to -1 so it takes the error branch.
            switch (data != null ? data.getCode() : -1) {
                case 0:
                    // Code 0 with no data binds nothing and leaves the more-view as it is.
                    if (data.getData() != null) {
                        bindVideoData(data.getData().list);
                    }
                    break;

                default:
                    // On any error, paging stops and handleCode gets the code, or -1 for a null
                    // result.
                    disableMoreView();
                    handleCode(data != null ? data.getCode() : -1);
                    break;
            }
        }
    };

}
