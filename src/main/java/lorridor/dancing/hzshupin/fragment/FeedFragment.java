/*
 * Runs the feed tab: a pull-to-refresh list of tweets that loads more as it scrolls, under a
 * header with the user card, an unread-notice banner and empty, login and network-error
 * placeholders. initFeedLoader builds a request from an offset id with a limit of 15 and starts or
 * restarts loader FEED_HOME. The result arrives in onFinishFeed, which branches on the response
 * code; bindVideoData replaces tweetModels when mPageNo is "0" and appends otherwise, then toggles
 * the "more" footer. tweetModels is the list the adapter reads, so every change is made in place
 * and followed by notifyDataSetChanged. A broadcast receiver lives from onCreate to onDestroy, and
 * like, unlike and delete are sent as Volley POSTs that update the list on success.
 */
package lorridor.dancing.hzshupin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorridor.dancing.hzshupin.DancingApplication;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.activity.FeedMsgAcitvity;
import lorridor.dancing.hzshupin.activity.NewPostActivity;
import lorridor.dancing.hzshupin.adapter.TweetListAdapter;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.constants.ResponseCode;
import lorridor.dancing.hzshupin.loader.FeedLoader;
import lorridor.dancing.hzshupin.loader.FeedNoticeCountLoader;
import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.TeamNoticeCountModel;
import lorridor.dancing.hzshupin.model.TweetModel;
import lorridor.dancing.hzshupin.model.UserModel;
import lorridor.dancing.hzshupin.network.GsonShupinRequest;
import lorridor.dancing.hzshupin.request.FeedRequest;
import lorridor.dancing.hzshupin.schema.SchemaConts;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.statistics.StatisticsParamMap;
import lorridor.dancing.hzshupin.statistics.UserEventAgent;
import lorridor.dancing.hzshupin.utils.ImageLoaderUtils;
import lorridor.dancing.hzshupin.utils.LorriDorLog;
import lorridor.dancing.hzshupin.utils.Utils;
import lorridor.dancing.hzshupin.view.CircularImage;
import lorridor.dancing.hzshupin.view.dialog.ConfirmDialog;

/**
 * Feed tab.
 */
public class FeedFragment extends BaseFragment implements View.OnClickListener,
        FeedLoader.FeedCallbackListener, FeedNoticeCountLoader.FeedNoticeCountListener,
        TweetListAdapter.PostOperate {
    /**
     * Schema前缀
     */
    public static final String SCHEMA = SchemaConts.SCHEMA_FEED_TAB;
    /**
     * Header states for showHeaderContent; NORMAL has no case of its own and falls to the default
     * branch, which hides every placeholder.
     */
    private static final int EMPTY = 0;
    private static final int LOGIN = 1;
    private static final int NORMAL = 2;
    private static final int NETWORK = 3;
    /**
     * Root of the fragment layout; the title bar helpers and the pull-to-refresh list are looked
     * up from it.
     */
    private View rootView;
    private TextView mTextViewNewMsgCount;
    private RelativeLayout mRelativeLayoutNewMsgContent, mRelativeLayoutEmpty, mRelativeLayoutAuthError,
            mRelativeLayoutContent, mRelativeLayoutCoverContent, mRelativeLayoutNetworkError;
    private TextView mTextViewName;
    private CircularImage mImageViewAvatar, mImageViewUserAvatar;
    /**
     * Header view inflated on its own in initView and added to the list as its header; it holds
     * the notice banner, the user card and the placeholders.
     */
    private View mViewNewMsgContent;
    private PullToRefreshListView mPullToRefreshListView;
    protected ListView mActualListView;
    protected TweetListAdapter mAdapter;
    /**
     * Gate for load-more: enableMoreView sets it, while disableMoreView and the start of a
     * load-more request clear it. Repeated last-item callbacks therefore cannot start overlapping
     * page requests.
     */
    protected boolean canLoadingMore = false;
    protected LinearLayout moreView;
    /**
     * The same list instance is handed to the adapter, so it is only cleared, appended to or
     * removed from, never reassigned, once the adapter exists.
     */
    private List<TweetModel> tweetModels;
    /**
     * Offset id of the page last requested: "0" asks for the first page, any other value is the
     * tweetId of the last tweet already shown.
     */
    protected String mPageNo = "0";
    private FeedNoticeCountLoader mFeedNoticeCountLoader;

    /**
     * Rebuilt for every request and handed to the LoaderManager, which gets it back through
     * onCreatedFeedCallback.
     */
    FeedLoader mFeedLoader;
    private GetDataReceiver mReceiver;

    /**
     * Kept as a field so the delete response listener can dismiss the dialog that started the
     * request.
     */
    ConfirmDialog confirmDialog;

    /**
     * 广播接收器
     */
    private class GetDataReceiver extends BroadcastReceiver {
        /**
         * NEW_FEED reloads from the first page. FEED_DEL removes the first tweet whose id matches
         * and returns at once, so the loop never goes on over shifted indices.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("lorridor.dancing.hzshupin.NEW_FEED")) {
                // Offset "0" makes bindVideoData replace the list rather than append to it.
                initFeedLoader("0");
            } else if (intent.getAction().equals("lorridor.dancing.hzshupin.FEED_DEL")) {
                String tweetId = intent.getStringExtra("");
                // Linear scan; when no tweet matches, the list and the adapter are left untouched.
                for (int i = 0; i < tweetModels.size(); i++) {
                    int pos = i;
                    if (tweetModels.get(i).tweetId.equals(tweetId)) {
                        tweetModels.remove(pos);
                        mAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the activity here and unregistered in onDestroy, so broadcasts are still
        // handled while the tab is hidden.
        mReceiver = new GetDataReceiver();
        IntentFilter mFilter = new IntentFilter("lorridor.dancing.hzshupin.NEW_FEED");
        mFilter.addAction("lorridor.dancing.hzshupin.FEED_DEL");
        mActivity.registerReceiver(mReceiver, mFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_feed, container, false);
        initView();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First load uses mPageNo, which starts as "0"; the progress dialog shown next is
        // dismissed in onFinishFeed.
        initFeedLoader(mPageNo);
        showProgressDialog(R.string.txt_loading);
    }

    /**
     * 初始化UI
     */
    private void initView() {
        // Inflated with no parent because it becomes a list header further down.
        mViewNewMsgContent = View.inflate(mActivity, R.layout.view_feed_header, null);
        mRelativeLayoutNewMsgContent = (RelativeLayout) mViewNewMsgContent.findViewById(R.id.rlyt_new_msg_content);
        mRelativeLayoutNewMsgContent.setOnClickListener(this);
        mImageViewUserAvatar = (CircularImage) mRelativeLayoutNewMsgContent.findViewById(R.id.iv_user_avatar);
        // Shrinks the banner avatar to a square of default_margin_2x on each side.
        ViewGroup.LayoutParams msgAvatarParams = mImageViewUserAvatar.getLayoutParams();
        msgAvatarParams.height = this.getResources().getDimensionPixelSize(R.dimen.default_margin_2x);
        msgAvatarParams.width = this.getResources().getDimensionPixelSize(R.dimen.default_margin_2x);
        mImageViewUserAvatar.setLayoutParams(msgAvatarParams);
        mTextViewNewMsgCount = (TextView) mRelativeLayoutNewMsgContent.findViewById(R.id.tv_feed_new_msg);

        mRelativeLayoutContent = (RelativeLayout) mViewNewMsgContent.findViewById(R.id.relativelayout_content);
        ViewGroup.LayoutParams layoutParams = mRelativeLayoutContent.getLayoutParams();
        // The placeholder area takes half the screen height. It stays GONE until showHeaderContent
        // shows it for EMPTY or LOGIN.
        layoutParams.height = Utils.getScreenHeightPixels(mActivity) / 2;
        mRelativeLayoutContent.setLayoutParams(layoutParams);
        mRelativeLayoutContent.setVisibility(View.GONE);

        mRelativeLayoutEmpty = (RelativeLayout) mViewNewMsgContent.findViewById(R.id.rlyt_empty_content);
        mRelativeLayoutAuthError = (RelativeLayout) mViewNewMsgContent.findViewById(R.id.rlyt_auth_error);
        mRelativeLayoutCoverContent = (RelativeLayout) mViewNewMsgContent.findViewById(R.id.rlyt_feed_cover_content);
        mImageViewAvatar = (CircularImage) mViewNewMsgContent.findViewById(R.id.iv_user_avatar);
        mTextViewName = (TextView) mViewNewMsgContent.findViewById(R.id.tv_user_name);
        // Avatar side is 18.9% of screen width; on a 1080 px wide screen that is (int) 204.12 =
        // 204 px.
        ViewGroup.LayoutParams avatarLayoutParams = mImageViewAvatar.getLayoutParams();
        avatarLayoutParams.height = (int) (Utils.getScreenWidthPixels(mActivity) * 0.189f);
        avatarLayoutParams.width = (int) (Utils.getScreenWidthPixels(mActivity) * 0.189f);
        mImageViewAvatar.setLayoutParams(avatarLayoutParams);
        mRelativeLayoutNetworkError = (RelativeLayout) mViewNewMsgContent.findViewById(R.id.rlyt_blank);

        // Checks connectivity once while the view is being built, so the error block can show
        // before any load returns.
        isNetworkFail();

        bindUserData();

        disableBackBtn(rootView);
        setTitle(rootView, R.string.title_feed);

        // The list is found only after the header views are set up, because the header is attached
        // to it below.
        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.listview_content);

        // Set a listener to be invoked when the list should be refreshed.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Pull-to-refresh resets mPageNo to "0" so the result replaces the whole list instead of
        // being appended.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Label for the last-updated line: the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                mPageNo = "0";
                initFeedLoader(mPageNo);
            }
        });

        // Load-more uses the last tweet's id as the offset; for a list ending in tweet "t42" the
        // next request asks for offset "t42".
        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (canLoadingMore) {
                    // canLoadingMore is only left true after a page of at least 15 items was
                    // bound, so the list cannot be empty here.
                    mPageNo = tweetModels.get(tweetModels.size() - 1).tweetId;
                    initFeedLoader(mPageNo);
                    // Cleared right after the request starts, so nothing else loads until
                    // enableMoreView runs again.
                    canLoadingMore = false;
                }
            }
        });

        mActualListView = mPullToRefreshListView.getRefreshableView();
        mActualListView.setItemsCanFocus(false);

        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        registerForContextMenu(mActualListView);
        mActualListView.addHeaderView(mViewNewMsgContent);

        // An existing list survives view recreation, so tweets loaded before show again through
        // the new adapter.
        if (tweetModels == null) {
            tweetModels = new ArrayList<TweetModel>();
        }
        // Passes this as the PostOperate callback, through which cheer, comment and delete reach
        // the fragment.
        mAdapter = new TweetListAdapter(mActivity, SchemaConts.SCHEMA_FEED_TAB, tweetModels,
                R.layout.item_feed_base, this);
        mActualListView.setAdapter(mAdapter);

        canPublishTweet();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            bindUserData();

            if (!Utils.getUserId(mActivity).equals("")) {
                canPublishTweet();
                initFeedNoticeCountLoader();
            } else {
                canPublishTweet();
                initFeedLoader("0");
                mRelativeLayoutNewMsgContent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the title's right button: without a user id it goes to login, offline it shows a toast,
     * otherwise it opens the new-post screen. These checks run at click time.
     */
    private void canPublishTweet() {
        enableRightTextView(rootView, R.string.txt_feed_new, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.getUserId(mActivity).equals("")) {
                    jumpToLogin();
                } else {
                    if (!checkNetwork()) {
                        Toast.makeText(mActivity, getResources().getString(R.string.error_net_work_dialog),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        mActivity.startActivity(new Intent(mActivity, NewPostActivity.class));
                    }
                }
            }
        });
    }

    /**
     * The error block's layout params are cast to LinearLayout.LayoutParams, so its parent in the
     * header layout must be a LinearLayout. topMargin 30 is in pixels.
     */
    private void isNetworkFail() {
        if (!checkNetwork()) {
            ImageView mImageView = (ImageView) mRelativeLayoutNetworkError.findViewById(R.id.iv_empty_icon);
            TextView mTextView = (TextView) mRelativeLayoutNetworkError.findViewById(R.id.tv_blank_tips);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRelativeLayoutNetworkError
                    .getLayoutParams();
            layoutParams.topMargin = 30;
            mRelativeLayoutNetworkError.setLayoutParams(layoutParams);
            mImageView.setImageResource(R.drawable.ic_network_error);
            mTextView.setText(R.string.error_net_work);
            mRelativeLayoutNetworkError.setVisibility(View.VISIBLE);
        } else {
            mRelativeLayoutNetworkError.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the activity would keep a receiver
        // that points at a destroyed fragment.
        mActivity.unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View v) {
        // Tapping the banner logs an enter event, opens the message screen and hides the banner.
        // It shows again only when the notice-count loader reports a non-zero count.
        switch (v.getId()) {
            case R.id.rlyt_new_msg_content:
                UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("enter",
                        null, SchemaConts.SCHEMA_FRIENDS_TAB, null));
                startActivity(new Intent(mActivity, FeedMsgAcitvity.class));
                v.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * When a user is present, the avatar is reloaded and its click listener rebound only if the
     * view's tag differs from the current avatar value. For example, tag "a.jpg" and avatar
     * "a.jpg" skip both steps, while the name is always set.
     */
    private void bindUserData() {
        if (getUserInfo() != null) {
            final UserModel userModel = getUserInfo();
            if (!(mImageViewAvatar.getTag() != null && mImageViewAvatar.getTag()
                    .equals(userModel.avatar))) {
                ImageLoader.getInstance().displayImage(userModel.avatar, mImageViewAvatar, ImageLoaderUtils.USER_AVATER_OPTIONS);

                mImageViewAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SchemaManager.getInstance().naviActivity(mActivity,
                                SchemaConts.SCHEMA_USER_HOME + userModel.uid, null);
                    }
                });
            }
            mTextViewName.setText(userModel.nickname);
            // The tag records which avatar is shown, so the next call can skip an unchanged image.
            mImageViewAvatar.setTag(userModel.avatar);
        } else {
            // Without a user, the card shows the default avatar and a login prompt, and a tap on
            // the avatar navigates to login.
            mImageViewAvatar.setImageResource(R.drawable.ic_user_default);
            mTextViewName.setText(R.string.txt_mine_login_ready);
            mImageViewAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchemaManager.getInstance().naviActivity(mActivity, SchemaConts.SCHEMA_LOGIN, null);
                }
            });
            // Clearing the tag makes the next call with a user load the avatar again.
            mImageViewAvatar.setTag(null);
        }
    }

    /**
     * Refreshes the user card and reloads the first page, so the list is replaced.
     */
    public void initData() {
        bindUserData();
        initFeedLoader("0");
    }

    @Override
    public void initFeedLoader(String offsetId) {
        // bindVideoData replaces or appends by mPageNo, so it names the page asked for here.
        mPageNo = offsetId;
        FeedRequest mFeedRequest = new FeedRequest();
        mFeedRequest.setOffsetId(offsetId);
        // The limit of 15 matches the threshold in bindVideoData, which treats a shorter page as
        // the last one.
        mFeedRequest.setLimit(15);

        // The first call uses initLoader and later calls use restartLoader, so each new
        // FeedRequest is actually run. Both branches build a fresh loader.
        if (mFeedLoader == null) {
            mFeedLoader = new FeedLoader(mActivity, this, mFeedRequest);
            getLoaderManager().initLoader(LoaderIDConstant.FEED_HOME, null, mFeedLoader);
        } else {
            mFeedLoader = new FeedLoader(mActivity, this, mFeedRequest);
            getLoaderManager().restartLoader(LoaderIDConstant.FEED_HOME, null, mFeedLoader);
        }
    }

    @Override
    public FeedLoader onCreatedFeedCallback(int id, Bundle args) {
        // The LoaderManager asks for loaders by id; only FEED_HOME is the feed loader, any other id
        // gets null.
        if (id == LoaderIDConstant.FEED_HOME) {
            return mFeedLoader;
        }
        return null;
    }

    private void showHeaderContent(int state) {
        // NETWORK leaves the content area to setNetworkViewValue(false), which hides it and shows
        // the error block.
        switch (state) {
            case EMPTY:
                mRelativeLayoutContent.setVisibility(View.VISIBLE);
                mRelativeLayoutEmpty.setVisibility(View.VISIBLE);
                mRelativeLayoutAuthError.setVisibility(View.GONE);
                mRelativeLayoutNetworkError.setVisibility(View.GONE);
                break;
            case LOGIN:
                mRelativeLayoutContent.setVisibility(View.VISIBLE);
                mRelativeLayoutEmpty.setVisibility(View.GONE);
                mRelativeLayoutAuthError.setVisibility(View.VISIBLE);
                mRelativeLayoutNetworkError.setVisibility(View.GONE);
                break;
            case NETWORK:
                mRelativeLayoutEmpty.setVisibility(View.GONE);
                mRelativeLayoutAuthError.setVisibility(View.GONE);
                setNetworkViewValue(false);
                break;
            default:
                mRelativeLayoutContent.setVisibility(View.GONE);
                mRelativeLayoutEmpty.setVisibility(View.GONE);
                mRelativeLayoutAuthError.setVisibility(View.GONE);
                mRelativeLayoutNetworkError.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * With isLastHasData true, the placeholders are hidden and a toast is shown, so already loaded
     * tweets stay visible. With false, the error block replaces the content area.
     */
    private void setNetworkViewValue(boolean isLastHasData) {
        ImageView mImageView = (ImageView) mRelativeLayoutNetworkError.findViewById(R.id.iv_empty_icon);
        TextView mTextView = (TextView) mRelativeLayoutNetworkError.findViewById(R.id.tv_blank_tips);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRelativeLayoutNetworkError
                .getLayoutParams();
        layoutParams.topMargin = 30;
        mRelativeLayoutNetworkError.setLayoutParams(layoutParams);
        mImageView.setImageResource(R.drawable.ic_network_error);
        mTextView.setText(R.string.error_net_work);

        if (isLastHasData) {
            mRelativeLayoutContent.setVisibility(View.GONE);
            mRelativeLayoutNetworkError.setVisibility(View.GONE);
            Toast.makeText(mActivity, getResources().getString(R.string.error_net_work_dialog),
                    Toast.LENGTH_SHORT).show();
        } else {
            mRelativeLayoutContent.setVisibility(View.GONE);
            mRelativeLayoutNetworkError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFinishFeed(Loader<BasicResult<BasicListModel<TweetModel>>> loader,
                             BasicResult<BasicListModel<TweetModel>> data) {
        // The progress dialog and the refresh indicator are ended first, so every result path
        // leaves them closed.
        dismissProgressDialog();
        mPullToRefreshListView.onRefreshComplete();
        if (data != null) {
            // Code 0 is success. Code 2 shows a network toast. AUTH_ERROR shows the login
            // placeholder, and any other code only stops load-more.
            switch (data.getCode()) {
                case 0:
                    if (data.getData() != null) {
                        // Reattaches the adapter if the list has none, before binding.
                        if (mActualListView.getAdapter() == null) {
                            mActualListView.setAdapter(mAdapter);
                        }
                        bindVideoData(data.getData().getList());
                    } else {
                        // Success without a body is treated as no further pages.
                        disableMoreView();
                    }
                    break;
                case 2:
                    Toast.makeText(mActivity, getResources().getString(R.string.error_net_work_dialog),
                            Toast.LENGTH_SHORT).show();
                    // With tweets already shown, the early return keeps them and skips
                    // disableMoreView, so the footer stays as it was.
                    if (tweetModels != null && tweetModels.size() > 0) {
                        return;
                    }
                    if (data.getData() != null) {
                        if (mActualListView.getAdapter() == null) {
                            mActualListView.setAdapter(mAdapter);
                        }
                        // With an empty list, any data sent along with code 2 is still shown, and
                        // load-more is then switched off.
                        bindVideoData(data.getData().getList());
                    }
                    disableMoreView();
                    break;
                case ResponseCode.AUTH_ERROR:
                    showHeaderContent(LOGIN);
                    break;
                default:
                    disableMoreView();
                    break;
            }
        } else {
            // A null result counts as a network failure: load-more stops, and the error shows as a
            // toast or as the placeholder depending on whether tweets are already listed.
            disableMoreView();
            if (tweetModels != null && tweetModels.size() > 0) {
                setNetworkViewValue(true);
            } else {
                showHeaderContent(NETWORK);
            }
        }
    }

    /**
     * Merges a loaded page into the list and updates the header and the "more" footer.
     */
    protected void bindVideoData(List<TweetModel> data) {
        // Every bind also refreshes the unread-notice count, so the banner follows feed reloads.
        initFeedNoticeCountLoader();
        if (data != null) {
            // With mPageNo "0", a page of 15 replaces the list; with mPageNo "t42", the same page
            // is appended after the existing tweets.
            if (mPageNo.equals("0")) {
                tweetModels.clear();
                tweetModels.addAll(data);
            } else {
                tweetModels.addAll(tweetModels.size(), data);
            }
            // Enabled for every non-null page; the size check below turns it off again for a short
            // page.
            enableMoreView();
        } else {
            disableMoreView();
        }

        // An empty list after binding shows the empty placeholder; otherwise all placeholders are
        // hidden.
        if (tweetModels.size() == 0) {
            showHeaderContent(EMPTY);
        } else {
            showHeaderContent(NORMAL);
        }

        // A page shorter than the limit is the last one; 7 items remove the footer and clear
        // canLoadingMore. Exactly 15 keeps it, and the next request then returns fewer.
        if (data != null && 15 > data.size()) {
            disableMoreView();
        }
        mAdapter.notifyDataSetChanged();
    }


    protected void enableMoreView() {
        // The footer is added only when exactly one footer is present, so repeated calls never
        // stack a second "more" view.
        if (1 == mActualListView.getFooterViewsCount()) {
            moreView = (LinearLayout) View.inflate(mActivity, R.layout.view_more, null);
            moreView.setTag("more");
            mActualListView.addFooterView(moreView);
        }
        canLoadingMore = true;
    }

    protected void disableMoreView() {
        // Removes the footer only when it exists and is still found in the list by its "more" tag.
        if (moreView != null && mActualListView.findViewWithTag("more") != null) {
            mActualListView.removeFooterView(moreView);
        }
        // Clearing the flag makes later last-item callbacks do nothing until enableMoreView runs.
        canLoadingMore = false;
    }

    @Override
    public void initFeedNoticeCountLoader() {
        // Same init-or-restart pattern as the feed loader, under id FEED_MSG; the loader is built
        // with the id from Utils.getTweetId.
        if (mFeedNoticeCountLoader == null) {
            mFeedNoticeCountLoader = new FeedNoticeCountLoader(mActivity, Utils.getTweetId(mActivity), this);
            getLoaderManager().initLoader(LoaderIDConstant.FEED_MSG, null, mFeedNoticeCountLoader);
        } else {
            mFeedNoticeCountLoader = new FeedNoticeCountLoader(mActivity, Utils.getTweetId(mActivity), this);
            getLoaderManager().restartLoader(LoaderIDConstant.FEED_MSG, null, mFeedNoticeCountLoader);
        }
    }

    @Override
    public FeedNoticeCountLoader onCreatedFeedNoticeCount(int id, Bundle args) {
        // Only id FEED_MSG belongs to the unread-notice loader; it must differ from the feed loader
        // id FEED_HOME so the two loaders do not replace each other.
        if (LoaderIDConstant.FEED_MSG == id) {
            return mFeedNoticeCountLoader;
        }
        return null;
    }

    @Override
    public void onFinishFeedNoticeCount(Loader<BasicResult<TeamNoticeCountModel>> loader,
                                        BasicResult<TeamNoticeCountModel> data) {
        // The banner is hidden when there is no data or the count is zero. A count of 3 is
        // formatted into txt_feed_unread_count and shown.
        if (data != null && data.getData() != null) {
            if (data.getData().count != 0) {
                mRelativeLayoutNewMsgContent.setVisibility(View.VISIBLE);
                mTextViewNewMsgCount.setText(String.format(getString(R.string.txt_feed_unread_count),
                        data.getData().count));
                // The newest user's avatar is optional; without it the banner keeps whatever image
                // it had.
                if (data.getData().latestUser != null) {
                    ImageLoader.getInstance().displayImage(data.getData().latestUser.avatar,
                            mImageViewUserAvatar, ImageLoaderUtils.FEED_NEW_MSG_AVATER_OPTIONS);
                }
            } else {
                mRelativeLayoutNewMsgContent.setVisibility(View.GONE);
            }
        } else {
            mRelativeLayoutNewMsgContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void cheer(final int position) {
        // The tweet is taken when the tap happens, and the response listener flips that same
        // object's state.
        final TweetModel tweetModel = tweetModels.get(position);

        final Response.Listener<BasicResult<String>> listener = new Response.Listener<BasicResult<String>>() {
            @Override
            public void onResponse(BasicResult<String> response) {
                LorriDorLog.i("Code", "Code:" + response.getCode());
                // On success, a liked tweet (1) becomes unliked and loses one like; an unliked
                // tweet (0) becomes liked and gains one. Other codes show the server message.
                switch (response.getCode()) {
                    case 0:
                        if (tweetModel.isLiked == 0) {
                            tweetModels.get(position).isLiked = 1;
                            tweetModels.get(position).likeCount = tweetModels.get(
                                    position).likeCount + 1;
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                        if (tweetModel.isLiked == 1) {
                            tweetModels.get(position).isLiked = 0;
                            tweetModels.get(position).likeCount = tweetModels.get(
                                    position).likeCount - 1;
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    default:
                        Toast.makeText(mActivity, response.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        // Without a user id nothing is sent and the user is sent to login.
        final String userId = Utils.getUserId(mActivity);
        if (userId != null && !userId.isEmpty()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("tweetId", tweetModel.tweetId);

            // isLiked 0 posts to the like endpoint and 1 to the unlike endpoint, both with the
            // tweetId parameter and the same listener. Any other value sends nothing.
            if (tweetModel.isLiked == 0) {
                RequestQueue requestQueue = VolleyHelper.getInstance(mActivity).getAPIRequestQueue();
                GsonShupinRequest<BasicResult<String>> gsonRequest
                        = new GsonShupinRequest<BasicResult<String>>(
                        Request.Method.POST,
                        "http://api.example/api/v2/tweet/like",
                        new TypeToken<BasicResult<String>>() {
                        }.getType(),
                        params,
                        listener,
                        null, mActivity);
                requestQueue.add(gsonRequest);
            } else if (tweetModel.isLiked == 1) {
                RequestQueue requestQueue = VolleyHelper.getInstance(mActivity).getAPIRequestQueue();
                GsonShupinRequest<BasicResult<String>> gsonRequest
                        = new GsonShupinRequest<BasicResult<String>>(
                        Request.Method.POST,
                        "http://api.example/api/v2/tweet/unlike",
                        new TypeToken<BasicResult<String>>() {
                        }.getType(),
                        params,
                        listener,
                        null, mActivity);
                requestQueue.add(gsonRequest);
            }
        } else {
            jumpToLogin();
        }
    }

    @Override
    public void comment(int position) {
        // Navigates to the tweet detail only when the network check passes; otherwise the tap does
        // nothing. The logged event carries the same link as the navigation.
        if (DancingApplication.checkNetworkState()) {
            UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("enter", null,
                    "tv.lorridor://nsuser/tweet/info?id=" + tweetModels.get(position).tweetId, null));
            SchemaManager.getInstance().naviActivity(mActivity,
                    "tv.lorridor://nsuser/tweet/info?id=" + tweetModels.get(position).tweetId, null);
        }
    }

    @Override
    public void delete(final int position) {
        final String userId = Utils.getUserId(mActivity);
        if (userId != null && !userId.isEmpty()) {
            // Logs the delete intent before the confirm dialog is built, so it is recorded even if
            // the user cancels.
            UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("enter", null,
                   "tv.lorridor://nsuser/tweet/del?id=" + tweetModels.get(position).tweetId, null));

            // Captured before the dialog opens, so the request uses the tweet that was tapped.
            final TweetModel tweetModel = tweetModels.get(position);
            final Response.Listener<BasicResult<String>> listener = new Response.Listener<BasicResult<String>>() {
                @Override
                public void onResponse(BasicResult<String> response) {
                    // The listener dismisses the dialog first, so it closes whatever code the
                    // server returns.
                    if (confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                    }
                    LorriDorLog.i("Code", "Code:" + response.getCode());
                    switch (response.getCode()) {
                        case 0:
                            // On success, the tweet is removed at the position captured when
                            // delete was called.
                            tweetModels.remove(position);
                            mAdapter.notifyDataSetChanged();
                            break;
                        default:
                            Toast.makeText(mActivity, response.getMsg(), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            };
            // The delete request is sent only when the dialog's confirm listener fires.
            confirmDialog = new ConfirmDialog(mActivity, rootView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("tweetId", tweetModel.tweetId);

                    RequestQueue requestQueue = VolleyHelper.getInstance(mActivity).getAPIRequestQueue();
                    GsonShupinRequest<BasicResult<String>> gsonRequest
                            = new GsonShupinRequest<BasicResult<String>>(
                            Request.Method.POST,
                            "http://api.example/api/v2/tweet/delete",
                            new TypeToken<BasicResult<String>>() {
                            }.getType(),
                            params,
                            listener,
                            null, mActivity);
                    requestQueue.add(gsonRequest);
                }
            });
            // The message is set before update() is called on the dialog.
            confirmDialog.setMessage(getString(R.string.txt_feed_delete_tips));
            confirmDialog.update();
        } else {
            // Without a user id, login is opened with a bundle carrying DATA_ID.
            Bundle bundle = new Bundle();
            bundle.putInt("DATA_ID", 4);
            SchemaManager.getInstance().naviActivity(mActivity, SchemaConts.SCHEMA_LOGIN, bundle);
        }

    }
}
