/*
 * Binds each TweetModel to a recycled list row: post text with tappable web links, relative time,
 * author name, like and comment counts, an author-only delete control, the avatar, and a media
 * area whose content depends on the tweet type. Row children are looked up once and cached in a
 * TweetContentHolder kept on the row view under a tag id. The media area is emptied and rebuilt on
 * every bind, using VideoViewHolder or TweetWebViewHolder for inflated cards. Like, comment and
 * delete taps are passed by list position to the PostOperate callback given to the constructor,
 * while other taps navigate through SchemaManager with app-scheme URLs.
 */
package lorridor.dancing.hzshupin.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lorridor.dancing.hzshupin.DancingApplication;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.activity.TweetPhotoActivity;
import lorridor.dancing.hzshupin.model.ImageModel;
import lorridor.dancing.hzshupin.model.TweetModel;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.utils.ImageLoaderUtils;
import lorridor.dancing.hzshupin.utils.StringUtil;
import lorridor.dancing.hzshupin.utils.Utils;
import lorridor.dancing.hzshupin.view.CircularImage;
import lorridor.dancing.hzshupin.view.NoLineClickSpan;

public class TweetListAdapter extends BaseListAdapter<TweetModel> {
    /**
     * Receives the list position of the row whose like, comment or delete control was tapped; the
     * adapter itself does not change the data.
     */
    private PostOperate postOperate;
    /**
     * Side length of each square tweet photo, set in the constructor to 28.3% of screen width; for
     * a 1080px-wide screen, 1080 * 0.283 = 305.64, truncated by the int cast to 305.
     */
    private int image_width = 0;
    /**
     * Avatar side, 13.6% of screen width, applied in TweetContentHolder.initView; 1080px gives
     * 146.88, truncated to 146.
     */
    private int avater_width = (int) (Utils.getScreenWidthPixels(mContext) * 0.136f);
    /**
     * Cover side for the video and web cards, 17.7% of screen width; 1080px gives 191.16,
     * truncated to 191.
     */
    private int cover_width = (int) (Utils.getScreenWidthPixels(mContext) * 0.177f);

    public TweetListAdapter(Context context, String url, List<TweetModel> dataList, int layoutId, PostOperate postOperate) {
        super(context, url, dataList, layoutId);
        image_width = (int) (Utils.getScreenWidthPixels(mContext) * 0.283f);
        this.postOperate = postOperate;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TweetModel mTweetModel = getItem(position);
        TweetContentHolder tweetContentHolder;
        // A new row is inflated and its children are looked up only when no recycled view is
        // offered; a recycled row gets its holder back from the same tag id.
        if (convertView == null) {
            convertView = inflateLayout();
            tweetContentHolder = new TweetContentHolder();
            tweetContentHolder.initView(convertView);
            convertView.setTag(R.id.convert_view_tag_view, tweetContentHolder);
        } else {
            tweetContentHolder = (TweetContentHolder) convertView.getTag(R.id.convert_view_tag_view);
        }

        //发布内容
        if (mTweetModel.text != null && !mTweetModel.text.equals("")) {
            tweetContentHolder.mTextViewPostContent.setVisibility(View.VISIBLE);
            // Matches http or https followed by a run of letters, digits and the characters
            // _?./&=-%#, so a link ends at the first other character, such as a space.
            Pattern p = Pattern.compile("https?:\\/\\/[a-zA-Z0-9_\\?\\.\\/&=\\-%#]+");  //超链接
            Matcher matcher = p.matcher(mTweetModel.text);
            // index is the end of the last consumed match; the text between matches is appended as
            // plain text.
            int index = 0;
            boolean patternMatcher = false;
            // Clears text left over from a recycled row, since the rest of this branch only
            // appends.
            tweetContentHolder.mTextViewPostContent.setText("");
            while (matcher.find()) {
                if (matcher.start() > index) {
                    tweetContentHolder.mTextViewPostContent.append(mTweetModel.text.substring(index,
                            matcher.start()));
                }
                index = matcher.end();
                String url = mTweetModel.text.substring(matcher.start(), matcher.end());
                SpannableString spStr = new SpannableString(url);
                // The tap target wraps the matched URL in the app's web scheme; NoLineClickSpan
                // receives that string.
                NoLineClickSpan clickSpan = new NoLineClickSpan(mContext, "tv.lorridor://web?url=" + url);
                spStr.setSpan(clickSpan, 0, spStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tweetContentHolder.mTextViewPostContent.append(spStr);
                patternMatcher = true;
            }
            if (patternMatcher) {
                tweetContentHolder.mTextViewPostContent.setClickable(false);
                tweetContentHolder.mTextViewPostContent.setLinkTextColor(mContext.getResources().getColor(R.color.color_hyperlink_bule));
                tweetContentHolder.mTextViewPostContent.setLinksClickable(false);
                // matcher.end() never exceeds the text length, so this check always passes. The
                // substring holds the text after the last link, " ok" in the example, and is empty
                // when the text ends with a link.
                if (index <= mTweetModel.text.length()) {
                    tweetContentHolder.mTextViewPostContent.append(mTweetModel.text.substring(index));
                }
            } else {
                // No link was found, so the text is set as it stands.
                tweetContentHolder.mTextViewPostContent.setText(mTweetModel.text);
            }
        } else {
            tweetContentHolder.mTextViewPostContent.setVisibility(View.GONE);
        }

        // Appending "000" to the decimal text scales the time value by 1000 as a string before
        // friendly_time formats it.
        tweetContentHolder.mTextViewPostTime.setText(StringUtil.friendly_time(mTweetModel.createTime + "000"));
        tweetContentHolder.mTextViewUserName.setText(mTweetModel.user.name);

        // A count of zero or less shows the label string instead of a number.
        if (mTweetModel.likeCount > 0) {
            tweetContentHolder.mButtonCheer.setText(String.valueOf(mTweetModel.likeCount));
        } else {
            tweetContentHolder.mButtonCheer.setText(R.string.txt_feed_cheer);
        }

        // Only the value 1 gets the liked background and pink text; any other value gets the
        // unliked style.
        if (mTweetModel.isLiked == 1) {
            tweetContentHolder.mButtonCheer.setBackgroundResource(R.drawable.ic_feed_liked);
            tweetContentHolder.mButtonCheer.setTextColor(mContext.getResources().getColor(R.color.main_pink));
        } else {
            tweetContentHolder.mButtonCheer.setBackgroundResource(R.drawable.ic_feed_like);
            tweetContentHolder.mButtonCheer.setTextColor(mContext.getResources().getColor(R.color.main_dark));
        }

        // Listeners are set on every bind so that a recycled row reports its current position, not
        // the one it was first built for.
        tweetContentHolder.mButtonCheer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postOperate.cheer(position);
            }
        });

        // Zero comments shows the label string in place of the count.
        if (Integer.valueOf(mTweetModel.commentCount) > 0) {
            tweetContentHolder.mButtonComment.setText(String.valueOf(mTweetModel.commentCount));
        } else {
            tweetContentHolder.mButtonComment.setText(R.string.txt_feed_comment);
        }
        tweetContentHolder.mButtonComment.setBackgroundResource(R.drawable.ic_feed_comment);
        tweetContentHolder.mButtonComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postOperate.comment(position);
            }
        });

        // The delete control is shown only when the stored user id equals the author's id; on
        // other rows it is hidden.
        if (Utils.getUserId(mContext).equals(mTweetModel.user.id)) {
            tweetContentHolder.mTextViewPostDelete.setVisibility(View.VISIBLE);
            tweetContentHolder.mTextViewPostDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postOperate.delete(position);
                }
            });
        } else {
            tweetContentHolder.mTextViewPostDelete.setVisibility(View.GONE);
        }

        //设置头像，点击头像，进入个人界面
        if (mTweetModel.user != null && mTweetModel.user.image != null) {
            if (!mTweetModel.user.image.getUrl().equals(tweetContentHolder.mUserAvatar.getTag())) {
                tweetContentHolder.mUserAvatar.setTag(mTweetModel.user.image.getUrl());
                ImageLoader.getInstance().displayImage(mTweetModel.user.image.getUrl(), tweetContentHolder.mUserAvatar, ImageLoaderUtils.USER_AVATER_OPTIONS);
                tweetContentHolder.mUserAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SchemaManager.getInstance().naviActivity(mContext, mTweetModel.user.get__url(), null);
                    }
                });
            }
        } else {
            // Without an avatar, any pending load is cancelled so a late image cannot land in this
            // recycled row. The tag is cleared so the next real avatar is not skipped by the URL
            // comparison.
            ImageLoader.getInstance().cancelDisplayTask(tweetContentHolder.mUserAvatar);
            tweetContentHolder.mUserAvatar.setTag(null);
            tweetContentHolder.mUserAvatar.setImageDrawable(null);
            tweetContentHolder.mUserAvatar.setOnClickListener(null);
        }

        // Views and the click listener from the previous bind would otherwise stay in the media
        // area.
        tweetContentHolder.mFrameLayoutContent.removeAllViews();
        tweetContentHolder.mFrameLayoutContent.setOnClickListener(null);
        ViewGroup.LayoutParams layoutParams = tweetContentHolder.mFrameLayoutContent.getLayoutParams();
        // Photo tweets let the area wrap its thumbnails; every other type fills the row width.
        switch (mTweetModel.type) {
            case 1:
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
            default:
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        tweetContentHolder.mFrameLayoutContent.setLayoutParams(layoutParams);

        //发布图片或视频
        switch (mTweetModel.type) {
            case 1:
                tweetContentHolder.mTextViewPostContent.setTextColor(mContext.getResources().getColor(R.color.txt_color_black));
                tweetContentHolder.mFrameLayoutContent.setVisibility(View.VISIBLE);
                if (mTweetModel.imageList != null && mTweetModel.imageList.size() > 0) {
                    int leftMargin = 0;
                    // The FrameLayout stacks its children, so thumbnails are placed side by side
                    // with growing left margins of image_width plus rb_padding; with 305 and a
                    // padding of 10, the margins are 0, 315 and 630.
                    for (int i = 0; i < mTweetModel.imageList.size(); i++) {
                        ImageModel image = mTweetModel.imageList.get(i);
                        ImageView imageView = new ImageView(mContext);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(image_width, image_width);
                        params.setMargins(leftMargin, 0, 0, 0);
                        imageView.setLayoutParams(params);
                        // A final copy of the loop index is needed for the listener, which opens
                        // the photo screen with the full list and this start index.
                        final int index = i;
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, TweetPhotoActivity.class);
                                Bundle bundle = new Bundle();
                                // The cast throws ClassCastException unless the runtime List
                                // implementation is Serializable.
                                bundle.putSerializable("tv.lorridor.data", (Serializable) mTweetModel.imageList);
                                bundle.putInt("DATA_ID", index);
                                intent.putExtras(bundle);
                                mContext.startActivity(intent);
                            }
                        });
                        ImageLoader.getInstance().displayImage(image.getUrl(), imageView, ImageLoaderUtils.TWEET_IMG_OPTIONS);
                        tweetContentHolder.mFrameLayoutContent.addView(imageView);
                        leftMargin += image_width + mContext.getResources().getDimensionPixelSize(R.dimen.rb_padding);
                    }
                }
                break;
            // Video (2) and album (3) tweets share one card layout, and VideoViewHolder chooses
            // the tag icon by type. The related name, image and URL are read with no null check.
            case 2:
            case 3:
                tweetContentHolder.mTextViewPostContent.setTextColor(mContext.getResources().getColor(R.color.txt_color_black));
                tweetContentHolder.mFrameLayoutContent.setVisibility(View.VISIBLE);
                VideoViewHolder videoViewHolder = new VideoViewHolder(mTweetModel.type);
                videoViewHolder.initView(mContext);
                // Clears the cover before the asynchronous load, so the new card never shows a
                // stale image.
                videoViewHolder.mImageViewCover.setImageDrawable(null);
                videoViewHolder.mTextViewName.setText(mTweetModel.related.name);
                ImageLoader.getInstance().displayImage(mTweetModel.related.image.getUrl(), videoViewHolder.mImageViewCover, ImageLoaderUtils.TWEET_MEDIA_OPTIONS);
                tweetContentHolder.mFrameLayoutContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", mTweetModel.related.name);
                        SchemaManager.getInstance().naviActivity(mContext, mTweetModel.related.get__url(), bundle);

                    }
                });
                tweetContentHolder.mFrameLayoutContent.addView(videoViewHolder.view);
                break;
            case 4:
                // Shared-link tweets replace the post text with a fixed grey label and show the
                // tweet text inside the web card.
                tweetContentHolder.mTextViewPostContent.setTextColor(mContext.getResources().getColor(R.color.txt_color_grey));
                tweetContentHolder.mTextViewPostContent.setText(R.string.txt_feed_shared_link);
                tweetContentHolder.mFrameLayoutContent.setVisibility(View.VISIBLE);
                TweetWebViewHolder tweetWebViewHolder = new TweetWebViewHolder();
                tweetWebViewHolder.initView(mContext);
                tweetWebViewHolder.mTextViewName.setText(mTweetModel.text);
                tweetContentHolder.mFrameLayoutContent.addView(tweetWebViewHolder.view);
                tweetContentHolder.mFrameLayoutContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only URLs in the app's own scheme are opened; any other URL, or null,
                        // makes the tap do nothing.
                        if (mTweetModel.get__url() != null && mTweetModel.get__url().startsWith("tv.lorridor://")) {
                            SchemaManager.getInstance().naviActivity(mContext, mTweetModel.get__url(), null);
                        }
                    }
                });
                break;
            // Unknown types hide the media area. The text colour is not reset here, so it keeps
            // whatever colour the view last had.
            default:
                tweetContentHolder.mFrameLayoutContent.setVisibility(View.GONE);
                break;
        }

        //点击进入微博详情页
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DancingApplication.checkNetworkState()) {
                    SchemaManager.getInstance().naviActivity(mContext, "tv.lorridor://nsuser/tweet/info?id="
                            + mTweetModel.tweetId, null);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches one row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    class TweetContentHolder {
        public CircularImage mUserAvatar;
        public TextView mTextViewUserName;
        public TextView mTextViewPostDelete;
        public TextView mTextViewPostTime;
        public TextView mTextViewPostContent;
        public FrameLayout mFrameLayoutContent;
        public Button mButtonCheer;
        public Button mButtonComment;

        public TweetContentHolder() {

        }

        /**
         * Also forces the avatar to a square of avater_width on each side; it must run before the
         * holder is used.
         */
        public void initView(View view) {
            mUserAvatar = (CircularImage) view.findViewById(R.id.iv_user_avatar);
            ViewGroup.LayoutParams layoutParams = mUserAvatar.getLayoutParams();
            layoutParams.width = avater_width;
            layoutParams.height = avater_width;
            mUserAvatar.setLayoutParams(layoutParams);
            mTextViewUserName = (TextView) view.findViewById(R.id.tv_user_name);
            mTextViewUserName = (TextView) view.findViewById(R.id.tv_user_name);
            mTextViewPostDelete = (TextView) view.findViewById(R.id.tv_post_delete);
            mTextViewPostTime = (TextView) view.findViewById(R.id.tv_post_time);
            mTextViewPostContent = (TextView) view.findViewById(R.id.tv_post_content);
            mFrameLayoutContent = (FrameLayout) view.findViewById(R.id.framelayout_tweet_content);
            mButtonCheer = (Button) view.findViewById(R.id.btn_post_cheer);
            mButtonComment = (Button) view.findViewById(R.id.btn_post_comment);
        }

    }

    /**
     * A card built again on every bind for types 2 and 3, holding the type so that initView can
     * style the tag and the name's icon.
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
            // The card is inflated with no parent; it is attached later by addView on the media
            // FrameLayout.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_feed_video, null);
            mImageViewCover = (ImageView) view.findViewById(R.id.iv_video_cover);
            ViewGroup.LayoutParams layoutParams = mImageViewCover.getLayoutParams();
            layoutParams.width = cover_width;
            layoutParams.height = cover_width;
            mImageViewCover.setLayoutParams(layoutParams);
            mImageViewVideoTag = (ImageView) view.findViewById(R.id.iv_video_tag);
            mTextViewName = (TextView) view.findViewById(R.id.tv_video_name);
            mTextViewDesc = (TextView) view.findViewById(R.id.tv_video_desc);

            // Type 2 shows the video tag and removes any drawable beside the name. Type 3 hides
            // the tag and puts the album icon to the left of the name. Other types leave the XML
            // defaults unchanged.
            switch (type) {
                case 2:
                    mImageViewVideoTag.setVisibility(View.VISIBLE);
                    mTextViewName.setCompoundDrawables(null, null, null, null);
                    mTextViewName.setCompoundDrawablePadding(0);
                    break;
                case 3:
                    mImageViewVideoTag.setVisibility(View.GONE);
                    mTextViewName.setCompoundDrawablePadding(mContext.getResources()
                            .getDimensionPixelSize(R.dimen.default_padding));
                    mTextViewName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ablum_tag, 0, 0, 0);
                    break;
            }
        }
    }

    /**
     * The card for shared-link tweets, sized like the video card; only its name text is filled in
     * by getView.
     */
    class TweetWebViewHolder {
        public ImageView mImageViewCover;
        public TextView mTextViewName;
        public View view;

        public TweetWebViewHolder() {
        }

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
     * Implemented by the screen that owns the list; each method gets the position passed to
     * getView for the tapped row.
     */
    public interface PostOperate {
        public void cheer(int position);

        public void comment(int position);

        public void delete(int position);
    }
}
