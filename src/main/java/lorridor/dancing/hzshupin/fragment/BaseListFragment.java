/*
 * Generic paged list fragment built on a pull-to-refresh list. A subclass overrides initLoader to
 * fetch the given page, then hands the results to bindVideoData, which replaces or appends them
 * depending on mPageNo and decides whether another page may be requested. Pulling down resets to
 * page 0. Reaching the last item requests the next page only while canLoadingMore is set. An error
 * code passed to handleCode attaches an empty view. mItemModels and mAdapter are not assigned
 * here, so a subclass must set them before results arrive.
 */
package lorridor.dancing.hzshupin.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.adapter.BaseListAdapter;

public class BaseListFragment<T> extends BaseFragment {

	protected View rootView;

	protected PullToRefreshListView mPullToRefreshListView;
	protected ListView mActualListView;
	protected RelativeLayout mRelativeLayoutEmpty;
	protected LinearLayout moreView;
	protected BaseListAdapter<T> mAdapter;
	protected List<T> mItemModels;
	/**
	 * Current page, starting at 0; bindVideoData clears the list only when this is 0.
	 */
	protected int mPageNo = 0;
	/**
	 * Gate for loading the next page: set by enableMoreView, and cleared by disableMoreView and
	 * after each next-page request.
	 */
	protected boolean canLoadingMore = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_list, container, false);
		mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.listview_content);

		mRelativeLayoutEmpty = (RelativeLayout) View.inflate(mActivity, R.layout.view_empty, null);

		// Set a listener to be invoked when the list should be refreshed.
		mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Resetting to 0 makes bindVideoData replace the list instead of appending to it.
				mPageNo = 0;
				initLoader(mPageNo);
			}
		});
		mPullToRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (canLoadingMore) {
					mPageNo++;
					initLoader(mPageNo);
					// Clearing the flag after the request keeps repeated last-item events from
					// fetching further pages until bindVideoData enables loading again.
					canLoadingMore = false;
				}
			}
		});

		mActualListView = mPullToRefreshListView.getRefreshableView();
		mActualListView.setItemsCanFocus(false);
		registerForContextMenu(mActualListView);

		// The first load of page 0 starts as soon as the view is built, with the loading dialog
		// shown.
		initLoader(mPageNo);
		showProgressDialog(R.string.txt_loading);
		return rootView;
	}

	protected void enableMoreView() {
		// The footer is only added when the list has exactly one footer view, so a second call
		// does not add the "more" view again.
		if (1 == mActualListView.getFooterViewsCount()) {
			// add more view
			moreView = (LinearLayout) View.inflate(mActivity, R.layout.view_more, null);
			moreView.setTag("more");
			mActualListView.addFooterView(moreView);
		}
		canLoadingMore = true;
	}

	protected void disableMoreView() {
		if (moreView != null) {
			// view exist
			if (mActualListView.findViewWithTag("more") != null) {
				mActualListView.removeFooterView(moreView);
			}
		}
		canLoadingMore = false;
	}

	protected void initLoader(int page) {

	}

	protected void bindVideoData(List<T> models) {
		mPullToRefreshListView.onRefreshComplete();
		if (models != null) {
			// 更新数据集
			if (mPageNo == 0) {
				// 清除原先集合内容
				mItemModels.clear();
				mItemModels.addAll(models);
			} else {
				(mItemModels).addAll(mItemModels.size(), models);
			}
			// 加载到底显示提示
			enableMoreView();
		} else {
			disableMoreView();
		}
		// 不足一页时没有更多数据
		if (models != null && 15 > models.size()) {
			disableMoreView();
		}
		mAdapter.notifyDataSetChanged();
	}

	protected void refreshData() {

	}

	@Override
	public void handleCode(int rs) {
		super.handleCode(rs);
		// 错误
		mActualListView.setEmptyView(mRelativeLayoutEmpty);
	}

}
