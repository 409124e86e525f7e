/*
 * Shows the detail page for one performance video on top of the playback base class
 * EnjoyVideoActivity, which supplies itemModel, mediaId, currentSchema and playVideo. onCreate
 * reads the item id from the launching URI and builds the comment panel. It then calls getData,
 * which starts three loaders keyed by LoaderIDConstant ids: video info, the top lesson list and
 * the top comments. Their callbacks fill the header, the practice button and the comment rows.
 * itemModel is the shared state: the follow, flower and dancing-list actions read it before
 * posting a Volley request, and their success listeners change its flags and counters in place.
 * When the info load returns null and mediaId is not -1, title and author are shown offline
 * instead of the retry view.
 */
package lorridor.dancing.hzshupin.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.download.manage.DownloadManager;
import lorridor.dancing.hzshupin.download.manage.DownloadTask;
import lorridor.dancing.hzshupin.download.view.DownloadButton;
import lorridor.dancing.hzshupin.loader.ItemCommentListLoader;
import lorridor.dancing.hzshupin.loader.ItemLessonListLoader;
import lorridor.dancing.hzshupin.loader.ReportPlayCountLoader;
import lorridor.dancing.hzshupin.loader.VideoInfoLoader;
import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.CounterModel;
import lorridor.dancing.hzshupin.model.ItemModel;
import lorridor.dancing.hzshupin.model.SummaryCommentModel;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.network.GsonShupinRequest;
import lorridor.dancing.hzshupin.playback.EnjoyVideoActivity;
import lorridor.dancing.hzshupin.request.ItemCommentListRequest;
import lorridor.dancing.hzshupin.request.VideoListRequestBean;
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
import roboguice.inject.InjectView;

/**
 * 才艺详情页
 */
@ContentView(R.layout.activity_enjoy_video)
public class EnjoyVideoDetailActivity extends EnjoyVideoActivity implements
        LoaderManager.LoaderCallbacks<BasicResult<ItemModel>>,
        ItemLessonListLoader.ItemLessonListCallbackListener, ReportPlayCountLoader.ReportPlayCountLoaderListener, ItemCommentListLoader.ItemCommentListCallbackListener {

    /**
     * Page name given to the analytics agent; onResume starts the page under this name and onPause
     * ends it, so the two must stay paired.
     */
    protected static final String ANALYTICS_TAG = "EnjoyVideoDetailActivity";

    //顶部
    @InjectView(R.id.tv_video_play_times)
    private TextView mTextViewPlayTimes;
    @InjectView(R.id.tv_video_flower_count)
    private TextView mTextViewFlowerCount;
    @InjectView(R.id.tv_video_collect_count)
    private TextView mTextViewCollectCount;
    @InjectView(R.id.tv_give_flower)
    private TextView mTextViewGiveFlower;
    @InjectView(R.id.tv_add_dancing_list)
    private TextView mTextViewAddDancingList;
    @InjectView(R.id.tv_video_name)
    private TextView mTextViewName;

    //Download 相关
    @InjectView(R.id.tv_add_download)
    private DownloadButton mTextViewDownload;

    //中部
    @InjectView(R.id.scrollview_content)
    private View mScrollViewContent;
    @InjectView(R.id.btn_practice)
    private Button mButtonPractice;
    @InjectView(R.id.tv_user_name)
    private TextView mTextViewUserName;
    @InjectView(R.id.tv_user_desc)
    private TextView mTextViewUserDesc;
    @InjectView(R.id.iv_user_avatar)
    private CircularImage mImageViewUserAvater;
    @InjectView(R.id.btn_follow)
    private Button mImageButtonFollow;
    @InjectView(R.id.iv_user_vip)
    private ImageView mImageViewVip;
    @InjectView(R.id.tv_add_comment)
    private TextView mTextViewAddComment;
    @InjectView(R.id.item_operator)
    private FrameLayout mFrameLayoutItemOperator;


    //中部 评论区域
    @InjectView(R.id.linearlayout_content)
    private LinearLayout mLinearLayoutContent;
    /**
     * Comment panel inflated from view_video_top in initView and appended to the content layout by
     * code rather than injected, so it is null until initView has run.
     */
    private RelativeLayout mRelativeLayoutComment;
    /**
     * Holds the top comment rows; bindCommentData empties it before every refill, so a restarted
     * comment load replaces the rows instead of stacking them.
     */
    private LinearLayout mLinearLayoutCommentList;
    /**
     * Made visible when at least one comment arrives and opens the full comment page for mItemId;
     * nothing in this class hides it again.
     */
    private Button mButtonCheckCommentMore;

    //无数据显示
    @InjectView(R.id.rlyt_blank)
    private View mEmptyView;
    @InjectView(R.id.iv_empty_icon)
    private ImageView mImageViewIcon;
    @InjectView(R.id.tv_blank_tips)
    private TextView mTextViewBlankTips;

    /**
     * Replaced with a new instance on every initItemCommentListLoader call, and
     * onCreatedItemCommentListCallback hands this field to the LoaderManager, so it must be
     * assigned before the loader is started.
     */
    private ItemCommentListLoader mItemCommentListLoader;
    private ItemLessonListLoader mItemLessonListLoader;
    /**
     * Created only once and then kept, so every initReportPlayCountLoader call reuses the same
     * loader object.
     */
    private ReportPlayCountLoader mReportPlayCountLoader;
    private VideoInfoLoader mVideoInfoLoader;
    /**
     * Lesson list request rebuilt with addTop3Data for mItemId on each initItemLessonListLoader
     * call.
     */
    private VideoListRequestBean videoListRequestBean;
    /**
     * Taken from the id query parameter of the launching URI, or "1" when there is none; the
     * loaders, the comment page URL and the flower and dancing-list requests all use it.
     */
    private String mItemId;
    /**默认用户名，作者没有昵称时显示*/
    private String noName;
    /**
     * Set only by the add-comment button. Once true it stays true, so every later onResume reloads
     * the top comments.
     */
    private boolean btnCommentClick = false;
    private TextView textViewContentTitle;
    /**
     * Side length in pixels of the square comment avatars. Each CommentTopHolder constructor
     * recomputes it from the screen width, and it is 0 until the first holder exists.
     */
    private int avater_width = 0;

    /**
     * Last share dialog built by the title-bar right button; it stays null until that button is
     * tapped while share data is present.
     */
    ShareDialog shareDialog;



    /**
     * Hides the content and shows the blank view with a network-error tip, and makes a tap on the
     * icon retry getData. Because of the visibility guard, calling it again while the blank view
     * is already up does nothing.
     */
    private void showEmptyView() {
        if (mScrollViewContent.getVisibility() != View.GONE) {
            mEmptyView.setVisibility(View.VISIBLE);
            mScrollViewContent.setVisibility(View.GONE);
            mTextViewBlankTips.setText(R.string.error_net_work_disconnect);
            mImageViewIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retrying reruns all three loads; getData restarts the info loader because it
                    // already exists at this point.
                    getData();
                }
            });
        }
    }

    /**
     * Undoes showEmptyView. Both the info and the comment callbacks call it on any non-null
     * result, so either load can bring the content back.
     */
    private void dismissEmptyView() {
        if (mScrollViewContent.getVisibility() != View.VISIBLE) {
            mEmptyView.setVisibility(View.GONE);
            mScrollViewContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each step is null-checked, so a missing intent, missing data URI or missing id parameter
        // all fall back to item "1". The id must be set before initView and getData, because the
        // comment URL and the loaders read it.
        if (getIntent() != null && getIntent().getData() != null && getIntent().getData().getQueryParameter("id") != null) {
            mItemId = getIntent().getData().getQueryParameter("id");
        } else {
            mItemId = "1";
        }
        // Read once from resources; author nicknames are compared against it to decide whether the
        // author user counts as absent.
        noName = getString(R.string.txt_no_name);
        initView();
        getData();
    }

    /**
     * Starts the info, lesson and comment loads; it runs from onCreate and again from the
     * empty-view retry. The offset 0 passed to the lesson and comment init methods is not read by
     * either of them.
     */
    private void getData() {
        // ITEM_INFO_ID is the loader id for video info; onCreateLoader only builds a loader for this id.
        // If a loader already exists, restartLoader forces a new fetch; initLoader would only hand
        // back the cached result.
        Loader<BasicResult<ItemModel>> loader = getSupportLoaderManager().getLoader(LoaderIDConstant.ITEM_INFO_ID);
        if (loader != null) {
            getSupportLoaderManager().restartLoader(LoaderIDConstant.ITEM_INFO_ID, null, this);
        } else {
            getSupportLoaderManager().initLoader(LoaderIDConstant.ITEM_INFO_ID, null, this);
        }
        initItemLessonListLoader(0);
        initItemCommentListLoader(0);
    }

    /**
     * Resumes the analytics session for this page; onPause ends it.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(ANALYTICS_TAG);
    	MobclickAgent.onResume(this);
        // Any mediaId other than -1 is treated as already downloaded, the same test used in
        // onLoadFinished and initDownloadBtn.
        if(mediaId!=-1){
            mTextViewDownload.setTextAndDrawable("已下载", R.drawable.ic_downloaded);
        }
        // After returning from the comment page opened by the add-comment button, the top comments
        // are reloaded so a newly posted comment appears without reloading the whole page.
        if (btnCommentClick) {
            initItemCommentListLoader(0);
        }
    }

    /**
     * Routes clicks to onClick and builds the comment panel. It must run before any loader
     * callback, because bindCommentData and onFinishItemLessonList use these views.
     */
    private void initView() {
        // Stays hidden until onFinishItemLessonList reports at least one lesson.
        mButtonPractice.setVisibility(View.GONE);
        // Minimum width is 60% of the screen, e.g. 432 px on a 720 px wide screen.
        mButtonPractice.setMinWidth((int) (mScreenWidth * 0.6f));
        mButtonPractice.setText(R.string.txt_parctice_join);
        mImageButtonFollow.setOnClickListener(this);
        mTextViewGiveFlower.setOnClickListener(this);
        mTextViewAddDancingList.setOnClickListener(this);
        mTextViewAddComment.setOnClickListener(this);
        //Comment
        mRelativeLayoutComment = (RelativeLayout) View.inflate(this, R.layout.view_video_top, null);
        mLinearLayoutCommentList = (LinearLayout) mRelativeLayoutComment.findViewById(R.id.llyt_video_content_top);
        mButtonCheckCommentMore = (Button) mRelativeLayoutComment.findViewById(R.id.btn_check_more);
        // Opens the full comment page without the add-comment flag and without setting
        // btnCommentClick, so coming back from there does not reload the top comments.
        mButtonCheckCommentMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchemaManager.getInstance().naviActivity(EnjoyVideoDetailActivity.this, "tv.lorridor://nsvideo/item/comment?id="+mItemId, null);
            }
        });
        // Added after the layout's own children, so the comment panel sits at the end of the
        // scrolling content.
        mLinearLayoutContent.addView(mRelativeLayoutComment);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hides the operator bar in landscape and shows it in portrait; any other orientation
        // value leaves it as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mFrameLayoutItemOperator.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mFrameLayoutItemOperator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 关注/取消关注认证用户
     */
    private void followUser() {
        // Toggles the follow state of the author: the author user when present and not named
        // noName, otherwise the author team. It does nothing until the item info has loaded.
        if (itemModel == null)
            return;

        /** listener 成功时的回调 */
        Response.Listener<BasicResult<String>> listener = new Response.Listener<BasicResult<String>>() {


            // The same listener serves both follow and unfollow, so on success it simply inverts
            // the isFollowed flag and button image that were current when the response arrived.
            @Override
            public void onResponse(BasicResult<String> response) {
                LorriDorLog.i("Code", "Code:" + response.getCode());
                // Codes 0, 202000 and 205001 are all handled as success; any other code only shows
                // the server message and leaves the flag unchanged.
                switch (response.getCode()) {
                    case 0:
                    case 202000:
                    case 205001:
                        // Uses the same author choice as the request branch below, so the flag
                        // that changes is the one belonging to the author the request was sent
                        // for.
                        if (itemModel.authorUser != null
                                && !itemModel.authorUser.nickname.equals(noName)) {
                            if (itemModel.authorUser.isFollowed == 1) {
                                itemModel.authorUser.isFollowed = 0;
                                mImageButtonFollow.setBackgroundResource(R.drawable.guide_unfollow_big);
                            } else {
                                itemModel.authorUser.isFollowed = 1;
                                mImageButtonFollow.setBackgroundResource(R.drawable.guide_followed_big);
                            }
                        } else if (itemModel.authorTeam != null) {
                            if (itemModel.authorTeam.isFollowed == 1) {
                                itemModel.authorTeam.isFollowed = 0;
                                mImageButtonFollow.setBackgroundResource(R.drawable.guide_unfollow_big);
                            } else {
                                itemModel.authorTeam.isFollowed = 1;
                                mImageButtonFollow.setBackgroundResource(R.drawable.guide_followed_big);
                            }
                        }
                        break;
                    default:
                        Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
                }

            }
        };
        /** 如果未登陆，跳转至登陆页 */
        String userId = Utils.getUserId(mContext);
        // When no user id is stored, the method opens login with DATA_ID 4 in the bundle and sends
        // no request.
        if (userId == null || userId.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putInt("DATA_ID", 4);
            SchemaManager.getInstance().naviActivity(mContext, SchemaConts.SCHEMA_LOGIN, bundle);
        } else {
            // A user whose nickname equals noName counts as no user, so the team is followed
            // instead if it exists. With neither a user nor a team, nothing is sent.
            if (itemModel.authorUser != null
                    && !itemModel.authorUser.nickname.equals(noName)) {
                /** 已登录用户待关注的Id */
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", itemModel.authorUser.uid);
                // An isFollowed of 0 posts follow and 1 posts unfollow; any other value sends
                // nothing.
                if (itemModel.authorUser.isFollowed == 0) {

                    /** get "Complete" request queue object */
                    RequestQueue requestQueue = VolleyHelper.getInstance(
                            mContext.getApplicationContext()).getAPIRequestQueue();
                    // The request is added to the shared API queue obtained from the application
                    // context.
                    GsonShupinRequest<BasicResult<String>> request = new GsonShupinRequest<BasicResult<String>>(
                            Method.POST,
                            "https://api.dance.example/api/v2/user/follow", new TypeToken<BasicResult<String>>() {
                    }.getType(), params, listener, null, this);
                    /** add to request queue, start to run */
                    requestQueue.add(request);
                } else if (itemModel.authorUser.isFollowed == 1) {
                    /** get "Complete" request queue object */
                    RequestQueue requestQueue = VolleyHelper.getInstance(
                            mContext.getApplicationContext()).getAPIRequestQueue();
                    GsonShupinRequest<BasicResult<String>> request = new GsonShupinRequest<BasicResult<String>>(
                            Method.POST,
                            "https://api.dance.example/api/v2/user/unfollow", new TypeToken<BasicResult<String>>() {
                    }.getType(), params, listener, null, this);
                    /** add to request queue, start to run */
                    requestQueue.add(request);
                }


            } else if (itemModel.authorTeam != null) {
                /**已登录用户待关注的Id */
                Map<String, String> params = new HashMap<String, String>();
                // Teams are sent as teamId instead of userId; the same success listener handles
                // both kinds of author.
                params.put("teamId", itemModel.authorTeam.teamId);
                if (itemModel.authorTeam.isFollowed == 0) {

                    /** get "Complete" request queue object */
                    RequestQueue requestQueue = VolleyHelper.getInstance(
                            mContext.getApplicationContext()).getAPIRequestQueue();
                    GsonShupinRequest<BasicResult<String>> request = new GsonShupinRequest<BasicResult<String>>(
                            Method.POST,
                            "https://api.dance.example/api/v2/team/follow", new TypeToken<BasicResult<String>>() {
                    }.getType(), params, listener, null, this);
                    /** add to request queue, start to run */
                    requestQueue.add(request);
                } else if (itemModel.authorTeam.isFollowed == 1) {

                    /** get "Complete" request queue object */
                    RequestQueue requestQueue = VolleyHelper.getInstance(
                            mContext.getApplicationContext()).getAPIRequestQueue();
                    GsonShupinRequest<BasicResult<String>> request = new GsonShupinRequest<BasicResult<String>>(
                            Method.POST,
                            "https://api.dance.example/api/v2/team/unfollow", new TypeToken<BasicResult<String>>() {
                    }.getType(), params, listener, null, this);
                    /** add to request queue, start to run */
                    requestQueue.add(request);
                }

            }
        }


    }


    @Override
    public void onClick(View v) {
        // super.onClick runs first for the controls handled by the base class; the switch then
        // handles this page's ids, and every other id falls through to default.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_follow:
                //关注
                followUser();
                break;

            case R.id.btn_practice://练习按钮跳转
                // The enter event is logged only when a current schema is known.
                if(currentSchema!=null&&!currentSchema.isEmpty()){
                UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("enter", null, currentSchema, null));
            }
                // The tag is the first lesson stored by onFinishItemLessonList. When it is null,
                // nothing is opened.
                SummaryModel itemModelTemp = (SummaryModel) v.getTag();
                if (itemModelTemp != null) {
                    SchemaManager.getInstance().naviActivity(this, itemModelTemp.get__url(), null);
                }
                break;

            case R.id.tv_add_comment://评论，跳转到评论页，返回后刷新TOP3列表
                // checkNetwork gates the navigation; without a network, nothing opens and
                // btnCommentClick keeps its old value.
                if (checkNetwork()) {
                    btnCommentClick = true;
                    if(currentSchema!=null&&!currentSchema.isEmpty()){
                    UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("enter", null, currentSchema, null));
                }
                    Bundle bundle = new Bundle();
                    // The "tv.lorridor.data" flag is sent only when the page is opened from the
                    // add-comment button, not from "check more".
                    bundle.putBoolean("tv.lorridor.data", true);
                    SchemaManager.getInstance().naviActivity(this, "tv.lorridor://nsvideo/item/comment?id="+mItemId, bundle);
                }
                break;

            case R.id.tv_add_dancing_list://加入舞单
                addDancingList();
                break;

            case R.id.tv_give_flower://送花
                // Sending flowers needs the item info to be loaded. Unlike follow and the dancing
                // list, there is no login check on this path.
                if (itemModel != null) {
                    /** listener 成功时的回调 */
                    Response.Listener<BasicResult<String>> listener = new Response.Listener<BasicResult<String>>() {
                        @Override
                        public void onResponse(BasicResult<String> response) {
                            // On code 0 the count is raised locally instead of being refetched,
                            // e.g. 99 becomes 100 and is shown through formatCount. The button
                            // also switches to its given state.
                            switch (response.getCode()) {
                                case 0:
                                    itemModel.flowerCount = itemModel.flowerCount + 1;
                                    mTextViewFlowerCount.setText(StringUtil.formatCount(String.valueOf(itemModel.flowerCount)));
                                    mTextViewGiveFlower.setText(R.string.txt_flower_given);
                                    mTextViewGiveFlower.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_flower_given, 0, 0);
                                    break;
                                default:
                                    Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    /** 送花的作品Id */
                    Map<String, String> params = new HashMap<String, String>();
                    // The flower is sent for mItemId from the URI, not for any id inside
                    // itemModel.
                    params.put("itemId", mItemId);
                    /** get "Complete" request queue object */
                    RequestQueue requestQueue = VolleyHelper.getInstance(
                            mContext.getApplicationContext()).getAPIRequestQueue();

                    GsonShupinRequest<BasicResult<String>> request = new GsonShupinRequest<BasicResult<String>>(
                            Method.POST,
                            "https://api.dance.example/api/v2/item/sendFlower", new TypeToken<BasicResult<String>>() {
                    }.getType(), params, listener, null, this);
                    /** add to request queue, start to run */
                    requestQueue.add(request);
                }
                break;
            case R.id.tv_title_right:
                // The share dialog is built only when the loaded item carries share data;
                // otherwise the tap does nothing.
                if (itemModel != null && itemModel.get__share() != null) {
                    shareDialog = new ShareDialog(
                            this, mVideoView, itemModel.get__share(), currentSchema, false);
                }
                break;

            default:
                break;
        }
    }


    /**
     * 加入舞单
     */
    private void addDancingList() {
        // Adds the item to the user's dancing list or removes it, choosing collect or uncollect
        // from itemModel.isSubscribed. It does nothing until the item info has loaded.
        if (itemModel == null)
            return;
        /** listener 成功时的回调 */
        Response.Listener<BasicResult<String>> listener = new Response.Listener<BasicResult<String>>() {
            @Override
            public void onResponse(BasicResult<String> response) {
                LorriDorLog.i("Code", "Code:" + response.getCode());
                // Codes 0 and 100409 both count as success. The listener flips isSubscribed and
                // moves collectCount one step the matching way, e.g. 12 becomes 13 on add and goes
                // back to 12 on removal.
                switch (response.getCode()) {
                    case 0:
                    case 100409:
                        if (!itemModel.isSubscribed) {

                            itemModel.isSubscribed = true;
                            itemModel.collectCount = itemModel.collectCount + 1;
                            mTextViewAddDancingList.setText(R.string.txt_dancing_list_added);
                            mTextViewAddDancingList.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_dancing_list_added, 0, 0);
                            mTextViewCollectCount.setText(StringUtil.formatCount(String.valueOf(itemModel.collectCount)));
                        } else {
                            itemModel.isSubscribed = false;
                            itemModel.collectCount = itemModel.collectCount - 1;
                            mTextViewAddDancingList.setText(R.string.txt_dancing_list_add);
                            mTextViewAddDancingList.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_dancing_list_add, 0, 0);
                            mTextViewCollectCount.setText(StringUtil.formatCount(String.valueOf(itemModel.collectCount)));
                        }
                        break;
                    default:
                        Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        /** 未登录时跳转至登陆页 */
        String userId = Utils.getUserId(mContext);
        if (userId == null || userId.isEmpty()) {
            // Unlike followUser, the login redirect here goes through jumpToLogin and passes no
            // bundle.
            jumpToLogin();
        } else {
            /** hashmap 用请求的参数填充*/
            Map<String, String> params = new HashMap<String, String>();
            params.put("itemId", mItemId);
            // An item that is already subscribed is removed by this tap; otherwise it is added.
            if (itemModel.isSubscribed) {
                /** get "Complete" request queue object */
                RequestQueue requestQueue = VolleyHelper.getInstance(
                        mContext.getApplicationContext()).getAPIRequestQueue();

                GsonShupinRequest<BasicResult<String>> request = new GsonShupinRequest<BasicResult<String>>(
                        Method.POST,
                        "https://api.dance.example/api/v2/item/uncollect", new TypeToken<BasicResult<String>>() {
                }.getType(), params, listener, null, this);
                /** add to request queue, start to run */
                requestQueue.add(request);
            } else {
                /** get "Complete" request queue object */
                RequestQueue requestQueue = VolleyHelper.getInstance(
                        mContext.getApplicationContext()).getAPIRequestQueue();

                GsonShupinRequest<BasicResult<String>> request = new GsonShupinRequest<BasicResult<String>>(
                        Method.POST,
                        "https://api.dance.example/api/v2/item/collect", new TypeToken<BasicResult<String>>() {
                }.getType(), params, listener, null, this);
                /** add to request queue, start to run */
                requestQueue.add(request);
            }
        }
    }


    @Override
    public Loader<BasicResult<ItemModel>> onCreateLoader(int id, Bundle args) {
        Loader<BasicResult<ItemModel>> loader = null;
        // Only ITEM_INFO_ID gets a loader. Each new VideoInfoLoader captures mItemId at creation,
        // so a restart refetches the same item.
        if (id == LoaderIDConstant.ITEM_INFO_ID) {
            mVideoInfoLoader = new VideoInfoLoader(this, mItemId);
            loader = mVideoInfoLoader;
        }
        // Any other id gets null.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<BasicResult<ItemModel>> loader, BasicResult<ItemModel> data) {
        // A non-null result first restores the content view. Code 0 with data stores and binds the
        // item, and other codes go to handleCode. A null result means the fetch failed: with a
        // mediaId other than -1 the offline binding is used, otherwise the retry view is shown.
        if (data != null) {
            dismissEmptyView();
            switch (data.getCode()) {
                case 0:
                    if (data.getData() != null) {
                        // Stored before bindData is called, because bindData reads
                        // itemModel.authorUser as well as its own argument.
                        itemModel = data.getData();
                        bindData(data.getData());
                    }
                    break;

                default:
                    handleCode(data.getCode());
                    break;
            }
        } else {
            if(mediaId!=-1){//离线状态
                mTextViewDownload.setTextAndDrawable("已下载", R.drawable.ic_downloaded);
                bingDataOffline();
            }else {
                showEmptyView();
            }
        }


    }

    /**
     * Fills only the title and author from the inherited mItemTitle and mItemAuthor and hides the
     * follow button, since no author model is bound on this path.
     */
    private void bingDataOffline() {
        mTextViewName.setText(mItemTitle);
        mTextViewUserName.setText(mItemAuthor);
        mImageButtonFollow.setVisibility(View.GONE);
    }

    private void bindData(final ItemModel data) {
    	
        // Fills the header, author block, counters and dancing-list state, then starts playback
        // and sets up the download button. Playback therefore starts only after a successful info
        // load.
        if (data != null) {

            mTextViewName.setText(data.title);
            // The author user is used when present and not named noName; otherwise the team is
            // used; with neither, a placeholder name is shown and follow is hidden.
            if (data.authorUser != null && !itemModel.authorUser.nickname.equals(noName)) {
                ImageLoader.getInstance().displayImage(data.authorUser.avatar, mImageViewUserAvater, ImageLoaderUtils.USER_AVATER_OPTIONS);
                mTextViewUserName.setText(data.authorUser.nickname);
                // A null or empty title leaves the description text as it already was.
                if (data.authorUser.title != null && !"".equals(data.authorUser.title)) {
                    mTextViewUserDesc.setText(data.authorUser.title);
                }
                mImageViewUserAvater.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(currentSchema!=null&&!currentSchema.isEmpty()){
                            UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("enter", null, currentSchema, null));
                        }
                        SchemaManager.getInstance().naviActivity(EnjoyVideoDetailActivity.this, data.authorUser.get__url(), null);
                    }
                });

                // The follow image reflects isFollowed: 1 shows the followed image, and any other
                // value shows the unfollowed one.
                if (data.authorUser.isFollowed == 1) {
                    mImageButtonFollow.setBackgroundResource(R.drawable.guide_followed_big);
                } else {
                    mImageButtonFollow.setBackgroundResource(R.drawable.guide_unfollow_big);
                }
                // The VIP badge shows only when type is exactly the string "1"; a null type hides
                // it.
                if("1".equals(data.authorUser.type)){
                    mImageViewVip.setVisibility(View.VISIBLE);
                }else {
                    mImageViewVip.setVisibility(View.GONE);
                }

            } else if (data.authorTeam != null) {
                ImageLoader.getInstance().displayImage(data.authorTeam.logo, mImageViewUserAvater, ImageLoaderUtils.USER_AVATER_OPTIONS);
                mTextViewUserName.setText(data.authorTeam.name);
                if (data.authorTeam.desc != null && !"".equals(data.authorTeam.desc)) {
                    mTextViewUserDesc.setText(data.authorTeam.desc);
                }
                mImageViewUserAvater.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(currentSchema!=null&&!currentSchema.isEmpty()){
                            UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("enter", null, currentSchema, null));
                        }
                        SchemaManager.getInstance().naviActivity(EnjoyVideoDetailActivity.this, data.authorTeam.get__url(), null);
                    }
                });

                if (data.authorTeam.isFollowed == 1) {
                    mImageButtonFollow.setBackgroundResource(R.drawable.guide_followed_big);
                } else {
                    mImageButtonFollow.setBackgroundResource(R.drawable.guide_unfollow_big);
                }
                // The team badge uses the same rule: only the string "1" shows it.
                if("1".equals(data.authorTeam.type)){
                    mImageViewVip.setVisibility(View.VISIBLE);
                }else {
                    mImageViewVip.setVisibility(View.GONE);
                }
            } else {
                mTextViewUserName.setText(noName);
                mImageButtonFollow.setVisibility(View.GONE);
            }
            mTextViewPlayTimes.setText(StringUtil.formatCount(data.viewCount));
            mTextViewCollectCount.setText(StringUtil.formatCount(data.collectCount));
            mTextViewFlowerCount.setText(StringUtil.formatCount(data.flowerCount));
            // Restores the dancing-list button to the server's subscription state, since it may
            // differ from what an earlier toggle left on screen.
            if (data.isSubscribed) {
                mTextViewAddDancingList.setText(R.string.txt_dancing_list_added);
                mTextViewAddDancingList.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_dancing_list_added, 0, 0);
            } else {
                mTextViewAddDancingList.setText(R.string.txt_dancing_list_add);
                mTextViewAddDancingList.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_dancing_list_add, 0, 0);
            }
            // 播放视频
            playVideo();
            // Called after playVideo and only from this successful binding, so the download button
            // reflects the loaded itemModel.
            initDownloadBtn();
        }
    }

    /**
     * Covers three cases: a mediaId other than -1, or a video whose mediaId the download manager
     * already has, both show the downloaded state. Otherwise the button gets a new task built from
     * itemModel and the launching URI string.
     */
    private void initDownloadBtn(){
        if(itemModel!=null){
            if(mediaId != -1) {
                mTextViewDownload.setTextAndDrawable(getString(R.string.txt_downloaded), R.drawable.ic_downloaded);
            }else if(itemModel!=null && itemModel.video != null && DownloadManager.getInstance(this).taskIsDownload(itemModel.video.mediaId)){
                mTextViewDownload.setTextAndDrawable(getString(R.string.txt_downloaded), R.drawable.ic_downloaded);
            }else {
                mTextViewDownload.initBtn(DownloadTask.genertakeDownloadTask(itemModel, getIntent().getDataString()));
            }
        }
    }

    /**
     * Nothing is held that needs releasing; itemModel keeps the last bound result.
     */
    @Override
    public void onLoaderReset(Loader<BasicResult<ItemModel>> loader) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void initItemLessonListLoader(int offset) {

        // A new top-3 request is built for mItemId on each call. The first call initialises the
        // loader, and later calls restart it with a fresh loader instance so the new request takes
        // effect.
        videoListRequestBean = new VideoListRequestBean().addTop3Data(mItemId);
        if (mItemLessonListLoader == null) {
            mItemLessonListLoader = new ItemLessonListLoader(this, this, videoListRequestBean);
            // The field is assigned before the loader starts so onCreatedCallback can return it.
            getSupportLoaderManager().initLoader(LoaderIDConstant.ITEM_LESSON_VIDEO_LIST_ID, null, mItemLessonListLoader);
        } else {
            mItemLessonListLoader = new ItemLessonListLoader(this, this, videoListRequestBean);
            getSupportLoaderManager().restartLoader(LoaderIDConstant.ITEM_LESSON_VIDEO_LIST_ID, null, mItemLessonListLoader);
        }
    }

    @Override
    public ItemLessonListLoader onCreatedCallback(int id, Bundle arg1) {
        // Returns the loader only for id ITEM_LESSON_VIDEO_LIST_ID; other ids get null.
        return LoaderIDConstant.ITEM_LESSON_VIDEO_LIST_ID == id
                ? mItemLessonListLoader : null;
    }

    @Override
    public void onFinishItemLessonList(
            Loader<BasicResult<BasicListModel<SummaryModel>>> loader,
            BasicResult<BasicListModel<SummaryModel>> data) {
        // A null result or null data leaves the practice button as it was. A totalCount above zero
        // shows the button and tags it with the first list entry for onClick to open.
        if (data != null && data.getData() != null) {
            BasicListModel<SummaryModel> itemModelBasicListModel = data.getData();
            if (itemModelBasicListModel.getTotalCount() > 0) {
                mButtonPractice.setVisibility(View.VISIBLE);
                mButtonPractice.setTag(itemModelBasicListModel.getList().get(0));
            } else {
                mButtonPractice.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void initReportPlayCountLoader() {
        // The loader object is made once, and initLoader reuses an existing one with id LESSON_REPORT_PLAY, so
        // the play count is reported only once per loader lifetime.
        if (mReportPlayCountLoader == null) {
            mReportPlayCountLoader = new ReportPlayCountLoader(this, this, mItemId);
        }
        getSupportLoaderManager().initLoader(LoaderIDConstant.LESSON_REPORT_PLAY, null, mReportPlayCountLoader);
    }

    @Override
    public ReportPlayCountLoader onCreatedReportPlayCountLoader(int id, Bundle arg1) {
        // Hands back the single report loader, and only for LESSON_REPORT_PLAY.
        return LoaderIDConstant.LESSON_REPORT_PLAY == id ? mReportPlayCountLoader : null;
    }

    @Override
    public void onFinishReportPlayCountLoader(Loader<BasicResult<CounterModel>> loader, BasicResult<CounterModel> data) {
        // Only a non-empty viewCount replaces the header play count, so a failed report keeps the
        // count from the info load.
        if(data!=null && data.getData()!=null && data.getData().viewCount != null && data.getData().viewCount.length()>0) {
            mTextViewPlayTimes.setText(StringUtil.formatCount(data.getData().viewCount));
        }
    }

    @Override
    protected void onPause() {
        // Ends the page and pauses the analytics session that onResume opened.
        super.onPause();
        MobclickAgent.onPageEnd(ANALYTICS_TAG);
        MobclickAgent.onPause(this);
    }


    @Override
    public void initItemCommentListLoader(int offset) {
        // Same pattern as the lesson list: the first call initialises the loader, and later calls
        // build a new loader with a fresh top-3 request and restart it.
        if (mItemCommentListLoader == null) {
            mItemCommentListLoader = new ItemCommentListLoader(this, this, ItemCommentListRequest.addTop3Data(mItemId));
            getSupportLoaderManager().initLoader(LoaderIDConstant.ITEM_COMMENT_LIST, null, mItemCommentListLoader);
        } else {
            mItemCommentListLoader = new ItemCommentListLoader(this, this, ItemCommentListRequest.addTop3Data(mItemId));
            getSupportLoaderManager().restartLoader(LoaderIDConstant.ITEM_COMMENT_LIST, null, mItemCommentListLoader);
        }
    }

    @Override
    public ItemCommentListLoader onCreatedItemCommentListCallback(int id, Bundle arg1) {
        // Returns the comment loader only for ITEM_COMMENT_LIST; other ids get null.
        return LoaderIDConstant.ITEM_COMMENT_LIST == id ? mItemCommentListLoader : null;
    }

    @Override
    public void onFinishItemCommentListCallBack(
            Loader<BasicResult<BasicListModel<SummaryCommentModel>>> loader,
            BasicResult<BasicListModel<SummaryCommentModel>> data) {
        // Any non-null result also restores the content view. A non-zero code and a null result
        // both fall back to the empty-comment placeholder.
        if (data != null) {
            dismissEmptyView();
            switch (data.getCode()) {
                case 0:
                    bindCommentData(data.getData());
                    break;

                default:
                    bindCommentData(null);
                    break;
            }
        } else {
            bindCommentData(null);
        }
    }

    private void bindCommentData(BasicListModel<SummaryCommentModel> data) {

        // The title view is looked up again on every call and set to the comment heading.
        textViewContentTitle = (TextView) mRelativeLayoutComment.findViewById(R.id.tv_content_title);
        textViewContentTitle.setText(R.string.txt_item_comment);
        // Clearing first keeps repeated loads, such as the reload from onResume, from adding
        // duplicate rows.
        mLinearLayoutCommentList.removeAllViews();
        // Rows are added only for a non-null, non-empty list; otherwise one centred placeholder
        // with the empty-feed icon is added.
        if (data != null && data.getList() != null && data.getList().size() != 0) {
            //Data of comment
            mButtonCheckCommentMore.setVisibility(View.VISIBLE);
            // One row per entry, in the order the server returned them.
            for (int i = 0; i < data.getList().size(); i++) {
                addCommentView(data.getList().get(i));
            }
        } else {
            mLinearLayoutCommentList.addView(emptyView(R.drawable.ic_empty_feed, R.string.txt_item_comment_empty));
        }
    }

    //Update top3-comment data.
    private void addCommentView(SummaryCommentModel summaryCommentModel) {
        // Each comment gets a freshly inflated row, and the holder constructor also recomputes
        // avater_width before initView sizes the avatar.
        CommentTopHolder commentTopHolder = new CommentTopHolder();
        commentTopHolder.initView();
        // Appending "000" turns the seconds value into a millisecond string before formatting,
        // e.g. 1400000000 becomes 1400000000000.
        commentTopHolder.mTextViewPostTime.setText(StringUtil.friendly_time(summaryCommentModel.createTime + "000"));
        commentTopHolder.mTextViewPostAction.setText(summaryCommentModel.text);

        //Load Header.
        if (commentTopHolder.mUserAvatar.getTag() == null || !commentTopHolder.mUserAvatar.getTag().equals(summaryCommentModel.authorUserAvatar)) {
            ImageLoader.getInstance().displayImage(summaryCommentModel.authorUserAvatar, commentTopHolder.mUserAvatar, ImageLoaderUtils.USER_AVATER_OPTIONS);
        }
        // A non-null replyToUserId renders the name line as author, then "@", then the replied-to
        // user. Names other than the placeholder nickname become links.
        if (summaryCommentModel.replyToUserId != null) {
            //reply to someone

            if (!StringUtil.isEmpty(summaryCommentModel.authorUserNickname) && !summaryCommentModel.authorUserNickname.equals(getString(R.string.txt_no_name_1))) {
                // The span covers the whole nickname and links to SCHEMA_USER_HOME followed by the
                // author id.
                SpannableString spStr = new SpannableString(summaryCommentModel.authorUserNickname);
                // 设置超链接
                NoLineClickSpan clickableSpan = new NoLineClickSpan(mContext, SchemaConts.SCHEMA_USER_HOME + summaryCommentModel.authorUserId);
                spStr.setSpan(clickableSpan, 0, spStr.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                commentTopHolder.mTextViewUserName.setText(spStr);
            } else commentTopHolder.mTextViewUserName.setText(summaryCommentModel.authorUserNickname);
            // The "@" separator is plain text appended after the author name.
            commentTopHolder.mTextViewUserName.append("@");
            if (summaryCommentModel.authorUserNickname != null && !summaryCommentModel.authorUserNickname.equals(getString(R.string.txt_no_name_1))) {
                SpannableString spStrReply = new SpannableString(summaryCommentModel.replyToUserNickname);
                // 设置超链接
                NoLineClickSpan clickableSpan = new NoLineClickSpan(mContext, SchemaConts.SCHEMA_USER_HOME + summaryCommentModel.replyToUserId);
                spStrReply.setSpan(clickableSpan, 0, spStrReply.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                commentTopHolder.mTextViewUserName.append(spStrReply);
            } else
                commentTopHolder.mTextViewUserName.append(summaryCommentModel.replyToUserNickname);
        } else {
            //ignore 'reply'
            if (!StringUtil.isEmpty(summaryCommentModel.authorUserNickname) && !summaryCommentModel.authorUserNickname.equals(getString(R.string.txt_no_name_1))) {
                // For a plain comment only the author name is shown, linked the same way when it
                // is not empty and not the placeholder.
                SpannableString spStr = new SpannableString(summaryCommentModel.authorUserNickname);
                // 设置超链接
                NoLineClickSpan clickableSpan = new NoLineClickSpan(mContext, SchemaConts.SCHEMA_USER_HOME + summaryCommentModel.authorUserId);
                spStr.setSpan(clickableSpan, 0, spStr.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                commentTopHolder.mTextViewUserName.setText(spStr);
            } else commentTopHolder.mTextViewUserName.setText(summaryCommentModel.authorUserNickname);
        }
        // Spans only respond to taps once LinkMovementMethod is set; without it the links render
        // but do nothing.
        commentTopHolder.mTextViewUserName.setClickable(true);
        commentTopHolder.mTextViewUserName.setLinkTextColor(mContext.getResources().getColor(R.color.color_hyperlink_bule));
        commentTopHolder.mTextViewUserName.setMovementMethod(LinkMovementMethod.getInstance());

        // The reply action stays hidden in this preview; replies are made from the full comment
        // page.
        commentTopHolder.mTextViewReply.setVisibility(View.GONE);

        // Rows are added to the panel's list container in the order this method is called.
        mLinearLayoutCommentList.addView(commentTopHolder.view);

    }

    /**
     * Holder for one comment row. Its view is inflated by the field initializer, which runs before
     * the constructor body sets avater_width.
     */
    class CommentTopHolder {
        /**
         * 用户头像
         */
        public CircularImage mUserAvatar;
        /**
         * 用户名
         */
        public TextView mTextViewUserName;
        /**
         * 发帖时间
         */
        public TextView mTextViewPostTime;
        /**
         * 发帖内容
         */
        public TextView mTextViewPostAction;

        public View view = View.inflate(EnjoyVideoDetailActivity.this, R.layout.item_item_comment, null);

        public TextView mTextViewReply;

        /**
         * Must be called before the fields are used, since they stay null until then. It also
         * makes the avatar a square of avater_width pixels.
         */
        public void initView() {
            mUserAvatar = (CircularImage) view.findViewById(R.id.iv_user_avatar);
            ViewGroup.LayoutParams para = mUserAvatar.getLayoutParams();
            para.width = avater_width;
            para.height = avater_width;
            // The resized params are set again so the view picks up the new size.
            mUserAvatar.setLayoutParams(para);
            mTextViewUserName = (TextView) view.findViewById(R.id.tv_user_name);
            mTextViewPostTime = (TextView) view.findViewById(R.id.tv_post_time);
            mTextViewPostAction = (TextView) view.findViewById(R.id.tv_post_content);
            mTextViewReply = (TextView) view.findViewById(R.id.tv_reply_this_comment);

            ViewGroup.LayoutParams layoutParams = mUserAvatar.getLayoutParams();
            layoutParams.width = avater_width;
            layoutParams.height = avater_width;


        }

        public CommentTopHolder() {
            // 13.6% of the screen width, truncated, e.g. 720 px gives 97 px and 1080 px gives 146
            // px.
            avater_width = (int) (Utils.getScreenWidthPixels(mContext) * 0.136f);
        }
    }


    /**
     * Builds a centred text view with the icon above the text, default padding on all sides and a
     * transparent background. It is used as the comment placeholder.
     */
    private View emptyView(int iconId, int stringId) {
        int padding = getResources().getDimensionPixelSize(R.dimen.default_padding);
        // ContextThemeWrapper applies the grey text style to a view created in code, where no XML
        // style attribute is available.
        TextView textViewEmpty = new TextView(new ContextThemeWrapper(mContext, R.style.txt_style_grey_medium));
        textViewEmpty.setText(stringId);
        textViewEmpty.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
        textViewEmpty.setCompoundDrawablePadding(padding);
        textViewEmpty.setPadding(padding, padding, padding, padding);
        textViewEmpty.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        textViewEmpty.setGravity(Gravity.CENTER);
        return textViewEmpty;
    }
}
