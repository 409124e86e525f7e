/*
 * Binds each tweet notification to a reused list row. The row shows the notifying user's tappable
 * name and avatar, a friendly post time, an action line chosen by the notification type, and a
 * preview of the related tweet chosen by that tweet's own type. getView inflates a row only when
 * no recycled view is given, and keeps a TweetContentHolder on it so later calls reuse the found
 * views. Avatar and cover sizes are computed once in the constructor from the screen width and
 * applied by the holder when a row is first built. Tapping a row records an enter event when
 * currentSchema is set, then opens the related tweet's info page.
 */
package lorridor.dancing.hzshupin.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.model.TweetModel;
import lorridor.dancing.hzshupin.model.TweetNotificationModel;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.statistics.StatisticsParamMap;
import lorridor.dancing.hzshupin.statistics.UserEventAgent;
import lorridor.dancing.hzshupin.utils.ImageLoaderUtils;
import lorridor.dancing.hzshupin.utils.StringUtil;
import lorridor.dancing.hzshupin.utils.Utils;
import lorridor.dancing.hzshupin.view.CircularImage;
import lorridor.dancing.hzshupin.view.NoLineClickSpan;

public class TweetMsgListAdapter extends BaseListAdapter<TweetNotificationModel> {
    /**
     * Side of the square avatar in pixels, 13.6% of the screen width; on a 1080 px screen 1080 *
     * 0.136 = 146.88, which the cast truncates to 146.
     */
    private int avater_width = 0;
    /**
     * Side of the square related-tweet image and of its frame, 17.7% of the screen width; 1080 *
     * 0.177 = 191.16 gives 191.
     */
    private int cover_width = 0;

    public TweetMsgListAdapter(Context context, String urlString, List<TweetNotificationModel> listData, int itemlayout) {
        super(context, urlString, listData, itemlayout);
        // Both sizes must be set here, before any row is built, because
        // TweetContentHolder.initView reads them.
        avater_width = (int) (Utils.getScreenWidthPixels(mContext) * 0.136f);
        cover_width = (int) (Utils.getScreenWidthPixels(mContext) * 0.177f);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TweetNotificationModel mTweetNotificationModel = getItem(position);
        TweetContentHolder tweetContentHolder = null;
        if (convertView == null) {
            convertView = inflateLayout();
            tweetContentHolder = new TweetContentHolder();
            tweetContentHolder.initView(convertView);
            // The holder is stored under a resource-id key, so the view's plain tag stays free for
            // other uses.
            convertView.setTag(R.id.convert_view_tag_view, tweetContentHolder);
        } else {
            tweetContentHolder = (TweetContentHolder) convertView.getTag(R.id.convert_view_tag_view);
        }
        // Appending "000" to the number's digits multiplies it by 1000 before friendly_time reads
        // it, so 1500000000 becomes "1500000000000".
        tweetContentHolder.mTextViewPostTime.setText(StringUtil.friendly_time(mTweetNotificationModel.createTime + "000"));
        // When the author or the author's name is null, the name text, avatar image and avatar
        // listener stay as the recycled view last had them.
        if (null != mTweetNotificationModel.authorUser && null != mTweetNotificationModel.authorUser.name) {
            // clickable user name linking to the author's page
            SpannableString spStr = new SpannableString(mTweetNotificationModel.authorUser.name);
            NoLineClickSpan clickSpan = new NoLineClickSpan(mContext, mTweetNotificationModel.authorUser.get__url());
            // The click span covers the whole name, from 0 to its length.
            spStr.setSpan(clickSpan, 0, spStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tweetContentHolder.mTextViewUserName.setText(spStr);
            tweetContentHolder.mTextViewUserName.setClickable(true);
            tweetContentHolder.mTextViewUserName.setLinkTextColor(mContext.getResources().getColor(R.color.color_hyperlink_bule));
            // Without LinkMovementMethod the TextView does not pass taps to the span, and the name
            // would not open the author's page.
            tweetContentHolder.mTextViewUserName.setMovementMethod(LinkMovementMethod.getInstance());
            ImageLoader.getInstance().displayImage(mTweetNotificationModel.authorUser.image
                    .getUrl(), tweetContentHolder.mUserAvatar, ImageLoaderUtils.USER_AVATER_OPTIONS);
            tweetContentHolder.mUserAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchemaManager.getInstance().naviActivity(mContext, mTweetNotificationModel.authorUser.get__url(), null);
                }
            });
        }
        TweetModel mTweetModel = mTweetNotificationModel.relatedTweet;

        // Types 1 and 2 show the server message in dark text. Type 3 builds "owner name + liked"
        // from the related tweet in grey. Any other type leaves the action text as the recycled
        // row had it.
        switch (mTweetNotificationModel.type) {
            case 1:
            case 2:
                tweetContentHolder.mTextViewPostAction.setTextColor(mContext.getResources().getColor(R.color.main_dark));
                tweetContentHolder.mTextViewPostAction.setText(mTweetNotificationModel.message);
                break;

            case 3:
                tweetContentHolder.mTextViewPostAction.setText(mTweetModel.user.name + mContext.getString(R.string.txt_feed_liked));
                tweetContentHolder.mTextViewPostAction.setTextColor(mContext.getResources().getColor(R.color.main_grey));
                break;
            default:
                break;
        }

        // Related preview by tweet type: 0 and 4 show the text, 1 shows the first image, and 2 and
        // 3 show an emptied image view. Any other type hides both views.
        switch (mTweetModel.type) {
            case 0:
            case 4:
                tweetContentHolder.mImageViewRelated.setVisibility(View.GONE);
                tweetContentHolder.mTextViewRelated.setVisibility(View.VISIBLE);
                tweetContentHolder.mTextViewRelated.setText(mTweetModel.text);
                break;
            case 1:
                tweetContentHolder.mImageViewRelated.setVisibility(View.VISIBLE);
                tweetContentHolder.mTextViewRelated.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(mTweetModel.imageList.get(0).getUrl(), tweetContentHolder.mImageViewRelated, ImageLoaderUtils.TWEET_IMG_OPTIONS);
                break;
            case 2:
            case 3:
                tweetContentHolder.mImageViewRelated.setVisibility(View.VISIBLE);
                tweetContentHolder.mTextViewRelated.setVisibility(View.GONE);
                // Cancelling first stops a load started for an earlier row from filling this
                // recycled view after it has been cleared.
                ImageLoader.getInstance().cancelDisplayTask(tweetContentHolder.mImageViewRelated);
                tweetContentHolder.mImageViewRelated.setImageDrawable(null);
                break;
            default:
                tweetContentHolder.mImageViewRelated.setVisibility(View.GONE);
                tweetContentHolder.mTextViewRelated.setVisibility(View.GONE);

                break;
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentSchema != null && !currentSchema.isEmpty()) {
                    UserEventAgent.onEvent(StatisticsParamMap
                            .getInstance().getStatisticMap("enter", null, currentSchema,
                                    null));
                }
                // The tweet id is read through getItem(position) when the tap happens, not from
                // the model captured at bind time.
                SchemaManager.getInstance().naviActivity(mContext, "tv.lorridor://nsuser/tweet/info?id=" + getItem(position).relatedTweet.tweetId, null);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views. initView also resizes the avatar, the related image and its
     * frame to the squares computed by the adapter.
     */
    class TweetContentHolder {
        public CircularImage mUserAvatar;
        public TextView mTextViewUserName;
        public TextView mTextViewPostTime;
        public TextView mTextViewPostAction;
        public ImageView mImageViewRelated;
        public TextView mTextViewRelated;
        public FrameLayout mFrameLayoutContent;

        public void initView(View view) {
            mUserAvatar = (CircularImage) view.findViewById(R.id.iv_user_avatar);
            ViewGroup.LayoutParams layoutParams = mUserAvatar.getLayoutParams();
            layoutParams.width = avater_width;
            layoutParams.height = avater_width;
            mUserAvatar.setLayoutParams(layoutParams);

            mTextViewUserName = (TextView) view.findViewById(R.id.tv_user_name);
            mTextViewPostTime = (TextView) view.findViewById(R.id.tv_post_time);
            mTextViewPostAction = (TextView) view.findViewById(R.id.tv_post_content);
            mFrameLayoutContent = (FrameLayout) view.findViewById(R.id.framelayout_tweet_content);
            mImageViewRelated = (ImageView) view.findViewById(R.id.iv_tweet_related);
            layoutParams = mImageViewRelated.getLayoutParams();
            layoutParams.width = cover_width;
            layoutParams.height = cover_width;
            mImageViewRelated.setLayoutParams(layoutParams);
            layoutParams = mFrameLayoutContent.getLayoutParams();
            layoutParams.width = cover_width;
            layoutParams.height = cover_width;
            mFrameLayoutContent.setLayoutParams(layoutParams);
            mTextViewRelated = (TextView) view.findViewById(R.id.tv_tweet_related);
        }
    }
}
