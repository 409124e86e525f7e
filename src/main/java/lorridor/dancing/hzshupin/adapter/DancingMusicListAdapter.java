/*
 * Binds SummaryModel entries into list rows that show a title, a description, two formatted counts
 * and a cover image. Row views are reused through an ItemHolder stored as a keyed tag. getView
 * inflates a row and wires a holder only when no view is recycled, then rebinds every field from
 * the item at the given position. The holder sizes the cover from the screen width once, when a
 * new row is created.
 */
package lorridor.dancing.hzshupin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.utils.ImageLoaderUtils;
import lorridor.dancing.hzshupin.utils.StringUtil;
import lorridor.dancing.hzshupin.utils.Utils;

public class DancingMusicListAdapter extends BaseListAdapter<SummaryModel> {

	public DancingMusicListAdapter(Context context, String endPoint,
								   List<SummaryModel> mData, int layoutId) {
		super(context, endPoint, mData, layoutId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SummaryModel itemModel = getItem(position);
		ItemHolder itemHolder;
		if (convertView == null) {
			convertView = inflateLayout();
			itemHolder = new ItemHolder();
			itemHolder.initView(convertView);
			// Stored under the R.id.convert_view_tag_view key, so the reuse branch must read it
			// back with that same key.
			convertView.setTag(R.id.convert_view_tag_view, itemHolder);
		} else {
			itemHolder = (ItemHolder) convertView
					.getTag(R.id.convert_view_tag_view);
		}

		itemHolder.mTextViewTitle.setText(itemModel.name);
		itemHolder.mTextViewDescription.setText(itemModel.desc);
		// Both counts go through StringUtil.formatCount and are inserted into localized format
		// strings taken from mContext.
		itemHolder.mTextViewVideoNum.setText(String.format(mContext.getString(R.string.txt_video_count), StringUtil.formatCount(itemModel.itemCount)));
		itemHolder.mTextViewTimes.setText(String.format(mContext.getString(R.string.txt_parctice_also_done), StringUtil.formatCount(itemModel.viewCount)));

		if (itemModel.image != null) {
			ImageLoader.getInstance().displayImage(itemModel.image.getUrl(),
					itemHolder.mImageViewCover,
					ImageLoaderUtils.LIST_ICON_OPTIONS);
		}
		return convertView;
	}

	/**
	 * Inner (non-static) class, so it reads the enclosing adapter's mContext to measure the
	 * screen.
	 */
	class ItemHolder {
		public ImageView mImageViewCover;
		public TextView mTextViewTitle;
		public TextView mTextViewDescription;
		public TextView mTextViewVideoNum;
		public TextView mTextViewTimes;

		private FrameLayout.LayoutParams layoutParams;

		public ItemHolder() {
			// The cover is 28.3% by 25% of the screen width. On a 1080 px wide screen that is 305
			// by 270 px once the int casts truncate.
			int width = (int) (Utils.getScreenWidthPixels(mContext) * 0.283f);
			int height = (int) (Utils.getScreenWidthPixels(mContext) * 0.250f);
			layoutParams = new FrameLayout.LayoutParams(width, height);
		}

		public void initView(View view) {
			mImageViewCover = (ImageView) view
					.findViewById(R.id.iv_video_cover);
			// Uses FrameLayout params, the type the cover's parent in this row layout is expected
			// to accept.
			mImageViewCover.setLayoutParams(layoutParams);
			mTextViewTitle = (TextView) view.findViewById(R.id.tv_music_name);
			mTextViewDescription = (TextView) view
					.findViewById(R.id.tv_music_desc);
			mTextViewVideoNum = (TextView) view.findViewById(R.id.tv_video_number);
			mTextViewTimes = (TextView) view.findViewById(R.id.tv_video_play_times);

		}
	}
}
