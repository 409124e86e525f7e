/*
 * Shows a paged list of video summaries fetched through CollectItemListLoader, 15 per page, in a
 * DancingListAdapter. Tapping a row navigates to that item's own URL. The base list fragment asks
 * for a page through initLoader(page). A successful result is stored in `model` and passed to
 * bindVideoData through refreshData. Failures disable the "more" view and go to handleCode, and
 * the progress dialog is dismissed after every result.
 */
package lorridor.dancing.hzshupin.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.adapter.DancingListAdapter;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.loader.CollectItemListLoader;
import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.request.CollectItemListRequest;
import lorridor.dancing.hzshupin.schema.SchemaConts;
import lorridor.dancing.hzshupin.schema.SchemaManager;

public class MineVideoFragment extends BaseListFragment<SummaryModel>
        implements CollectItemListLoader.CollectItemListListener {
    private CollectItemListRequest request;
    private CollectItemListLoader loader;   
    private ArrayList<SummaryModel> model;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Reuses an existing item list when the view is recreated, so the new adapter shows what
        // was already loaded.
        if (mItemModels == null) {
            mItemModels = new ArrayList<>();
        }
        mAdapter = new DancingListAdapter(mActivity,
                SchemaConts.SCHEMA_MINE_TAB, mItemModels, R.layout.item_video_recommended);
        mActualListView.setAdapter(mAdapter);
        mActualListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
          @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // position 0 is the list header, items start at 1
                if (position > 0 && position - 1 < mItemModels.size()) {
                    // Example: a tap at position 3 opens mItemModels.get(2); positions past the
                    // list are ignored by the bound check.
                    SchemaManager.getInstance().naviActivity(mActivity,
                            mItemModels.get(position - 1).get__url(), null);
                }
            }
        });
        return view;
    }

    @Override
    protected void refreshData() {
        // Hands only the latest page to bindVideoData; whether it appends or replaces is decided
        // there.
        bindVideoData(model);
    }

    @Override
    protected void initLoader(int page) {
        initCollectItemListLoader(page);
    }
    
    @Override
    public void initCollectItemListLoader(int page) {
        // One request object is reused across pages; only offset and limit change.
        if (request == null) {
            request =  new CollectItemListRequest();
        }
        // Page 0 gives offset 0 and page 2 gives offset 30, each with a limit of 15.
        request.setOffset(page * 15);
        request.setLimit(15);
        if (loader == null) {
            loader = new CollectItemListLoader(mActivity, this, request);
            // Uses the fragment's own LoaderManager. The first call uses initLoader and later
            // calls restart with a new loader that onCreatedCollectItemList returns.
            getLoaderManager().initLoader(LoaderIDConstant.ACCOUNT_COLLECTITEMLIST,
                    null, loader);    
        } else {
            loader = new CollectItemListLoader(mActivity, this, request);
            getLoaderManager().restartLoader(LoaderIDConstant.ACCOUNT_COLLECTITEMLIST,
                    null, loader);    
        }
    }

    @Override
    public CollectItemListLoader onCreatedCollectItemList(int id, Bundle args) {
        return loader;
    }

    @Override
    public void onFinishCollectItemList(
            Loader<BasicResult<BasicListModel<SummaryModel>>> loader,
            BasicResult<BasicListModel<SummaryModel>> data) {
        if (data != null ) {
            switch (data.getCode()) {
                case 0:
                    // Code 0 with no payload is treated like a failure: the "more" view is
                    // disabled and nothing is bound.
                    if (data.getData() != null) {
                        model = data.getData().getList();
                        refreshData();
                    } else {
                        disableMoreView();
                    }
                    break;

                default:
                    disableMoreView();
                    handleCode(data.getCode());
                    break;
            }
        } else {
            disableMoreView();
            handleCode(data != null ? data.getCode() : -1);
        }
        // Dismissed on every path, success or failure.
        dismissProgressDialog();
    }
   
}
