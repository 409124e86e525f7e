/*
 * Binds album summaries to list rows, each showing name, description, formatted play count, video
 * count and a cover image. Rows are recycled through a holder stored in the view's tag under
 * convert_view_tag_view, so findViewById and cover sizing run only when a row is first inflated.
 * The cover size comes from the screen width when the holder is built.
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

public class AlbumListAdapter extends BaseListAdapter<SummaryModel> {

    public AlbumListAdapter(Context pContext, String strModule, List<SummaryModel> datas, int pLayoutId) {
        super(pContext, strModule, datas, pLayoutId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SummaryModel itemModel = getItem(position);
        View pView = convertView;
        // A null item produces no row view.
        if (itemModel == null) return null;
        AlbumHolder itemHolder;
        // A new row is inflated and given a holder once; a recycled row reuses the holder from its
        // tag, so every field below must be set on each call or it would keep the previous album's
        // values.
        if (pView == null) {
            pView = inflateLayout();
            itemHolder = new AlbumHolder(mContext);
            itemHolder.initView(pView);
            pView.setTag(R.id.convert_view_tag_view, itemHolder);
        } else {
            itemHolder = (AlbumHolder) pView.getTag(R.id.convert_view_tag_view);
        }

        // Set Item Name
        itemHolder.mTextViewAblumName.setText(itemModel.name);
        // Set Item desc
        itemHolder.mTextViewAblumDesc.setText(itemModel.desc);
        // Set Item play times
        itemHolder.mTextViewPlayTimes.setText(String.format(mContext.getString(R.string.txt_parctice_also_done), StringUtil.formatCount(itemModel.viewCount)));
        // Set Video Count
        itemHolder.mTextViewAblumVideoCount.setText(String.format(mContext.getString(R.string.txt_video_count), StringUtil.formatCount(itemModel.itemCount)));
        // Set Cover image
        ImageLoader.getInstance().displayImage(itemModel.image.getUrl(), itemHolder.mImageViewCover, ImageLoaderUtils.LIST_ICON_OPTIONS);
        return pView;
    }

    /**
     * Caches a row's child views so recycled rows skip the lookups.
     */
    public static class AlbumHolder {
        public ImageView mImageViewCover;                    // 封面
        public ImageView mImageViewHot;                      // 推荐

        public TextView mTextViewAblumName;                  // 专辑标题
        public TextView mTextViewAblumDesc;                  // 专辑描述
        public TextView mTextViewAblumVideoCount;            // 专辑包含视频数量
        public TextView mTextViewPlayTimes;                  // 次播放次数

        /**
         * Cover size, computed once per holder from the screen width.
         */
        private android.widget.FrameLayout.LayoutParams layoutParams;

        public AlbumHolder(Context pContext) {
            int nScreenWidth = Utils.getScreenWidthPixels(pContext);

            // The cover is 28.3% of the screen width wide and 25% of it tall; on a 1080-pixel
            // screen that is (int) 305.64 = 305 by 270 pixels.
            int nCoverWidth = (int) (nScreenWidth * 0.283f);
            int nCoverHeight = (int) (nScreenWidth * 0.250f);
            layoutParams = new FrameLayout.LayoutParams(nCoverWidth, nCoverHeight);
        }

        public void initView(View paramView) {
            mImageViewCover = (ImageView) paramView.findViewById(R.id.iv_video_cover);
            // Sizing is applied here, once per inflated row, not on each bind in getView.
            mImageViewCover.setLayoutParams(layoutParams);
            mImageViewHot = (ImageView) paramView.findViewById(R.id.iv_recommend_tag);

            mTextViewAblumName = (TextView) paramView.findViewById(R.id.tv_video_name);
            mTextViewAblumDesc = (TextView) paramView.findViewById(R.id.tv_video_desc);
            mTextViewAblumVideoCount = (TextView) paramView.findViewById(R.id.tv_video_number);
            mTextViewPlayTimes = (TextView) paramView.findViewById(R.id.tv_video_play_times);
        }
    }
}
