/*
 * Renders a mixed list in which each item is either a comment or a praise entry, choosing the row
 * kind by the item's runtime type. Comment rows reuse a TweetContentHolder kept in the row's tag
 * and show the time, the text and tappable author and reply-target names. They pass reply taps and
 * long presses to the ReplyCommentListener given at construction. Praise rows reuse a
 * TweetPraiseHolder that inflates its own layout, and a tap opens the entry's URL, logging an
 * event when a schema is set. Avatar pixel sizes are computed once from screen width and applied
 * by each holder's initView.
 */
package lorridor.dancing.hzshupin.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.model.SummaryCommentModel;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.schema.SchemaConts;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.statistics.StatisticsParamMap;
import lorridor.dancing.hzshupin.statistics.UserEventAgent;
import lorridor.dancing.hzshupin.utils.ImageLoaderUtils;
import lorridor.dancing.hzshupin.utils.StringUtil;
import lorridor.dancing.hzshupin.utils.Utils;
import lorridor.dancing.hzshupin.view.CircularImage;
import lorridor.dancing.hzshupin.view.NoLineClickSpan;

/**
 * 列表的Adapter，适用于视频的评论
 */
public class TweetCommentListAdapter extends BaseListAdapter {

    /**
     * Pixel sizes fixed in the constructor as fractions of screen width; they hold zero only until
     * the constructor runs.
     */
    private int avater_width = 0;
    private int avater_width_small = 0;
    private int cover_width = 0;
    private ReplyCommentListener replyCommentListener;

    /**
     * Implemented by the hosting screen: replyComment receives the tapped comment, and delComment
     * receives the position of the long-pressed row.
     */
    public interface ReplyCommentListener {
        void replyComment(SummaryCommentModel commentModel);

        void delComment(int position);
    }

    public TweetCommentListAdapter(Context context, String currentSchema, List modelList, int managerType,
                                   ReplyCommentListener replyCommentListener) {
        super(context, currentSchema, modelList, managerType);
        // On a 1080 px wide screen these give 118 (1080 × 0.11 = 118.8), 146 (146.88) and 191
        // (191.16), since the casts truncate.
        avater_width_small = (int) (Utils.getScreenWidthPixels(mContext) * 0.11f);
        avater_width = (int) (Utils.getScreenWidthPixels(mContext) * 0.136f);
        cover_width = (int) (Utils.getScreenWidthPixels(mContext) * 0.177f);
        this.replyCommentListener = replyCommentListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Items are untyped; only SummaryCommentModel and SummaryModel produce rows, and anything
        // else returns null.
        final Object object = getItem(position);
        if (object == null) {
            return null;
        }
        if (object instanceof SummaryCommentModel) {
            // 评论列表
            final SummaryCommentModel commentModel = (SummaryCommentModel) object;
            TweetContentHolder tweetContentHolder;
            // A recycled view that isn't a RelativeLayout is replaced by a freshly inflated
            // comment layout, so a praise row is never rebound with a comment holder.
            if (convertView == null || (convertView instanceof RelativeLayout) == false) {
                convertView = inflateLayout();
                tweetContentHolder = new TweetContentHolder();
                tweetContentHolder.initView(convertView);
                convertView.setTag(R.id.convert_view_tag_view, tweetContentHolder);
            } else {
                tweetContentHolder = (TweetContentHolder) convertView.getTag(R.id.convert_view_tag_view);
            }
            // Appending "000" to createTime multiplies it by 1000 as text, so 1700 becomes
            // "1700000" before friendly_time formats it.
            tweetContentHolder.mTextViewPostTime.setText(StringUtil.friendly_time(commentModel.createTime + "000"));
            tweetContentHolder.mTextViewPostAction.setText(commentModel.text);
            // Only the viewer's own comments get a long-press handler that asks the listener to
            // delete this position. Other rows have it cleared so a recycled row can't keep the
            // previous one. Returning false reports the long press as not consumed.
            if (commentModel.authorUserId.equals(Utils.getUserId(mContext))) {
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        replyCommentListener.delComment(position);
                        return false;
                    }
                });
            } else {
                convertView.setOnLongClickListener(null);
            }

            // 用户头像
            if (tweetContentHolder.mUserAvatar.getTag() == null
                    || !tweetContentHolder.mUserAvatar.getTag().equals(commentModel.authorUserAvatar)) {
                // The URL is kept as the avatar's tag, so a recycled row already showing the same
                // avatar skips reloading it.
                ImageLoader.getInstance().displayImage(commentModel.authorUserAvatar,
                        tweetContentHolder.mUserAvatar, ImageLoaderUtils.USER_AVATER_OPTIONS);
                tweetContentHolder.mUserAvatar.setTag(commentModel.authorUserAvatar);
            }

            // Only the first row shows the leading icon; INVISIBLE rather than GONE keeps its
            // space so the other rows stay aligned.
            switch (position) {
                case 0:
                    tweetContentHolder.mImageViewIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    tweetContentHolder.mImageViewIcon.setVisibility(View.INVISIBLE);
            }

            // A non-null replyToUserId makes the name read "author@target", so author A replying
            // to B shows "A@B". Each name becomes a link unless it is empty or equals the
            // txt_no_name_1 string, in which case it is plain text. A null target nickname appends
            // nothing after the @.
            if (commentModel.replyToUserId != null) {
                if (!StringUtil.isEmpty(commentModel.authorUserNickname)
                        && !commentModel.authorUserNickname.equals(mContext.getString(R.string.txt_no_name_1))) {
                    SpannableString spStr = new SpannableString(commentModel.authorUserNickname);
                    // The span covers the whole nickname and targets SCHEMA_USER_HOME followed by
                    // the user's id.
                    NoLineClickSpan clickSpan = new NoLineClickSpan(mContext, SchemaConts.SCHEMA_USER_HOME + commentModel.authorUserId);
                    spStr.setSpan(clickSpan, 0, spStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    tweetContentHolder.mTextViewUserName.setText(spStr);
                } else {
                    tweetContentHolder.mTextViewUserName.setText(commentModel.authorUserNickname);
                }
                tweetContentHolder.mTextViewUserName.append("@");
                if (commentModel.replyToUserNickname != null
                        && !commentModel.replyToUserNickname.equals(mContext.getString(R.string.txt_no_name_1))) {
                    SpannableString spStrReply = new SpannableString(commentModel.replyToUserNickname);
                    NoLineClickSpan clickSpanReply = new NoLineClickSpan(mContext, SchemaConts.SCHEMA_USER_HOME + commentModel.replyToUserId);
                    spStrReply.setSpan(clickSpanReply, 0, spStrReply.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    tweetContentHolder.mTextViewUserName.append(spStrReply);
                } else {
                    tweetContentHolder.mTextViewUserName.append(commentModel.replyToUserNickname != null
                            ? commentModel.replyToUserNickname : "");
                }
            } else {
                if (!StringUtil.isEmpty(commentModel.authorUserNickname)
                        && !commentModel.authorUserNickname.equals(mContext.getString(R.string.txt_no_name_1))) {
                    SpannableString spStr = new SpannableString(commentModel.authorUserNickname);
                    NoLineClickSpan clickSpan = new NoLineClickSpan(mContext, SchemaConts.SCHEMA_USER_HOME + commentModel.authorUserId);
                    spStr.setSpan(clickSpan, 0, spStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    tweetContentHolder.mTextViewUserName.setText(spStr);
                } else {
                    tweetContentHolder.mTextViewUserName.setText(commentModel.authorUserNickname);
                }
            }
            // LinkMovementMethod is what lets the clickable spans react to taps; without it the
            // links would only be coloured.
            tweetContentHolder.mTextViewUserName.setClickable(true);
            // 超链接文字颜色
            tweetContentHolder.mTextViewUserName.setLinkTextColor(mContext.getResources().getColor(R.color.color_hyperlink_bule));
            // 超链接点击事件
            tweetContentHolder.mTextViewUserName.setMovementMethod(LinkMovementMethod.getInstance());

            // Reset on every bind so a recycled row always reports the comment it now shows.
            tweetContentHolder.mTextViewReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replyCommentListener.replyComment(commentModel);
                }
            });
            return convertView;
        } else if (object instanceof SummaryModel) {
            // 赞列表
            final SummaryModel summaryModel = (SummaryModel) object;
            TweetPraiseHolder tweetPraiseHolder;
            // Any recycled view that isn't a LinearLayout is discarded, and a new holder builds
            // the praise row.
            if (convertView == null || !(convertView instanceof LinearLayout)) {
                tweetPraiseHolder = new TweetPraiseHolder();
                // The holder inflates its view in its constructor, so convertView is taken from it
                // before initView looks up the children.
                convertView = tweetPraiseHolder.view;
                tweetPraiseHolder.initView();
                convertView.setTag(R.id.convert_view_tag_view, tweetPraiseHolder);
            } else {
                tweetPraiseHolder = (TweetPraiseHolder) convertView.getTag(R.id.convert_view_tag_view);
            }

            // With no image the avatar view is left untouched; otherwise the same URL-in-tag check
            // as comment rows avoids reloading.
            if (summaryModel.image != null) {
                if (tweetPraiseHolder.mUserAvatar.getTag() == null
                        || !tweetPraiseHolder.mUserAvatar.getTag().equals(summaryModel.image.getUrl())) {
                    ImageLoader.getInstance().displayImage(summaryModel.image.getUrl(),
                            tweetPraiseHolder.mUserAvatar, ImageLoaderUtils.USER_AVATER_OPTIONS);
                    tweetPraiseHolder.mUserAvatar.setTag(summaryModel.image.getUrl());
                }
            }
            switch (position) {
                case 0:
                    tweetPraiseHolder.mImageViewIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    tweetPraiseHolder.mImageViewIcon.setVisibility(View.INVISIBLE);
            }
            // A null name is shown as "--".
            if (summaryModel.name != null) {
                tweetPraiseHolder.mTextViewUserName.setText((summaryModel.name));
            } else {
                tweetPraiseHolder.mTextViewUserName.setText("--");
            }
            // The listener sits on the holder's root view, which is the same object as
            // convertView.
            tweetPraiseHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The statistics event is logged only when currentSchema is non-empty, while
                    // navigation to the entry's URL happens either way.
                    if (currentSchema != null && !currentSchema.isEmpty()) {
                        UserEventAgent.onEvent(StatisticsParamMap.getInstance().
                                getStatisticMap("enter", null, currentSchema, null));
                    }

                    SchemaManager.getInstance().naviActivity(mContext, summaryModel.get__url(), null);
                }
            });
            return convertView;
        }
        return null;
    }

    /**
     * A non-static inner class, so initView can read the adapter's avater_width.
     */
    class TweetContentHolder {

        // 头像
        public CircularImage mUserAvatar;
        // 名称
        public TextView mTextViewUserName;
        // 时间
        public TextView mTextViewPostTime;
        // 内容
        public TextView mTextViewPostAction;

        public ImageView mImageViewIcon;

        public TextView mTextViewReply;

        /**
         * Must run once on a freshly inflated comment layout; it squares the avatar to
         * avater_width pixels.
         */
        public void initView(View view){
            mUserAvatar = ((CircularImage) view.findViewById((R.id.iv_user_avatar)));
            mImageViewIcon = ((ImageView) view.findViewById((R.id.iv_icon_comment_content)));
            ViewGroup.LayoutParams layoutParams = mUserAvatar.getLayoutParams();
            layoutParams.width = avater_width;
            layoutParams.height = avater_width;
            mUserAvatar.setLayoutParams(layoutParams);
            mTextViewUserName = ((TextView) view.findViewById(R.id.tv_user_name));
            mTextViewPostTime = ((TextView) view.findViewById(R.id.tv_post_time));
            mTextViewPostAction = ((TextView) view.findViewById(R.id.tv_post_content));
            mTextViewReply = ((TextView) view.findViewById(R.id.tv_reply_this_comment));

            ViewGroup.LayoutParams layoutParams1 = mUserAvatar.getLayoutParams();
            layoutParams1.width = avater_width;
            layoutParams1.height = avater_width;
        }
    }

    /**
     * Also an inner class: it needs mContext to inflate its layout and avater_width_small to size
     * the avatar.
     */
    class TweetPraiseHolder {

        // 头像
        public CircularImage mUserAvatar;
        // 名称
        public TextView mTextViewUserName;

        public ImageView mImageViewIcon;

        public View view;

        public TweetPraiseHolder() {
            // The praise row is inflated here from item_item_praise without a parent view, rather
            // than through inflateLayout.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_item_praise, null);
        }

        /**
         * Looks up the children and squares the avatar to the smaller avater_width_small used for
         * praise rows.
         */
        public void initView() {
            mTextViewUserName = (TextView) view.findViewById(R.id.tv_user_name);
            mUserAvatar = (CircularImage) view.findViewById(R.id.iv_user_avatar);
            mImageViewIcon = ((ImageView) view.findViewById((R.id.iv_icon_cheer_content)));
            ViewGroup.LayoutParams layoutParams1 = mUserAvatar.getLayoutParams();
            layoutParams1.width = avater_width_small;
            layoutParams1.height = avater_width_small;
            mUserAvatar.setLayoutParams(layoutParams1);
        }
    }
}
