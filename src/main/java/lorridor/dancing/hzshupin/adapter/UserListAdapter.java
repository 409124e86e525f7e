/*
 * Shows a list of users. Each row carries a name, a description, formatted video and fan counts, a
 * VIP badge, an avatar and a follow toggle. getView reuses rows through an ItemHolder stored under
 * a view tag, and on every bind it reinstalls the row and follow-button listeners for the current
 * SummaryModel. When a logged-in user taps the toggle, the adapter posts to the follow or unfollow
 * endpoint depending on isSubscribed. A shared response listener then writes the new state into
 * the model and repaints the button only while the button still belongs to that model. Without a
 * stored user id, the tap records an enter event when currentSchema is set and opens the login
 * screen.
 */
package lorridor.dancing.hzshupin.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.network.GsonShupinRequest;
import lorridor.dancing.hzshupin.schema.SchemaConts;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.statistics.StatisticsParamMap;
import lorridor.dancing.hzshupin.statistics.UserEventAgent;
import lorridor.dancing.hzshupin.utils.ImageLoaderUtils;
import lorridor.dancing.hzshupin.utils.LorriDorLog;
import lorridor.dancing.hzshupin.utils.StringUtil;
import lorridor.dancing.hzshupin.utils.Utils;
import lorridor.dancing.hzshupin.view.CircularImage;

public class UserListAdapter extends BaseListAdapter<SummaryModel> {

    public UserListAdapter(Context context, String urlString, List<SummaryModel> listData, int itemlayout) {
        super(context, urlString, listData, itemlayout);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final SummaryModel itemModel = getItem(position);
        // A null item yields null instead of a row view.
        if (itemModel == null)
            return null;
        ItemHolder itemHolder = null;
        if (convertView == null) {
            convertView = inflateLayout();
            itemHolder = new ItemHolder(mContext);
            itemHolder.initView(convertView);
            convertView.setTag(R.id.convert_view_tag_view, itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag(R.id.convert_view_tag_view);
        }
        itemHolder.mTextViewTitle.setText(itemModel.name);
        itemHolder.mTextViewLocation.setText(itemModel.desc);

        // Counts go through StringUtil.formatCount and are then placed into the localized count
        // strings.
        itemHolder.mTextViewVideoNum.setText(String.format(mContext.getString(R.string.txt_video_count), StringUtil.formatCount(itemModel.itemCount)));
        itemHolder.mTextViewFansNum.setText(String.format(mContext.getString(R.string.txt_fans_count), StringUtil.formatCount(itemModel.followedCount)));

        // Only a userType of exactly "1" shows the VIP badge; null or any other value hides it.
        if (itemModel.userType != null && itemModel.userType.equals("1")) {
            itemHolder.mImageViewVip.setVisibility(View.VISIBLE);
        } else {
            itemHolder.mImageViewVip.setVisibility(View.GONE);
        }


        String currentUserId = Utils.getUserId(mContext);
        // The viewer's own row hides the follow button, but INVISIBLE still keeps its space in the
        // layout.
        if (currentUserId != null && currentUserId.equals(itemModel.id)) {
            itemHolder.mButtonFollowState.setVisibility(View.INVISIBLE);
        } else {
            itemHolder.mButtonFollowState.setVisibility(View.VISIBLE);
        }

        // isSubscribed values other than 0 and 1 leave the background that the recycled button
        // already had.
        if (itemModel.isSubscribed == 0) {
            itemHolder.mButtonFollowState.setBackgroundResource(R.drawable.guide_unfollow_big);
        } else if (itemModel.isSubscribed == 1) {
            itemHolder.mButtonFollowState.setBackgroundResource(R.drawable.guide_followed_big);
        }
        itemHolder.itemContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchemaManager.getInstance().naviActivity(mContext, itemModel.get__url(), null);
            }
        });
        // The listener is replaced on every bind, so a recycled button always acts on the model
        // now shown.
        setFollowButtonClickListener(itemHolder, itemModel);
        // When the image or its URL is missing, the cover keeps whatever image the recycled view
        // last showed.
        if (itemModel.image != null && itemModel.image.getUrl() != null) {
            ImageLoader.getInstance().displayImage(itemModel.image
                    .getUrl(), itemHolder.mImageViewCover, ImageLoaderUtils.LIST_ICON_OPTIONS);

        }


        return convertView;
    }

    /**
     * One single-element array is made per bind and shared by the click listener, which writes the
     * wanted state, and the response listener, which reads it. An array is used because locals
     * captured by anonymous classes must be final.
     */
    private void setFollowButtonClickListener(final ItemHolder holder, final SummaryModel itemModel) {
        final int[] targetState = new int[1];
        // The model is kept as the button's tag so the response can check by identity whether the
        // row has since been rebound to another user.
        holder.mButtonFollowState.setTag(itemModel);
        final Response.Listener<BasicResult<String>> onFollowResponseListener = new Response.Listener<BasicResult<String>>() {
            @Override
            public void onResponse(BasicResult<String> response) {
                LorriDorLog.i("Code", "Code:" + response.getCode());
                // Codes 0, 202000 and 205001 all count as success and set the local state; any
                // other code shows the server message and leaves the state unchanged.
                switch (response.getCode()) {
                    case 0:
                    case 202000:
                    case 205001: {
                        // The state requested by the last tap is applied, and the row is repainted
                        // only while it still shows this user.
                        if (targetState[0] == 1) {
                            itemModel.isSubscribed = 1;
                            if (holder.mButtonFollowState.getTag() == itemModel)
                                holder.mButtonFollowState.setBackgroundResource(R.drawable.guide_followed_big);
                        } else if (targetState[0] == 0) {
                            itemModel.isSubscribed = 0;
                            if (holder.mButtonFollowState.getTag() == itemModel)
                                holder.mButtonFollowState.setBackgroundResource(R.drawable.guide_unfollow_big);
                        }
                        break;
                    }
                    default:
                        // On an unrecognised code the model and button stay unchanged and only the
                        // server message is shown.
                        Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        holder.mButtonFollowState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = Utils.getUserId(mContext);
                // A null or empty user id counts as not logged in and leads to the login branch.
                if (userId != null && !userId.isEmpty()) {
                    // request follow or unfollow
                    Map<String, String> bodyParams = new HashMap<String, String>();
                    final SummaryModel mSummaryModel = itemModel;
                    bodyParams.put("userId", mSummaryModel.id);
                    // The model is not changed here. isSubscribed flips only when a success code
                    // comes back, so the button image stays the same until then.
                    if (mSummaryModel.isSubscribed == 0) {
                        targetState[0] = 1;
                        // The queue is fetched through the application context, not the adapter's
                        // context.
                        RequestQueue mRequestQueue = VolleyHelper.getInstance(
                                mContext.getApplicationContext()).getAPIRequestQueue();
                        GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<BasicResult<String>>(
                                Method.POST, "http://api.example/api/v2/user/follow",
                                new TypeToken<BasicResult<String>>() {
                                }.getType(), bodyParams,
                                onFollowResponseListener, null, mContext);
                        mRequestQueue.add(gsonRequest);
                    } else if (mSummaryModel.isSubscribed == 1) {
                        targetState[0] = 0;
                        RequestQueue mRequestQueue = VolleyHelper.getInstance(
                                mContext.getApplicationContext()).getAPIRequestQueue();
                        GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<BasicResult<String>>(
                                Method.POST, "http://api.example/api/v2/user/unfollow",
                                new TypeToken<BasicResult<String>>() {
                                }.getType(), bodyParams,
                                onFollowResponseListener, null, mContext);
                        mRequestQueue.add(gsonRequest);
                    }
                } else {
                    if (currentSchema != null && !currentSchema.isEmpty()) {
                        UserEventAgent.onEvent(StatisticsParamMap
                                .getInstance().getStatisticMap("enter", null, currentSchema,
                                        null));
                    }
                    /** login first, then commit follow */
                    Bundle bundle = new Bundle();
                    bundle.putInt("DATA_ID", 4);
                    SchemaManager.getInstance().naviActivity(mContext,
                            SchemaConts.SCHEMA_LOGIN, bundle);
                }
            }
        });
    }

    /**
     * Holds the row's child views. The cover side is 18.9% of the screen width; on a 1080 px
     * screen 1080 * 0.189 = 204.12, which the cast truncates to 204.
     */
    public static class ItemHolder {
        int width;
        public CircularImage mImageViewCover;
        public TextView mTextViewTitle;
        public TextView mTextViewLocation;
        public ImageView mImageViewVip;
        public TextView mTextViewVideoNum;
        public TextView mTextViewFansNum;
        public ImageButton mButtonFollowState;
        public View itemContent;

        public ItemHolder(Context mContext) {
            this.width = (int) (Utils.getScreenWidthPixels(mContext) * 0.189f);
        }

        /**
         * Looks up each child view once and sets the cover's layout params to a width-by-width
         * square before the row is first laid out.
         */
        public void initView(View view) {
            itemContent = view.findViewById(R.id.listview_item_content);
            mImageViewCover = (CircularImage) view.findViewById(R.id.iv_video_cover);
            ViewGroup.LayoutParams layoutParams = mImageViewCover.getLayoutParams();
            layoutParams.height = width;
            layoutParams.width = width;
            mImageViewCover.setLayoutParams(layoutParams);

            mImageViewCover.setLayoutParams(layoutParams);
            mTextViewTitle = (TextView) view.findViewById(R.id.tv_team_name);

            mTextViewLocation = (TextView) view.findViewById(R.id.tv_location);
            mTextViewVideoNum = (TextView) view.findViewById(R.id.tv_video_number);
            mTextViewFansNum = (TextView) view.findViewById(R.id.tv_fans_number);
            mButtonFollowState = (ImageButton) view.findViewById(R.id.btn_follow_state);
            mImageViewVip = (ImageView) view.findViewById(R.id.iv_user_vip);
        }
    }
}
