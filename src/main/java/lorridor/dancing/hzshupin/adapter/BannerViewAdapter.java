/*
 * Feeds the banner ViewPager one CENTER_CROP ImageView per SummaryModel, loading each model's
 * image URL asynchronously. Each page's view doubles as its key object, which keeps
 * isViewFromObject and destroyItem simple.
 */
package lorridor.dancing.hzshupin.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.utils.ImageLoaderUtils;

/**
 * Pages of the channel banner: one image per model. Clicks are handled by the pager.
 */
public class BannerViewAdapter extends PagerAdapter {

    private Activity mActivity;
    private List<SummaryModel> mModels;

    public BannerViewAdapter(Activity activity, List<SummaryModel> models) {
        this.mActivity = activity;
        // The list is kept by reference and getCount reads it each time, so a caller that changes
        // it must call notifyDataSetChanged.
        this.mModels = models;
    }

    @Override
    public int getCount() {
        return mModels.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mActivity);
        // Fills the whole page, cropping the edges of images whose proportions differ from the
        // banner's.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The display options are built from the video_default drawable.
        ImageLoader.getInstance().displayImage(mModels.get(position).image.getUrl(), imageView,
                ImageLoaderUtils.getDisplayImageOptions(R.drawable.video_default));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView added in instantiateItem, so removing it undoes that page.
        container.removeView((View) object);
    }
}
