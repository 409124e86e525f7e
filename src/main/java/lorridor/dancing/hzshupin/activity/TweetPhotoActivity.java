/*
 * Full-screen pager over a tweet's pictures, with a circle indicator and a "n/total" title kept in
 * step with the current page. The PagerAdapter reads the shared mImages list directly, so removing
 * an entry and notifying the adapter and the indicator rebuilds the pages. Deleting broadcasts the
 * index first, then removes the entry locally, and closes the screen when none are left.
 */
package lorridor.dancing.hzshupin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.model.ImageModel;
import lorridor.dancing.hzshupin.utils.ImageLoaderUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Pages through the pictures of a tweet: the list comes in the "tv.lorridor.data" extra and the
 * first one shown in "DATA_ID". Local pictures ("file://", the ones NewPostActivity is composing)
 * can be deleted; each deletion broadcasts tv.lorridor.action.REMOVE_PIC with the picture's index
 * in "tv.lorridor.DATA_INT".
 */
@ContentView(R.layout.activity_tweet_photo)
public class TweetPhotoActivity extends BaseActivity {

    protected static final String ANALYTICS_TAG = TweetPhotoActivity.class.getSimpleName();

    @InjectView(R.id.indicator)
    private CirclePageIndicator indicator;

    @InjectView(R.id.vp_tweet_photo)
    private ViewPager mViewPager;

    @InjectView(R.id.tv_title)
    private TextView mTextViewTitle;

    /**
     * Shared by the adapter, the title and removeCurrent; entries are removed in place as pictures
     * are deleted.
     */
    private List<ImageModel> mImages;

    private PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // Read live from mImages, so the count drops right after a removal.
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh ImageView for each page, loaded asynchronously with the tweet image options,
            // and removed again in destroyItem.
            ImageView imageView = new ImageView(TweetPhotoActivity.this);
            ImageLoader.getInstance().displayImage(mImages.get(position).getUrl(), imageView,
                    ImageLoaderUtils.TWEET_IMG_OPTIONS);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Pages are rebuilt after a deletion.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The unchecked cast assumes the sender put a serializable List of ImageModel under this
        // key.
        mImages = (List<ImageModel>) getIntent().getSerializableExtra("tv.lorridor.data");
        int index = getIntent().getIntExtra("DATA_ID", 0);

        mViewPager.setAdapter(mAdapter);
        // Opens the pager at index; the page listener is then set on the indicator, which forwards
        // the pager's page changes.
        indicator.setViewPager(mViewPager, index);
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        // Sets the title for the starting page, e.g. index 1 of 3 shows "2/3".
        showTitle(index);

        if (mImages.get(0).getUrl().startsWith("file://")) {
            enableRightTextView(R.string.txt_tweet_photo_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeCurrent();
                }
            });
        }
    }

    private void showTitle(int position) {
        // Positions start at 0, hence the + 1.
        mTextViewTitle.setText((position + 1) + "/" + mImages.size());
    }

    private void removeCurrent() {
        // The index is taken and broadcast before the local removal, so the receiver removes the
        // same position from its own list; this only lines up while both lists share the same
        // order.
        int position = mViewPager.getCurrentItem();
        Intent intent = new Intent("tv.lorridor.action.REMOVE_PIC");
        intent.putExtra("tv.lorridor.DATA_INT", position);
        sendBroadcast(intent);

        mImages.remove(position);
        // Deleting the last picture leaves nothing to show, so the screen closes.
        if (mImages.isEmpty()) {
            finish();
        } else {
            mAdapter.notifyDataSetChanged();
            indicator.notifyDataSetChanged();
            // The current item is read again after the refresh, because the pager clamps it:
            // deleting position 2 of 3 moves it to 1, giving "2/2"; deleting position 1 of 3 keeps
            // 1 and shows the former third picture, also as "2/2".
            showTitle(mViewPager.getCurrentItem());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(ANALYTICS_TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ANALYTICS_TAG);
        MobclickAgent.onPause(this);
    }
}
