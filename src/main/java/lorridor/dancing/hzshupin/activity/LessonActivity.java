/*
 * Shows the detail screen for one lesson item: on creation it reads the item id from the launching
 * URI, builds two section containers, starts a loader for the item info and another for the top
 * related videos, and every resume reloads the top comments. When the info arrives, bindData fills
 * the author, practice, level, dancing-list and download views and then reveals the content.
 * Buttons post collect, follow or flower requests through a Volley queue and flip local state when
 * the reply code is accepted. Scrolling fades the title bar in, broadcasts carrying rating or
 * report requests start further loaders, and results from the player or login screen update the
 * practice button or reload the info. Each custom loader is built here first and handed back to
 * the loader manager by a callback that matches its loader id.
 */
package lorridor.dancing.hzshupin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.VolleyHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.download.manage.DownloadTask;
import lorridor.dancing.hzshupin.download.view.DownloadButton;
import lorridor.dancing.hzshupin.loader.ItemCommentListLoader;
import lorridor.dancing.hzshupin.loader.LessonInfoLoader;
import lorridor.dancing.hzshupin.loader.LessonRateLoader;
import lorridor.dancing.hzshupin.loader.LessonReportLoader;
import lorridor.dancing.hzshupin.loader.VideoLessonLoader;
import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.ItemModel;
import lorridor.dancing.hzshupin.model.SummaryCommentModel;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.model.SummaryUserItemAttenderModel;
import lorridor.dancing.hzshupin.network.GsonShupinRequest;
import lorridor.dancing.hzshupin.playback.LessonVideoActivity;
import lorridor.dancing.hzshupin.request.ItemCommentListRequest;
import lorridor.dancing.hzshupin.request.LessonRatingRequest;
import lorridor.dancing.hzshupin.request.LessonReportRequest;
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
 * Extends the project's BaseActivity, whose onClick, handleCode, progress dialog, title helpers,
 * mContext, mScreenWidth and currentSchema are used below, and serves as the callback target for
 * the scroll view, the item-info loader and the four custom loaders.
 */
@ContentView(R.layout.activity_lesson_detail)
public class LessonActivity extends BaseActivity implements ObservableScrollViewCallbacks, LoaderManager.LoaderCallbacks<BasicResult<ItemModel>>,
        VideoLessonLoader.VideoLessonCallbackListener, LessonReportLoader.LessonReportListener, LessonRateLoader.LessonRateListener, ItemCommentListLoader.ItemCommentListCallbackListener {

    /**
     * Passed to MobclickAgent.onPageStart in onResume and onPageEnd in onPause, so both calls
     * report the same page name.
     */
    protected static final String ANALYTICS_TAG = "LessonActivity";

    @InjectView(R.id.rlyt_title)
    private RelativeLayout mRelativeLayoutTitle;
    @InjectView(R.id.iv_lesson_cover)
    private ImageView mImageViewCover;
    @InjectView(R.id.llyt_level_content)
    private LinearLayout mLinearLayoutLevelConent;
    @InjectView(R.id.linearlayout_content)
    private LinearLayout mLinearLayoutConent;
    @InjectView(R.id.iv_user_avatar)
    private CircularImage mImageViewUserAvater;
    @InjectView(R.id.tv_user_name)
    private TextView mTextViewUserName;
    @InjectView(R.id.tv_user_desc)
    private TextView mTextViewUserDesc;
    @InjectView(R.id.tv_title)
    private TextView mTextViewTitle;
    @InjectView(R.id.tv_lession_also_parctice)
    private TextView mTextViewAlsoPrac;
    @InjectView(R.id.btn_practice)
    private Button mButtonPractice;
    @InjectView(R.id.btn_follow)
    private Button mButtonFollow;
    @InjectView(R.id.scroll_content)
    private ObservableScrollView mObservableScrollViewContent;
    /**
     * The two "check more" buttons are not injected because they live inside the two section views
     * that initView inflates at runtime.
     */
    private Button mButtonCheckRefMore;
    private Button mButtonCheckCommentMore;
    //action
    @InjectView(R.id.tv_add_dancing_list)
    private TextView mTextViewAddDancingList;
    @InjectView(R.id.tv_add_comment)
    private TextView mTextViewAddComment;
    @InjectView(R.id.tv_give_flower)
    private TextView mTextViewGiveFlower;
    @InjectView(R.id.tv_add_download)
    private DownloadButton mTextViewDownload;

    /**
     * Section for related videos, inflated from view_video_top and filled by bindVideoData.
     */
    private RelativeLayout mRelativeLayoutReladVideo;
    /**
     * Inner row of the related-video section; addVideoView appends one card per video here.
     */
    private LinearLayout mLinearLayoutRefFridVido;
    /**
     * Second instance of the same view_video_top layout, reused as the comment section.
     */
    private RelativeLayout mRelativeLayoutComment;
    /**
     * Inner list of the comment section; bindCommentData clears it and refills it on every comment
     * load.
     */
    private LinearLayout mLinearLayoutCommentList;

    @InjectView(R.id.item_operator)
    private FrameLayout mFrameLayoutOperate;
    @InjectView(R.id.flyt_lesson_cover)
    private FrameLayout mFrameLayout;

    /**
     * Avatar edge length in pixels, written by each CommentTopHolder constructor and read in its
     * initView.
     */
    private int avater_width = 0;
    /**
     * Height of the cover frame, 0.635 of the screen width; the two fade thresholds below are
     * derived from it in initView.
     */
    private int mParallaxImageHeight;
    /**
     * 顶部微动的高度。判断渐渐消逝的，具体高度为顶部图片的2/3
     */
    private int mParallaxTitleHeight;
    /**
     * 顶部微动的高度。判断渐渐现实的，具体高度为顶部图片的1/2
     */
    private int mParallaxTitleTxtHeight;

    /**
     * Lesson data from the info loader; null until the first successful load, so every click
     * handler that uses it checks it first.
     */
    private ItemModel itemModel;
    @InjectView(R.id.tv_lession_name)
    private TextView mTextViewName;

    /**
     * Item id taken from the launching URI's "id" query parameter, or "1" when it is absent; it
     * goes into every request and list link.
     */
    private String mItemId;
    private VideoLessonLoader mVideoLessonLoader;
    /**
     * Localised "no name" text; an author user whose nickname equals it is treated as absent and
     * the team is shown instead.
     */
    private String noName;
    /**
     * Media id from the launch extras, -1 when none; any other value marks the lesson as already
     * downloaded and is passed on to the player.
     */
    private int mediaId = -1;
    /**
     * Rating loader, replaced on each rating broadcast; onCreatedRate returns this field to the
     * loader manager.
     */
    LessonRateLoader mLessonRateLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The item id comes from the intent's data URI, while the media id below is read from the
        // extras under the same key "id".
        if (getIntent() != null && getIntent().getData().getQueryParameter("id") != null) {
            mItemId = getIntent().getData().getQueryParameter("id");
        } else {
            mItemId = "1";
        }
        // Because mediaId starts at -1, the extra is read on this first pass; a missing extra
        // leaves it at -1.
        if (getIntent() != null && getIntent().getExtras() != null && mediaId == -1) {
            mediaId = getIntent().getIntExtra("id", -1);
        }
        // Loaded before any binding because bindData, followUser and onClick compare author
        // nicknames against it.
        noName = getString(R.string.txt_no_name);
        // The views must exist and the sections be added before the loaders start, since the
        // loader callbacks write into them.
        initView();
        // The dialog stays up until onLoadFinished dismisses it, whatever the result.
        showProgressDialog(R.string.txt_loading);
        // Uses this activity as the callbacks, so onCreateLoader builds the LessonInfoLoader for
        // this id.
        getSupportLoaderManager().initLoader(LoaderIDConstant.LESSON_INFO_ID, null, this);
        // Created here so that onStart, which always runs after onCreate, has a receiver to
        // register.
        collectLessonInfoBroadcast = new CollectLessonInfoBroadcast();
        initVideoListLoader();
    }

    private void initView() {
        // The right title text acts as the share button; bindData disables it again when the item
        // has no lesson.
        enableRightTextView(R.string.btn_share);
        setTitle("");
        // The title text starts transparent and onScrollChanged raises its alpha as the content
        // scrolls.
        mTextViewTitle.setTextColor(getResources().getColor(android.R.color.transparent));

        // Worked example: on a 1080-pixel-wide screen the cover is 685 px high, the background
        // fade height 456 px and the text fade height 342 px.
        mParallaxImageHeight = (int) (mScreenWidth * 0.635f);
        mParallaxTitleHeight = mParallaxImageHeight * 2 / 3;
        mParallaxTitleTxtHeight = mParallaxImageHeight / 2;

        // Forces the cover frame to the computed height so the image keeps the same ratio on every
        // screen width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mParallaxImageHeight);
        mFrameLayout.setLayoutParams(layoutParams);
        mButtonPractice.setMinWidth((int) (mScreenWidth * 0.6f));

        mObservableScrollViewContent.setScrollViewCallbacks(this);
        // These listeners route to this activity's onClick; the avatar listener is added later in
        // bindData, and the practice button is only tagged there.
        mButtonFollow.setOnClickListener(this);
        mTextViewAddDancingList.setOnClickListener(this);
        mTextViewAddComment.setOnClickListener(this);
        mTextViewGiveFlower.setOnClickListener(this);
        // At this point mediaId has already been read in onCreate, so an offline launch shows the
        // downloaded state before any data arrives.
        if (mediaId != -1) {
            mTextViewDownload.setTextAndDrawable("已下载", R.drawable.ic_downloaded);
        }

        // The related-video section is added to the content first, so it appears above the comment
        // section added at the end of this method.
        mRelativeLayoutReladVideo = (RelativeLayout) View.inflate(LessonActivity.this, R.layout.view_video_top, null);
        mLinearLayoutRefFridVido = (LinearLayout) mRelativeLayoutReladVideo.findViewById(R.id.llyt_video_content_top);
        mButtonCheckRefMore = (Button) mRelativeLayoutReladVideo.findViewById(R.id.btn_check_more);
        // Opens the full list of related videos for this item through the app's schema router.
        mButtonCheckRefMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchemaManager.getInstance().naviActivity(LessonActivity.this, "tv.lorridor://nsvideo/teach/list?id=" + mItemId, null);
            }
        });
        mLinearLayoutConent.addView(mRelativeLayoutReladVideo);

        // Same layout as the video section, so its title is replaced with the comment heading in
        // bindCommentData.
        mRelativeLayoutComment = (RelativeLayout) View.inflate(LessonActivity.this, R.layout.view_video_top, null);
        mLinearLayoutCommentList = (LinearLayout) mRelativeLayoutComment.findViewById(R.id.llyt_video_content_top);
        mButtonCheckCommentMore = (Button) mRelativeLayoutComment.findViewById(R.id.btn_check_more);
        // Opens the full comment list for this item.
        mButtonCheckCommentMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchemaManager.getInstance().naviActivity(LessonActivity.this, "tv.lorridor://nsvideo/item/comment?id=" + mItemId, null);
            }
        });
        mLinearLayoutConent.addView(mRelativeLayoutComment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(ANALYTICS_TAG);
        MobclickAgent.onResume(this);
        // Runs on every resume: the first call creates the comment loader and later calls restart
        // it, so comments posted on another screen appear when the user returns.
        initItemCommentListLoader(0);
    }

    /**
     * 初始化相关视频列表的loader
     */
    private void initVideoListLoader() {
        // Both branches build a fresh loader before calling the manager, because onCreatedCallback
        // hands back whatever this field holds at that moment.
        if (null == mVideoLessonLoader) {
//          如果loader为空，初始化一个
            mVideoLessonLoader = new VideoLessonLoader(this, this, new VideoListRequestBean().addTop3Data(mItemId));
            // initLoader only creates a loader when none exists for this id; the else branch uses
            // restartLoader to force a new load.
            getSupportLoaderManager().initLoader(LoaderIDConstant.LESSON_VIDEO_ID, null, mVideoLessonLoader);
        } else {
//          如果loader不为空，刷新
            mVideoLessonLoader = new VideoLessonLoader(this, this, new VideoListRequestBean().addTop3Data(mItemId));
            getSupportLoaderManager().restartLoader(LoaderIDConstant.LESSON_VIDEO_ID, null, mVideoLessonLoader);
        }
    }

    /**
     * 添加课程到舞列
     */
    private void addDancingList() {
        // Does nothing before the item info has loaded, since the request direction depends on
        // itemModel.isSubscribed.
        if (null != itemModel) {
            Response.Listener<BasicResult<String>> listener = new Response.Listener<BasicResult<String>>() {
                @Override
                public void onResponse(BasicResult<String> response) {
                    LorriDorLog.i("Code", "Code:" + response.getCode());
                    // Codes 0 and 100409 are both taken as success: the listener flips the
                    // subscribed flag and swaps the text and icon; any other code shows the server
                    // message.
                    switch (response.getCode()) {
                        case 0:
                        case 100409:
                            // The flip assumes the request went the matching way: collect when
                            // unsubscribed, uncollect when subscribed, as chosen below.
                            if (!itemModel.isSubscribed) {
                                itemModel.isSubscribed = true;
                                mTextViewAddDancingList.setText(R.string.txt_dancing_list_added);
                                mTextViewAddDancingList.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_dancing_list_added, 0, 0);
                            } else {
                                itemModel.isSubscribed = false;
                                mTextViewAddDancingList.setText(R.string.txt_dancing_list_add);
                                mTextViewAddDancingList.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_dancing_list_add, 0, 0);
                            }
                            break;
                        default:
                            Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            };
            // A missing or empty user id means the user is not logged in, so the request is
            // skipped and jumpToLogin is called instead.
            String userId = Utils.getUserId(mContext);
            if (null != userId && !userId.isEmpty()) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("itemId", mItemId);
                // Subscribed items send the uncollect request and unsubscribed ones the collect
                // request; both post only the item id.
                if (null != itemModel && itemModel.isSubscribed) {
                    RequestQueue requestQueue = VolleyHelper.getInstance(mContext.getApplicationContext()).getAPIRequestQueue();
                    GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<BasicResult<String>>(
                            GsonShupinRequest.Method.POST, "http://api.lesson-app.example/api/v2/item/uncollect",
                            new TypeToken<BasicResult<String>>() {
                            }.getType(), params, listener, null, this);
                    requestQueue.add(gsonRequest);
                } else {
                    RequestQueue requestQueue = VolleyHelper.getInstance(mContext.getApplicationContext()).getAPIRequestQueue();
                    GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<BasicResult<String>>(
                            GsonShupinRequest.Method.POST, "http://api.lesson-app.example/api/v2/item/collect",
                            new TypeToken<BasicResult<String>>() {
                            }.getType(), params, listener, null, this);
                    requestQueue.add(gsonRequest);
                }
            } else {
                jumpToLogin();
            }
        }
    }

    /**
     * Fades in the title bar and title text as the content scrolls; with a 456 px background
     * threshold, alpha = scrollY / 456 * 3, so the bar is fully opaque from scrollY 152, and the
     * 342 px text threshold makes the text opaque from scrollY 114.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        int colorTitleBg = getResources().getColor(R.color.title_color);
        // Math.min caps alpha at 1 once the threshold is passed; scrollY 0 gives full
        // transparency.
        float alphaTitleBg = Math.min(1, (float) scrollY / mParallaxTitleHeight * 3);
        mRelativeLayoutTitle.setBackgroundColor(ScrollUtils.getColorWithAlpha(alphaTitleBg, colorTitleBg));

        int colorTitle = getResources().getColor(R.color.white);
        float alphaTitle = Math.min(1, (float) scrollY / mParallaxTitleTxtHeight * 3);
        mTextViewTitle.setTextColor(ScrollUtils.getColorWithAlpha(alphaTitle, colorTitle));
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    private LessonInfoLoader mLessonInfoLoader;

    /**
     * Only the item-info id is served here; the video, comment, report and rate loaders come
     * through their own callback methods, so any other id returns null.
     */
    @Override
    public Loader<BasicResult<ItemModel>> onCreateLoader(int id, Bundle args) {
        Loader<BasicResult<ItemModel>> loader = null;
        if (id == LoaderIDConstant.LESSON_INFO_ID) {
            // The loader is rebuilt on each create, so a restart after login fetches the info
            // again with the current session.
            mLessonInfoLoader = new LessonInfoLoader(this, mItemId);
            loader = mLessonInfoLoader;
        }
        return loader;
    }

    /**
     * The progress dialog is dismissed first so it never stays up after an error or an empty
     * result.
     */
    @Override
    public void onLoadFinished(Loader<BasicResult<ItemModel>> loader, BasicResult<ItemModel> data) {
        dismissProgressDialog();
        if (data != null) {
            switch (data.getCode()) {
                case 0:
                    // A success code with no payload leaves itemModel unchanged and the content
                    // stays as it was.
                    if (data.getData() != null) {
                        itemModel = data.getData();
                        bindData();
                    }
                    break;
                default:
                    handleCode(data.getCode());
                    break;
            }
        } else if (mediaId != -1) {
            mTextViewDownload.setTextAndDrawable("已下载", R.drawable.ic_downloaded);
        }
    }

    @Override
    public void onLoaderReset(Loader<BasicResult<ItemModel>> loader) {

    }

    /**
     * Fills every view that depends on the lesson data; it relies on itemModel being non-null,
     * which onLoadFinished guarantees before calling it.
     */
    private void bindData() {
        // An item without a lesson cannot be shared, because the share handler reads
        // itemModel.lesson.
        if (itemModel.lesson == null) {
            disableRightTextView();  //如果课程不存在不允许分享
        }
        mTextViewName.setText(itemModel.title);
        setTitle(itemModel.title);
        ImageLoader.getInstance().displayImage(itemModel.image, mImageViewCover, ImageLoaderUtils.LESSON_COVER_OPTIONS);
        //用户信息
        if (null != itemModel.authorUser && !itemModel.authorUser.nickname.equals(noName)) {
            // A user author without a uid has nothing to follow, so only the follow button is
            // hidden while the name and avatar still show.
            if (null == itemModel.authorUser.uid) {
                mButtonFollow.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().displayImage(itemModel.authorUser.avatar, mImageViewUserAvater, ImageLoaderUtils.USER_AVATER_OPTIONS);
            mTextViewUserName.setText(itemModel.authorUser.nickname);
            if (null != itemModel.authorUser.title && !"".equals(itemModel.authorUser.title)) {
                mTextViewUserDesc.setText(itemModel.authorUser.title);
            }
            // isFollowed == 1 means followed; any other value shows the unfollowed background.
            if (itemModel.authorUser.isFollowed == 1) {
                mButtonFollow.setBackgroundResource(R.drawable.guide_followed_big);
            } else {
                mButtonFollow.setBackgroundResource(R.drawable.guide_unfollow_big);
            }
        } else if (null != itemModel.authorTeam) {
            ImageLoader.getInstance().displayImage(itemModel.authorTeam.logo, mImageViewUserAvater, ImageLoaderUtils.USER_AVATER_OPTIONS);
            mTextViewUserName.setText(itemModel.authorTeam.name);
            if (null != itemModel.authorTeam.desc && !"".equals(itemModel.authorTeam.desc)) {
                mTextViewUserDesc.setText(itemModel.authorTeam.desc);
            }
            if (itemModel.authorTeam.isFollowed == 1) {
                mButtonFollow.setBackgroundResource(R.drawable.guide_followed_big);
            } else {
                mButtonFollow.setBackgroundResource(R.drawable.guide_unfollow_big);
            }
        } else {
            mTextViewUserName.setText(noName);
            mButtonFollow.setVisibility(View.GONE);
        }
        // Set whether or not an author was found; onClick then picks the user or team page by the
        // same rule used here.
        mImageViewUserAvater.setOnClickListener(this);

        //练习信息
        mTextViewAlsoPrac.setText(String.format(getString(R.string.txt_parctice_also_do), itemModel.attenderCount));
        // A logged-in user sees "start first practice" or "practice N", where N is attendCount +
        // 1; for example, an attender with 2 practices gives "practice 3". A logged-out user sees
        // the initial label.
        String userId = Utils.getUserId(this);
        if (null != userId && !userId.isEmpty()) {
            if (null == itemModel.attender) {
                mButtonPractice.setText(R.string.txt_parctice_start_first_parctice);
            } else {
                mButtonPractice.setText(String.format(getString(R.string.txt_parctice_start_parctice), itemModel.attender.attendCount + 1));
            }
        } else {
            mButtonPractice.setText(R.string.txt_parctice_start_init);
        }
        // The tag doubles as a readiness flag: onClick ignores the practice button until this tag
        // is set.
        mButtonPractice.setTag(itemModel);
        //清空等级的内容样式
        mLinearLayoutLevelConent.removeAllViews();
        if (itemModel.lesson != null) {
            TextView textView;
            // Levels 2 and 3 get the middle and senior styles; 1 and any other value fall back to
            // junior.
            switch (itemModel.level) {
                case 2:
                    // The style is applied through a ContextThemeWrapper, so the badge's look
                    // comes entirely from the theme.
                    textView = new TextView(new ContextThemeWrapper(LessonActivity.this, R.style.style_lession_style_level_middle));
                    break;
                case 3:
                    textView = new TextView(new ContextThemeWrapper(LessonActivity.this, R.style.style_lession_style_level_senior));
                    break;
                case 1:
                default:
                    textView = new TextView(new ContextThemeWrapper(LessonActivity.this, R.style.style_lession_style_level_junior));
                    break;
            }
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mLinearLayoutLevelConent.addView(textView);
        }

        // Brings the dancing-list button in line with the server's subscription state before the
        // user can toggle it.
        if (itemModel.isSubscribed) {
            mTextViewAddDancingList.setText(R.string.txt_dancing_list_added);
            mTextViewAddDancingList.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_dancing_list_added, 0, 0);
        } else {
            mTextViewAddDancingList.setText(R.string.txt_dancing_list_add);
            mTextViewAddDancingList.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_dancing_list_add, 0, 0);
        }

        //初始化下载按钮
        initDownloadBtn();

        // The scroll content and the bottom action bar are made visible only here, after the first
        // successful bind.
        mObservableScrollViewContent.setVisibility(View.VISIBLE);
        mFrameLayoutOperate.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the download task from the item and the launching URI string and gives it to the
     * download button.
     */
    private void initDownloadBtn() {
        if (null != itemModel)
            mTextViewDownload.initBtn(DownloadTask.genertakeDownloadTask(itemModel, getIntent().getDataString()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result never changes the screen.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                // Request 5 is the login started from the practice button; after login the info is
                // reloaded so the attender data and practice label match the user.
                case 5:    //登录后拉取信息
                    getSupportLoaderManager().restartLoader(LoaderIDConstant.LESSON_INFO_ID, null, this);
                    break;
                // Request 257 is the lesson player; it returns the new practice count, and a
                // missing extra defaults to 1.
                case 257: {
                    if (null != data) {
                        int times = data.getIntExtra("tv.lorridor.data", 1);
                        updateBtnPracticeText(times);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Stores the returned count in the item's attender, creating one when needed, so later binds
     * stay in step, then shows count + 1; for example, times 3 shows "practice 4".
     */
    private void updateBtnPracticeText(int times) {
        String userId = Utils.getUserId(this);
        if (null != userId && !userId.isEmpty()) {
            if (null != itemModel) {
                if (null == itemModel.attender) {
                    itemModel.attender = new SummaryUserItemAttenderModel();
                }
                itemModel.attender.attendCount = times;
            }
            times = times + 1;
            mButtonPractice.setText(String.format(getString(R.string.txt_parctice_start_parctice), times));
        } else {
            mButtonPractice.setText(R.string.txt_parctice_start_init);
        }
    }

    /**
     * Follows or unfollows the shown author, choosing the user or the team by the same rule
     * bindData uses to display them.
     */
    private void followUser() {
        if (null != itemModel) {
            Response.Listener<BasicResult<String>> listener = new Response.Listener<BasicResult<String>>() {
                @Override
                public void onResponse(BasicResult<String> response) {
                    LorriDorLog.i("Code", "Code:" + response.getCode());
                    // Codes 0, 202000 and 205001 all count as success and flip the local flag and
                    // button background; other codes show the server message.
                    switch (response.getCode()) {
                        case 0:
                        case 202000:
                        case 205001:
                            if (null != itemModel.authorUser && !itemModel.authorUser.nickname.equals(noName)) {
                                if (itemModel.authorUser.isFollowed == 1) {
                                    itemModel.authorUser.isFollowed = 0;
                                    mButtonFollow.setBackgroundResource(R.drawable.guide_unfollow_big);
                                } else {
                                    itemModel.authorUser.isFollowed = 1;
                                    mButtonFollow.setBackgroundResource(R.drawable.guide_followed_big);
                                }
                            } else if (null != itemModel.authorTeam) {
                                if (itemModel.authorTeam.isFollowed == 1) {
                                    itemModel.authorTeam.isFollowed = 0;
                                    mButtonFollow.setBackgroundResource(R.drawable.guide_unfollow_big);
                                } else {
                                    itemModel.authorTeam.isFollowed = 1;
                                    mButtonFollow.setBackgroundResource(R.drawable.guide_followed_big);
                                }
                            }
                            break;
                        default:
                            Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            };
            // Without a logged-in user nothing is posted and the login schema opens with DATA_ID
            // 4; it is not started for a result, so nothing reloads after login.
            String userId = Utils.getUserId(mContext);
            if (null != userId && !userId.isEmpty()) {
                if (null != itemModel.authorUser && !itemModel.authorUser.nickname.equals(noName)) {
                    Map<String, String> params = new HashMap<String, String>();
                    // Users are addressed by uid and teams by teamId, each in its own parameter
                    // name.
                    params.put("userId", itemModel.authorUser.uid);

                    // Only isFollowed values 0 and 1 send a request; any other value does nothing.
                    if (itemModel.authorUser.isFollowed == 0) {
                        RequestQueue requestQueue = VolleyHelper.getInstance(mContext.getApplicationContext()).getAPIRequestQueue();
                        GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<BasicResult<String>>(
                                GsonShupinRequest.Method.POST, "http://api.lesson-app.example/api/v2/user/follow",
                                new TypeToken<BasicResult<String>>() {
                                }.getType(), params, listener, null, this);
                        requestQueue.add(gsonRequest);
                    } else if (itemModel.authorUser.isFollowed == 1) {
                        RequestQueue requestQueue = VolleyHelper.getInstance(mContext.getApplicationContext()).getAPIRequestQueue();
                        GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<BasicResult<String>>(
                                GsonShupinRequest.Method.POST, "http://api.lesson-app.example/api/v2/user/unfollow",
                                new TypeToken<BasicResult<String>>() {
                                }.getType(), params, listener, null, this);
                        requestQueue.add(gsonRequest);
                    }
                } else if (null != itemModel.authorTeam) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("teamId", itemModel.authorTeam.teamId);
                    if (itemModel.authorTeam.isFollowed == 0) {
                        RequestQueue requestQueue = VolleyHelper.getInstance(mContext.getApplicationContext()).getAPIRequestQueue();
                        GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<BasicResult<String>>(
                                GsonShupinRequest.Method.POST, "http://api.lesson-app.example/api/v2/team/follow",
                                new TypeToken<BasicResult<String>>() {
                                }.getType(), params, listener, null, this);
                        requestQueue.add(gsonRequest);
                    } else if (itemModel.authorTeam.isFollowed == 1) {
                        RequestQueue requestQueue = VolleyHelper.getInstance(mContext.getApplicationContext()).getAPIRequestQueue();
                        GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<BasicResult<String>>(
                                GsonShupinRequest.Method.POST, "http://api.lesson-app.example/api/v2/team/unfollow",
                                new TypeToken<BasicResult<String>>() {
                                }.getType(), params, listener, null, this);
                        requestQueue.add(gsonRequest);
                    }
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("DATA_ID", 4);
                SchemaManager.getInstance().naviActivity(mContext, SchemaConts.SCHEMA_LOGIN, bundle);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its clicks first; this switch then covers the screen's own views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_follow: {  //用户关注
                followUser();
                break;
            }
            case R.id.btn_practice: {  //开始 或者 继续 练习
                // A null tag means bindData has not run yet, so the click is ignored until the
                // lesson data is present.
                if (null != v.getTag()) {
                    String userId = Utils.getUserId(LessonActivity.this);
                    if (null != userId && !userId.isEmpty()) {
                        //UserEventAgent 进入播放界面的时候进行的
                        if (currentSchema != null && !currentSchema.isEmpty()) {
                            UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("enter", null, currentSchema, null));
                        }
                        Intent intent = new Intent(this, LessonVideoActivity.class);
                        // The whole item model is passed to the player, together with the media id
                        // for an offline launch.
                        intent.putExtra("tv.lorridor.data", itemModel);
                        if (mediaId != -1) {
                            intent.putExtra("id", mediaId);
                        }
                        // Request code 257 ties the result to updateBtnPracticeText in
                        // onActivityResult.
                        startActivityForResult(intent, 257);
                    } else {
                        if (currentSchema != null && !currentSchema.isEmpty()) {
                            UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("enter", null, currentSchema, null));
                        }
                        Bundle bundle = new Bundle();
                        bundle.putInt("DATA_ID", 5);
                        // Request code 5 makes onActivityResult reload the item info once the
                        // login screen returns.
                        SchemaManager.getInstance().naviActivityForResult(LessonActivity.this, SchemaConts.SCHEMA_LOGIN, bundle, 5);
                    }
                }
                break;
            }
            case R.id.iv_user_avatar: {  //导入用户的个人主页
                if (null != itemModel) {
                    // Opens the author's page, choosing user or team by the same rule bindData
                    // used for display.
                    if (null != itemModel.authorUser && !itemModel.authorUser.nickname.equals(noName)) {
                        SchemaManager.getInstance().naviActivity(this, itemModel.authorUser.get__url(), null);
                    } else if (null != itemModel.authorTeam) {
                        SchemaManager.getInstance().naviActivity(this, itemModel.authorTeam.get__url(), null);
                    }
                }
                break;
            }

            case R.id.tv_add_comment: { //添加评论
                if (currentSchema != null && !currentSchema.isEmpty()) {
                    UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("enter", null, currentSchema, null));
                }
                Bundle bundle = new Bundle();
                // The boolean extra is sent to the comment screen along with this item's id in the
                // link.
                bundle.putBoolean("tv.lorridor.data", true);
                SchemaManager.getInstance().naviActivity(this, "tv.lorridor://nsvideo/item/comment?id=" + mItemId, bundle);
                break;
            }
            case R.id.tv_add_dancing_list: { //加到舞列
                addDancingList();
                break;
            }
            case R.id.tv_give_flower: { //赠送鲜花
                // Sending a flower has no login check here; success changes the button to the
                // given text and icon.
                if (null != itemModel) {
                    Response.Listener<BasicResult<String>> listener = new Response.Listener<BasicResult<String>>() {
                        @Override
                        public void onResponse(BasicResult<String> response) {
                            switch (response.getCode()) {
                                case 0:
                                    mTextViewGiveFlower.setText(R.string.txt_flower_given);
                                    mTextViewGiveFlower.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_flower_given, 0, 0);
                                    break;
                                default:
                                    Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    };
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("itemId", mItemId);
                    RequestQueue requestQueue = VolleyHelper.getInstance(mContext.getApplicationContext()).getAPIRequestQueue();
                    GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<BasicResult<String>>(
                            GsonShupinRequest.Method.POST, "http://api.lesson-app.example/api/v2/item/sendFlower",
                            new TypeToken<BasicResult<String>>() {
                            }.getType(), params, listener, null, this);
                    requestQueue.add(gsonRequest);
                }
                break;
            }
            case R.id.tv_title_right: { //分享
                // Share uses itemModel.lesson; bindData disables the share text when it is null.
                if (null != itemModel) {
                    new ShareDialog(this, v, itemModel.lesson.get__share(), currentSchema, false);
                }
                break;
            }
        }
    }

    /**
     * Hands the pre-built video loader to the loader manager for its id; any other id gets null.
     */
    @Override
    public VideoLessonLoader onCreatedCallback(int id, Bundle args) {
        VideoLessonLoader videoLessonLoader = null;
        if (LoaderIDConstant.LESSON_VIDEO_ID == id) {
            videoLessonLoader = mVideoLessonLoader;
        }
        return videoLessonLoader;
    }

    /**
     * 绘制界面没数据时候显示
     */
    private View emptyView(int icon, int text) {
        int padding = getResources().getDimensionPixelSize(R.dimen.default_padding);
        TextView textViewEmpty = new TextView(new ContextThemeWrapper(mContext, R.style.txt_style_grey_medium));
        textViewEmpty.setText(text);
        textViewEmpty.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        textViewEmpty.setCompoundDrawablePadding(padding);
        textViewEmpty.setPadding(padding, padding, padding, padding);
        textViewEmpty.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        textViewEmpty.setGravity(Gravity.CENTER);
        return textViewEmpty;
    }

    /**
     * Result of the related-video loader: code 0 with data renders cards, code 0 without data
     * shows the empty view, other codes go to handleCode.
     */
    @Override
    public void onFinishCallBack(Loader<BasicResult<BasicListModel<SummaryModel>>> loader, BasicResult<BasicListModel<SummaryModel>> data) {
        if (data != null) {
            switch (data.getCode()) {
                case 0:
                    if (data.getData() != null) {
                        bindVideoData(data.getData());
                    } else {
                        mLinearLayoutRefFridVido.addView(emptyView(R.drawable.ic_suggest_upload, R.string.empty_produce));
                    }
                    break;
                default:
                    handleCode(data.getCode());
                    break;
            }
        }
    }

    /**
     * Renders the top comments; the list is cleared first because every resume reloads it, and a
     * null or empty list shows the empty message with the "more" button left as it was.
     */
    private void bindCommentData(BasicListModel<SummaryCommentModel> data) {
        TextView textViewContentTop = (TextView) mRelativeLayoutComment.findViewById(R.id.tv_content_title);
        textViewContentTop.setText(R.string.txt_item_comment);
        mLinearLayoutCommentList.removeAllViews();
        if (null != data && null != data.getList() && data.getList().size() != 0) {
            mButtonCheckCommentMore.setVisibility(View.VISIBLE);
            for (int i = 0; i < data.getList().size(); i++) {
                addCommentView(data.getList().get(i));
            }
        } else {
            mLinearLayoutCommentList.addView(emptyView(R.drawable.ic_empty_feed, R.string.txt_item_comment_empty));
        }
    }

    /**
     * 绘制单条评论
     */
    private void addCommentView(SummaryCommentModel summaryCommentModel) {
        // Each comment gets a new holder; initView must run right after construction because the
        // fields are null until then.
        CommentTopHolder commentTopHolder = new CommentTopHolder();
        commentTopHolder.initView();
        // createTime is treated as seconds and made into milliseconds by appending three zeros as
        // text; for example 1400000000 becomes "1400000000000" before formatting.
        commentTopHolder.mTextViewPostTime.setText(StringUtil.friendly_time(summaryCommentModel.createTime + "000"));
        commentTopHolder.mTextViewPostAction.setText(summaryCommentModel.text);
        if (commentTopHolder.mUserAvatar.getTag() == null || !commentTopHolder.mUserAvatar.getTag().equals(summaryCommentModel.authorUserAvatar)) {
            ImageLoader.getInstance().displayImage(summaryCommentModel.authorUserAvatar, commentTopHolder.mUserAvatar, ImageLoaderUtils.USER_AVATER_OPTIONS);
        }
        // A comment with a reply target is shown as "author@target"; without one only the author
        // is shown.
        if (null != summaryCommentModel.replyToUserId) {
            // The nickname is a link to the author's home unless it is empty or the anonymous
            // name, in which case plain text is used.
            if (!StringUtil.isEmpty(summaryCommentModel.authorUserNickname) && !summaryCommentModel.authorUserNickname.equals(getString(R.string.txt_no_name_1))) {
                SpannableString spStr = new SpannableString(summaryCommentModel.authorUserNickname);
                NoLineClickSpan clickSpan = new NoLineClickSpan(mContext, SchemaConts.SCHEMA_USER_HOME + summaryCommentModel.authorUserId);
                spStr.setSpan(clickSpan, 0, spStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                commentTopHolder.mTextViewUserName.setText(spStr);
            } else {
                commentTopHolder.mTextViewUserName.setText(summaryCommentModel.authorUserNickname);
            }
            commentTopHolder.mTextViewUserName.append("@");
            // The target's link is left out when the author is null or anonymous, and the target
            // nickname is appended as plain text.
            if (null == summaryCommentModel.authorUserNickname || summaryCommentModel.authorUserNickname.equals(getString(R.string.txt_no_name_1))) {
                commentTopHolder.mTextViewUserName.append(summaryCommentModel.replyToUserNickname);
            } else {
                SpannableString spStrReply = new SpannableString(summaryCommentModel.replyToUserNickname);
                NoLineClickSpan clickSpan = new NoLineClickSpan(mContext, SchemaConts.SCHEMA_USER_HOME + summaryCommentModel.replyToUserId);
                spStrReply.setSpan(clickSpan, 0, spStrReply.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                commentTopHolder.mTextViewUserName.append(spStrReply);
            }
        } else {
            if (!StringUtil.isEmpty(summaryCommentModel.authorUserNickname) && !summaryCommentModel.authorUserNickname.equals(getString(R.string.txt_no_name_1))) {
                SpannableString spStr = new SpannableString(summaryCommentModel.authorUserNickname);
                NoLineClickSpan clickSpan = new NoLineClickSpan(mContext, SchemaConts.SCHEMA_USER_HOME + summaryCommentModel.authorUserId);
                spStr.setSpan(clickSpan, 0, spStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                commentTopHolder.mTextViewUserName.setText(spStr);
            } else {
                commentTopHolder.mTextViewUserName.setText(summaryCommentModel.authorUserNickname);
            }
        }
        commentTopHolder.mTextViewUserName.setClickable(true);
        commentTopHolder.mTextViewUserName.setLinkTextColor(mContext.getResources().getColor(R.color.color_hyperlink_bule));
        // LinkMovementMethod is needed for the clickable spans to receive touches; without it the
        // names render but do nothing.
        commentTopHolder.mTextViewUserName.setMovementMethod(LinkMovementMethod.getInstance());
        commentTopHolder.mTextViewReply.setVisibility(View.GONE);
        mLinearLayoutCommentList.addView(commentTopHolder.view);
    }

    /**
     * Fills the related-video row; "more" is shown only when the total exceeds 3, for example
     * total 5 with 3 cards shown.
     */
    private void bindVideoData(BasicListModel<SummaryModel> data) {
        TextView textViewContentTop = (TextView) mRelativeLayoutReladVideo.findViewById(R.id.tv_content_title);
        textViewContentTop.setText(R.string.txt_practice_dance_friend_produce);
        if (null != data.getList() && data.getList().size() != 0 && data.getTotalCount() != 0) {
            if (data.getTotalCount() > 3) {
                mButtonCheckRefMore.setVisibility(View.VISIBLE);
            }
            // Old cards are removed only when new ones arrive, so a reload replaces rather than
            // appends.
            mLinearLayoutRefFridVido.removeAllViews();
            for (int i = 0; i < data.getList().size(); i++)
                addVideoView(data.getList().get(i));
        } else {
            mLinearLayoutRefFridVido.addView(emptyView(R.drawable.ic_suggest_upload, R.string.empty_produce));
        }
    }

    /**
     * Builds one video card with a tag row and adds it to the related-video row; tapping the card
     * opens the item's own link.
     */
    private void addVideoView(final SummaryModel item) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.default_padding), 0);
        VideoTopHolder videoTopHolder = new VideoTopHolder();
        videoTopHolder.initView(LessonActivity.this);
        videoTopHolder.mTextViewTitle.setText(item.name);
        if (null != item.author) {
            videoTopHolder.mTextViewAuthorName.setText(item.author.name);
        }
        videoTopHolder.mLinearLayoutTagInfo.removeAllViews();
        // All tags are inserted at index 0, so the final order is reversed: level, then type, then
        // the count text that was added first.
        videoTopHolder.mLinearLayoutTagInfo.addView(videoTopHolder.mTextViewTimes, 0);
        TextView textView;
        // Type 1 is styled as teaching and shows the attender count; all other types use the enjoy
        // style and the view count.
        switch (item.itemType) {
            case 1:
                videoTopHolder.mTextViewTimes.setText(String.format(mContext.getString(R.string.txt_parctice_also_do), item.attenderCount));
                textView = new TextView(new ContextThemeWrapper(mContext, R.style.style_lession_style_type_teach));
                break;
            case 2:
            case 3:
            default:
                videoTopHolder.mTextViewTimes.setText(String.format(mContext.getString(R.string.txt_parctice_also_done), item.viewCount));
                textView = new TextView(new ContextThemeWrapper(mContext, R.style.style_lession_style_type_enjoy));
                break;
        }
        // The same layout params with a right margin are shared by the type and level tags so they
        // are evenly spaced.
        textView.setLayoutParams(layoutParams);
        videoTopHolder.mLinearLayoutTagInfo.addView(textView, 0);
        TextView textViewLevel;
        switch (item.itemLevel) {
            case 2:
                textViewLevel = new TextView(new ContextThemeWrapper(mContext, R.style.style_lession_style_level_middle));
                break;
            case 3:
                textViewLevel = new TextView(new ContextThemeWrapper(mContext, R.style.style_lession_style_level_senior));
                break;
            case 1:
            default:
                textViewLevel = new TextView(new ContextThemeWrapper(mContext, R.style.style_lession_style_level_junior));
                break;
        }
        textViewLevel.setLayoutParams(layoutParams);
        videoTopHolder.mLinearLayoutTagInfo.addView(textViewLevel, 0);
        ImageLoader.getInstance().displayImage(item.image.getUrl(), videoTopHolder.mImageViewCover, ImageLoaderUtils.LIST_ICON_OPTIONS);
        mLinearLayoutRefFridVido.addView(videoTopHolder.view);
        videoTopHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchemaManager.getInstance().naviActivity(LessonActivity.this, item.get__url(), null);
            }
        });
    }

    /**
     * Holds one video card's views; its constructor sizes the cover from the screen width, so
     * build it before calling initView.
     */
    class VideoTopHolder {
        public View view;
        public ImageView mImageViewCover;
        public ImageView mImageViewIndex;
        public TextView mTextViewTitle;
        public TextView mTextViewAuthorName;
        public TextView mTextViewTimes;
        public LinearLayout mLinearLayoutTagInfo;
        private FrameLayout.LayoutParams layoutParams;

        public VideoTopHolder() {
            // The cover is 28.3% wide and 25% tall relative to screen width; on 1080 px that gives
            // 305 by 270 px.
            int width = (int) (Utils.getScreenWidthPixels(LessonActivity.this) * 0.283f);
            int height = (int) (Utils.getScreenWidthPixels(LessonActivity.this) * 0.250f);
            layoutParams = new FrameLayout.LayoutParams(width, height);
        }

        public void initView(Context context) {

            view = View.inflate(context, R.layout.item_video_recommended, null);
            mImageViewCover = (ImageView) view.findViewById(R.id.iv_video_cover);
            mImageViewCover.setLayoutParams(layoutParams);
            mImageViewIndex = (ImageView) view.findViewById(R.id.iv_top_index);
            mTextViewTitle = (TextView) view.findViewById(R.id.tv_video_name);
            mTextViewAuthorName = (TextView) view.findViewById(R.id.tv_video_desc);
            // The count text is created in code with a fixed id and weight 1 at zero width, so it
            // fills the rest of the tag row and aligns to the right.
            mTextViewTimes = new TextView(mContext);
            mTextViewTimes.setId(R.id.tv_video_play_times);
            mTextViewTimes.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            mTextViewTimes.setGravity(Gravity.RIGHT);
            mLinearLayoutTagInfo = (LinearLayout) view.findViewById(R.id.llyt_video_tag_info);
        }
    }

    /**
     * Holds one comment row; the constructor inflates the layout and sets the avatar size, and
     * initView then finds the child views.
     */
    class CommentTopHolder {
        public View view;
        public CircularImage mUserAvatar;
        public TextView mTextViewUserName;
        public TextView mTextViewPostTime;
        public TextView mTextViewPostAction;
        public TextView mTextViewReply;

        public CommentTopHolder() {
            view = View.inflate(LessonActivity.this, R.layout.item_item_comment, null);
            // On 1080 px the avatar edge is 146 px; the value is written to the activity field
            // that initView reads.
            avater_width = (int) (Utils.getScreenWidthPixels(mContext) * 0.136f);
        }

        public void initView() {

            mUserAvatar = (CircularImage) view.findViewById(R.id.iv_user_avatar);
            // Width and height both take the same value so the circular avatar stays round.
            ViewGroup.LayoutParams layoutParams = mUserAvatar.getLayoutParams();
            layoutParams.width = avater_width;
            layoutParams.height = avater_width;
            mUserAvatar.setLayoutParams(layoutParams);
            mTextViewUserName = (TextView) view.findViewById(R.id.tv_user_name);
            mTextViewPostTime = (TextView) view.findViewById(R.id.tv_post_time);
            mTextViewPostAction = (TextView) view.findViewById(R.id.tv_post_content);
            mTextViewReply = (TextView) view.findViewById(R.id.tv_reply_this_comment);
            ViewGroup.LayoutParams relatedContentLayoutParams = mUserAvatar.getLayoutParams();
            relatedContentLayoutParams.width = avater_width;
            relatedContentLayoutParams.height = avater_width;
        }

    }

    /**
     * The receiver is registered with the permission argument, so only senders holding that
     * permission can deliver the rating and report actions.
     */
    @Override
    protected void onStart() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("lorridor.dancing.hzshupin.ACTION_LESSON_RATING");
        filter.addAction("lorridor.dancing.hzshupin.ACTION_LESSON_REPORT");
        // collectLessonInfoBroadcast was created in onCreate, which always runs before onStart.
        registerReceiver(collectLessonInfoBroadcast, filter, "lorridor.dancing.hzshupin.permission.LESSON_PRACTICE", null);
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(collectLessonInfoBroadcast);
        super.onDestroy();
    }

    private CollectLessonInfoBroadcast collectLessonInfoBroadcast;

    /**
     * Turns rating and report broadcasts into loader runs; an intent without the matching
     * serialized request is ignored.
     */
    class CollectLessonInfoBroadcast extends BroadcastReceiver {

        public CollectLessonInfoBroadcast() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both actions are checked independently, though one intent carries a single action.
            if (action.equals("lorridor.dancing.hzshupin.ACTION_LESSON_RATING")) {
                LessonRatingRequest lessonRatingRequest = (LessonRatingRequest) intent.getSerializableExtra("tv.lorridor.data.rating");
                if (null != lessonRatingRequest) {
                    initRateLoader(lessonRatingRequest);
                }
            }
            if (action.equals("lorridor.dancing.hzshupin.ACTION_LESSON_REPORT")) {
                LessonReportRequest lessonReportRequest = (LessonReportRequest) intent.getSerializableExtra("tv.lorridor.data.report");
                if (null != lessonReportRequest) {
                    initReportLoader(lessonReportRequest);
                }
            }
        }
    }

    LessonReportLoader mLessonReportLoader;

    /**
     * A new loader is built for each report; the first uses initLoader and later ones
     * restartLoader so every request is sent.
     */
    @Override
    public void initReportLoader(LessonReportRequest lessonReportRequest) {
        if (null == mLessonReportLoader) {
            mLessonReportLoader = new LessonReportLoader(this, this, lessonReportRequest);
            getSupportLoaderManager().initLoader(LoaderIDConstant.LESSON_REPORT, null, mLessonReportLoader);
        } else {
            mLessonReportLoader = new LessonReportLoader(this, this, lessonReportRequest);
            getSupportLoaderManager().restartLoader(LoaderIDConstant.LESSON_REPORT, null, mLessonReportLoader);
        }
    }

    @Override
    public LessonReportLoader onCreatedReport(int id, Bundle args) {
        // Returns the report loader built just before, so the manager runs that exact instance.
        return LoaderIDConstant.LESSON_REPORT == id ? mLessonReportLoader : null;
    }

    @Override
    public void onFinishReport(Loader<String> loader, String data) {

    }


    /**
     * Same pattern as the report loader: build the loader from the request, then init or restart
     * under the rate id.
     */
    @Override
    public void initRateLoader(LessonRatingRequest lessonRatingRequest) {
        if (null == mLessonRateLoader) {
            mLessonRateLoader = new LessonRateLoader(this, this, lessonRatingRequest);
            getSupportLoaderManager().initLoader(LoaderIDConstant.LESSON_RATE, null, mLessonRateLoader);
        } else {
            mLessonRateLoader = new LessonRateLoader(this, this, lessonRatingRequest);
            getSupportLoaderManager().restartLoader(LoaderIDConstant.LESSON_RATE, null, mLessonRateLoader);
        }
    }

    @Override
    public LessonRateLoader onCreatedRate(int id, Bundle args) {
        // Only the rate id gets the pre-built loader; other ids get null.
        return LoaderIDConstant.LESSON_RATE == id ? mLessonRateLoader : null;

    }

    @Override
    public void onFinishRate(Loader<String> loader, String data) {

    }

    /**
     * Ends the page timing started in onResume under the same tag.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ANALYTICS_TAG);
        MobclickAgent.onPause(this);
    }

    //评论列表
    private ItemCommentListLoader mItemCommentListLoader;

    /**
     * Builds a new comment loader for this item's top entries on every call; the first call uses
     * initLoader and later resumes use restartLoader so the list is fetched again.
     */
    @Override
    public void initItemCommentListLoader(int offset) {
        if (null == mItemCommentListLoader) {
//          如果loader为空，初始化一个
            mItemCommentListLoader = new ItemCommentListLoader(this, this, (ItemCommentListRequest.addTop3Data(mItemId)));
            getSupportLoaderManager().initLoader(LoaderIDConstant.ITEM_COMMENT_LIST, null, mItemCommentListLoader);
        } else {
//          如果loader不为空，刷新
            mItemCommentListLoader = new ItemCommentListLoader(this, this, (ItemCommentListRequest.addTop3Data(mItemId)));
            getSupportLoaderManager().restartLoader(LoaderIDConstant.ITEM_COMMENT_LIST, null, mItemCommentListLoader);
        }
    }

    @Override
    public ItemCommentListLoader onCreatedItemCommentListCallback(int id, Bundle args) {
        // Gives the manager the comment loader built in initItemCommentListLoader for its id.
        return id == LoaderIDConstant.ITEM_COMMENT_LIST ? mItemCommentListLoader : null;
    }

    @Override
    public void onFinishItemCommentListCallBack(Loader<BasicResult<BasicListModel<SummaryCommentModel>>> loader, BasicResult<BasicListModel<SummaryCommentModel>> data) {
        // Any failure, non-zero code or null result is shown as the empty comment message, unlike
        // the video list, which passes error codes to handleCode.
        if (data != null) {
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
}
