/*
 * Shows two sections of search keywords, a history list above a hot list, each laid out two to a
 * row, and passes a tapped keyword to a query listener. Once the view exists, a loader fetches the
 * hot list. When it ends with code 0 and data, refreshData builds the sections on first use and
 * fills them from the loaded model and, if a history store was set, from that store. The query
 * listener and the history store come in through setters. Each section has a clear button, which
 * is hidden for hot keywords and wipes the store for history.
 */
package lorridor.dancing.hzshupin.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.activity.impl.StartQueryListener;
import lorridor.dancing.hzshupin.adapter.StringListAdapter;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.db.bean.SearchHistoryDB;
import lorridor.dancing.hzshupin.db.bean.SearchHistoryISqlImpl;
import lorridor.dancing.hzshupin.loader.SearchHotLoader;
import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SearchHotModel;

public class SearchHotFragment extends BaseFragment {

    /**
     * Kept from onCreateView so initView can find the scroll container later, when the first
     * result arrives.
     */
    private View rootView;
    /**
     * Receives the keyword of any tapped entry; while null, taps do nothing.
     */
    protected StartQueryListener mStartQueryListener;
    /**
     * Source of saved keywords and target of the clear button; while null, the history section is
     * neither filled nor cleared.
     */
    private SearchHistoryISqlImpl mSearchHistoryISql;

    /**
     * Non-null after the first load, which initSearchHotLoader uses to choose between initLoader
     * and restartLoader.
     */
    protected SearchHotLoader mSearchHotLoader;
    /**
     * Last successful result; refreshData reads its list, so it must be set before refreshData
     * runs.
     */
    protected BasicListModel<SearchHotModel> mStringModel;

    private LinearLayout mScrollLinearLayout;

    private LinearLayout searchHotContent;
    private View searchHotView;
    private LinearLayout searchHistoryContent;
    private View searchHistoryView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_all, container, false);
        return rootView;
    }

    /**
     * Both sections inflate the same layout, so every later lookup by id must go through
     * searchHotView or searchHistoryView rather than rootView to reach the right copy. Adding
     * history first puts it above the hot list in the container.
     */
    private void initView() {
        mScrollLinearLayout = (LinearLayout) rootView.findViewById(R.id.search_all_linearlayout);
        searchHotView = View.inflate(mActivity, R.layout.view_search_top, null);
        searchHistoryView = View.inflate(mActivity, R.layout.view_search_top, null);
        mScrollLinearLayout.addView(searchHistoryView);
        mScrollLinearLayout.addView(searchHotView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after the view exists, because the result is rendered into views
        // found from rootView.
        initSearchHotLoader();

    }

    /**
     * A fresh loader is built on every call. The first call registers it with initLoader, and
     * later calls use restartLoader so onCreateLoader runs again and hands back the new instance
     * instead of the earlier one.
     */
    public void initSearchHotLoader() {
        if (mSearchHotLoader == null) {
            mSearchHotLoader = new SearchHotLoader(mActivity);
            getLoaderManager().initLoader(LoaderIDConstant.SEARCH_HOT_LIST, null, stringLoaderCallbacks);
        } else {
            mSearchHotLoader = new SearchHotLoader(mActivity);
            getLoaderManager().restartLoader(LoaderIDConstant.SEARCH_HOT_LIST, null, stringLoaderCallbacks);
        }
    }

    LoaderManager.LoaderCallbacks<BasicResult<BasicListModel<SearchHotModel>>> stringLoaderCallbacks = new LoaderManager
            .LoaderCallbacks<BasicResult<BasicListModel<SearchHotModel>>>() {
        @Override
        public Loader<BasicResult<BasicListModel<SearchHotModel>>> onCreateLoader(int id, Bundle args) {
            // Any other id gets null.
            return id == LoaderIDConstant.SEARCH_HOT_LIST ? mSearchHotLoader : null;
        }

        @Override
        public void onLoadFinished(Loader<BasicResult<BasicListModel<SearchHotModel>>> loader, BasicResult<BasicListModel<SearchHotModel>> data) {
            // Runs before any branch, so the dialog closes on success and failure alike.
            dismissProgressDialog();
            if (data != null) {
                switch (data.getCode()) {
                    case 0:
                        // Code 0 with no data leaves the screen unchanged and reports nothing.
                        if (data.getData() != null) {
                            mStringModel = data.getData();
                            refreshData();
                        }
                        break;
                    default:
                        // Every non-zero code goes to handleCode; a missing result is passed as
                        // -1.
                        handleCode(data != null ? data.getCode() : -1);
                        break;
                }
            } else {
                handleCode(data != null ? data.getCode() : -1);
            }
        }


        @Override
        public void onLoaderReset(Loader<BasicResult<BasicListModel<SearchHotModel>>> loader) {

        }
    };

    /**
     * 刷新界面
     */
    protected void refreshData() {
        //最后添加搜索历史和搜索热词
        if (mScrollLinearLayout == null) {
            // Views are built lazily on the first refresh, so later refreshes reuse the same two
            // sections instead of adding more.
            initView();
        }
        searchHotList(mStringModel.getList());

        // History is rebuilt from the store on each refresh, in the order queryAllSearchHistory
        // returns it.
        if (mSearchHistoryISql != null) {
            ArrayList<String> list = new ArrayList<String>();
            List<SearchHistoryDB> searchkeys = mSearchHistoryISql.queryAllSearchHistory();
            for (SearchHistoryDB key : searchkeys) {
                list.add(key.getKeyword());
            }

            searchHistoryList(list);
        }
    }

    private void searchHotList(List<SearchHotModel> list) {
        searchHotContent = (LinearLayout) searchHotView.findViewById(R.id.llyt_video_content_top);
        // Clearing first keeps repeated refreshes from stacking old entries under the new ones;
        // the history section does the same.
        searchHotContent.removeAllViews();
        TextView titleTv = (TextView) searchHotView.findViewById(R.id.tv_content_title);
        titleTv.setText(R.string.txt_search_hot_title);
        // A null or empty list hides the whole section, title included.
        if (list != null && list.size() > 0) {
            searchHotView.setVisibility(View.VISIBLE);
            searchHotContentBindData(list);
        } else {
            searchHotView.setVisibility(View.GONE);
        }
    }

    private void searchHotContentBindData(List<SearchHotModel> list) {

        // One holder is reused for all items: initView points it at each newly inflated item
        // before its text is set, while each click listener keeps its own final keyword.
        StringListAdapter.ItemHolder itemHolder = new StringListAdapter.ItemHolder(mActivity);
        searchHotView.findViewById(R.id.btn_remove_history).setVisibility(View.GONE);
        LinearLayout linearLayoutHorizontal = null;

        for (int i = 0; i < list.size(); i++) {
            final SearchHotModel itemModel = list.get(i);
            LinearLayout ll = (LinearLayout) View.inflate(mActivity, R.layout.item_search_string_list, null);
            itemHolder.initView(ll);
            itemHolder.mSearchResult.setText(itemModel.keyword);
            // Only isHot equal to 1 adds the hot icon, drawn at the right end of the text.
            if (itemModel.isHot == 1) {
                itemHolder.mSearchResult.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.hot_search, 0);
            }
            itemHolder.mGreyline.setVisibility(View.GONE);

            LinearLayout.LayoutParams lp_wrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp_wrap.weight = 1;
            // two items per horizontal row
            if (i % 2 == 0) {
                // An even index starts a new row that the next odd index joins. With 5 items,
                // indexes 0 and 1 share row one, 2 and 3 share row two, and 4 sits alone in row
                // three.
                linearLayoutHorizontal = new LinearLayout(mActivity);
                linearLayoutHorizontal.setLayoutParams(lp_wrap);
                linearLayoutHorizontal.setOrientation(LinearLayout.HORIZONTAL);
            }
            ll.setLayoutParams(lp_wrap);
            linearLayoutHorizontal.addView(ll);

            if (i % 2 == 0) {
                // The row is attached when its first item goes in, so an odd item is added to a
                // row already in the container.
                searchHotContent.addView(linearLayoutHorizontal);
            }

            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mStartQueryListener != null) {
                        mStartQueryListener.OnStartQuery(itemModel.keyword);
                    }
                }
            });

        }
    }

    private void searchHistoryList(List<String> list) {
        searchHistoryContent = (LinearLayout) searchHistoryView.findViewById(R.id.llyt_video_content_top);
        searchHistoryContent.removeAllViews();
        TextView titleTv = (TextView) searchHistoryView.findViewById(R.id.tv_content_title);
        titleTv.setText(R.string.txt_search_history_title);
        // An empty history hides the section, clear button included.
        if (list != null && list.size() > 0) {
            searchHistoryView.setVisibility(View.VISIBLE);
            searchHistoryContentBindData(list);
        } else {
            searchHistoryView.setVisibility(View.GONE);
        }

    }

    private void searchHistoryContentBindData(List<String> list) {
        StringListAdapter.ItemHolder itemHolder = new StringListAdapter.ItemHolder(mActivity);
        // Unlike the hot section, the history section shows its clear button.
        searchHistoryView.findViewById(R.id.btn_remove_history).setVisibility(View.VISIBLE);
        searchHistoryView.findViewById(R.id.btn_remove_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSearchHistoryISql != null) {
                    // The store is wiped and the section only hidden. Its entries stay in the
                    // container until the next refreshData rebuilds it from the now empty store,
                    // which keeps it hidden.
                    mSearchHistoryISql.deleteAllSearchHistory();
                    searchHistoryView.setVisibility(View.GONE);
                }
            }
        });
        LinearLayout linearLayoutHorizontal = null;
        for (int i = 0; i < list.size(); i++) {
            final String itemModel = list.get(i);
            LinearLayout ll = (LinearLayout) View.inflate(mActivity, R.layout.item_search_string_list, null);
            itemHolder.initView(ll);
            itemHolder.mSearchResult.setText(itemModel);
            itemHolder.mGreyline.setVisibility(View.GONE);

            LinearLayout.LayoutParams lp_wrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp_wrap.weight = 1;
            // two items per horizontal row
            if (i % 2 == 0) {
                linearLayoutHorizontal = new LinearLayout(mActivity);
                linearLayoutHorizontal.setLayoutParams(lp_wrap);
                linearLayoutHorizontal.setOrientation(LinearLayout.HORIZONTAL);
            }
            ll.setLayoutParams(lp_wrap);
            // Same two-per-row grouping as the hot list; here the params are also passed to
            // addView.
            linearLayoutHorizontal.addView(ll, lp_wrap);
            if (i % 2 == 0)
                searchHistoryContent.addView(linearLayoutHorizontal);

            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mStartQueryListener != null) {
                        mStartQueryListener.OnStartQuery(itemModel);
                    }
                }
            });
        }
    }

    /**
     * Until this is called, tapped keywords go nowhere.
     */
    public void setStartQueryListener(StartQueryListener startQueryListener) {
        this.mStartQueryListener = startQueryListener;
    }

    /**
     * Must be set before refreshData runs for a history section to appear.
     */
    public void setSearchHistoryISql(SearchHistoryISqlImpl searchHistoryISql) {
        mSearchHistoryISql = searchHistoryISql;
    }
}
