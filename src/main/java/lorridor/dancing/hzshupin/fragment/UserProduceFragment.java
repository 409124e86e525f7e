/*
 * Shows the videos made by a user or a team in a pull-to-refresh list and pages through them by
 * page number. onCreate reads the arguments, initView builds the list and starts page 0, and each
 * fetch goes through initItemListLoader, which starts or restarts an ItemListLoader. Its result
 * arrives in onFinishItemList and is merged by bindVideoData. mPageNo is a page index turned into
 * an item offset of page × 15; page 0 replaces the list and higher pages append to it. Tapping a
 * row opens that item's get__url() through SchemaManager.
 */
package lorridor.dancing.hzshupin.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.adapter.BaseListAdapter;
import lorridor.dancing.hzshupin.adapter.DancingListAdapter;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.loader.ItemListLoader;
import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.request.VideoListRequestBean;
import lorridor.dancing.hzshupin.schema.SchemaConts;
import lorridor.dancing.hzshupin.schema.SchemaManager;

public class UserProduceFragment extends BaseFragment implements View.OnClickListener, ItemListLoader.ItemListCallbackListener {



    private View rootView;
    private PullToRefreshListView mPullToRefreshListView;
    protected BaseListAdapter<SummaryModel> mAdapter;
    protected RelativeLayout mRelativeLayoutEmpty;
    protected ListView mActualListView;
    protected LinearLayout moreView;
    /**
     * True only after a full page has been bound; cleared when the next load starts so that only
     * one request is sent.
     */
    protected boolean canLoadingMore = false;
    /**
     * Page index, not an item offset; initItemListLoader multiplies it by 15.
     */
    protected int mPageNo = 0;
    private List<SummaryModel> mItemModels;
    private String userId;
    private boolean isTeam;
    private ItemListLoader mItemListLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null; DATA_ID is sent as a team id or a user id depending on
        // DATA_USER_IS_TEAM.
        userId = getArguments().getString("DATA_ID");
        isTeam = getArguments().getBoolean("DATA_USER_IS_TEAM");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        initView();
        return rootView;
    }

    private void initView() {
        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.listview_content);
        mRelativeLayoutEmpty = (RelativeLayout) View.inflate(mActivity, R.layout.view_empty, null);

        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Back to page 0, so the result replaces the list instead of being appended.
                mPageNo = 0;
                initItemListLoader(mPageNo);
            }
        });
        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (canLoadingMore) {
                    // After page 0 (items 0 to 14) the next request is page 1, which asks for
                    // offset 15.
                    mPageNo = mPageNo + 1;
                    initItemListLoader(mPageNo);
                    canLoadingMore = false;
                }
            }
        });

        mActualListView = mPullToRefreshListView.getRefreshableView();
        mActualListView.setItemsCanFocus(false);
        // No empty view is set here; bindVideoData attaches it once a result has been bound.
        registerForContextMenu(mActualListView);


        if (null == mItemModels) {
            mItemModels = new ArrayList<SummaryModel>();
        }
        mAdapter = new DancingListAdapter(mActivity, isTeam ? SchemaConts.SCHEMA_TEAM_HOME : SchemaConts.SCHEMA_USER_HOME, mItemModels, R.layout.item_video_recommended);
        mActualListView.setAdapter(mAdapter);
        mActualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter positions run one row ahead of mItemModels, so the item is at position -
                // 1; a tap on the footer fails the size check and does nothing.
                if (position - 1 < mItemModels.size())
                    SchemaManager.getInstance().naviActivity(mActivity, mItemModels.get(position - 1).get__url(), null);
            }
        });
        /**
         * 空布局
         */
        ImageView imageViewEmpty = (ImageView) mRelativeLayoutEmpty.findViewById(R.id.iv_empty_icon);
        TextView textViewEmpty = (TextView) mRelativeLayoutEmpty.findViewById(R.id.tv_blank_tips);
        imageViewEmpty.setImageResource(R.drawable.ic_suggest_upload);
        textViewEmpty.setText(R.string.empty_produce);
        // Reset to 0 so that a recreated view starts again from the first page and replaces the
        // list.
        mPageNo = 0;
        initItemListLoader(mPageNo);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }


    protected void bindVideoData(List<SummaryModel> data) {
        mActualListView.setEmptyView(mRelativeLayoutEmpty);
        if (data != null) {
            // Page 0 replaces the list and later pages are appended at the end.
            if (mPageNo == 0) {
                mItemModels.clear();
                mItemModels.addAll(data);
            } else {
                mItemModels.addAll(mItemModels.size(), data);
            }
            enableMoreView();
        } else {
            disableMoreView();
        }
        // A page of fewer than 15 items is taken to be the last and turns paging off.
        if (data != null && 15 > data.size()) {
            disableMoreView();
        }
        mAdapter.notifyDataSetChanged();
    }


    protected void enableMoreView() {
        // A footer count of 1 is taken to mean the load-more footer is not attached yet, so it is
        // added only once with the "more" tag.
        if (1 == mActualListView.getFooterViewsCount()) {
            moreView = (LinearLayout) View.inflate(mActivity, R.layout.view_more, null);
            moreView.setTag("more");
            mActualListView.addFooterView(moreView);
        }
        canLoadingMore = true;
    }

    protected void disableMoreView() {
        // Removes the footer only if it was created and is still in the list.
        if (moreView != null && mActualListView.findViewWithTag("more") != null) {
            mActualListView.removeFooterView(moreView);
        }
        canLoadingMore = false;
    }

    @Override
    public void initItemListLoader(int page) {
        VideoListRequestBean videoListRequestBean = new VideoListRequestBean();
        if (isTeam) {
            videoListRequestBean.setTeamId(userId);
        } else {
            videoListRequestBean.setUserId(userId);
        }
        // For example, page 2 asks for items 30 to 44.
        videoListRequestBean.setOffset(page * 15);
        videoListRequestBean.setLimit(15);
        // The first call creates loader GET_USER_ITEM_LIST. Later calls swap in a new loader holding the new
        // request and restart it, and onCreatedCallback returns that loader.
        if (mItemListLoader == null) {
            mItemListLoader = new ItemListLoader(mActivity, this, videoListRequestBean);
            getLoaderManager().initLoader(LoaderIDConstant.GET_USER_ITEM_LIST, null, mItemListLoader);
        } else {
            mItemListLoader = new ItemListLoader(mActivity, this, videoListRequestBean);
            getLoaderManager().restartLoader(LoaderIDConstant.GET_USER_ITEM_LIST, null, mItemListLoader);
        }
    }

    @Override
    public ItemListLoader onCreatedCallback(int id, Bundle args) {
        // Returns the current loader for GET_USER_ITEM_LIST and null for any other id.
        return (LoaderIDConstant.GET_USER_ITEM_LIST == id) ? mItemListLoader : null;
    }

    @Override
    public void onFinishItemList(Loader<BasicResult<BasicListModel<SummaryModel>>> loader, BasicResult<BasicListModel<SummaryModel>> data) {
        // Non-null data with a null list still goes to bindVideoData, which turns paging off for
        // null.
        if (data != null && data.getData() != null) {
            bindVideoData(data.getData().getList());
        } else {
            disableMoreView();
        }
    }
}
