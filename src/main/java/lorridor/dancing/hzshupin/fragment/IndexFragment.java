/*
 * Feeds pages of SummaryModel items from the subscribe-item-list request into BaseListFragment's
 * paging. The base class calls initLoader(page). This fragment reuses one request object, sets its
 * offset and limit for that page, and starts or restarts the loader. The finish callback passes a
 * good page to bindVideoData or stops paging. A tap on a row hands that item's URL to
 * SchemaManager.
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
import lorridor.dancing.hzshupin.loader.SubscribeItemListLoader;
import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.request.SubscribeItemListRequest;
import lorridor.dancing.hzshupin.schema.SchemaConts;
import lorridor.dancing.hzshupin.schema.SchemaManager;

/**
 * 首页 tab of MainActivity (rb_home): the videos of the dancers and teams the user subscribes to,
 * in pages of 15; a row opens its item.
 */
public class IndexFragment extends BaseListFragment<SummaryModel>
        implements SubscribeItemListLoader.SubscribeItemListListener {
    private SubscribeItemListRequest request;
    private SubscribeItemListLoader loader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The list must exist before the adapter is built on it, because the adapter and
        // bindVideoData share this list.
        mItemModels = new ArrayList<>();
        ViewGroup indexView = (ViewGroup) inflater.inflate(R.layout.fragment_index, container, false);
        setTitle(indexView, R.string.title_home);
        // The base list layout is inflated into indexView and added under the title set just
        // above.
        indexView.addView(super.onCreateView(inflater, indexView, savedInstanceState));
        mAdapter = new DancingListAdapter(mActivity, SchemaConts.SCHEMA_HOME_TAB, mItemModels,
                R.layout.item_video_recommended);
        mActualListView.setAdapter(mAdapter);
        mActualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header, items start at 1
                if (position > 0 && position - 1 < mItemModels.size()) {
                    // With one header row, position 3 opens mItemModels index 2; positions past
                    // the list, such as a footer, do nothing.
                    SchemaManager.getInstance().naviActivity(mActivity,
                            mItemModels.get(position - 1).get__url(), null);
                }
            }
        });
        return indexView;
    }

    @Override
    protected void initLoader(int page) {
        initSubscribeItemListLoader(page);
    }

    @Override
    public void initSubscribeItemListLoader(int page) {
        if (request == null) {
            request = new SubscribeItemListRequest();
        }
        // Pages are fixed at 15 items: page 0 asks from offset 0 and page 2 from offset 30.
        request.setOffset(page * 15);
        request.setLimit(15);
        // Must be read before the field is overwritten on the next line.
        boolean first = loader == null;
        loader = new SubscribeItemListLoader(mActivity, this, request);
        if (first) {
            // The loader is kept under the ACCOUNT_SSO_LOGIN id; restartLoader on later pages
            // replaces the previous loader under that id.
            getLoaderManager().initLoader(LoaderIDConstant.ACCOUNT_SSO_LOGIN, null, loader);
        } else {
            getLoaderManager().restartLoader(LoaderIDConstant.ACCOUNT_SSO_LOGIN, null, loader);
        }
    }

    @Override
    public SubscribeItemListLoader onCreatedSubscribeItemList(int id, Bundle args) {
        // Returns the loader just built by initSubscribeItemListLoader.
        return loader;
    }

    @Override
    public void onFinishSubscribeItemList(Loader<BasicResult<BasicListModel<SummaryModel>>> loader,
            BasicResult<BasicListModel<SummaryModel>> data) {
        // A page is bound only when the result, code 0 and its data are all present.
        if (data != null && data.getCode() == 0 && data.getData() != null) {
            bindVideoData(data.getData().getList());
        } else {
            // Every failure stops further paging; only a missing result also goes to handleCode
            // with -1, and a non-zero code reaches no handleCode call here.
            disableMoreView();
            if (data == null) {
                handleCode(-1);
            }
        }
        // Runs on both paths so the loading dialog never stays open.
        dismissProgressDialog();
    }
}
