/*
 * Lists every image path from the device's media store, newest first, in a grid driven by
 * ImageGridAdapter. The adapter gets the Handler and the number of pictures still allowed, and
 * signals through the Handler when a pick goes past that number. Tapping Done moves the adapter's
 * chosen paths into the shared Bimp.drr before returning RESULT_OK, so the caller reads Bimp.drr
 * only after that result. MobclickAgent page tracking is opened in onResume and closed in onPause
 * under the class's simple name.
 */
package lorridor.dancing.hzshupin.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.adapter.ImageGridAdapter;
import lorridor.dancing.hzshupin.model.ImageItem;
import lorridor.dancing.hzshupin.utils.Bimp;

/**
 * Picks up to 3 pictures in all (minus the "SELECTED_PIC_COUNT" already in the post) from the
 * phone's images, newest first. "Done" leaves the chosen paths in Bimp.drr for NewPostActivity
 * and returns RESULT_OK.
 */
public class ImageGridActivity extends BaseActivity {

    /**
     * Page name given to MobclickAgent; onPageStart and onPageEnd must use the same name so the
     * visit is paired.
     */
    protected static final String ANALYTICS_TAG = ImageGridActivity.class.getSimpleName();

    private ImageGridAdapter mAdapter;

    /**
     * Pictures still allowed on this visit, computed once in onCreate and shared by the adapter
     * and the toast text.
     */
    private int mMaxSelect;

    /**
     * Message 0 from the adapter: the limit is reached.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // The string resource is formatted with mMaxSelect, so the toast shows how many
                // may still be picked, e.g. 2 when one picture is already in the post.
                Toast.makeText(ImageGridActivity.this,
                        String.format(getString(R.string.toast_image_grid_max), mMaxSelect),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        setTitle(R.string.title_image_grid);
        enableRightTextView(R.string.btn_image_grid_done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the chosen paths to what Bimp.drr already holds, without clearing it; their
                // order is whatever order the adapter's map yields its values in.
                Bimp.drr.addAll(mAdapter.map.values());
                setResult(RESULT_OK);
                finish();
            }
        });

        // With no extra the count is 0 and all 3 are allowed; with 1 picture already in the post,
        // 3 - 1 leaves 2.
        mMaxSelect = 3 - getIntent().getIntExtra("SELECTED_PIC_COUNT", 0);
        mAdapter = new ImageGridAdapter(this, loadImages(), mHandler, mMaxSelect);
        ((GridView) findViewById(R.id.gv_image_grid)).setAdapter(mAdapter);
    }

    private List<ImageItem> loadImages() {
        List<ImageItem> images = new ArrayList<ImageItem>();
        // The projection holds only the DATA column, so column 0 of each row is the image's file
        // path; DATE_MODIFIED DESC puts the newest image first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // The resolver can return null, for instance when the provider is unavailable; the grid
        // then starts empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.imagePath = cursor.getString(0);
                images.add(item);
            }
            // Closed once every row has been read, because the items keep only the path strings
            // and not the cursor.
            cursor.close();
        }
        return images;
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
