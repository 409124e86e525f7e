/*
 * Shows a list of strings, one per row in a search-hint text view, and reuses rows through an
 * ItemHolder stored under a view tag.
 */
package lorridor.dancing.hzshupin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import lorridor.dancing.hzshupin.R;

public class StringListAdapter extends BaseListAdapter<String> {

	public StringListAdapter(Context context, String moreUrl, List<String> modelList, int maxRow) {
		super(context, moreUrl, modelList, maxRow);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		String item = getItem(position);

		// A null item returns no view at all.
		if (item == null) {
			return null;
		}

		ItemHolder holder;
		View itemView = convertView;

		// The holder is stored and read under the same tag key, so a recycled row skips the view
		// lookups.
		if (itemView == null) {

			itemView = inflateLayout();

			holder = new ItemHolder(mContext);
			holder.initView(itemView);
			itemView.setTag(R.id.convert_view_tag_view, holder);
		} else {
			holder = (ItemHolder) itemView.getTag(R.id.convert_view_tag_view);
		}

		holder.mSearchResult.setText(item);

		return itemView;
	}

	/**
	 * Holds a row's text view and grey divider; initView must run before mSearchResult is set.
	 */
	public static class ItemHolder {
		public Context mContext;
		public TextView mSearchResult;
		public View mGreyline;

		public ItemHolder(Context context) {
			this.mContext = context;
		}

		public void initView(View view) {

			mSearchResult = (TextView) view.findViewById(R.id.search_hint_textview);

			mGreyline = view.findViewById(R.id.view_line_grey);

		}
	}
}
