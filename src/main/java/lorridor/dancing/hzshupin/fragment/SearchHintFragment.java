/*
 * Shows search hints for the current keyword as a list of strings, built on the paged search list.
 * It replaces the base loader with one that sends only the keyword and fills mStringModel. It also
 * tells the user when no hints come back. Tapping a hint passes it to the registered
 * StartQueryListener.
 */
package lorridor.dancing.hzshupin.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.activity.impl.StartQueryListener;
import lorridor.dancing.hzshupin.adapter.StringListAdapter;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.loader.SearchHintLoader;
import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.request.SearchRequest;
import lorridor.dancing.hzshupin.schema.SchemaConts;

public class SearchHintFragment extends SearchBaseListFragment<String> {
    protected BasicListModel<String> mStringModel;
    protected SearchHintLoader mSearchHintLoader;
    protected StartQueryListener mStartQueryListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The base onCreateView has already started the first load by this point, so the list and
        // adapter are set up right after it returns.
        if (mItemModels == null) {
            mItemModels = new ArrayList<String>();
        }
        mAdapter = new StringListAdapter(mActivity, SchemaConts.SCHEMA_SEARCH, mItemModels, R.layout.item_search_string_list);

        mActualListView.setAdapter(mAdapter);

        mActualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // List positions are shifted by one, so position 1 maps to the first item.
                // Positions past the end are ignored.
                if (position - 1 < mItemModels.size()) {
                    String hint = mItemModels.get(position - 1);
                    // The "no hints" placeholder row is not treated as a query, and nothing is
                    // sent when no listener is set.
                    if (!hint.equals(mActivity.getString(R.string.txt_search_hint_empty))
                            && mStartQueryListener != null) {
                        mStartQueryListener.OnStartQuery(hint);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void initSearchListLoader(int pageNo) {
        // pageNo is not used here: the request carries only the keyword, with no offset or limit.
        // The loader is first started with initLoader and replaced with restartLoader on later
        // calls, as in the base class.
        if (mSearchRequest == null) {
            mSearchRequest = new SearchRequest();
        }
        mSearchRequest.setKeyword(mKeyword);
        if (mSearchHintLoader == null) {
            mSearchHintLoader = new SearchHintLoader(mActivity,
                    mSearchRequest);
            getLoaderManager().initLoader(LoaderIDConstant.SEARCH_HINT_LIST, null,
                    stringLoaderCallbacks);
        } else {
            mSearchHintLoader = new SearchHintLoader(mActivity,
                    mSearchRequest);
            getLoaderManager().restartLoader(LoaderIDConstant.SEARCH_HINT_LIST, null,
                    stringLoaderCallbacks);
        }
    }

    LoaderManager.LoaderCallbacks<BasicResult<BasicListModel<String>>> stringLoaderCallbacks = new LoaderManager.LoaderCallbacks<BasicResult<BasicListModel<String>>>() {
        @Override
        public Loader<BasicResult<BasicListModel<String>>> onCreateLoader(int id, Bundle args) {
            if (id == LoaderIDConstant.SEARCH_HINT_LIST) {
                return mSearchHintLoader;
            } else
                return null;
        }

        @Override
        public void onLoadFinished(Loader<BasicResult<BasicListModel<String>>> basicResultLoader, BasicResult<BasicListModel<String>> data) {
            dismissProgressDialog();
            if (data != null) {
                switch (data.getCode()) {
                    case 0: {
                        if (data.getData() != null) {
                            mStringModel = data.getData();
                            refreshData();

                        }
                    }
                    break;
                    default:
                        disableMoreView();

                        handleCode(data != null ? data.getCode() : -1);
                        break;
                }
            } else {
                disableMoreView();
                handleCode(data != null ? data.getCode() : -1);
            }
        }

        @Override
        public void onLoaderReset(Loader<BasicResult<BasicListModel<String>>> basicResultLoader) {

        }
    };

    @Override
    protected void refreshData() {
        // An empty list gets one placeholder string so the user sees a message. That single row is
        // fewer than 15, so bindVideoData also hides the "more" footer.
        if (mStringModel.getList() != null && mStringModel.getList().size() == 0) {
            mStringModel.getList().add(mActivity.getString(R.string.txt_search_hint_empty));
        }
        // A null list reaches bindVideoData as null, which hides the footer and leaves the current
        // items in place.
        bindVideoData(mStringModel.getList());
    }

    public void setStartQueryListener(StartQueryListener startQueryListener) {
        this.mStartQueryListener = startQueryListener;
    }
}
