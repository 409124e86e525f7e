/*
 * Shows a detail screen for a dance event on top of the shared video screen, with a comment card,
 * a user header, stats labels and horizontally scrolling sections of picture tiles. onCreate looks
 * up the views, then fills the comment card and four tile sections from models built in code, then
 * calls requestData. Every click is routed through the single onClick switch on view id, which
 * either navigates through SchemaManager or posts a Volley request. The response listeners of
 * those requests change the inherited itemModel and restyle the tapped control, so itemModel and
 * mItemId are the state shared between clicks and responses.
 */
package lorridor.dancing.hzshupin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.download.view.DownloadButton;
import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.ImageModel;
import lorridor.dancing.hzshupin.model.SummaryCommentModel;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.network.GsonShupinRequest;
import lorridor.dancing.hzshupin.playback.EnjoyVideoActivity;
import lorridor.dancing.hzshupin.schema.SchemaConts;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.statistics.StatisticsParamMap;
import lorridor.dancing.hzshupin.statistics.UserEventAgent;
import lorridor.dancing.hzshupin.utils.ImageLoaderUtils;
import lorridor.dancing.hzshupin.utils.LorriDorLog;
import lorridor.dancing.hzshupin.utils.StringUtil;
import lorridor.dancing.hzshupin.utils.Utils;
import lorridor.dancing.hzshupin.view.CircularImage;
import lorridor.dancing.hzshupin.view.NoLineClickSpan;
import lorridor.dancing.hzshupin.view.dialog.ShareDialog;

import roboguice.inject.ContentView;

/**
 * RoboGuice applies this layout; every id looked up in initView has to exist in it or in the views
 * inflated there.
 */
@ContentView(R.layout.activity_new_dancing_detail)
public class EnjoyNewDancingActivity extends EnjoyVideoActivity {

    /**
     * Holds the simple class name, so renaming the class changes the tag value.
     */
    protected static final String ANALYTICS_TAG = EnjoyNewDancingActivity.class.getSimpleName();

    private RelativeLayout mDancingDatalLayout;
    private TextView mFlowersTv;
    private TextView mTeamsTv;
    private TextView mVideosTv;
    private LinearLayout mBaseContentLayout;

    private Button mSignUpBtn;
    private Button mVoteBtn;
    private Button mCampaignedBtn;

    private ImageView mFaceIv;
    private ImageView mVipIv;
    private TextView mUserNameTv;
    private TextView mUserDescTv;
    private Button mFollowBtn;
    private View view;

    private TextView mGiveFlowerTv;
    private FrameLayout mBootOperateLayout;

    private DownloadButton mDownTv;
    private TextView mDanceListTv;
    private TextView mAddCommontTv;

    private ScrollView mScrollviewlayout;
    private LinearLayout mButtonLayout;
    private RelativeLayout mEmptyLayout;
    private ImageView mEmptyIV;
    private TextView mEmptyTV;
    private LinearLayout mUserDataLayout;

    private RelativeLayout mRelativeLayoutComment;
    private LinearLayout mLinearLayoutCommentList;
    private LinearLayout mDancingOtherLayout;
    private Button mButtonCheckCommentMore;

    private LinearLayout mTeamsLinearLayout;
    private LinearLayout mVideoLinearLayout;
    private LinearLayout mLayoutINScrollview;

    private ShareDialog shareDialog;
    private Activity mActivity;
    private String noName;
    private TextView textViewContentTitle;

    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Reassigned in every bindGridItemData call to the icon's own params object, so after a bind
     * it refers to the last tile's icon.
     */
    LinearLayout.LayoutParams TeamIconLayoutParams;

    private static int TeamViewWidth = 0;
    private static int TeamViewHeight = 0;
    private static int TeamIconHeight = 0;
    private static int halfPadding = 0;

    private static int VideoViewHeight = 0;
    private static int VideoViewWidth = 0;
    private static int VideoIconHeight = 0;

    /**
     * Passed to bindOtherData and on to initScrollviewLayout, where only ITEM_TEAM makes the tile
     * row clear its children first.
     */
    private static int ITEM_TEAM = 0x1;
    private static int ITEM_VIDEO = 0x2;

    /**
     * Sent as the itemId parameter of the flower and collect requests and appended to the
     * comment-list link opened by the "check more" button.
     */
    private String mItemId;

    /**
     * Rewritten by each CommentTopHolder constructor as 13.6% of the screen width, truncated by
     * the int cast; e.g. 1080 px gives 146.88, stored as 146.
     */
    private int avater_width = 0;

    /**
     * Set true when the comment button is tapped while checkNetwork passes; nothing here resets
     * it.
     */
    private boolean btnCommentClick = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs first so the layout is attached before initView calls findViewById.
        super.onCreate(savedInstanceState);
        // Kept so the anonymous listeners and SchemaManager calls can pass the activity as their
        // context.
        mActivity = this;

        // Order matters: initView creates the comment card and finds mDancingOtherLayout, and both
        // bind steps in initLocalData write into those views.
        initView();
        initLocalData();
        requestData();
    }

    private void initLocalData() {
        // Read later by followUser and its listener to decide whether the author is a person or a
        // team.
        noName = getString(R.string.txt_no_name);

        mItemId = "1";
        BasicListModel<SummaryCommentModel> data = new BasicListModel<>();
        ArrayList<SummaryCommentModel> list = new ArrayList<>();
        // The bound runs from 0 to 3 inclusive, so four comments are added.
        for (int i=0;i<=3;i++) {
            SummaryCommentModel summaryCommentModel = new SummaryCommentModel();
            // addCommentView appends "000", so the time string handed on becomes "0001000".
            summaryCommentModel.createTime = "0001";
            summaryCommentModel.text = "测试";
            summaryCommentModel.authorUserAvatar = "http://img.example/face/23_210.jpg";
            summaryCommentModel.authorUserNickname = "测试";
            // A non-null replyToUserId sends each comment down the reply branch, which shows both
            // names joined by "@".
            summaryCommentModel.replyToUserId = "112";
            summaryCommentModel.replyToUserNickname = "回复给";
            list.add(summaryCommentModel);
        }
        data.setList(list);
        bindCommentData(data);

        SummaryModel summaryModel = new SummaryModel();
        summaryModel.name = "参赛舞队";
        // Opened by the section's "check more" button in bindOtherData.
        summaryModel.set__url("http://www.example/video/play?id=A60eEY");
        summaryModel.subList = new ArrayList<>();
        for (int i=0;i<3;i++) {
        SummaryModel summaryModel1 = new SummaryModel();
        summaryModel1.name = "测试";
        ImageModel imageModel = new ImageModel();
            // Starts with "http", so bindGridItemData loads it through ImageLoader rather than
            // reading it as a resource id.
            imageModel.url = "http://img.example/post/f3/dd/3b931e97bac59a9f1df970433380974a.jpg!230";
        summaryModel1.image = imageModel;
            summaryModel.subList.add(summaryModel1);
        }
        // Each call inflates and appends a new section, so this one model produces four sections
        // in order: one with the team tag and three with the video tag.
        bindOtherData(summaryModel, ITEM_TEAM);
        bindOtherData(summaryModel, ITEM_VIDEO);
        bindOtherData(summaryModel, ITEM_VIDEO);
        bindOtherData(summaryModel, ITEM_VIDEO);
    }

    private void requestData() {
    }

    /**
     * Looks up the views, builds the comment card and registers this activity as the click
     * listener for the action buttons.
     */
    private void initView() {
        mScrollviewlayout = (ScrollView) findViewById(R.id.new_dancing_detail_scrollview);
        mBaseContentLayout = (LinearLayout) findViewById(R.id.new_dancing_detail_base_content_layout);

        mUserDataLayout = (LinearLayout) findViewById(R.id.new_dancing_detail_user_layout);
        mDancingOtherLayout = (LinearLayout) findViewById(R.id.new_dancing_detail_datas_layout);

        mBootOperateLayout = (FrameLayout) findViewById(R.id.item_operator);
        mEmptyLayout = (RelativeLayout) findViewById(R.id.rlyt_blank);

        mDancingDatalLayout = (RelativeLayout) findViewById(R.id.new_dancing_detail_layout);

        // The comment card is inflated on its own rather than taken from the content layout, then
        // appended to the base content; bindCommentData later fills mLinearLayoutCommentList
        // inside it.
        mRelativeLayoutComment = (RelativeLayout) View.inflate(this, R.layout.view_video_top, null);
        mLinearLayoutCommentList = (LinearLayout) mRelativeLayoutComment.findViewById(R.id.llyt_video_content_top);
        mButtonCheckCommentMore = (Button) mRelativeLayoutComment.findViewById(R.id.btn_check_more);
        mBaseContentLayout.addView(mRelativeLayoutComment);

        // These lookups are scoped to the user header container, so an id also used elsewhere in
        // the layout resolves to the view inside that header.
        mFaceIv = (ImageView) mUserDataLayout.findViewById(R.id.iv_user_avatar);
        mVipIv = (ImageView) mUserDataLayout.findViewById(R.id.iv_user_vip);
        mUserNameTv = (TextView) mUserDataLayout.findViewById(R.id.tv_user_name);
        mUserDescTv = (TextView) mUserDataLayout.findViewById(R.id.tv_user_desc);
        mFollowBtn = (Button) mUserDataLayout.findViewById(R.id.btn_follow);
        view = (View) mUserDataLayout.findViewById(R.id.view_line_grey);
        // The grey divider in the user header is hidden on this screen.
        view.setVisibility(View.GONE);

        mFlowersTv = (TextView) mDancingDatalLayout.findViewById(R.id.new_dancing_detail_flowers);
        mTeamsTv = (TextView) mDancingDatalLayout.findViewById(R.id.new_dancing_detail_teams);
        mVideosTv = (TextView) mDancingDatalLayout.findViewById(R.id.new_dancing_detail_videos);

        mButtonLayout = (LinearLayout) findViewById(R.id.new_dancing_detail_button_layout);
        mSignUpBtn = (Button) mButtonLayout.findViewById(R.id.new_dancing_detail_sign_btn);
        mVoteBtn = (Button) mButtonLayout.findViewById(R.id.new_dancing_detail_vote_btn);
        mCampaignedBtn = (Button) mButtonLayout.findViewById(R.id.new_dancing_detail_campaignedn_btn);

        mEmptyTV = (TextView) mEmptyLayout.findViewById(R.id.tv_blank_tips);
        mEmptyIV = (ImageView) mEmptyLayout.findViewById(R.id.iv_empty_icon);

        mGiveFlowerTv = (TextView) mBootOperateLayout.findViewById(R.id.tv_give_flower);
        mDownTv = (DownloadButton) mBootOperateLayout.findViewById(R.id.tv_add_download);
        mDanceListTv = (TextView) mBootOperateLayout.findViewById(R.id.tv_add_dancing_list);
        mAddCommontTv = (TextView) mBootOperateLayout.findViewById(R.id.tv_add_comment);

        // All these views share this activity's onClick, which tells them apart by id, so a new
        // button needs a matching case there.
        mSignUpBtn.setOnClickListener(this);
        mVoteBtn.setOnClickListener(this);
        mCampaignedBtn.setOnClickListener(this);
        mFaceIv.setOnClickListener(this);
        mFollowBtn.setOnClickListener(this);
        mButtonCheckCommentMore.setOnClickListener(this);
        mGiveFlowerTv.setOnClickListener(this);
        mDownTv.setOnClickListener(this);
        mDanceListTv.setOnClickListener(this);
        mAddCommontTv.setOnClickListener(this);

        setTitle("恰恰新舞会");
    }

    @Override
    public void onClick(View v) {
        // The parent handles its own ids first; ids it also knows still fall through to the switch
        // below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_check_more:
                // Opens the comment list for the current item by passing mItemId as the id query
                // parameter.
                SchemaManager.getInstance().naviActivity(mActivity, "tv.lorridor://nsvideo/item/comment?id=" + mItemId, null);
                break;
            case R.id.tv_title_right:
                // A share dialog is only built when the item model and its share data are both
                // present; otherwise the tap does nothing.
                if (itemModel != null && itemModel.get__share() != null) {
                    shareDialog = new ShareDialog(this, v, itemModel.get__share(), currentSchema, false);
                }
                break;
            case R.id.tv_give_flower:
                // Without a loaded item model the flower tap is ignored, because the response
                // listener updates itemModel.flowerCount.
                if(null!=itemModel){
                    giveFlowers();
                }
                break;
            case R.id.tv_add_dancing_list:
               addDancingList();
                break;
            case R.id.btn_follow:
                followUser();
                break;
            case R.id.tv_add_comment:
                // The comment tap does nothing offline; the statistics event is only sent when
                // currentSchema is non-empty.
                if (checkNetwork()) {
                    btnCommentClick = true;
                    if (currentSchema != null && !currentSchema.isEmpty()) {//统计用户是否留下评论
                        UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("enter", null, currentSchema, null));
                    }
                    Bundle data = new Bundle();
                    data.putBoolean("tv.lorridor.data", true);
                }
                break;
            case R.id.btn_practice://按条目链接跳转
                if (currentSchema != null && !currentSchema.isEmpty()) {
                    UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("enter", null, currentSchema, null));
                }
                    // The tapped view's tag carries the SummaryModel whose URL is opened; a view
                    // with no tag only records the statistics event.
                    SummaryModel itemModelTemp = (SummaryModel)v.getTag();
                if (itemModelTemp != null) {
                    SchemaManager.getInstance().naviActivity(mActivity, itemModelTemp.get__url(), null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Overridden with an empty body, so the parent's play-count loader setup does nothing on this
     * screen.
     */
    @Override
    protected void initReportPlayCountLoader() {

    }

    /**
     * Posts a flower for mItemId; only code 0 changes local state, and every other code shows the
     * server message as a toast.
     */
    private void giveFlowers() {
        //给花朵回调
        Response.Listener<BasicResult<String>> giveFlowerListener = new Response.Listener<BasicResult<String>>() {
            @Override
            public void onResponse(BasicResult<String> response) {
                switch (response.getCode()) {
                    case 0:
                        // Code 0 adds one to the local flower count, then the label and icon
                        // switch to the given state, so the final text is the given-state string.
                        itemModel.flowerCount = itemModel.flowerCount + 1;
                        mGiveFlowerTv.setText(StringUtil.formatCount(String.valueOf(itemModel.flowerCount)));
                        mGiveFlowerTv.setText(R.string.txt_flower_given);
                        mGiveFlowerTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_flower_given, 0, 0);
                        break;
                    default:
                        Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("itemId", mItemId);

        RequestQueue queue = VolleyHelper.getInstance(mContext.getApplicationContext()).getAPIRequestQueue();

        // The anonymous TypeToken subclass keeps the generic type BasicResult<String> so Gson can
        // parse the body into it.
        GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<>(Request.Method.POST, "http://api.example/api/v2/item/sendFlower", new TypeToken<BasicResult<String>>() {
        }.getType(), params, giveFlowerListener, null, mActivity);
        queue.add(gsonRequest);

    }

    /**
     * Follows or unfollows the item's author once itemModel is loaded; a logged-out user is sent
     * to the login screen with DATA_ID 0x04 and no request is sent.
     */
    private void followUser() {
        if (itemModel != null) {
            Response.Listener<BasicResult<String>> listener = new Response.Listener<BasicResult<String>>() {
                @Override
                public void onResponse(BasicResult<String> response) {
                    LorriDorLog.i("Code", "Code:" + response.getCode());
                    // Codes 0, 202000 and 205001 are treated as success and flip the follow flag;
                    // any other code shows the server message and leaves the state unchanged.
                    switch (response.getCode()) {
                        case 0:
                        case 202000:
                        case 205001:
                            // The listener repeats the same person-or-team choice as the request
                            // below, so the flag it flips matches the endpoint that was called.
                            if (itemModel.authorUser != null && !itemModel.authorUser.nickname.equals(noName)) {
                                if (itemModel.authorUser.isFollowed == 1) {
                                    itemModel.authorUser.isFollowed = 0;
                                    mFollowBtn.setBackgroundResource(R.drawable.guide_unfollow_big);
                                } else {
                                    itemModel.authorUser.isFollowed = 1;
                                    mFollowBtn.setBackgroundResource(R.drawable.guide_followed_big);
                                }
                            } else if (itemModel.authorTeam != null) {
                                if (itemModel.authorTeam.isFollowed == 1) {
                                    itemModel.authorTeam.isFollowed = 0;
                                    mFollowBtn.setBackgroundResource(R.drawable.guide_unfollow_big);
                                } else {
                                    itemModel.authorTeam.isFollowed = 1;
                                    mFollowBtn.setBackgroundResource(R.drawable.guide_followed_big);
                                }
                            }
                            break;
                        default:
                            Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            };
            String userId = Utils.getUserId(mContext);
            if (userId == null || userId.isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putInt("DATA_ID", 0x04);
                SchemaManager.getInstance().naviActivity(mContext, SchemaConts.SCHEMA_LOGIN, bundle);
                return;
            }
            //个人与团队
            if (itemModel.authorUser != null && !itemModel.authorUser.nickname.equals(noName)) {
                Map<String, String> params = new HashMap<>();
                params.put("userId", itemModel.authorUser.uid);
                // Only isFollowed values 0 and 1 send a request, picking follow for 0 and unfollow
                // for 1; any other value sends nothing.
                if (itemModel.authorUser.isFollowed == 0) {
                    RequestQueue queue = VolleyHelper.getInstance(mContext.getApplicationContext()).getAPIRequestQueue();
                    GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<>(Request.Method.POST, "http://api.example/api/v2/user/follow", new TypeToken<BasicResult<String>>() {
                    }.getType(), params, listener, null, this);
                    queue.add(gsonRequest);
                } else if (itemModel.authorUser.isFollowed == 1) {
                    RequestQueue queue = VolleyHelper.getInstance(mContext.getApplicationContext()).getAPIRequestQueue();
                    GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<>(Request.Method.POST, "http://api.example/api/v2/user/unfollow", new TypeToken<BasicResult<String>>() {
                    }.getType(), params, listener, null, this);
                    queue.add(gsonRequest);
                }
            } else if (itemModel.authorTeam != null) {
                Map<String, String> params = new HashMap<>();
                params.put("teamId", itemModel.authorTeam.teamId);
                // The team path works the same way, sending teamId instead of userId to the team
                // endpoints.
                if (itemModel.authorTeam.isFollowed == 0) {
                    RequestQueue queue = VolleyHelper.getInstance(mContext.getApplicationContext()).getAPIRequestQueue();
                    GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<>(Request.Method.POST, "http://api.example/api/v2/team/follow", new TypeToken<BasicResult<String>>() {
                    }.getType(), params, listener, null, this);
                    queue.add(gsonRequest);
                } else if (itemModel.authorTeam.isFollowed == 1) {
                    RequestQueue queue = VolleyHelper.getInstance(mContext.getApplicationContext()).getAPIRequestQueue();
                    GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<>(Request.Method.POST, "http://api.example/api/v2/team/unfollow", new TypeToken<BasicResult<String>>() {
                    }.getType(), params, listener, null, this);
                    queue.add(gsonRequest);
                }
            }
        }
    }

    /**
     * Toggles whether the item is in the user's dance list, sending uncollect when already
     * subscribed and collect otherwise; logged-out users go to jumpToLogin first.
     */
    private void addDancingList() {
        if (itemModel != null) {
            Response.Listener<BasicResult<String>> listener = new Response.Listener<BasicResult<String>>() {
                @Override
                public void onResponse(BasicResult<String> response) {
                    LorriDorLog.i("Code", "Code:" + response.getCode());
                    switch (response.getCode()) {
                        // Codes 0 and 100409 both count as success; e.g. with collectCount 5 and
                        // not subscribed, a collect reply sets isSubscribed true and collectCount
                        // 6.
                        case 0:
                        case 100409:
                            if (itemModel.isSubscribed == false) {
                                itemModel.isSubscribed = true;
                                itemModel.collectCount = itemModel.collectCount + 1;
                                mDanceListTv.setText(R.string.txt_dancing_list_added);
                                mDanceListTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_dancing_list_added, 0, 0);
                                // This second setText replaces the label set above, so the text
                                // shown is the formatted count.
                                mDanceListTv.setText(StringUtil.formatCount(String.valueOf(itemModel.collectCount)));
                            } else {
                                // On an uncollect reply the count drops by one and the add-state
                                // icon returns.
                                itemModel.isSubscribed = false;
                                itemModel.collectCount = itemModel.collectCount - 1;
                                mDanceListTv.setText(R.string.txt_dancing_list_add);
                                mDanceListTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_dancing_list_add, 0, 0);
                                mDanceListTv.setText(StringUtil.formatCount(String.valueOf(itemModel.collectCount)));
                            }
                            break;
                        default:
                            Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            };
            String userId = Utils.getUserId(mContext);
            if (userId == null || userId.isEmpty()) {
                jumpToLogin();
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("itemId", mItemId);
            if (itemModel.isSubscribed) {
                RequestQueue queue = VolleyHelper.getInstance(mContext.getApplicationContext()).getAPIRequestQueue();
                GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<>(Request.Method.POST, "http://api.example/api/v2/item/uncollect", new TypeToken<BasicResult<String>>() {
                }.getType(), params, listener, null, this);
                queue.add(gsonRequest);
            } else {
                RequestQueue queue = VolleyHelper.getInstance(mContext.getApplicationContext()).getAPIRequestQueue();
                GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<>(Request.Method.POST, "http://api.example/api/v2/item/collect", new TypeToken<BasicResult<String>>() {
                }.getType(), params, listener, null, this);
                queue.add(gsonRequest);
            }
        }
    }

    @Override
    public void enableRightTextView(String btnTxt) {
        super.enableRightTextView(btnTxt, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Acts only when the scroll view is not already gone, so repeated calls do not add another
     * retry listener; it swaps the content for the network-disconnect message.
     */
    private void showEmptyView() {
        if (mScrollviewlayout.getVisibility() != View.GONE) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mScrollviewlayout.setVisibility(View.GONE);
            mEmptyTV.setText(R.string.error_net_work_disconnect);
            mEmptyIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestData();
                }
            });
        }
    }
    /**
     * The reverse of showEmptyView; the visibility check makes a second call a no-op.
     */
    private void dismissEmptyView() {
        if (mScrollviewlayout.getVisibility() != View.VISIBLE) {
            mEmptyLayout.setVisibility(View.GONE);
            mScrollviewlayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the stats block and sets its three labels, each ending in a colon.
     */
    private void bindDancingDetailData() {
        mDancingDatalLayout.setVisibility(View.VISIBLE);
        mFlowersTv.setText(getResources().getString(R.string.dancing_activity_detail_flosers_txt) + ":");
        mTeamsTv.setText(getResources().getString(R.string.dancing_activity_detail_teams_txt) + ":");
        mVideosTv.setText(getResources().getString(R.string.dancing_activity_detail_video_txt) + ":");
    }

    /**
     * The null check makes repeat calls return early once both rows exist; each row comes from its
     * own inflation and starts hidden.
     */
    private void initGridList() {
        if ((mVideoLinearLayout != null) && (mTeamsLinearLayout !=null)) {
            return;
        }
        viewTeamScrollview = View.inflate(mActivity, R.layout.view_dancing_scrollview, null);
        mTeamsLinearLayout = (LinearLayout) viewTeamScrollview.findViewById(R.id.new_dancing_content_layout);
        mTeamsLinearLayout.setVisibility(View.GONE);

        viewVideoScrollview = View.inflate(mActivity, R.layout.view_dancing_scrollview, null);
        mVideoLinearLayout = (LinearLayout) viewVideoScrollview.findViewById(R.id.new_dancing_content_layout);
        mVideoLinearLayout.setVisibility(View.GONE);
    }

    /**
     * Inflates a new scroll row into parent and returns its inner content layout, hidden until
     * tiles are added.
     */
    private LinearLayout getLayoutInScrollView(LinearLayout parent) {
        View viewScrollview = View.inflate(mActivity, R.layout.view_dancing_scrollview, null);
        parent.addView(viewScrollview);
        // findViewById searches the whole parent and returns the first match, so parent should not
        // already hold another row with this id; bindOtherData passes a freshly cleared container.
        LinearLayout mLayoutINScrollview = (LinearLayout) parent.findViewById(R.id.new_dancing_content_layout);
        mLayoutINScrollview.setVisibility(View.GONE);
        return mLayoutINScrollview;
    }
    /**
     * Filled by initGridList, which keeps the inflated roots in these fields.
     */
    private View viewTeamScrollview;
    private View viewVideoScrollview;

    /**
     * Adds one tile per model to a new row; the row only becomes visible once a tile is added, so
     * an empty list leaves it hidden.
     */
    private void initScrollviewLayout(LinearLayout parent, List<SummaryModel> list,  int tag) {
        LinearLayout mLayoutINScrollview = getLayoutInScrollView(parent);
        if (tag == ITEM_TEAM)
            mLayoutINScrollview.removeAllViews();

        for (SummaryModel summaryModel : list) {
            mLayoutINScrollview.addView(bindGridItemData(summaryModel));
            mLayoutINScrollview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one picture-and-name tile; tapping it opens the model's URL with the model name
     * passed as "title".
     */
    private View bindGridItemData(final SummaryModel summaryModel) {
        View view = View.inflate(mActivity, R.layout.item_grid_picture_text, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", summaryModel.name);
                SchemaManager.getInstance().naviActivity(mActivity, summaryModel.get__url(), bundle);
            }
        });

        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        view.setLayoutParams(marginLayoutParams);
        TextView textViewName = (TextView) view.findViewById(R.id.tv_ablum_item);
        ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
        // The cast requires the icon's parent in item_grid_picture_text to be a LinearLayout; the
        // icon is set to wrap its content in both directions.
        TeamIconLayoutParams = (LinearLayout.LayoutParams) icon.getLayoutParams();
        TeamIconLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        TeamIconLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        icon.setLayoutParams(TeamIconLayoutParams);

        textViewName.setText(summaryModel.name);
        // A URL starting with "http" is loaded remotely; any other string is parsed with
        // Integer.valueOf as a drawable id, which throws NumberFormatException if it is not
        // numeric, and a null image keeps the layout's default icon.
        if (summaryModel.image != null && summaryModel.image.getUrl().startsWith("http")) {
            ImageLoader.getInstance().displayImage(summaryModel.image.getUrl(), icon, ImageLoaderUtils.CHANNEL_ICON_OPTIONS);
        } else if (summaryModel.image != null) {
            icon.setImageResource(Integer.valueOf(summaryModel.image.getUrl()));
        }
        return view;
    }

    /**
     * Inflates a titled section from the same layout as the comment card, wires its "check more"
     * button to the section URL and appends it to mDancingOtherLayout.
     */
    private void bindOtherData(final SummaryModel summaryModelItem, int tag) {
        View recommendItem = View.inflate(this, R.layout.view_video_top, null);
        LinearLayout recommendItemContent = (LinearLayout) recommendItem.findViewById(R.id.llyt_video_content_top);
        // Clearing the inflated container first leaves the new scroll row as its only child, which
        // the id lookup in getLayoutInScrollView relies on.
        recommendItemContent.removeAllViews();
        TextView mTextViewContentTitle = (TextView) recommendItem.findViewById(R.id.tv_content_title);
        mTextViewContentTitle.setText(summaryModelItem.name);
        recommendItem.findViewById(R.id.btn_check_more).setVisibility(View.VISIBLE);
        recommendItem.findViewById(R.id.btn_check_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", summaryModelItem.name);
                SchemaManager.getInstance().naviActivity(EnjoyNewDancingActivity.this, summaryModelItem.get__url(), bundle);
            }
        });

        // A section without a sub-list is still appended, but hidden.
        if (summaryModelItem != null && summaryModelItem.subList != null) {
            recommendItem.setVisibility(View.VISIBLE);
            initScrollviewLayout(recommendItemContent, summaryModelItem.subList, tag);
            recommendItemContent.setVisibility(View.VISIBLE);
        } else {
            recommendItem.setVisibility(View.GONE);
        }
        mDancingOtherLayout.addView(recommendItem);
    }

    /**
     * Sets the card title, then rebuilds the list from scratch so a repeat call does not duplicate
     * rows.
     */
    private void bindCommentData(BasicListModel<SummaryCommentModel> data) {
        textViewContentTitle = (TextView) mRelativeLayoutComment.findViewById(R.id.tv_content_title);
        textViewContentTitle.setText(R.string.txt_item_comment);

        mLinearLayoutCommentList.removeAllViews();
        // A null model, a null list or an empty list shows one placeholder row and returns before
        // the "check more" button is made visible.
        if (data == null || data.getList() == null || data.getList().size() == 0) {
            mLinearLayoutCommentList.addView(emptyView(R.drawable.ic_empty_feed, R.string.txt_item_comment_empty));
            return;
        }

        mButtonCheckCommentMore.setVisibility(View.VISIBLE);
        // Rows are added in list order, one addCommentView call per comment.
        for (int i = 0; i < data.getList().size(); i++) {
            addCommentView(data.getList().get(i));
        }
    }

    /**
     * Builds one comment row with time, text, avatar and a name line whose nicknames link to user
     * home pages, then appends it to the comment list.
     */
    private void addCommentView(final SummaryCommentModel summaryCommentModel) {
        CommentTopHolder commentTopHolder = new CommentTopHolder();
        commentTopHolder.initView();

        commentTopHolder.mTextViewPostTime.setText(StringUtil.friendly_time(summaryCommentModel.createTime + "000"));
        commentTopHolder.mTextViewPostAction.setText(summaryCommentModel.text);

        // A new holder's avatar has no tag, so the image is requested for every new row; the check
        // only skips reloads when the tag already equals the URL.
        if (commentTopHolder.mUserAvatar.getTag() == null || !commentTopHolder.mUserAvatar.getTag().equals(summaryCommentModel.authorUserAvatar)) {
            ImageLoader.getInstance().displayImage(summaryCommentModel.authorUserAvatar, commentTopHolder.mUserAvatar, ImageLoaderUtils.USER_AVATER_OPTIONS);
        }

        // With a reply id the name line reads author@reply; e.g. author "A" and reply target "B"
        // give "A@B" with both names linked.
        if (summaryCommentModel.replyToUserId != null) {//评论明细中有回复ID
            // An empty nickname, or one equal to the no-name string, is shown as plain text with
            // no link.
            if (StringUtil.isEmpty(summaryCommentModel.authorUserNickname) || summaryCommentModel.authorUserNickname.equals(getString(R.string.txt_no_name_1))) {
                commentTopHolder.mTextViewUserName.setText(summaryCommentModel.authorUserNickname);
            } else {//用户昵称
                SpannableString spStr = new SpannableString(summaryCommentModel.authorUserNickname);
                NoLineClickSpan clickSpan = new NoLineClickSpan(mContext, SchemaConts.SCHEMA_USER_HOME + summaryCommentModel.authorUserId);
                // The span covers the whole nickname, so a tap anywhere on it opens that user's
                // home schema.
                spStr.setSpan(clickSpan, 0, spStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                commentTopHolder.mTextViewUserName.setText(spStr);
            }
            commentTopHolder.mTextViewUserName.append("@");

            if (summaryCommentModel.replyToUserNickname == null || summaryCommentModel.replyToUserNickname.equals(getString(R.string.txt_no_name_1))) {
                // A null reply nickname appends an empty string, leaving the line as author
                // followed by "@".
                commentTopHolder.mTextViewUserName.append(summaryCommentModel.replyToUserNickname == null ? "" : summaryCommentModel.replyToUserNickname);
            } else {//回复的用户昵称
                SpannableString spStrReply = new SpannableString(summaryCommentModel.replyToUserNickname);
                NoLineClickSpan clickSpanReply = new NoLineClickSpan(mContext, SchemaConts.SCHEMA_USER_HOME + summaryCommentModel.replyToUserId);
                spStrReply.setSpan(clickSpanReply, 0, spStrReply.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                commentTopHolder.mTextViewUserName.append(spStrReply);
            }
        } else {//评论没有回复ID
            if (StringUtil.isEmpty(summaryCommentModel.authorUserNickname) || summaryCommentModel.authorUserNickname.equals(getString(R.string.txt_no_name_1))) {
                commentTopHolder.mTextViewUserName.setText(summaryCommentModel.authorUserNickname);
            } else {//用户昵称
                SpannableString spStr = new SpannableString(summaryCommentModel.authorUserNickname);
                NoLineClickSpan clickSpan = new NoLineClickSpan(mContext, SchemaConts.SCHEMA_USER_HOME + summaryCommentModel.authorUserId);
                spStr.setSpan(clickSpan, 0, spStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                commentTopHolder.mTextViewUserName.setText(spStr);
            }
        }

        commentTopHolder.mTextViewUserName.setClickable(true);
        commentTopHolder.mTextViewUserName.setLinkTextColor(mContext.getResources().getColor(R.color.color_hyperlink_bule));
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the nickname
        // links would not respond.
        commentTopHolder.mTextViewUserName.setMovementMethod(LinkMovementMethod.getInstance());//响应点击事件的

        // The per-comment reply button is hidden in this preview list.
        commentTopHolder.mTextViewReply.setVisibility(View.GONE);
        mLinearLayoutCommentList.addView(commentTopHolder.view);
    }

    /**
     * Builds a centered placeholder with the icon above the text, styled through a
     * ContextThemeWrapper, using the default padding dimension for both the padding and the icon
     * gap.
     */
    private View emptyView(int drawableResId, int strResId) {
        int padding = getResources().getDimensionPixelSize(R.dimen.default_padding);

        TextView textViewEmpty = new TextView(new ContextThemeWrapper(mContext, R.style.txt_style_grey_medium));
        textViewEmpty.setText(strResId);
        textViewEmpty.setCompoundDrawablesWithIntrinsicBounds(0, drawableResId, 0, 0);
        textViewEmpty.setCompoundDrawablePadding(padding);
        textViewEmpty.setPadding(padding, padding, padding, padding);
        textViewEmpty.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        textViewEmpty.setGravity(Gravity.CENTER);
        return textViewEmpty;
    }

    /**
     * An inner, non-static class so it can inflate with the activity and write the outer
     * avater_width field; construct it, then call initView before reading any of the view fields.
     */
    class CommentTopHolder {
        public View view;
        public CircularImage mUserAvatar;
        public TextView mTextViewUserName;
        public TextView mTextViewPostTime;
        public TextView mTextViewPostAction;
        public TextView mTextViewReply;

        public CommentTopHolder() {
        	view = View.inflate(EnjoyNewDancingActivity.this, R.layout.item_item_comment, null);
        	// Recomputed on each construction, so every holder leaves the shared width at the
        	// current screen size.
        	avater_width = (int) (Utils.getScreenWidthPixels(mContext)*0.136f);
		}

        /**
         * Finds the row's subviews and makes the avatar a square avater_width pixels wide.
         */
        public void initView() {
            mUserAvatar = (CircularImage)view.findViewById(R.id.iv_user_avatar);
            ViewGroup.LayoutParams avatarLayoutParams = mUserAvatar.getLayoutParams();
        	avatarLayoutParams.width = avater_width;
        	avatarLayoutParams.height = avater_width;
            mUserAvatar.setLayoutParams(avatarLayoutParams);

            mTextViewUserName = (TextView) view.findViewById(R.id.tv_user_name);
            mTextViewPostTime = (TextView) view.findViewById(R.id.tv_post_time);
            mTextViewPostAction = (TextView) view.findViewById(R.id.tv_post_content);
            mTextViewReply = (TextView)view.findViewById(R.id.tv_reply_this_comment);

            // getLayoutParams returns the same object changed above, so these assignments repeat
            // the same values.
            ViewGroup.LayoutParams relatedContentLayoutParams = mUserAvatar.getLayoutParams();
            relatedContentLayoutParams.width = avater_width;
            relatedContentLayoutParams.height = avater_width;
        }
    }
}
