/*
 * Binds SummaryModel entries into a ranked video list showing the author name, a formatted view
 * count and a square cover. A rank badge appears on the first three rows only. The view-count
 * format string is read once in the constructor and reused on each bind. getView stores the item
 * it is binding in the mSummaryModel field, so that field holds the most recently bound row.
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

public class LessonVideoAdapter extends BaseListAdapter<SummaryModel> {

	private SummaryModel mSummaryModel;
	private String formatterStr;
	public LessonVideoAdapter(Context context, String endPoint,
								   List<SummaryModel> mData, int layoutId) {
		super(context, endPoint, mData, layoutId);
		formatterStr = context.getString(R.string.txt_parctice_also_done);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		mSummaryModel = getItem(position);

		VideoTopHolder videoTopHolder;
		if (convertView == null) {
			convertView = inflateLayout();
			videoTopHolder = new VideoTopHolder();
			videoTopHolder.initView(convertView);
			// Keyed tag, so the reuse branch reads it back with R.id.convert_view_tag_view.
			convertView.setTag(R.id.convert_view_tag_view, videoTopHolder);
		} else {
			videoTopHolder = (VideoTopHolder) convertView
					.getTag(R.id.convert_view_tag_view);
		}
		videoTopHolder.mTextViewName.setText(mSummaryModel.author.name);
		videoTopHolder.mTextViewPlayTimes.setText(String.format(formatterStr, StringUtil.formatCount(mSummaryModel.viewCount)));

		ImageLoader.getInstance().displayImage(mSummaryModel.image.getUrl(), videoTopHolder.mImageViewCover, ImageLoaderUtils.LIST_ICON_OPTIONS);

		// Position picks the badge: rows 0, 1 and 2 show the first, second and third rank
		// drawables. Setting GONE for every other position is needed because a recycled view from
		// a top row would otherwise keep its badge.
		switch (position){
			case 0:
				videoTopHolder.mImageViewIndex.setVisibility(View.VISIBLE);
				videoTopHolder.mImageViewIndex.setImageResource(R.drawable.ic_top_no01);
				break;
			case 1:
				videoTopHolder.mImageViewIndex.setVisibility(View.VISIBLE);
				videoTopHolder.mImageViewIndex.setImageResource(R.drawable.ic_top_no02);
				break;
			case 2:
				videoTopHolder.mImageViewIndex.setVisibility(View.VISIBLE);
				videoTopHolder.mImageViewIndex.setImageResource(R.drawable.ic_top_no03);
				break;
			default:
				videoTopHolder.mImageViewIndex.setVisibility(View.GONE);
				break;
		}
		return convertView;
	}

	/**
	 * Inner class, so it sizes the cover from the adapter's mContext.
	 */
	class VideoTopHolder {
		public ImageView mImageViewCover;
		public ImageView mImageViewIndex;
		public TextView mTextViewName;
		public TextView mTextViewPlayTimes;

		private FrameLayout.LayoutParams layoutParams;
		/**
		 * Both sides are 28.3% of the screen width, giving a 305 by 305 px square on a 1080 px
		 * wide screen.
		 */
		public VideoTopHolder() {
			int width = (int) (Utils.getScreenWidthPixels(mContext) * 0.283f);
			int height = (int) (Utils.getScreenWidthPixels(mContext) * 0.283f);
			layoutParams = new FrameLayout.LayoutParams(width, height);
		}

		public void initView(View view) {
			mImageViewCover = (ImageView) view
					.findViewById(R.id.iv_video_cover);
			// Uses FrameLayout params, the type the cover's parent in this row layout is expected
			// to accept.
			mImageViewCover.setLayoutParams(layoutParams);
			mImageViewIndex = (ImageView) view
					.findViewById(R.id.iv_top_index);
			mTextViewName = (TextView) view
					.findViewById(R.id.tv_video_name);
			mTextViewPlayTimes = (TextView) view
					.findViewById(R.id.tv_video_play_times);
		}
	}
}
