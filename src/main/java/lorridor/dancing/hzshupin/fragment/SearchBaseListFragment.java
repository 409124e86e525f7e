/*
 * Shows the results of a paged search in a pull-to-refresh list, loading 15 items per page through
 * a LoaderManager. initSearchListLoader builds the request from mType, mKeyword and the page
 * number and starts the loader. onLoadFinished stores the result and calls refreshData, which
 * subclasses override to pass their items to bindVideoData. bindVideoData replaces the list on
 * page 0 or appends later pages, and shows or hides the "more" footer. That footer also sets
 * canLoadingMore, which gates the next-page load when the last row becomes visible. Subclasses
 * must create mItemModels and mAdapter.
 */
package lorridor.dancing.hzshupin.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.adapter.BaseListAdapter;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.loader.SearchQueryLoader;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SearchQueryModel;
import lorridor.dancing.hzshupin.request.SearchRequest;

public class SearchBaseListFragment<T> extends BaseFragment {
    protected View rootView;
    protected PullToRefreshListView mPullToRefreshListView;
    protected ListView mActualListView;
    protected BaseListAdapter<T> mAdapter;
    /**
     * Zero-based page index. bindVideoData replaces the list when it is 0 and appends otherwise.
     */
    protected int mPageNo = 0;
    protected List<T> mItemModels;

    /**
     * Set by enableMoreView and cleared by disableMoreView or when a next-page load starts, so at
     * most one page request runs per time the footer is enabled.
     */
    protected boolean canLoadingMore = false;
    protected LinearLayout moreView;
    protected RelativeLayout mRelativeLayoutEmpty;

    protected SearchQueryModel mSearchQueryModel;
    protected SearchQueryLoader mSearchQueryLoader;
    protected SearchRequest mSearchRequest;
    protected int mType;
    protected String mKeyword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_list, container, false);
        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.listview_content);
        mRelativeLayoutEmpty = (RelativeLayout) View.inflate(mActivity, R.layout.view_empty, null);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A refresh always goes back to the first page, so the next bind replaces the list
                // instead of appending.
                mPageNo = 0;
                initSearchListLoader(mPageNo);
            }
        });
        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (canLoadingMore) {
                    mPageNo++;
                    initSearchListLoader(mPageNo);
                    // Cleared right away so that repeated last-item events can't start further
                    // loads before this page arrives.
                    canLoadingMore = false;
                }
            }
        });

        mActualListView = mPullToRefreshListView.getRefreshableView();
        mActualListView.setItemsCanFocus(false);
        registerForContextMenu(mActualListView);

        initSearchListLoader(mPageNo);
        showProgressDialog(R.string.txt_loading);
        return rootView;
    }

    protected void enableMoreView() {
        // The footer is added only when the list has exactly one footer. Once it is added the
        // count is 2, so later calls only set the flag.
        if (1 == mActualListView.getFooterViewsCount()) {
            moreView = (LinearLayout) View.inflate(mActivity, R.layout.view_more, null);
            moreView.setTag("more");
            mActualListView.addFooterView(moreView);
        }
        canLoadingMore = true;
    }

    protected void disableMoreView() {
        // Removal looks up the footer by the "more" tag, so it does nothing if the footer was
        // never added.
        if (moreView != null && mActualListView.findViewWithTag("more") != null) {
            mActualListView.removeFooterView(moreView);
        }
        canLoadingMore = false;
    }

    public void setKeywords(String keywords) {
        this.mKeyword = keywords;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void initSearchListLoader(int pageNo) {
        mPageNo = pageNo;
        if (mSearchRequest == null) {
            mSearchRequest = new SearchRequest();
        }
        mSearchRequest.setType(mType);
        mSearchRequest.setKeyword(mKeyword);
        // The offset is the page times the page size: page 0 starts at 0 and page 2 starts at 30,
        // each with a limit of 15.
        mSearchRequest.setOffset(pageNo * 15);
        mSearchRequest.setLimit(15);

        // The first call registers the callbacks with initLoader. Later calls build a new loader
        // around the same, updated request object, and restartLoader makes the manager take that
        // new loader from onCreateLoader.
        if (mSearchQueryLoader == null) {
            mSearchQueryLoader = new SearchQueryLoader(mActivity,
                    mSearchRequest);
            getLoaderManager().initLoader(LoaderIDConstant.SEARCH_QUERY_LIST, null,
                    loaderCallbacks);
        } else {
            mSearchQueryLoader = new SearchQueryLoader(mActivity,
                    mSearchRequest);
            getLoaderManager().restartLoader(LoaderIDConstant.SEARCH_QUERY_LIST, null,
                    loaderCallbacks);
        }
    }

    LoaderManager.LoaderCallbacks<BasicResult<SearchQueryModel>> loaderCallbacks = new LoaderManager.LoaderCallbacks<BasicResult<SearchQueryModel>>() {
        @Override
        public Loader<BasicResult<SearchQueryModel>> onCreateLoader(int id, Bundle args) {
            if (id == LoaderIDConstant.SEARCH_QUERY_LIST) {
                return mSearchQueryLoader;
            } else
                return null;
        }

        @Override
        public void onLoadFinished(Loader<BasicResult<SearchQueryModel>> basicResultLoader, BasicResult<SearchQueryModel> data) {
            dismissProgressDialog();
            // Code 0 with a non-null payload stores it and calls refreshData. Code 0 with a null
            // payload changes nothing. Any other code, or a null result (reported as -1), turns
            // off paging and goes through handleCode.
            if (data != null) {
                switch (data.getCode()) {
                    case 0: {
                        if (data.getData() != null) {
                            mSearchQueryModel = data.getData();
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
        public void onLoaderReset(Loader<BasicResult<SearchQueryModel>> basicResultLoader) {

        }
    };

    protected void bindVideoData(List<T> itemModels) {
        if (itemModels != null) {
            // Page 0 replaces the current items and later pages add to the end. The footer is
            // enabled first and then disabled again for a short page.
            if (mPageNo == 0) {
                mItemModels.clear();
                mItemModels.addAll(itemModels);
            } else {
                mItemModels.addAll(mItemModels.size(), itemModels);
            }
            enableMoreView();
        } else {
            disableMoreView();
        }
        // A page with fewer than 15 items is taken as the last one: 9 items hide the footer, while
        // exactly 15 keep it for another load. A null list also hides it.
        if (itemModels != null && 15 > itemModels.size()) {
            disableMoreView();
        }
        mAdapter.notifyDataSetChanged();
    }

    protected void refreshData() {

    }

    @Override
    public void handleCode(int code) {
        super.handleCode(code);
        // The empty view is set only after a failed load, so the empty layout appears only when an
        // error code has been handled.
        mActualListView.setEmptyView(mRelativeLayoutEmpty);
    }
}
