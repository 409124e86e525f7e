/*
 * Wraps a ListAdapter and appends footer views after its items. Positions below the wrapped
 * adapter's count go to the wrapped adapter, and the rest index the footer list. The view at the
 * last position is stretched so the list's content fills the ListView's height. Observer
 * registration, stable ids, view type count and the empty check defer to the wrapped adapter,
 * while footers report view type -2, id -1 and disabled.
 */
package lorridor.dancing.hzshupin.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

public class PlaceholderListAdapter implements WrapperListAdapter {

	/**
	 * Every method checks for null, and with no wrapped adapter only the footers are shown.
	 */
	private final ListAdapter mAdapter;
	private ArrayList<FixedViewInfo> mFooterViewInfos;

	public PlaceholderListAdapter(Context aContext, ListAdapter aAdapter) {
		mAdapter = aAdapter;
		mFooterViewInfos = new ArrayList<FixedViewInfo>();
		init(aContext);
	}

	private void init(Context aContext) {

	}

	public void addFooterView(View v) {
		addFooterView(v, false);
	}

	/**
	 * With the public overload, adding A, B and C gives [A], then [B, A], then [B, C, A], so the
	 * first footer added stays last.
	 */
	private void addFooterView(View v, boolean holder) {
		FixedViewInfo info = new FixedViewInfo();
		info.view = v;
		info.data = null;
		info.isSelectable = true;
		// a placeholder goes last, other footers are inserted before it
		if (holder || mFooterViewInfos.isEmpty()) {
			mFooterViewInfos.add(info);
		} else {
			mFooterViewInfos.add(mFooterViewInfos.size() - 1, info);
		}
	}

	public int getPlaceholdersCount() {
		return mFooterViewInfos.size();
	}

	public class FixedViewInfo {
		public View view;
		public Object data;
		public boolean isSelectable;
	}

	@Override
	public boolean hasStableIds() {
		return mAdapter != null ? mAdapter.hasStableIds() : false;
	}

	/**
	 * Only the wrapped adapter counts here, so a list holding just footers still reports empty.
	 */
	@Override
	public boolean isEmpty() {
		return mAdapter == null || mAdapter.isEmpty();
	}

	@Override
	public int getCount() {
		int count = mAdapter != null ? mAdapter.getCount() : 0;
		return count + getPlaceholdersCount();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mAdapter != null ? mAdapter.areAllItemsEnabled() : true;
	}

	@Override
	public boolean isEnabled(int position) {
		return (mAdapter != null && position < mAdapter.getCount()) ? mAdapter.isEnabled(position) : false;
	}

	@Override
	public Object getItem(int position) {
		if (mAdapter != null) {
			if (position < mAdapter.getCount()) {
				return mAdapter.getItem(position);
			}
			position -= mAdapter.getCount();
		}

		// Footer data is set to null when a footer is added, so footer positions return null.
		return mFooterViewInfos.get(position).data;
	}

	@Override
	public long getItemId(int position) {
		return (mAdapter != null && position < mAdapter.getCount()) ? mAdapter.getItemId(position) : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int numHeaders = 0;
		View resultView = null;
		if (mAdapter != null) {
			numHeaders = mAdapter.getCount();
			// numHeaders holds the wrapped adapter's item count; positions from there on index the
			// footers.
			if (position < numHeaders) {
				resultView = mAdapter.getView(position, convertView, parent);
				return resultView;
			}
		}

		resultView = mFooterViewInfos.get(position - numHeaders).view;
		// the last placeholder fills the remaining height of the list
		if (position == getCount() - 1) {
			if (parent instanceof ListView) {
				ListView listView = (ListView) parent;
				int headerViewCount = listView.getHeaderViewsCount();
				int itemHeight = 0;
				int firstVisiblePosition = listView.getFirstVisiblePosition();
				int lastVisiblePosition = listView.getLastVisiblePosition();
				// While header rows are still on screen, the heights of visible children from the
				// first non-header row are summed: 500 in an 800 px list leaves the footer 300 px
				// tall. Once the list is scrolled past the headers the sum is the full list
				// height, which gives 0.
				if (headerViewCount >= firstVisiblePosition) {
					for (int i = headerViewCount; i <= lastVisiblePosition; i++) {
						View child = listView.getChildAt(i - firstVisiblePosition);
						itemHeight = itemHeight + child.getHeight();
					}
				} else {
					itemHeight = listView.getHeight();
				}

				ViewGroup.LayoutParams lp = resultView.getLayoutParams();
				if (lp != null) {
					lp.height = listView.getHeight() - itemHeight;
				} else {
					// The bind stops with an exception unless the last footer has layout params
					// and the parent is a ListView.
					throw new IllegalArgumentException("the layout parameters is not set.");
				}
			} else {
				throw new IllegalArgumentException("the parent is not a ListView.");
			}
		}

		return resultView;
	}

	@Override
	public int getItemViewType(int position) {
		// -2 equals AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER, a type ListView does not recycle,
		// so each footer keeps its own view.
		return (mAdapter != null && position < mAdapter.getCount()) ? mAdapter.getItemViewType(position) : -2;
	}

	@Override
	public int getViewTypeCount() {
		return mAdapter != null ? mAdapter.getViewTypeCount() : 1;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(observer);
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return mAdapter;
	}

}
