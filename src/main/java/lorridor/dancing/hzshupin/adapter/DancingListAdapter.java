/*
 * Binds lesson summaries to list rows with a cover, title, author, a count, a type tag and a level
 * tag, plus a top-ten badge in ranking mode. The tag container is emptied on every bind, the
 * holder's count view is put back, and new type and level tag views are built and prepended. Rows
 * reuse a holder cached in the view's tag. The holder creates the count view itself and fixes the
 * cover size from the screen width.
 */
package lorridor.dancing.hzshupin.adapter;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.utils.ImageLoaderUtils;
import lorridor.dancing.hzshupin.utils.StringUtil;
import lorridor.dancing.hzshupin.utils.Utils;

public class DancingListAdapter extends BaseListAdapter<SummaryModel> {
    /**
     * Set by the five-argument constructor; the four-argument one passes false.
     */
    private boolean mIsRanking;               // 是否是排行榜课程列表

    /**
     * One params object is given to every tag view this adapter creates; the right margin of
     * rb_padding, set in the constructor, spaces each tag from the view after it.
     */
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    public DancingListAdapter(Context pContext, String strModule, List<SummaryModel> datas, int pLayoutId) {
        this(pContext, strModule, datas, pLayoutId, false);
    }

    public DancingListAdapter(Context pContext, String strModule, List<SummaryModel> datas, int pLayoutId, boolean isRanking) {
        super(pContext, strModule, datas, pLayoutId);
        mIsRanking = isRanking;
        layoutParams.setMargins(0, 0, pContext.getResources().getDimensionPixelSize(R.dimen.rb_padding), 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SummaryModel itemModel = getItem(position);
        View pView = convertView;
        if (itemModel == null) return null;
        ItemHolder itemHolder;
        if (pView == null) {
            pView = inflateLayout();
            itemHolder = new ItemHolder(mContext);
            itemHolder.initView(pView);
            pView.setTag(R.id.convert_view_tag_view, itemHolder);
        } else {
            itemHolder = (ItemHolder) pView.getTag(R.id.convert_view_tag_view);
        }

        itemHolder.mTextViewTitle.setText(itemModel.name);

        itemHolder.mTextViewAuthorName.setText(itemModel.author.name);

        // ReSet Tags
        itemHolder.mLinearLayoutTagInfo.removeAllViews();
        itemHolder.mLinearLayoutTagInfo.addView(itemHolder.mTextViewTimes, 0);

        // Set Tag Type
        TextView mTextViewTagType;
        // itemType 1 shows the attender count with the teaching style; any other value shows the
        // view count with the enjoy style.
        switch (itemModel.itemType) {
            case 1:
                itemHolder.mTextViewTimes.setText(String.format(mContext.getString(R.string.txt_parctice_also_do), StringUtil.formatCount(itemModel.attenderCount)));
                // The text view is built with the style as its theme, so its appearance comes from
                // that style resource.
                mTextViewTagType = new TextView(new ContextThemeWrapper(mContext, R.style.style_lession_style_type_teach));
                break;
            default:
                itemHolder.mTextViewTimes.setText(String.format(mContext.getString(R.string.txt_parctice_also_done), StringUtil.formatCount(itemModel.viewCount)));
                mTextViewTagType = new TextView(new ContextThemeWrapper(mContext, R.style.style_lession_style_type_enjoy));
                break;
        }
        mTextViewTagType.setLayoutParams(layoutParams);
        itemHolder.mLinearLayoutTagInfo.addView(mTextViewTagType, 0);
        // Set Tag Level
        TextView mTextViewTagLevel;
        // Levels 1, 2 and 3 map to the junior, middle and senior styles; any other value falls
        // back to junior.
        switch (itemModel.itemLevel) {
            case 1:
                mTextViewTagLevel = new TextView(new ContextThemeWrapper(mContext, R.style.style_lession_style_level_junior));
                break;
            case 2:
                mTextViewTagLevel = new TextView(new ContextThemeWrapper(mContext, R.style.style_lession_style_level_middle));
                break;
            case 3:
                mTextViewTagLevel = new TextView(new ContextThemeWrapper(mContext, R.style.style_lession_style_level_senior));
                break;
            default:
                mTextViewTagLevel = new TextView(new ContextThemeWrapper(mContext, R.style.style_lession_style_level_junior));
                break;
        }
        mTextViewTagLevel.setLayoutParams(layoutParams);
        itemHolder.mLinearLayoutTagInfo.addView(mTextViewTagLevel, 0);
        ImageLoader.getInstance().displayImage(itemModel.image.getUrl(), itemHolder.mImageViewCover, ImageLoaderUtils.LIST_ICON_OPTIONS);

        // 是否是排行榜课程列表
        if (mIsRanking) {
            SetRankingByPos(itemHolder, position);
        }

        return pView;
    }

    /**
     * Positions 0 to 9 show the matching top-ten badge, so position 4 shows ic_top_no05. Any later
     * position hides the badge, which stops a recycled top-ten row from keeping its old one.
     */
    private void SetRankingByPos(ItemHolder holder, int pos) {
        switch (pos) {
            case 0:
                holder.mImageViewIndex.setVisibility(View.VISIBLE);
                holder.mImageViewIndex.setImageResource(R.drawable.ic_top_no01);
                break;
            case 1:
                holder.mImageViewIndex.setVisibility(View.VISIBLE);
                holder.mImageViewIndex.setImageResource(R.drawable.ic_top_no02);
                break;
            case 2:
                holder.mImageViewIndex.setVisibility(View.VISIBLE);
                holder.mImageViewIndex.setImageResource(R.drawable.ic_top_no03);
                break;
            case 3:
                holder.mImageViewIndex.setVisibility(View.VISIBLE);
                holder.mImageViewIndex.setImageResource(R.drawable.ic_top_no04);
                break;
            case 4:
                holder.mImageViewIndex.setVisibility(View.VISIBLE);
                holder.mImageViewIndex.setImageResource(R.drawable.ic_top_no05);
                break;
            case 5:
                holder.mImageViewIndex.setVisibility(View.VISIBLE);
                holder.mImageViewIndex.setImageResource(R.drawable.ic_top_no06);
                break;
            case 6:
                holder.mImageViewIndex.setVisibility(View.VISIBLE);
                holder.mImageViewIndex.setImageResource(R.drawable.ic_top_no07);
                break;
            case 7:
                holder.mImageViewIndex.setVisibility(View.VISIBLE);
                holder.mImageViewIndex.setImageResource(R.drawable.ic_top_no08);
                break;
            case 8:
                holder.mImageViewIndex.setVisibility(View.VISIBLE);
                holder.mImageViewIndex.setImageResource(R.drawable.ic_top_no09);
                break;
            case 9:
                holder.mImageViewIndex.setVisibility(View.VISIBLE);
                holder.mImageViewIndex.setImageResource(R.drawable.ic_top_no10);
                break;
            default:
                holder.mImageViewIndex.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Caches one row's views. The count view is not in the inflated layout: it is built here and
     * inserted into the tag container by getView.
     */
    public static class ItemHolder {
        public ImageView mImageViewCover;                    // 封面
        public ImageView mImageViewIndex;                    // 视频排行下标
        public TextView mTextViewTitle;                      // 视频标题
        public TextView mTextViewAuthorName;                 // 视频上传者
        public TextView mTextViewTimes;                      // 指定Tag的次数
        public LinearLayout mLinearLayoutTagInfo;            // 视频Tag类型
        private android.widget.FrameLayout.LayoutParams layoutParams;
        /**
         * Context used to build the count view in initView.
         */
        public  Context mContext;

        public ItemHolder(Context pContext) {
            int nScreenWidth = Utils.getScreenWidthPixels(pContext);

            // Same proportions as the album cover: on a 1080-pixel-wide screen, 305 by 270 pixels.
            int nCoverWidth = (int) (nScreenWidth * 0.283f);
            int nCoverHeight = (int) (nScreenWidth * 0.250f);
            layoutParams = new FrameLayout.LayoutParams(nCoverWidth, nCoverHeight);
            mContext = pContext;
        }

        public void initView(View paramView) {
            mImageViewCover = (ImageView) paramView.findViewById(R.id.iv_video_cover);
            mImageViewCover.setLayoutParams(layoutParams);
            mImageViewIndex = (ImageView) paramView.findViewById(R.id.iv_top_index);
            mTextViewTitle = (TextView) paramView.findViewById(R.id.tv_video_name);
            mTextViewAuthorName = (TextView) paramView.findViewById(R.id.tv_video_desc);

            // The view gets the tv_video_play_times id. Width 0 with weight 1.0 makes it fill the
            // width left over in a horizontal LinearLayout, right-aligned on a single line.
            mTextViewTimes = new TextView(mContext);
            mTextViewTimes.setId(R.id.tv_video_play_times);
            mTextViewTimes.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            mTextViewTimes.setGravity(Gravity.RIGHT);
            mTextViewTimes.setSingleLine(true);
            mLinearLayoutTagInfo = (LinearLayout) paramView.findViewById(R.id.llyt_video_tag_info);
        }
    }
}
