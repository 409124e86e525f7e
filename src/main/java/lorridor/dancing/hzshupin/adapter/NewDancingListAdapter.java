/*
 * Binds SummaryModel entries into rows with several text fields, a cover image and a sign-up
 * button, caching each row's views in an ItemHolder. The holder is tagged on the row view under
 * the R.id.new_dancing_layout key and reused when a view is recycled. The adapter itself is the
 * click listener for every row's sign-up button, and onClick tells clicks apart by view id.
 */
package lorridor.dancing.hzshupin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class NewDancingListAdapter extends BaseListAdapter<SummaryModel> implements View.OnClickListener{

    public NewDancingListAdapter(Context context, String endPoint, List<SummaryModel> mData, int layoutId) {
        super(context, endPoint, mData, layoutId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SummaryModel itemModel = getItem(position);
        ItemHolder itemHolder;
        if (convertView == null){
            convertView = inflateLayout();
            // ItemHolder is a static nested class, so it takes the context explicitly instead of
            // reading the adapter's field.
            itemHolder = new ItemHolder(mContext);
            itemHolder.initView(convertView);
            // A view id serves as the tag key, and the reuse branch below must read the tag with
            // that same key.
            convertView.setTag(R.id.new_dancing_layout, itemHolder);
        }else {
            itemHolder = (ItemHolder) convertView.getTag(R.id.new_dancing_layout);
        }

        // Each text value is passed through StringUtil.textIsNull with an empty string as the
        // second argument.
        itemHolder.mTitleTv.setText(StringUtil.textIsNull(itemModel.desc, ""));
        itemHolder.mDancingNameTv.setText(StringUtil.textIsNull(itemModel.desc, ""));
        itemHolder.mTeamNumberTv.setText(StringUtil.textIsNull(itemModel.desc, ""));
        ImageLoader.getInstance().displayImage(itemModel.image.getUrl(),
                itemHolder.mCoverIv,
                ImageLoaderUtils.LIST_ICON_OPTIONS);
        itemHolder.mDancerRankTv.setText(StringUtil.textIsNull(itemModel.desc, ""));
        itemHolder.mVideosTv.setText(StringUtil.textIsNull(itemModel.desc, ""));
        itemHolder.mStateIv.setText(StringUtil.textIsNull(itemModel.desc, ""));
        itemHolder.mFlowerIv.setText(StringUtil.textIsNull(itemModel.desc, ""));
        // The same adapter instance is set on every button, so one listener object serves all
        // rows.
        itemHolder.mSignUpBtn.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Only the clicked view is passed in, so cases are matched against ids from the row
        // layout.
        switch (v.getId()){
            case R.id.new_dancing_sign_up_btn:
                break;
        }
    }

    public static class ItemHolder {
        public TextView mTitleTv;
        public ImageView mCoverIv;
        public TextView mTeamNumberTv;
        public TextView mVideosTv;
        public TextView mFlowerIv;
        public TextView mStateIv;
        public TextView mDancingNameTv;
        public TextView mDancerRankTv;
        public LinearLayout mItemLinearLayout;
        public Button mSignUpBtn;

        /**
         * Built as LinearLayout params, the type the cover's parent in this row layout is expected
         * to accept.
         */
        private LinearLayout.LayoutParams layoutParams;

        public Context mContext;
        public ItemHolder(Context context) {
            // The cover is 28.3% by 25% of the screen width, for example 305 by 270 px on a 1080
            // px wide screen.
            int width = (int) (Utils.getScreenWidthPixels(context) * 0.283f);
            int height = (int) (Utils.getScreenWidthPixels(context) * 0.250f);
            layoutParams = new LinearLayout.LayoutParams(width, height);
            this.mContext = context;
        }

        public void initView(View view) {
            mCoverIv = (ImageView) view.findViewById(R.id.new_dancing_iv);
            mCoverIv.setLayoutParams(layoutParams);
            mTitleTv = (TextView) view.findViewById(R.id.new_dancing_title);
            mDancingNameTv = (TextView) view.findViewById(R.id.new_dancing_username);
            mTeamNumberTv = (TextView) view.findViewById(R.id.new_dancing_teams);
            mDancerRankTv = (TextView) view.findViewById(R.id.new_dancing_rank);
            mVideosTv = (TextView) view.findViewById(R.id.new_dancing_videos);
            mFlowerIv = (TextView) view.findViewById(R.id.new_dancing_flowers);
            mStateIv = (TextView) view.findViewById(R.id.new_dancing_state);
            mDancerRankTv = (TextView) view.findViewById(R.id.new_dancing_rank);
            // The row's root layout is looked up by the same id that getView uses as its tag key.
            mItemLinearLayout = (LinearLayout) view.findViewById(R.id.new_dancing_layout);
            mSignUpBtn = (Button) view.findViewById(R.id.new_dancing_sign_up_btn);

        }
    }
}
