/*
 * Binds each team summary into a recycled list row and wires the row's follow button to the
 * server. getView reuses an ItemHolder kept in the row view's tag and fills in the text, follow
 * icon and cover image. It then hands the holder and model to setFollowButtonClickListener. That
 * method tags the button with the model the row now shows, and a tap posts a follow or unfollow
 * request according to isSubscribed. The response listener writes the resulting state back into
 * the model and repaints the button only if the tag still points at that model; users with no
 * stored user id are sent to login instead.
 */
package lorridor.dancing.hzshupin.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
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
import lorridor.dancing.hzshupin.utils.ImageLoaderUtils;
import lorridor.dancing.hzshupin.utils.LorriDorLog;
import lorridor.dancing.hzshupin.utils.StringUtil;
import lorridor.dancing.hzshupin.utils.Utils;
import lorridor.dancing.hzshupin.view.CircularImage;

/**
 * Team列表的Adapter
 */
public class TeamListAdapter extends BaseListAdapter<SummaryModel> {

    /**
     * All shared state, including mContext and the item list read below, lives in BaseListAdapter;
     * this constructor adds none of its own.
     */
    public TeamListAdapter(Context context, String currentSchema, List<SummaryModel> modelList, int managerType) {
        super(context, currentSchema, modelList, managerType);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A missing item returns null straight away without binding anything.
        final SummaryModel itemModel = getItem(position);
        if (null == itemModel) {
            return null;
        }

        ItemHolder itemHolder;
        // The holder is stored under the R.id.convert_view_tag_view key rather than the plain tag,
        // so the same key must be used to read it back when a row is recycled.
        if (null == convertView) {
            convertView = inflateLayout();
            itemHolder = new ItemHolder(mContext);
            itemHolder.initView(convertView);

            convertView.setTag(R.id.convert_view_tag_view, itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag(R.id.convert_view_tag_view);
        }

        // Team名称
        itemHolder.mTextViewTitle.setText(itemModel.name);
        // 描述
        itemHolder.mTextViewLocation.setText(itemModel.desc);
        // 视频数量
        itemHolder.mTextViewVideoNum.setText(String.format(mContext.getString(R.string.txt_video_count),
                StringUtil.formatCount(itemModel.itemCount)));

        // 粉丝数量
        itemHolder.mTextViewFansNum.setText(String.format(mContext.getString(R.string.txt_fans_count),
                StringUtil.formatCount(itemModel.followedCount)));

        // 0如果用户未关注 1如果用户已经关注过
        if (itemModel.isSubscribed == 0)
            itemHolder.mButtonFollowState.setBackgroundResource(R.drawable.guide_unfollow_big);
        else if (itemModel.isSubscribed == 1)
            itemHolder.mButtonFollowState.setBackgroundResource(R.drawable.guide_followed_big);

        // This runs on every bind, so a recycled button always gets a fresh listener and a tag for
        // the model it now shows.
        setFollowButtonClickListener(itemHolder, itemModel);

        // 封面图
        ImageLoader.getInstance().displayImage(itemModel.image.getUrl(), itemHolder.mImageViewCover,
                ImageLoaderUtils.LIST_ICON_OPTIONS);

        // 条目的点击事件
        itemHolder.itemContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the item's own URL through SchemaManager, with no extras bundle.
                SchemaManager.getInstance().naviActivity(mContext, itemModel.get__url(), null);
            }
        });

        return convertView;
    }

    /**
     * 根据用户是否登录，决定是否需要登录
     */
    private void setFollowButtonClickListener(final ItemHolder itemHolder, final SummaryModel itemModel) {

        // follow button response callback
        final int[] targetState = new int[1];
        // targetState is a one-element array so both anonymous listeners, which can only capture
        // effectively final locals, can share it. The click handler writes 1 before a follow
        // request and 0 before an unfollow, and the response listener reads it. The button tag set
        // here records which model the row currently shows.
        itemHolder.mButtonFollowState.setTag(itemModel);
        final Response.Listener<BasicResult<String>> actionListener = new Response.Listener<BasicResult<String>>() {
            @Override
            public void onResponse(BasicResult<String> basicResult) {

                // Codes 0, 202000 and 205001 are all treated as success and set the local
                // follow state; any other code shows the server message.
                LorriDorLog.i("Code", "Code:" + basicResult.getCode());
                // Example: after an unfollow tap targetState is 0, so a reply with code 202000
                // sets isSubscribed to 0 and draws the unfollowed icon if the button still carries
                // this model.
                switch (basicResult.getCode()) {
                    case 0:
                    case 202000:
                    case 205001:
                        // The state requested by the last tap is applied, and the row is repainted
                        // only while it still shows this team.
                        if (targetState[0] == 1) {
                            itemModel.isSubscribed = 1;

                            if (itemHolder.mButtonFollowState.getTag() == itemModel)
                                itemHolder.mButtonFollowState.setBackgroundResource(R.drawable.guide_followed_big);
                            break;
                        } else if (targetState[0] == 0) {
                            itemModel.isSubscribed = 0;

                            if (itemHolder.mButtonFollowState.getTag() == itemModel)
                                itemHolder.mButtonFollowState.setBackgroundResource(R.drawable.guide_unfollow_big);
                            break;
                        }
                        // 未知的关注状态时显示服务器消息
                    default:
                        Toast.makeText(mContext, basicResult.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        };

        itemHolder.mButtonFollowState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty user id counts as logged out.
                String userId = Utils.getUserId(mContext);
                if (userId != null && !userId.isEmpty()) {
                    Map<String, String> queryMap = new HashMap<String, String>();
                    queryMap.put("teamId",itemModel.id);
                    final String actionUrl;
                    // The current isSubscribed picks the direction: 0 posts a follow, 1 posts an
                    // unfollow, and any other value sends nothing. The model only changes when a
                    // reply arrives, so a second tap before then sends the same request again.
                    if (itemModel.isSubscribed == 0) {
                        RequestQueue mRequestQueue = VolleyHelper.getInstance(mContext.getApplicationContext()).getAPIRequestQueue();
                        actionUrl = "http://api.example/api/v2/team/follow";
                        targetState[0] = 1;
                        // Both requests hand teamId to GsonShupinRequest and pass null as the
                        // error listener, so a failed request leaves the model and icon unchanged.
                        Request<BasicResult<String>> gsonFollowRequest = new GsonShupinRequest<BasicResult<String>>(Request.Method.POST,
                                actionUrl, new TypeToken<BasicResult<String>>() {
                        }.getType(), queryMap, actionListener, null, mContext);
                        mRequestQueue.add(gsonFollowRequest);
                    } else if (itemModel.isSubscribed == 1) {
                        RequestQueue mRequestQueue = VolleyHelper.getInstance(mContext.getApplicationContext()).getAPIRequestQueue();
                        actionUrl = "http://api.example/api/v2/team/unfollow";
                        targetState[0] = 0;
                        Request<BasicResult<String>> gsonCancelFollowRequest = new GsonShupinRequest<BasicResult<String>>(Request.Method.POST,
                                actionUrl, new TypeToken<BasicResult<String>>() {
                        }.getType(), queryMap, actionListener, null, mContext);
                        mRequestQueue.add(gsonCancelFollowRequest);
                    }
                } else {
                    // Logged-out users are routed to the login schema with a DATA_ID extra of 4.
                    Bundle bundle = new Bundle();
                    bundle.putInt("DATA_ID", 4);
                    SchemaManager.getInstance().naviActivity(mContext,  SchemaConts.SCHEMA_LOGIN, bundle);
                }
            }
        });
    }

    /**
     * Caches a row's child views once per inflated row, so rebinding avoids repeated findViewById
     * lookups.
     */
    public static class ItemHolder {

        public View itemContent;
        public CircularImage mImageViewCover;
        /**
         * Team名称
         */
        public TextView mTextViewTitle;
        /**
         * 视频数量
         */
        public TextView mTextViewVideoNum;
        /**
         * 粉数量
         */
        public TextView mTextViewFansNum;
        /**
         * 关注状态
         */
        public ImageButton mButtonFollowState;
        /**
         * 地理位置
         */
        public TextView mTextViewLocation;

        /**
         * Side length in pixels of the square cover image, 18.9% of screen width; on a 1080 px
         * wide screen, 1080 × 0.189 = 204.12, which truncates to 204.
         */
        int width;

        public ItemHolder(Context context) {
            width = (int) (Utils.getScreenWidthPixels(context) * 0.189f);
        }

        /**
         * Must be called once right after inflation. It also resizes the cover to a width × width
         * square, which relies on the cover already having layout params from the inflated layout.
         */
        public void initView(View view){
            itemContent = view.findViewById(R.id.listview_item_content);

            // 封面
            mImageViewCover = ((CircularImage) view.findViewById(R.id.iv_video_cover));
            ViewGroup.LayoutParams layoutParams = mImageViewCover.getLayoutParams();
            layoutParams.height = width;
            layoutParams.width = width;
            mImageViewCover.setLayoutParams(layoutParams);
            // Team名称
            mTextViewTitle = ((TextView) view.findViewById(R.id.tv_team_name));
            // Team位置
            mTextViewLocation = ((TextView) view.findViewById(R.id.tv_location));
            // 视频数量
            mTextViewVideoNum = ((TextView) view.findViewById(R.id.tv_video_number));
            // 粉丝数量
            mTextViewFansNum = ((TextView) view.findViewById(R.id.tv_fans_number));
            // 关注状态
            mButtonFollowState = ((ImageButton) view.findViewById(R.id.btn_follow_state));
        }
    }
}
