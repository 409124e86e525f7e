/*
 * Shows a user's profile page. The header holds follow, follower, item and tweet counts and a
 * follow button, and a pager below it holds produce, feed and reward pages. onCreate decides which
 * user to show, falling back to the signed-in user, then loads the pager titles, builds the views,
 * shows a progress dialog and starts the GET_USER_INFO loader. onFinishGetUserInfo stores the
 * returned UserModel in userModel, and bindData fills the views from it. The follow button posts
 * follow or unfollow requests and flips userModel.isFollowed on success. onClick sends header taps
 * to the edit, detail, follower or following screens, or to pager tabs.
 */
package lorridor.dancing.hzshupin.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.viewpagerindicator.TabPageIndicator;

import java.util.HashMap;
import java.util.Map;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.fragment.UserFeedFragment;
import lorridor.dancing.hzshupin.fragment.UserProduceFragment;
import lorridor.dancing.hzshupin.fragment.UserRewardFragment;
import lorridor.dancing.hzshupin.loader.UserInfoLoader;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.UserModel;
import lorridor.dancing.hzshupin.network.GsonShupinRequest;
import lorridor.dancing.hzshupin.schema.SchemaConts;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.statistics.StatisticsParamMap;
import lorridor.dancing.hzshupin.statistics.UserEventAgent;
import lorridor.dancing.hzshupin.utils.ImageLoaderUtils;
import lorridor.dancing.hzshupin.utils.LorriDorLog;
import lorridor.dancing.hzshupin.utils.Utils;
import lorridor.dancing.hzshupin.view.CircularImage;
import lorridor.dancing.hzshupin.view.dialog.ShareDialog;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 用户动态页面Activity
 */
@ContentView(R.layout.activity_userinfo)
public class UserInfoActivity extends BaseActivity implements UserInfoLoader.GetUserInfoListener {
    /**
     * 用户头像
     */
    @InjectView(R.id.iv_user_avatar)
    private CircularImage mImageViewUserAvatar;

    /**
     * 编辑用户信息按钮
     */
    @InjectView(R.id.iv_edit_user_info)
    private ImageButton mImageButtonEditUserInfo;

    /**
     * 关注按钮
     */
    @InjectView(R.id.btn_follow)
    private Button mImageButtonFollow;

    /**
     * 作品、动态、激励选项部分的控件
     */
    @InjectView(R.id.indicator)
    private TabPageIndicator mTabPageIndicator;

    /**
     * 用户昵称
     */
    @InjectView(R.id.tv_user_name)
    private TextView mTextViewUserName;

    /**
     * 用户描述
     */
    @InjectView(R.id.tv_user_desc)
    private TextView mTextViewUserDesc;

    /**
     * 用户所属地
     */
    @InjectView(R.id.tv_user_location)
    private TextView mTextViewUserLocation;

    /**
     * 用户标志，读入用户类型
     */
    @InjectView(R.id.iv_user_vip)
    private ImageView mImageViewVip;

    /**
     * 关注的人数
     */
    @InjectView(R.id.tv_tv_user_following)
    private TextView mTextViewUserFollowing;

    /**
     * 粉丝的人数
     */
    @InjectView(R.id.tv_tv_user_followed)
    private TextView mTextViewUserFollowed;

    /**
     * 动态数
     */
    @InjectView(R.id.tv_tweet_count)
    private TextView mTextViewTweetCount;

    /**
     * 激励数
     */
    @InjectView(R.id.tv_reward_count)
    private TextView mTextViewRewardCount;

    /**
     * 作品数
     */
    @InjectView(R.id.tv_produce_count)
    private TextView mTextViewProduceCount;

    /**
     * 显示用户作品、动态、激励的数据
     */
    @InjectView(R.id.vp_user_info_content)
    private ViewPager mViewPager;

    /**
     * 用户信息
     */
    @InjectView(R.id.llyt_user_info)
    private RelativeLayout mLinearLayoutUserInfo;

    // 以下是用户作品、动态、激励的fragment
    private UserFeedFragment mUserFeedFragment;
    /**
     * The three fragments are created lazily by UserContentAdapter.getItem and reused each time
     * the same page is requested.
     */
    private UserRewardFragment mUserRewardFragment;
    private UserProduceFragment mUserProduceFragment;


    /**
     * 页面统计名称
     */
    protected static final String ANALYTICS_TAG = "UserInfoActivity";

    /**
     * 用户信息bean类
     */
    private UserModel userModel;

    /**
     * 用户信息的loader
     */
    private UserInfoLoader mUserInfoLoader;

    /**
     * 各选项页的标题
     */
    private String[] PAGER_TITLE_RES = new String[]{};

    /**
     * 与用户信息有关的用户Id
     */
    private String mUserId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry a data URI, though its "id" query parameter may be absent.
        mUserId = getIntent().getData().getQueryParameter("id");
        // 判断传入的用户Id是否为空
        if (mUserId == null || mUserId.equals("") || Utils.getUserId(this).equals(mUserId)) {
            // A missing id, an empty id or the signed-in user's own id all mean the own page. For
            // example, a null id becomes Utils.getUserId's value and the own-page title is set;
            // any other id gets the expert title.
            mUserId = Utils.getUserId(this);
            setTitle(R.string.title_userinfo_page);
        } else {
            setTitle(R.string.title_userinfo_page_expert);
        }
        // The titles must be loaded before initView. The adapter's getCount, getPageTitle and
        // getItem all index this array or take a remainder by its length, and the initial array is
        // empty.
        PAGER_TITLE_RES = getResources().getStringArray(R.array.arr_user_info);
        initView();
        // The dialog stays up until onFinishGetUserInfo dismisses it.
        showProgressDialog(R.string.txt_loading);
        initGetUserInfoLoader();
    }

    private void initView() {
        // The avatar side is 0.189 of the screen width. For example, 720 px × 0.189 = 136.08,
        // which becomes 136 px.
        ViewGroup.LayoutParams lp = mImageViewUserAvatar.getLayoutParams();
        lp.height = (int) (mScreenWidth * 0.189f);
        lp.width = (int) (mScreenWidth * 0.189f);
        mImageViewUserAvatar.setLayoutParams(lp);
        // 这里注意的是getSupportFragmentManager
        UserContentAdapter adapter = new UserContentAdapter(getSupportFragmentManager(), mUserId);
        mViewPager.setAdapter(adapter);
        // The indicator builds its tabs from the pager's adapter, so the adapter has to be set
        // first.
        mTabPageIndicator.setViewPager(mViewPager);
        // All header taps come to onClick below, with this activity as the listener.
        mLinearLayoutUserInfo.setOnClickListener(this);
        mTextViewProduceCount.setOnClickListener(this);
        mTextViewTweetCount.setOnClickListener(this);
        mTextViewRewardCount.setOnClickListener(this);
        mImageButtonEditUserInfo.setOnClickListener(this);
        mTextViewUserFollowing.setOnClickListener(this);
        mTextViewUserFollowed.setOnClickListener(this);
        // The reward count stays hidden even though bindData still fills in its text.
        mTextViewRewardCount.setVisibility(View.GONE);
    }

    /**
     * 页面控件的点击事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // With no network, every tap, including share, only shows a toast.
        if (!checkNetwork()) {
            Toast.makeText(UserInfoActivity.this, "网络请求失败，请检查网络", Toast.LENGTH_SHORT).show();
        } else {
            Bundle data;
            switch (v.getId()) {
                case R.id.tv_title_right:
                    // Share opens only after user info has loaded and carries share data. The
                    // dialog drops down from the tapped view.
                    if (userModel != null && userModel.get__share() != null) {
                        ShareDialog dialog = new ShareDialog(this, v, userModel.get__share(), currentSchema);
                        dialog.showAsDropDown(v);
                    }
                    break;
                case R.id.llyt_user_info:
                case R.id.iv_edit_user_info:
                    //统计部分
                    if (currentSchema != null && !currentSchema.isEmpty()) {
                        // An "enter" event is logged only when the page was opened with a
                        // non-empty schema; the same check is repeated for the follower and
                        // following taps.
                        UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap(
                                "enter", null, currentSchema, null));
                    }
                    // The header and the edit button lead to the edit screen on one's own profile
                    // and to the detail screen otherwise. In both cases mUserId is appended to the
                    // schema prefix.
                    if (mUserId.equals(Utils.getUserId(this))) {
                        SchemaManager.getInstance().naviActivity(
                                this,
                                SchemaConts.SCHEMA_USER_EDIT + mUserId,
                                null);
                    } else {
                        SchemaManager.getInstance().naviActivity(
                                this,
                                SchemaConts.SCHEMA_USER_DETAIL + mUserId,
                                null);
                    }
                    break;
                case R.id.tv_tv_user_followed:
                    //统计部分
                    if (currentSchema != null && !currentSchema.isEmpty()) {
                        UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap(
                                "enter", null, currentSchema, null));
                    }
                    // The follower list gets its title through the bundle and the user id through
                    // the schema's id query.
                    data = new Bundle();
                    data.putString("title", this.getString(R.string.title_follower));
                    SchemaManager.getInstance().naviActivity(
                            this,
                            "tv.lorridor://nsuser/user/follower?id=" + mUserId,
                            data);
                    break;
                case R.id.tv_tv_user_following:
                    //统计部分
                    if (currentSchema != null && !currentSchema.isEmpty()) {
                        UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap(
                                "enter", null, currentSchema, null));
                    }
                    // The following list is opened the same way, with its own title and schema
                    // path.
                    data = new Bundle();
                    data.putString("title", this.getString(R.string.title_following));
                    SchemaManager.getInstance().naviActivity(
                            this,
                            "tv.lorridor://nsuser/user/following?id=" + mUserId,
                            data);
                    break;
                case R.id.tv_produce_count:  // 作品
                    // Count taps switch the pager: produce goes to 0, tweets to 1 and rewards to
                    // 2, matching the order of pages in UserContentAdapter.getItem.
                    mTabPageIndicator.setCurrentItem(0);
                    break;
                case R.id.tv_tweet_count:  // 动态
                    mTabPageIndicator.setCurrentItem(1);
                    break;
                case R.id.tv_reward_count:  // 激励
                    mTabPageIndicator.setCurrentItem(2);
                    break;
            }
        }
    }

    /**
     * 将用户信息绑定到相应控件上
     */
    private void bindData() {
        // Nothing is bound while userModel is null, as when onResume runs before the loader has
        // answered with no earlier data.
        if (userModel != null) {
            //设置右上角分享按钮可见
            if (userModel.get__share() != null)
                enableRightTextView(R.string.btn_share);

            ImageLoader.getInstance().displayImage(userModel.avatar, mImageViewUserAvatar,
                    ImageLoaderUtils.USER_INFO_AVATER_OPTIONS);

            // Follow and follower counts are placed into resource format strings. The tweet,
            // reward and produce counts below are shown as plain numbers.
            mTextViewUserFollowing.setText(String.format(
                    getString(R.string.txt_user_follow_count),
                    userModel.followCount));

            mTextViewUserFollowed.setText(String.format(
                    getString(R.string.txt_user_follower_count),
                    userModel.followerCount));

            mTextViewTweetCount.setText(String.valueOf(userModel.tweetCount));
            //暂时不显示激励
            mTextViewRewardCount.setText(String.valueOf(userModel.honorCount));
            mTextViewProduceCount.setText(String.valueOf(userModel.itemCount));
            // The separator between the two follow counts is looked up here rather than injected
            // and is given the fixed text "|".
            TextView tv_tv_follow_line = (TextView) findViewById(R.id.tv_follow_line);
            tv_tv_follow_line.setText("|");

            // A null nickname sets empty text, so no earlier name stays on screen.
            if (userModel.nickname != null) {
                mTextViewUserName.setText(userModel.nickname);
            } else {
                mTextViewUserName.setText("");
            }

            mTextViewUserDesc.setText(userModel.title);
            // When both are present, locationDetails wins, because it is applied second. Province
            // and city are joined with no separator, e.g. "A" + "B" becomes "AB". With neither
            // present, the view keeps its earlier text.
            if (userModel.location != null) {
                mTextViewUserLocation.setText(userModel.location);
            }
            if (userModel.locationDetails != null) {
                mTextViewUserLocation.setText(userModel.locationDetails.province
                        + userModel.locationDetails.city);
            }
            // The VIP badge shows only when type is exactly "1"; a null type or any other value
            // hides it.
            if (userModel.type != null) {
                //判断是否是专家
                if (userModel.type.equals("1")) {
                    mImageViewVip.setVisibility(View.VISIBLE);
                } else {
                    mImageViewVip.setVisibility(View.GONE);
                }
            } else {
                mImageViewVip.setVisibility(View.GONE);
            }
            //判断要显示加关注还是已关注按钮
            if (userModel.isFollowed == 1) {
                // An isFollowed of 1 shows the followed image; any other value, including 0, shows
                // the follow image.
                mImageButtonFollow.setBackgroundResource(R.drawable.ic_userinfo_followed);
            }else{
                mImageButtonFollow.setBackgroundResource(R.drawable.ic_userinfo_follow);
            }

            //判断关注按钮是否可见
            if (userModel.uid.equals(Utils.getUserId(this))) {
                // userModel.uid must be non-null here. On one's own profile the follow button is
                // hidden and gets no listener. Other profiles get a new listener on each bind,
                // which replaces the previous one.
                mImageButtonFollow.setVisibility(View.INVISIBLE);
            } else {
                //设置关注按钮的事件监听
                setFollowButtonClickListener(userModel);
            }
        }
    }

    //关注和取消关注按钮监听
    private void setFollowButtonClickListener(final UserModel userModel){
        //关注的监听返回
        final Response.Listener<BasicResult<String>> listener = new Response.Listener<BasicResult<String>>() {

            // Handles the server reply. Code 0 toggles isFollowed on the same UserModel that
            // bindData passed in, which is this activity's userModel, and swaps the button image.
            // For example, 0 becomes 1 and the followed image is shown.
            @Override
            public void onResponse(BasicResult<String> returnResponse) {
                LorriDorLog.i("Code", "Code:" + returnResponse.getCode());
                switch (returnResponse.getCode()) {
                    case 0:
                        // Each branch has its own break, so code 0 with an isFollowed other than 0
                        // or 1 reaches the toast.
                        if (userModel.isFollowed == 0) {
                            userModel.isFollowed = 1;
                            mImageButtonFollow
                                    .setBackgroundResource(R.drawable.ic_userinfo_followed);
                            break;
                        } else if (userModel.isFollowed == 1) {
                            userModel.isFollowed = 0;
                            mImageButtonFollow.setBackgroundResource(
                                    R.drawable.ic_userinfo_follow);
                            break;
                        }
                        // 关注状态未知时提示返回信息
                    default:
                        // Non-zero codes show the server's message.
                        Toast.makeText(mContext, returnResponse.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        };

        mImageButtonFollow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null or empty id means no user is signed in. The tap then opens the login
                // screen instead of sending a request.
                String currentUserId = Utils.getUserId(mContext);
                if (currentUserId != null && !currentUserId.isEmpty()) {
                    Map<String, String> params = new HashMap<>();
                    // The target user's uid is the only request parameter.
                    params.put("userId", userModel.uid);

                    // The endpoint depends on isFollowed at tap time, so after a successful follow
                    // the next tap unfollows. Any value other than 0 or 1 sends nothing.
                    if (userModel.isFollowed == 0) {
                        // The request goes onto the shared API queue, obtained through the
                        // application context. No error listener is given, so only a successful
                        // reply reaches the listener above.
                        RequestQueue queue = VolleyHelper.getInstance(mContext.getApplicationContext())
                                .getAPIRequestQueue();
                        final GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<>(
                                Method.POST,
                                "https://api.example/api/v2/user/follow",
                                new TypeToken<BasicResult<String>>() {
                                }.getType(),
                                params,
                                listener,
                                null,
                                UserInfoActivity.this);
                        queue.add(gsonRequest);
                    } else if (userModel.isFollowed == 1) {
                        RequestQueue queue = VolleyHelper.getInstance(mContext.getApplicationContext())
                                .getAPIRequestQueue();
                        final GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<>(
                                Method.POST,
                                "https://api.example/api/v2/user/unfollow",
                                new TypeToken<BasicResult<String>>() {
                                }.getType(),
                                params,
                                listener,
                                null,
                                UserInfoActivity.this);
                        queue.add(gsonRequest);
                    }
                } else {
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("DATA_ID", 4);
                    SchemaManager.getInstance().naviActivity(mContext,
                            SchemaConts.SCHEMA_LOGIN,
                            bundle1);
                }
            }
        });
    }

    @Override
    public void initGetUserInfoLoader() {
        // The first call creates the loader and uses initLoader. Later calls restartLoader with
        // the same instance, so the user info is fetched again.
        if (mUserInfoLoader == null) {
            mUserInfoLoader = new UserInfoLoader(this, mUserId, this);
            getSupportLoaderManager().initLoader(LoaderIDConstant.GET_USER_INFO, null, mUserInfoLoader);
        } else {
            getSupportLoaderManager().restartLoader(LoaderIDConstant.GET_USER_INFO, null, mUserInfoLoader);
        }
    }

    @Override
    public UserInfoLoader onCreatedGetUserInfo(int id, Bundle args) {
        // Returns the stored loader only for GET_USER_INFO; other ids get null.
        if (LoaderIDConstant.GET_USER_INFO == id) {
            return mUserInfoLoader;
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(ANALYTICS_TAG); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        // 回到自己的用户展示中心页面时，刷新数据
        if (mUserId.equals(Utils.getUserId(this))) {
            // On one's own page, the model is refreshed through the inherited getUserInfo, which
            // is passed the current model, and then bound again. Other users' pages are not
            // refreshed here. This also runs right after onCreate, before the loader has answered.
            userModel = getUserInfo(userModel);
            bindData();
        }
    }

    @Override
    public void onFinishGetUserInfo(Loader<BasicResult<UserModel>> loader, BasicResult<UserModel> data) {
        // The dialog opened in onCreate is dismissed whatever the outcome.
        dismissProgressDialog();
        if (data != null) {
            switch (data.getCode()) {
                case 0:
                    // Code 0 replaces userModel with the payload. If the payload is null, bindData
                    // then does nothing.
                    userModel = data.getData();
                    bindData();
                    break;
                default:
                    // Non-zero codes are passed on to handleCode.
                    handleCode(data.getCode());
                    break;
            }
        } else {
            // A null result is treated as code 2.
            handleCode(2);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ANALYTICS_TAG);  //关闭页面统计
        MobclickAgent.onPause(this);  //关闭时长统计
    }

    /**
     * 用户信息界面中作品、动态、激励部分的展示界面
     */
    class UserContentAdapter extends FragmentPagerAdapter {

        /**
         * A single bundle is set as arguments on every page fragment. DATA_ID holds the user id,
         * and DATA_USER_IS_TEAM is false.
         */
        Bundle mBundle = new Bundle();

        public UserContentAdapter(FragmentManager fm, String id) {
            super(fm);
            mBundle.putString("DATA_ID", id);//如果是用户自己则传入自己的userId
            mBundle.putBoolean("DATA_USER_IS_TEAM", false);//传入标识，不是board
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment;
            // Pages are chosen by the remainder of i divided by the title count. With three
            // titles, 0 gives produce, 1 gives feed and 2 gives reward; any remainder above 2 also
            // gives the produce fragment.
            switch (i % PAGER_TITLE_RES.length) {
                case 0:
                    if (mUserProduceFragment == null)
                        mUserProduceFragment = new UserProduceFragment();
                    mUserProduceFragment.setArguments(mBundle);
                    fragment = mUserProduceFragment;
                    break;
                case 1:
                    if (mUserFeedFragment == null)
                        mUserFeedFragment = new UserFeedFragment();
                    mUserFeedFragment.setArguments(mBundle);
                    fragment = mUserFeedFragment;
                    break;
                case 2:
                    if (mUserRewardFragment == null)
                        mUserRewardFragment = new UserRewardFragment();
                    mUserRewardFragment.setArguments(mBundle);
                    fragment = mUserRewardFragment;
                    break;
                default:
                    if (mUserProduceFragment == null)
                        mUserProduceFragment = new UserProduceFragment();
                    mUserProduceFragment.setArguments(mBundle);
                    fragment = mUserProduceFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int i) {

            // Titles come from the arr_user_info array loaded in onCreate, in page order.
            return PAGER_TITLE_RES[i % PAGER_TITLE_RES.length];
        }

        @Override
        public int getCount() {

            // The page count equals the number of titles, so adding a title adds a page.
            return PAGER_TITLE_RES.length;
        }
    }

}
