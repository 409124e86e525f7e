/*
 * Binds notification models to list rows showing the author's name, avatar and push time, the
 * message, and a content area built from the related tweet. Row views are recycled through a
 * TweetContentHolder stored under a view tag. The content area is emptied and rebuilt on every
 * bind, with fresh child views chosen by the tweet's type: image thumbnails, a video card or a
 * web-page card. Square sizes come from fractions of the screen width computed once in the
 * constructor. Taps either navigate by URL through SchemaManager or open TweetPhotoActivity with
 * the image list and the tapped index.
 */
package lorridor.dancing.hzshupin.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.activity.TweetPhotoActivity;
import lorridor.dancing.hzshupin.model.ImageModel;
import lorridor.dancing.hzshupin.model.NotificationModel;
import lorridor.dancing.hzshupin.model.TweetModel;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.utils.ImageLoaderUtils;
import lorridor.dancing.hzshupin.utils.Utils;
import lorridor.dancing.hzshupin.view.CircularImage;

public class NoticeListAdapter extends BaseListAdapter<NotificationModel> {

	/**
	 * Inflates the plain-text notice layout without a parent and looks up its name label.
	 */
	class TextViewHolder {

		public TextView mTextViewName;

		public View view;

		public void initView(Context context) {

			view = LayoutInflater.from(mContext).inflate(R.layout.item_notice_text, null);

			mTextViewName = (TextView) view.findViewById(R.id.tv_video_name);

		}
	}

	/**
	 * Square side lengths in pixels, fixed at construction from the screen width; mIndex counts
	 * thumbnails while an image row is built.
	 */
	private int avater_width = 0;
	private int cover_width = 0;
	private int mIndex = 0;

	public NoticeListAdapter(Context context, String moreUrl, List<NotificationModel> modelList, int maxRow) {
		super(context, moreUrl, modelList, maxRow);
		// On a 1080 px wide screen the avatar is (int)(0.136*1080)=146 px and each multi-image
		// thumbnail is (int)(0.177*1080)=191 px, with the cast truncating.
		avater_width = (int) (0.136f * Utils.getScreenWidthPixels(mContext));
		cover_width = (int) (0.177f * Utils.getScreenWidthPixels(mContext));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reuses or creates the holder, fills the author fields, then rebuilds the content area
		// for the related tweet's type and sets the row click.
		final NotificationModel noticeModel = getItem(position);

		TweetContentHolder holder;
		View itemView = convertView;

		// A new row inflates the layout and stores its holder under R.id.convert_view_tag_view,
		// and a recycled row reads the holder back from that tag, so both paths must use the same
		// key.
		if (itemView == null) {
			itemView = inflateLayout();
			holder = new TweetContentHolder();
			holder.initView(itemView);
			itemView.setTag(R.id.convert_view_tag_view, holder);
		} else {
			holder = (TweetContentHolder) itemView.getTag(R.id.convert_view_tag_view);
		}

		if (noticeModel.message != null)
			holder.mTextViewPostContent.setText(noticeModel.message);

		holder.mTextViewPostTime.setText(noticeModel.pushTime);

		// Any exception here, for example from a missing author object, is caught and ignored so
		// the rest of the row still binds.
		try {
			holder.mTextViewUserName.setText(noticeModel.authorUser.name);
			ImageLoader.getInstance().displayImage(noticeModel.authorUser.author.image.getUrl(), holder.mUserAvatar,
					ImageLoaderUtils.USER_AVATER_OPTIONS);
		} catch (Exception e) {
		}

		holder.mFrameLayoutContent.removeAllViews();

		// the avatar is only reloaded when its url differs from the one already shown
		if (noticeModel.authorUser != null && noticeModel.authorUser.image != null
				&& noticeModel.authorUser.image.getUrl().equals(holder.mUserAvatar.getTag())) {

		} else {
			// The avatar tag records the URL last loaded into this recycled view, which is what
			// the check above compares against; tapping the avatar navigates to the author's URL.
			if (noticeModel.authorUser != null && noticeModel.authorUser.image != null) {
				holder.mUserAvatar.setTag(noticeModel.authorUser.image.getUrl());

				ImageLoader.getInstance().displayImage(noticeModel.authorUser.image.getUrl(), holder.mUserAvatar,
						ImageLoaderUtils.USER_AVATER_OPTIONS);
				holder.mUserAvatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SchemaManager.getInstance().naviActivity(mContext, noticeModel.authorUser.get__url(), null);
					}
				});
			}
		}

		// A notification without a related tweet shows no content area and no row click.
		final TweetModel mTweetModel = noticeModel.related;

		holder.mFrameLayoutContent.removeAllViews();

		if (mTweetModel == null) {
			holder.mFrameLayoutContent.setVisibility(View.GONE);
			itemView.setOnClickListener(null);
			return itemView;
		}

		// Type 1 builds image thumbnails, 2 and 3 build a video card and 4 a web-page card; any
		// other type hides the content area but still sets the row click.
		switch (mTweetModel.type) {
		// images
		case 1:
			// mIndex is shared by the whole adapter, not per row; each thumbnail listener keeps a
			// copy of its value at creation.
			mIndex = 0;

			holder.mTextViewPostContent.setTextColor(mContext.getResources().getColor(R.color.txt_color_black));
			holder.mFrameLayoutContent.setVisibility(View.VISIBLE);
			// With a null or empty image list the area stays visible but empty.
			if (mTweetModel.imageList == null || mTweetModel.imageList.size() <= 0)
				break;
			// A single image gets one square cover at 60% of the screen width (648 px on a 1080 px
			// screen), and tapping it opens the viewer at index 0.
			if (mTweetModel.imageList.size() == 1) {
				ImageView imageViewCover = new ImageView(mContext);
				int width = (int) (0.60f * Utils.getScreenWidthPixels(mContext));
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, width);
				imageViewCover.setLayoutParams(layoutParams);
				imageViewCover.setScaleType(ImageView.ScaleType.CENTER_CROP);

				imageViewCover.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(mContext, TweetPhotoActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("tv.lorridor.data", (Serializable) mTweetModel.imageList);
						mBundle.putInt("DATA_ID", 0);
						mIntent.putExtras(mBundle);
						mContext.startActivity(mIntent);
					}
				});

				ImageLoader.getInstance().displayImage(mTweetModel.imageList.get(0).getUrl(), imageViewCover,
						ImageLoaderUtils.TWEET_IMG_OPTIONS);
				holder.mFrameLayoutContent.addView(imageViewCover);
			} else {
				// Several images form a row of squares, each shifted left by the previous width
				// plus R.dimen.rb_padding: with 191 px covers and padding p the offsets are 0,
				// 191+p, 2*(191+p).
				int marginLeft = 0;

				for (ImageModel iamge : mTweetModel.imageList) {
					ImageView imageViewCover = new ImageView(mContext);
					
					imageViewCover.setScaleType(ImageView.ScaleType.CENTER_CROP);

					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(cover_width, cover_width);
					layoutParams.setMargins(marginLeft, 0, 0, 0);

					imageViewCover.setLayoutParams(layoutParams);
					// Copied into a final local because the listener runs later, after mIndex has
					// moved on, so each thumbnail opens the viewer at its own position.
					final int index = mIndex;
					imageViewCover.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent mIntent = new Intent(mContext, TweetPhotoActivity.class);
							Bundle mBundle = new Bundle();
							mBundle.putSerializable("tv.lorridor.data", (Serializable) mTweetModel.imageList);
							mBundle.putInt("DATA_ID", index);
							mIntent.putExtras(mBundle);
							mContext.startActivity(mIntent);
						}
					});
					ImageLoader.getInstance().displayImage(iamge.getUrl(), imageViewCover, ImageLoaderUtils.TWEET_IMG_OPTIONS);
					holder.mFrameLayoutContent.addView(imageViewCover);
					marginLeft += (cover_width + mContext.getResources().getDimensionPixelSize(R.dimen.rb_padding));
					mIndex++;
				}
			}
			break;
		// related video
		case 2:
		case 3: {

			holder.mTextViewPostContent.setTextColor(mContext.getResources().getColor(R.color.txt_color_grey));
			holder.mFrameLayoutContent.setVisibility(View.VISIBLE);

			// Each bind inflates a new video card, and its type decides whether the video tag icon
			// shows.
			VideoViewHolder videoViewHolder = new VideoViewHolder(mTweetModel.type);
			videoViewHolder.initView(mContext);

			videoViewHolder.mImageViewCover.setImageDrawable(null);

			// Without a related media item the card is built but not added, which leaves the area
			// empty.
			if (mTweetModel.related != null) {
				videoViewHolder.mTextViewName.setText(mTweetModel.related.name);

				if (mTweetModel.related.image != null)
					ImageLoader.getInstance().displayImage(mTweetModel.related.image.getUrl(), videoViewHolder.mImageViewCover,
							ImageLoaderUtils.TWEET_MEDIA_OPTIONS);

				// Navigates to the related item's URL and passes its name as the "title" extra.
				holder.mFrameLayoutContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("title", mTweetModel.related.name);
						SchemaManager.getInstance().naviActivity(mContext, mTweetModel.related.get__url(), bundle);
					}
				});

				holder.mFrameLayoutContent.addView(videoViewHolder.view);
			}

			break;
		}
		// related web page
		case 4: {

			holder.mTextViewPostContent.setTextColor(mContext.getResources().getColor(R.color.txt_color_grey));
			holder.mFrameLayoutContent.setVisibility(View.VISIBLE);

			TweetWebViewHolder webViewHolder = new TweetWebViewHolder();
			webViewHolder.initView(mContext);

			// The card shows the tweet's own text, and it shows its cover only when the related
			// image URL is non-null and non-empty; otherwise the cover is hidden.
			webViewHolder.mTextViewName.setText(mTweetModel.text);

			holder.mFrameLayoutContent.addView(webViewHolder.view);

			if (mTweetModel.related != null && mTweetModel.related.image != null && mTweetModel.related.image.getUrl() != null
					&& !mTweetModel.related.image.getUrl().equals("")) {
				webViewHolder.mImageViewCover.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(mTweetModel.related.image.getUrl(), webViewHolder.mImageViewCover,
						ImageLoaderUtils.TWEET_MEDIA_OPTIONS);
			} else {
				webViewHolder.mImageViewCover.setVisibility(View.GONE);
			}

			holder.mFrameLayoutContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mTweetModel.related != null && mTweetModel.related.get__url() != null && mTweetModel.related.get__url().startsWith("tv.lorridor://")) {
						SchemaManager.getInstance().naviActivity(mContext, mTweetModel.related.get__url(), null);
					}
				}
			});

			break;
		}
		default: {
			holder.mFrameLayoutContent.setVisibility(View.GONE);
			break;
		}
		}
		// A row with a related tweet of any type navigates to that tweet's URL when tapped.
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SchemaManager.getInstance().naviActivity(mContext, mTweetModel.get__url(), null);
			}
		});

		return itemView;
	}

	/**
	 * Card for a related web page: inflates item_feed_web and sizes its cover as a cover_width
	 * square.
	 */
	class TweetWebViewHolder {
		public ImageView mImageViewCover;
		public TextView mTextViewName;
		public View view;

		public void initView(Context context) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_feed_web, null);
			mImageViewCover = (ImageView) view.findViewById(R.id.iv_video_cover);
			ViewGroup.LayoutParams layoutParams = mImageViewCover.getLayoutParams();
			layoutParams.width = cover_width;
			layoutParams.height = cover_width;
			mImageViewCover.setLayoutParams(layoutParams);

			mTextViewName = (TextView) view.findViewById(R.id.tv_video_name);
		}
	}

	/**
	 * Caches the views of one recycled row; initView also resizes the avatar to an avater_width
	 * square and runs once per newly inflated row.
	 */
	class TweetContentHolder {

		public CircularImage mUserAvatar;
		public TextView mTextViewUserName;
		public TextView mTextViewPostTime;
		public TextView mTextViewPostContent;
		public FrameLayout mFrameLayoutContent;

		public void initView(View view) {

			mUserAvatar = (CircularImage) view.findViewById(R.id.iv_user_avatar);

			ViewGroup.LayoutParams lp = mUserAvatar.getLayoutParams();
			lp.width = avater_width;
			lp.height = avater_width;
			mUserAvatar.setLayoutParams(lp);

			mTextViewUserName = (TextView) view.findViewById(R.id.tv_user_name);
			mTextViewPostTime = (TextView) view.findViewById(R.id.tv_post_time);
			mTextViewPostContent = (TextView) view.findViewById(R.id.tv_post_content);
			mFrameLayoutContent = (FrameLayout) view.findViewById(R.id.framelayout_tweet_content);
		}
	}

	/**
	 * Card for related video content: the type is set through the constructor before initView
	 * reads it, and initView shows the tag icon for type 2, hides it for type 3 and leaves it
	 * unchanged otherwise.
	 */
	class VideoViewHolder {

		public ImageView mImageViewCover;
		public ImageView mImageViewVideoTag;
		public TextView mTextViewName;
		public TextView mTextViewDesc;
		public View view;
		public int type;

		public VideoViewHolder(int type) {
			this.type = type;
		}

		public void initView(Context context) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_feed_video, null);
			mImageViewCover = (ImageView) view.findViewById(R.id.iv_video_cover);

			ViewGroup.LayoutParams layoutParams = mImageViewCover.getLayoutParams();
			layoutParams.width = cover_width;
			layoutParams.height = cover_width;

			mImageViewCover.setLayoutParams(layoutParams);
			mImageViewVideoTag = (ImageView) view.findViewById(R.id.iv_video_tag);

			mTextViewName = (TextView) view.findViewById(R.id.tv_video_name);
			mTextViewDesc = (TextView) view.findViewById(R.id.tv_video_desc);

			switch (type) {
			case 2:
				mImageViewVideoTag.setVisibility(View.VISIBLE);
				break;
			case 3:
				mImageViewVideoTag.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

}
