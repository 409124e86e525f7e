/*
 * Shows SummaryModel entries from BoardExpertLoader in a UserListAdapter, paged through the base
 * class's request bean. initVideoListLoader replaces the loader on every call, then initialises it
 * the first time and restarts it afterwards under BOARD_EXPERT. onLoadFinished binds a successful
 * page or reports the error code through handleCode. No item click listener is set on the list.
 * Umeng analytics records page start, end, resume and pause.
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
import lorridor.dancing.hzshupin.loader.BoardExpertLoader;
import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SummaryModel;

public class ExpertListActivity extends BaseListActivity<SummaryModel> {


    // ///////////////////////////////////////////////////////////////////////////
    // 初始化相关
    // ///////////////////////////////////////////////////////////////////////////
    LoaderManager.LoaderCallbacks<BasicResult<BasicListModel<SummaryModel>>> loaderCallbacks = new
            LoaderManager
                    .LoaderCallbacks<BasicResult<BasicListModel<SummaryModel>>>() {

                @Override
                public Loader<BasicResult<BasicListModel<SummaryModel>>> onCreateLoader(int id, Bundle arg1) {
                    switch (id) {
                        case LoaderIDConstant.BOARD_EXPERT:
                            // The loader returned is whichever one initVideoListLoader stored
                            // last; other ids get null.
                            return mBoardExpertLoader;
                    }
                    return null;
                }

                @Override
                public void onLoadFinished(Loader<BasicResult<BasicListModel<SummaryModel>>> arg0, BasicResult<BasicListModel<SummaryModel>> data) {
                    // Both the refresh header and the loading dialog are closed before the result
                    // is inspected, so failures close them too.
                    mPullToRefreshListView.onRefreshComplete();

                    dismissProgressDialog();
                    if (null != data) {
                        switch (data.getCode()) {
                            case 0:
                                // On code 0 with no data nothing is bound and paging state is left
                                // unchanged.
                                if (data.getData() != null) {
                                    bindVideoData(data.getData().getList());
                                }
                                break;
                            default:
                                disableMoreView();
                                // A nonzero code stops paging before handleCode shows the empty
                                // view; the null-result branch below passes -1.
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
    protected static final String ANALYTICS_TAG = "ExpertListActivity";
    private BoardExpertLoader mBoardExpertLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter holds this same list, so bindVideoData's in-place updates show once it calls
        // notifyDataSetChanged.
        if (null == mItemModels) {
            mItemModels = new ArrayList<SummaryModel>();
        }
        mAdapter = new UserListAdapter(mContext, this.currentSchema, mItemModels, R.layout.item_teamexpert_listview);
        mActualListView.setAdapter(mAdapter);
        // The ListView keeps its own drawable state instead of taking it from its parent.
        mActualListView.setDuplicateParentStateEnabled(false);

    }

    @Override
    protected void initVideoListLoader(int index) {
        super.initVideoListLoader(index);
        // After the first initLoader, restartLoader asks onCreateLoader for a loader again. The
        // field must already hold the newly built loader at that point, or the finished one would
        // be returned.
        if (null == mBoardExpertLoader) {
            mBoardExpertLoader = new BoardExpertLoader(this, videoListRequestBean);
            getSupportLoaderManager().initLoader(LoaderIDConstant.BOARD_EXPERT, null, loaderCallbacks);

        } else {
            mBoardExpertLoader = new BoardExpertLoader(this, videoListRequestBean);
            getSupportLoaderManager().restartLoader(LoaderIDConstant.BOARD_EXPERT, null, loaderCallbacks);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart and onPageEnd use the same tag so the two calls are paired.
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
