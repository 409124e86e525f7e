/*
 * Shows a guide screen of users and teams, split into a followed section and a not-followed
 * section, each row with a follow toggle button. onCreate starts loader id 1. When it finishes
 * with code 0, bindListData splits the user and team lists by isSubscribed into two lists sorted
 * by followedCount, and refreshData inflates one row per entry into the two LinearLayouts. Tapping
 * a row's button posts a follow or unfollow request for a logged-in user and flips that entry's
 * isSubscribed at once; a logged-out user is sent to the login schema instead. The enter button
 * passes the launch extras on to MainActivity.
 */
package lorridor.dancing.hzshupin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.VolleyHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.loader.FollowedGuideLoader;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.FollowedGuideModel;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.network.GsonShupinRequest;
import lorridor.dancing.hzshupin.schema.SchemaConts;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.utils.ImageLoaderUtils;
import lorridor.dancing.hzshupin.utils.LorriDorLog;
import lorridor.dancing.hzshupin.utils.Utils;

/**
 * Row views are built by hand into two LinearLayouts inside one ScrollView rather than through an
 * adapter, so every entry gets its own inflated view and its own listeners.
 */
public class FollowedGuideActivity extends BaseActivity {

    protected static final String ANALYTICS_TAG = "";

    /**
     * Holds both section layouts, so refreshData can scroll between them.
     */
    private ScrollView followlistscrollView;

    private LinearLayout followedListLinearLayout, unFollowedListLinearLayout;

    private Button followedNextButton;
    
    private FollowedGuideLoader mFollowedGuideLoader;
    /**
     * Raw list of SummaryModel, replaced by bindListData. Row click and reply handlers read
     * entries back by index, so the order here must match the order in which rows were added.
     */
    private ArrayList followedList;
    /**
     * Same contract as followedList, for entries whose isSubscribed is 0.
     */
    private ArrayList unFollowedList;
    
    private final String TAG = FollowedGuideActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_guide);

        // The views are looked up before the loader starts because onLoadFinished fills them in.
        followlistscrollView = (ScrollView) findViewById(R.id.scrollview_follow_list);

        followedListLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_followed_list);

        unFollowedListLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_unfollowed_list);

        followedNextButton = (Button) findViewById(R.id.enter_button);

        // Starts the loader last, after every view field is assigned.
        initFollowedGuideLoader();
    }
    
   

    /**
     * Bind the adapter data (followed and unfollowed)
     */
    private void bindListData(List<SummaryModel> userList, List<SummaryModel> teamList) {
        // Fresh lists on every call, so earlier contents are dropped. An entry whose isSubscribed
        // is neither 0 nor 1 lands in neither list.
        followedList = new ArrayList<SummaryModel>();
        unFollowedList = new ArrayList<SummaryModel>();
        // Users are added before teams. Collections.sort is stable, so entries with equal
        // followedCount keep that order: users first, each group in input order.
        if((userList != null) && (userList.size() > 0)) {
            for(SummaryModel userDate: userList) {
                if(userDate.isSubscribed == 1) {
                    followedList.add(userDate);
                }else if(userDate.isSubscribed == 0) {
                    unFollowedList.add(userDate);
                }
            }
        }
        // A null or empty team list just adds nothing, as for users.
        if((teamList != null) && (teamList.size() > 0)) {
            for(SummaryModel teamDate: teamList) {
                if(teamDate.isSubscribed == 1) {
                    followedList.add(teamDate);
                }else if(teamDate.isSubscribed == 0) {
                    unFollowedList.add(teamDate);
                }
            }
        }
        // Ascending by followedCount: compare returns a negative value when the first count is
        // smaller, so counts 12, 3, 7 end up as 3, 7, 12.
        Collections.sort(followedList, new Comparator() {

            @Override
            public int compare(Object obj1, Object obj2) {
                int itemValue1 = ((SummaryModel) obj1).followedCount;
                int itemValue2 = ((SummaryModel) obj2).followedCount;
                return (itemValue1 - itemValue2);
            }
        });
        // Same ascending order as the followed list.
        Collections.sort(unFollowedList, new Comparator() {
            
            @Override
            public int compare(Object obj1, Object obj2) {
                int itemValue1 = ((SummaryModel) obj1).followedCount;
                int itemValue2 = ((SummaryModel) obj2).followedCount;
                return (itemValue1 - itemValue2);
            }
        });
    }
    
    
    /**
     * Bind the view data
     */
    private void refreshData() {
        // Followed rows are built before unfollowed rows, and only afterwards are both
        // visibilities checked, because each adapter method turns its own layout VISIBLE.
        followedContentListAdapter();
        unFollowedContentListAdapter();
        // The scroll happens only when both sections have entries; with just one section shown,
        // the view stays at the top.
        if (followedListLinearLayout.getVisibility() == View.VISIBLE
                && unFollowedListLinearLayout.getVisibility() == View.VISIBLE) {
            // Posted so that it runs after the new rows have been laid out; before that, the
            // screen positions would not reflect them.
            followlistscrollView.post(new Runnable() {
                @Override
                public void run() {
                    // 滚动到未关注布局的位置
                    int[] location1 = new int[2];
                    followedListLinearLayout.getLocationOnScreen(location1);
                    int[] location2 = new int[2];
                    unFollowedListLinearLayout.getLocationOnScreen(location2);
                    // The target is the vertical gap between the two sections' tops on screen,
                    // e.g. an unfollowed top at 1100 px and a followed top at 200 px gives a
                    // scroll to 900.
                    int locationY = location2[1] - location1[1];
                    followlistscrollView.smoothScrollTo(0, locationY);
                }
            });
        }
    }

    /**
     * Builds rows only while the followed layout is still GONE, so once this section has been
     * shown, later calls add nothing to it.
     */
    private void followedContentListAdapter() {
        // 关注数量大于0且布局未显示时,显示关注布局
        if (followedList != null && followedList.size() > 0 && followedListLinearLayout.getVisibility() == View.GONE) {
            followedListLinearLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < followedList.size(); i++) {
                // Inflated with no parent, then attached through addView at the end of the loop.
                LinearLayout itemFollowed = (LinearLayout) View.inflate(FollowedGuideActivity.this,
                        R.layout.item_teamexpert_listview, null);

                // A new holder per row, because each row keeps its own listener closures over that
                // holder.
                final ItemHolder itemHolder = new ItemHolder(FollowedGuideActivity.this);
                itemHolder.initView(itemFollowed);

                // Index into followedList, captured so the listeners can re-read the entry's
                // current isSubscribed and type when they run.
                final int position = i;
                String name = ((SummaryModel) followedList.get(i)).name;
                String location = ((SummaryModel) followedList.get(i)).location;
                int videoNum = ((SummaryModel) followedList.get(i)).itemCount;
                int fansNum = ((SummaryModel) followedList.get(i)).followedCount;
                // image must be non-null for every entry in the list.
                String url = ((SummaryModel) followedList.get(i)).image.getUrl();
                final String itemId = ((SummaryModel) followedList.get(i)).id;

                // Server reply for this row's follow or unfollow request. Code 0 keeps the
                // isSubscribed value set by the click and shows the button image to match.
                final Response.Listener<BasicResult<String>> subsListener = new Response.Listener<BasicResult<String>>() {
                    @Override
                    public void onResponse(BasicResult<String> response) {
                        LorriDorLog.i("Code","Code:"+ response.getCode());
                        switch (response.getCode()) {
                            case 0:// 返回0表示操作成功
                                // Reads the flag that onClick already flipped before sending, not
                                // a value from the response, and repaints the button to match it.
                                if (((SummaryModel) followedList.get(position)).isSubscribed == 1) {// TRUE
                                    itemHolder.mButtonFollowState.setBackgroundResource(R.drawable.guide_followed_big);
                                    break;
                                } else {
                                    if (((SummaryModel) followedList.get(position)).isSubscribed == 0) {// FALSE
                                        itemHolder.mButtonFollowState
                                                .setBackgroundResource(R.drawable.guide_unfollow_big);
                                        break;
                                    }
                                }
                                // 其他状态值继续显示提示信息

                            default:
                                Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                };
                // Built once per row and sent with both follow and unfollow requests. Type 3 sends
                // userId, type 4 sends teamId, and any other type sends an empty map.
                final Map<String, String> params = new HashMap<String, String>();
                switch (((SummaryModel) followedList.get(i)).type) {
                    case 3:
                        params.put("userId", ((SummaryModel) followedList.get(i)).id);
                        break;
                    case 4:
                        params.put("teamId", ((SummaryModel) followedList.get(i)).id);
                        break;
                }
                
                // Each tap toggles: a 0 entry is followed, a 1 entry is unfollowed, and any other
                // value sends nothing.
                itemHolder.mButtonFollowState.setOnClickListener(new View.OnClickListener() {
                    // 添加关注响应事件和发送数据给后台
                    @Override
                    public void onClick(View v) {
                        String userId = Utils.getUserId(mContext);
                        // With no user id, the tap opens the login schema with DATA_ID 4 and
                        // changes neither the flag nor the button.
                        if (userId == null || userId.isEmpty()) {
                            Bundle bd = new Bundle();
                            bd.putInt("DATA_ID", 4);  // 进入登陆注册页面
                            SchemaManager.getInstance().naviActivity(mContext, SchemaConts.SCHEMA_LOGIN, bd);
                        } else {
                            String url = "";
                            if (((SummaryModel) followedList.get(position)).isSubscribed == 0) {// FALSE
                                // The endpoint is picked by entry type: 3 goes to the user path
                                // and 4 to the team path.
                                switch (((SummaryModel) followedList.get(position)).type) {
                                    case 3:
                                        url = "http://api.example/api/v2/user/follow";
                                        break;
                                    case 4:
                                        url = "http://api.example/api/v2/team/follow";
                                        break;
                                }
                                RequestQueue requestQueue = VolleyHelper.getInstance(mContext).getAPIRequestQueue();
                                // The error listener is null, so only subsListener hears back from
                                // this request.
                                GsonShupinRequest<BasicResult<String>> request = new GsonShupinRequest<BasicResult<String>>(
                                        Request.Method.POST, url, String.class, params, subsListener, null,
                                        FollowedGuideActivity.this);
                                // The request is queued before the flag flips, but it is sent
                                // later, so subsListener sees the flipped value when the reply
                                // arrives.
                                requestQueue.add(request);
                                ((SummaryModel) followedList.get(position)).isSubscribed = 1;// FALSE改为TRUE
                                // The image changes right away, without waiting for the reply. The
                                // entry stays in this section even after being unfollowed.
                                itemHolder.mButtonFollowState.setBackgroundResource(R.drawable.guide_followed_big);
                            } else {
                                if (((SummaryModel) followedList.get(position)).isSubscribed == 1) {// TRUE
                                    // Same type-to-path mapping as the follow branch, using the
                                    // unfollow paths.
                                    switch (((SummaryModel) followedList.get(position)).type) {
                                        case 3:
                                            url = "http://api.example/api/v2/user/unfollow";
                                            break;
                                        case 4:
                                            url = "http://api.example/api/v2/team/unfollow";
                                            break;
                                    }
                                    RequestQueue requestQueue = VolleyHelper.getInstance(mContext)
                                            .getAPIRequestQueue();
                                    GsonShupinRequest<BasicResult<String>> request = new GsonShupinRequest<BasicResult<String>>(
                                            Request.Method.POST, url, String.class, params, subsListener, null,
                                            FollowedGuideActivity.this);
                                    // Queued first, as in the follow branch, and the flag is then
                                    // set back to 0.
                                    requestQueue.add(request);
                                    ((SummaryModel) followedList.get(position)).isSubscribed = 0;// TRUE改为FALSE
                                    // Shows the unfollowed image immediately, while the row stays
                                    // in the followed section.
                                    itemHolder.mButtonFollowState
                                            .setBackgroundResource(R.drawable.guide_unfollow_big);
                                }
                            }
                        }

                    }
                });

                // Text is filled in after the listeners are attached; neither order depends on the
                // other.
                itemHolder.mTextViewTitle.setText(name);
                itemHolder.mTextViewLocation.setText(location);
                // txt_video_count and txt_fans_count are format strings that each take one
                // integer.
                itemHolder.mTextViewVideoNum.setText(String.format(mContext.getString(R.string.txt_video_count), videoNum));
                itemHolder.mTextViewFansNum.setText(String.format(mContext.getString(R.string.txt_fans_count),
                        fansNum));
                // Every row in this section starts with the followed image, because bindListData
                // put only isSubscribed == 1 entries here.
                itemHolder.mButtonFollowState.setBackgroundResource(R.drawable.guide_followed_big);
                ImageLoader.getInstance().displayImage(url, itemHolder.mImageViewCover,
                        ImageLoaderUtils.LIST_ICON_OPTIONS);
                // Rows are appended in list order, which keeps the view order equal to the index
                // captured in position.
                followedListLinearLayout.addView(itemFollowed);
            }
        }

    }

    /**
     * Builds the not-followed section. It has no GONE check, so each call appends a full set of
     * rows for every entry, and existing children are not removed.
     */
    private void unFollowedContentListAdapter() {
        // 未关注数量大于0时,显示未关注布局
        if (unFollowedList != null && unFollowedList.size() > 0) {
            unFollowedListLinearLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < unFollowedList.size(); i++) {
                LinearLayout itemUnFollowed = (LinearLayout) View.inflate(FollowedGuideActivity.this,
                        R.layout.item_teamexpert_listview, null);

                // A holder per row, as in the followed section.
                final ItemHolder itemHolder = new ItemHolder(FollowedGuideActivity.this);
                itemHolder.initView(itemUnFollowed);

                // Index into unFollowedList, used by this row's listeners.
                final int position = i;
                String name = ((SummaryModel) unFollowedList.get(i)).name;
                String location = ((SummaryModel) unFollowedList.get(i)).location;
                int videoNum = ((SummaryModel) unFollowedList.get(i)).itemCount;
                int fansNum = ((SummaryModel) unFollowedList.get(i)).followedCount;
                // As in the followed section, image must be non-null for every entry.
                String url = ((SummaryModel) unFollowedList.get(i)).image.getUrl();
                final String itemId = ((SummaryModel) unFollowedList.get(i)).id;

                // Same reply handling as the followed rows, but it reads the flag from
                // unFollowedList.
                final Response.Listener<BasicResult<String>> subsListener = new Response.Listener<BasicResult<String>>() {
                    @Override
                    public void onResponse(BasicResult<String> response) {
                        LorriDorLog.i("Code","Code:"+ response.getCode());
                        switch (response.getCode()) {
                            case 0:// 返回0表示操作成功
                                if (((SummaryModel) unFollowedList.get(position)).isSubscribed == 1) {// TRUE
                                    itemHolder.mButtonFollowState.setBackgroundResource(R.drawable.guide_followed_big);
                                    break;
                                } else {
                                    if (((SummaryModel) unFollowedList.get(position)).isSubscribed == 0) {// FALSE
                                        itemHolder.mButtonFollowState
                                                .setBackgroundResource(R.drawable.guide_unfollow_big);
                                        break;
                                    }
                                }
                                // 其他状态值继续显示提示信息

                            default:
                                Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                };
                // Same per-row parameter map as the followed section: userId for type 3, teamId
                // for type 4.
                final Map<String, String> params = new HashMap<String, String>();
                switch (((SummaryModel) unFollowedList.get(i)).type) {
                    case 3:
                        params.put("userId", ((SummaryModel) unFollowedList.get(i)).id);
                        break;
                    case 4:
                        params.put("teamId", ((SummaryModel) unFollowedList.get(i)).id);
                        break;
                }
                // Same toggle rules as the followed rows; a successful follow leaves the row in
                // this section.
                itemHolder.mButtonFollowState.setOnClickListener(new View.OnClickListener() {
                    // 添加关注响应事件
                    @Override
                    public void onClick(View v) {
                        String userId = Utils.getUserId(mContext);
                        // Logged-out taps go to the login schema with DATA_ID 4 and do nothing
                        // else.
                        if (userId == null || userId.isEmpty()) {
                            Bundle bd = new Bundle();
                            bd.putInt("DATA_ID", 4);  // 进入登陆注册页面
                            SchemaManager.getInstance().naviActivity(mContext, SchemaConts.SCHEMA_LOGIN, bd);
                        } else {
                            String url = "";
                            if (((SummaryModel) unFollowedList.get(position)).isSubscribed == 0) {// FALSE
                                switch (((SummaryModel) unFollowedList.get(position)).type) {
                                    case 3:
                                        url = "http://api.example/api/v2/user/follow";
                                        break;
                                    case 4:
                                        url = "http://api.example/api/v2/team/follow";
                                        break;
                                }
                                RequestQueue requestQueue = VolleyHelper.getInstance(mContext).getAPIRequestQueue();
                                GsonShupinRequest<BasicResult<String>> request = new GsonShupinRequest<BasicResult<String>>(
                                        Request.Method.POST, url, String.class, params, subsListener, null,
                                        FollowedGuideActivity.this);
                                // Queued before the flag flips to 1, as in the followed section.
                                requestQueue.add(request);
                                ((SummaryModel) unFollowedList.get(position)).isSubscribed = 1;// FALSE改为TRUE
                                // The followed image is shown immediately, before any server
                                // reply.
                                itemHolder.mButtonFollowState.setBackgroundResource(R.drawable.guide_followed_big);
                            } else {
                                if (((SummaryModel) unFollowedList.get(position)).isSubscribed == 1) {// TRUE
                                    switch (((SummaryModel) unFollowedList.get(position)).type) {
                                        case 3:
                                            url = "http://api.example/api/v2/user/unfollow";
                                            break;
                                        case 4:
                                            url = "http://api.example/api/v2/team/unfollow";
                                            break;
                                    }
                                    RequestQueue requestQueue = VolleyHelper.getInstance(mContext)
                                            .getAPIRequestQueue();
                                    GsonShupinRequest<BasicResult<String>> request = new GsonShupinRequest<BasicResult<String>>(
                                            Request.Method.POST, url, String.class, params, subsListener, null,
                                            FollowedGuideActivity.this);
                                    // The unfollow request is queued, and then the flag is
                                    // cleared.
                                    requestQueue.add(request);
                                    ((SummaryModel) unFollowedList.get(position)).isSubscribed = 0;// TRUE改为FALSE
                                    itemHolder.mButtonFollowState
                                            .setBackgroundResource(R.drawable.guide_unfollow_big);
                                }
                            }
                        }

                    }
                });

                itemHolder.mTextViewTitle.setText(name);
                itemHolder.mTextViewLocation.setText(location);
                itemHolder.mTextViewVideoNum.setText(String.format(mContext.getString(R.string.txt_video_count), videoNum));
                itemHolder.mTextViewFansNum.setText(String.format(mContext.getString(R.string.txt_fans_count),
                        fansNum));
                // Every row here starts with the unfollowed image, matching isSubscribed == 0 from
                // bindListData.
                itemHolder.mButtonFollowState.setBackgroundResource(R.drawable.guide_unfollow_big);
                ImageLoader.getInstance().displayImage(url, itemHolder.mImageViewCover,
                        ImageLoaderUtils.LIST_ICON_OPTIONS);
                // Appended in list order, keeping positions aligned with unFollowedList.
                unFollowedListLinearLayout.addView(itemUnFollowed);
            }
        }

    }
    

    /**
     * Holds one row's views. Each row gets its own holder, and nothing is recycled between rows.
     */
    class ItemHolder {
        public ImageView mImageViewCover;
        public ImageButton mButtonFollowState;
        public TextView mTextViewTitle;
        public TextView mTextViewLocation;
        public TextView mTextViewVideoNum;
        public TextView mTextViewFansNum;
        /**
         * Side length in pixels of the square cover image, fixed when the holder is constructed.
         */
        int width;

        public ItemHolder(Context context) {
            // 18.9% of the screen width, truncated, e.g. 1080 px gives 1080 × 0.189 = 204.12, so
            // 204.
            width = (int) (Utils.getScreenWidthPixels(context) * 0.189f);
        }

        /**
         * Must run before any holder field is used, since all fields are null until then.
         */
        public void initView(View convertView) {
            mImageViewCover = (ImageView) convertView.findViewById(R.id.iv_video_cover);
            ViewGroup.LayoutParams params = mImageViewCover.getLayoutParams();
            // Height and width are both set to width, so the cover is drawn as a square whatever
            // the row XML specifies.
            params.height = width;
            params.width = width;
            mImageViewCover.setLayoutParams(params);

            mTextViewTitle = (TextView) convertView.findViewById(R.id.tv_team_name);
            mTextViewLocation = (TextView) convertView.findViewById(R.id.tv_location);
            mTextViewVideoNum = (TextView) convertView.findViewById(R.id.tv_video_number);
            mTextViewFansNum = (TextView) convertView.findViewById(R.id.tv_fans_number);
            mButtonFollowState = (ImageButton) convertView.findViewById(R.id.btn_follow_state);
        }
    }

    /**
     * The null guard makes loader creation and initLoader run once per activity instance.
     */
    private void initFollowedGuideLoader(){
        if(mFollowedGuideLoader == null){
            // Assigned before initLoader because onCreateLoader returns this field.
            mFollowedGuideLoader = new FollowedGuideLoader(this);
            // Id 1 must match the id checked in onCreateLoader. If the LoaderManager already holds
            // a loader with this id, that loader is reused and onCreateLoader is not called.
            getSupportLoaderManager().initLoader(1, null, loaderCallbacks);
        }
    }
    
    /**
     * A field initializer, so the callbacks exist before onCreate passes them to initLoader.
     */
    LoaderManager.LoaderCallbacks<BasicResult<FollowedGuideModel>> loaderCallbacks = new LoaderManager.LoaderCallbacks<BasicResult<FollowedGuideModel>>() {
                
                // Rows already built are left in place when the loader resets.
                @Override
                public void onLoaderReset(Loader<BasicResult<FollowedGuideModel>> loader) {
                    
                }
                
                @Override
                public void onLoadFinished(Loader<BasicResult<FollowedGuideModel>> loader,
                        BasicResult<FollowedGuideModel> data) {
                    // A null result is ignored. Code 0 with null data also changes nothing on
                    // screen.
                    if(data != null){
                        switch(data.getCode()){
                            case 0:
                                if(data.getData() != null){
                                    // Split and sort first, then build the views, since
                                    // refreshData reads both lists.
                                    bindListData(data.getData().userList, data.getData().teamList);
                                    refreshData();
                                }
                                break;
                            default:
                                // Any nonzero code is passed to handleCode, and the lists stay
                                // untouched.
                                handleCode(data.getCode());
                                break;
                        }
                    }
                }
                
                @Override
                public Loader<BasicResult<FollowedGuideModel>> onCreateLoader(int id, Bundle args) {
                    // Any id other than 1 gets no loader.
                    if(id == 1){
                        return mFollowedGuideLoader;
                    }
                    return null;
                }
            };
    
    
    @Override
    public void onClick(View v) {
        // Only the enter button is handled here; any other view id is ignored.
        switch (v.getId()) {
          case R.id.enter_button:
              Intent intent = new Intent(this, MainActivity.class);
              // Forwards whatever extras launched this activity to MainActivity.
              intent.putExtras(getIntent().getExtras());
              startActivity(intent);
              break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start and session resume calls are paired with the page end and pause calls in
        // onPause, using the same tag.
        MobclickAgent.onPageStart(ANALYTICS_TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page period begun in onResume before pausing the analytics session.
        MobclickAgent.onPageEnd(ANALYTICS_TAG);
        MobclickAgent.onPause(this);
    }

}
