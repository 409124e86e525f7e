/*
 * Builds the "mine" tab: it shows either a logged-in or a logged-out panel, fills the logged-in
 * panel with the stored user, and turns each entry row into a navigation or login prompt. All rows
 * and the title-bar message button share the anonymous `listener`. The logged-in panel is chosen
 * when getUserId() is non-empty. On creation a logged-in user triggers the profile loader; a
 * successful result is saved with addUpdateUserInfoToDao, read back with getUserInfo and bound.
 * Each onResume rebinds the stored user and re-runs the notice-count loader, whose count picks the
 * plain or dotted message icon.
 */
package lorridor.dancing.hzshupin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.activity.MineDanceListActivity;
import lorridor.dancing.hzshupin.activity.SettingActivity;
import lorridor.dancing.hzshupin.activity.SuggestionActivity;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.loader.NoticeCountLoader;
import lorridor.dancing.hzshupin.loader.ProfileInfoLoader;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.NoticeCountModel;
import lorridor.dancing.hzshupin.model.UserModel;
import lorridor.dancing.hzshupin.request.NoticeCountRequest;
import lorridor.dancing.hzshupin.schema.SchemaConts;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.statistics.StatisticsParamMap;
import lorridor.dancing.hzshupin.statistics.UserEventAgent;
import lorridor.dancing.hzshupin.utils.ImageLoaderUtils;
import lorridor.dancing.hzshupin.utils.StringUtil;
import lorridor.dancing.hzshupin.utils.Utils;
import lorridor.dancing.hzshupin.view.CircularImage;

/**
 * Implements both loader listener interfaces so the fragment itself supplies and receives the
 * profile and notice-count loaders it starts.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener,
        ProfileInfoLoader.GetProfileInfoListener,
        NoticeCountLoader.NoticeCountListener {

    private TextView nickname;
    private TextView levelDesc;
    private TextView areaDesc;
    private CircularImage avatar;
    /**
     * Stays null until the first initGetNoticeCountLoader call; after that, being non-null selects
     * restartLoader. It is also the instance onCreatedNoticeCount hands back.
     */
    private NoticeCountLoader noticeCountLoader;
    private ProfileInfoLoader profileInfoLoader;
    /**
     * Last user read through getUserInfo; the invitation and credit rows read their URLs from it,
     * and when it is null those rows do nothing for a logged-in user.
     */
    private UserModel user = null;

    private LinearLayout llUserLoginDesc, llUserNoLoginDesc;// 登录信息和未登录信息
    private ImageButton btnRight;
    private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent; the fragment keeps the root in mView.
        mView = View.inflate(mActivity, R.layout.fragment_mine, null);
        initView(mView);
        return mView;
    }

    private void initView(View view) {

        // The title-bar lookups use mView and the rest use the view argument; they are the same
        // object because onCreateView passes mView in.
        disableBackBtn(mView);
        setTitle(mView, R.string.title_mine);

        btnRight = (ImageButton) mView.findViewById(R.id.btn_title_right);
        btnRight.setVisibility(View.VISIBLE);
        // Rows and this button are wired to the `listener` field, not to the fragment's own
        // onClick.
        btnRight.setOnClickListener(listener);
        btnRight.setImageResource(R.drawable.ic_message);

        view.findViewById(R.id.ll_profile).setOnClickListener(listener);
        view.findViewById(R.id.ll_settings).setOnClickListener(listener);
        view.findViewById(R.id.ll_suggestion).setOnClickListener(listener);
        view.findViewById(R.id.ll_invitation).setOnClickListener(listener);
        view.findViewById(R.id.ll_integral_grade).setOnClickListener(listener);

        view.findViewById(R.id.ll_dance_team).setOnClickListener(listener);
        view.findViewById(R.id.ll_dance_list).setOnClickListener(listener);
        view.findViewById(R.id.ll_downloaded).setOnClickListener(listener);
        view.findViewById(R.id.ll_view_record).setOnClickListener(listener);

        avatar = (CircularImage) view.findViewById(R.id.avatar);
        ViewGroup.LayoutParams layoutParams = avatar.getLayoutParams();
        // The avatar is a square 18.9% of the screen width, e.g. a 1080px-wide screen gives
        // (int)(1080 * 0.189f) = 204px per side.
        layoutParams.height = (int) (mScreenWidth * 0.189f);
        layoutParams.width = (int) (mScreenWidth * 0.189f);
        avatar.setLayoutParams(layoutParams);

        llUserNoLoginDesc = (LinearLayout) view.findViewById(R.id.ll_nologin);
        llUserLoginDesc = (LinearLayout) view.findViewById(R.id.ll_login);
        nickname = (TextView) view.findViewById(R.id.tv_nickname);
        levelDesc = (TextView) view.findViewById(R.id.tv_level_desc);
        areaDesc = (TextView) view.findViewById(R.id.tv_area_desc);

        // An empty user id is the logged-out state, so the panel is picked before any profile data
        // arrives.
        String userId = getUserId();
        if (userId.length() > 0) {
            showUserDesc(true);
        } else {
            showUserDesc(false);
        }
        // Runs after all views are found, because a finished profile load binds into them.
        initData();
    }

    public void initData() {
        String userId = getUserId();
        if (userId.length() > 0) {
            // The profile is requested only for a logged-in user; a logged-out screen keeps the
            // default avatar set by showUserDesc(false).
            requestGetProfileInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login state is re-read on every resume rather than kept from initView.
        String userId = getUserId();
        if (userId.length() > 0) {
            showUserDesc(true);
        } else {
            showUserDesc(false);
        }
        user = getUserInfo();
        // bindData ignores a null user, so a logged-out resume only leaves the panels set just
        // above.
        bindData(user);
        // The unread-notice count is fetched again on every resume, each time with a fresh
        // request.
        initGetNoticeCountLoader();
    }

    /**
     * Used when the fragment is shown again via onHiddenChanged. Unlike onResume, it does not
     * refresh the notice count and skips a null user.
     */
    private void showData() {
        user = getUserInfo();
        if (user != null) {
            bindData(user);
        }
    }

    /**
     * 根据用户是否登录，切换显示登录信息或未登录信息
     * 
     * @param isShow 用户是否已登录
     */
    private void showUserDesc(boolean isShow) {
        // 已登录：显示用户信息，隐藏未登录信息
        if (isShow) {
            llUserNoLoginDesc.setVisibility(View.GONE);
            llUserLoginDesc.setVisibility(View.VISIBLE);
        } else {// 未登录：显示未登录信息，并显示默认头像
            llUserNoLoginDesc.setVisibility(View.VISIBLE);
            llUserLoginDesc.setVisibility(View.GONE);
             // Resets the avatar so the image of a previously shown user does not remain after
             // logout.
             avatar.setImageResource(R.drawable.ic_userinfo_user_avater_default);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hide/show transactions call onHiddenChanged rather than onResume, so the data is rebound
        // here when the tab becomes visible.
        if (!hidden) {
            showData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    // 点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    private void bindData(UserModel user) {
        if (user != null) {
            // The login check is repeated here because this runs both from onResume and from the
            // profile result.
            String userId = getUserId();
            if (userId.length() > 0) {
                showUserDesc(true);
            } else {
                showUserDesc(false);
            }
            // The image is requested only when the avatar's tag is missing or differs from
            // user.avatar, which avoids reloading the same URL on every bind.
            if (avatar.getTag() == null
                    || !avatar.getTag().equals(user.avatar)) {
                ImageLoader.getInstance().displayImage(user.avatar,
                        avatar, ImageLoaderUtils.USER_AVATER_OPTIONS);
            }
            // Location is written only when non-empty, so an empty value leaves the previous text
            // in place.
            if (!StringUtil.isEmpty(user.location)) {
                areaDesc.setText(user.location);
            }
            // Nickname is always assigned, even when it is null.
            nickname.setText(user.nickname);

        }
    }

    private void requestGetProfileInfo() {
        initGetProfileInfoLoader();
    }

    @Override
    public void initGetProfileInfoLoader() {
        // The first call uses initLoader; later calls build a new loader and restartLoader it. The
        // field must be set before the LoaderManager call because onCreatedGetProfileInfo returns
        // whatever the field holds. The activity's LoaderManager is used, so the ID is shared
        // across that activity.
        if (profileInfoLoader == null) {
            profileInfoLoader = new ProfileInfoLoader(getActivity(), this);
            getActivity().getSupportLoaderManager().initLoader(
                    LoaderIDConstant.ACCOUNT_PROFILEINFO, null,
                    profileInfoLoader);
        } else {
            profileInfoLoader = new ProfileInfoLoader(getActivity(), this);
            getActivity().getSupportLoaderManager().restartLoader(
                    LoaderIDConstant.ACCOUNT_PROFILEINFO, null,
                    profileInfoLoader);
        }

    }

    @Override
    public ProfileInfoLoader onCreatedGetProfileInfo(int id, Bundle args) {
        return profileInfoLoader;
    }

    @Override
    public void onFinishGetProfileInfo(Loader<BasicResult<UserModel>> loader,
            BasicResult<UserModel> data) {
        // Only a non-null result with a non-null payload reaches the code switch. Anything else
        // goes to handleCode(2).
        if (data != null && data.getData() != null) {
            switch (data.getCode()) {
                case 0:
                    // The response is stored first and then read back, so the bound user is
                    // whatever getUserInfo returns after the store, not the raw payload.
                    addUpdateUserInfoToDao(data.getData());
                    user = getUserInfo();
                    bindData(getUserInfo());
                    break;
                default:
                    handleCode(data.getCode());
                    break;
            }
        } else {
            handleCode(2);
        }
    }

    @Override
    public void initGetNoticeCountLoader() {
        NoticeCountRequest request = new NoticeCountRequest();
        // Each request carries the offset from Utils.getNotificationId, taken fresh at call time.
        request.setOffsetId(Utils.getNotificationId(getActivity()));

        if (noticeCountLoader == null) {
            noticeCountLoader = new NoticeCountLoader(getActivity(), this,
                    request);
            // Follows the same init-then-restart pattern as the profile loader, with
            // onCreatedNoticeCount returning the field.
            getActivity().getSupportLoaderManager().initLoader(
                    LoaderIDConstant.ACCOUNT_NOTICECOUNT, null, noticeCountLoader);
        } else {
            noticeCountLoader = new NoticeCountLoader(getActivity(), this,
                    request);
            getActivity().getSupportLoaderManager().restartLoader(
                    LoaderIDConstant.ACCOUNT_NOTICECOUNT, null, noticeCountLoader);
        }

    }

    @Override
    public NoticeCountLoader onCreatedNoticeCount(int id, Bundle args) {
        return noticeCountLoader;
    }

    @Override
    public void onFinishNoticeCount(
            Loader<BasicResult<NoticeCountModel>> loader,
            BasicResult<NoticeCountModel> data) {
        // Only code 0 changes the icon; any other result leaves the current icon as it was.
        if (data != null && data.getCode() == 0) {
            NoticeCountModel model = data.getData();
            // A count of 3 selects the dotted icon; a count of 0 restores the plain one.
            if (model.count > 0) {
                btnRight.setImageResource(R.drawable.ic_message_point);
            } else {
                btnRight.setImageResource(R.drawable.ic_message);
            }
        }
    }
    
    // 点击事件
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_title_right:
                    // The message button opens the system-message schema with no login check.
                    SchemaManager.getInstance().naviActivity(mActivity,
                            "tv.lorridor://nsuser/system/msg", null);
                    break;
                case R.id.ll_profile:  // 个人资料
                    // A logged-in user goes to SCHEMA_USER_HOME with the id appended; otherwise
                    // the user goes to login. Both branches log the same "enter" event first.
                    String userId = getUserId();
                    
                    if (userId.length() > 0) {
                        UserEventAgent.onEvent(StatisticsParamMap.getInstance()
                        .getStatisticMap(
                                "enter",
                                null,
                                SchemaConts.SCHEMA_MINE_TAB, null));
                        SchemaManager.getInstance().naviActivity(
                                mActivity,
                                SchemaConts.SCHEMA_USER_HOME
                                        + userId, null);
                    } else {
                        UserEventAgent.onEvent(StatisticsParamMap.getInstance()
                        .getStatisticMap(
                                "enter",
                                null,
                                SchemaConts.SCHEMA_MINE_TAB, null));

                        SchemaManager.getInstance().naviActivity(
                                mActivity,
                                SchemaConts.SCHEMA_LOGIN, null);
                    }
                    break;
                case R.id.ll_settings: // 设置界面
                    Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
                    startActivity(settingIntent);
                    break;
                case R.id.ll_suggestion:// 意见反馈
                    // This row checks login through Utils.getUserId(mActivity) rather than
                    // getUserId(), and sends logged-out users to jumpToLogin.
                    if(Utils.getUserId(mActivity).length()>0){
                        Intent suggestiontIntent = new Intent(getActivity(), SuggestionActivity.class);
                        startActivity(suggestiontIntent);
                    }else{
                        jumpToLogin();
                    }
                    break;
                case R.id.ll_invitation:// 邀请好友
                    String userId1 = getUserId();
                    // A logged-in user gets the invite URL appended after "url=" in a web schema,
                    // titled by the bundle. If user or inviteUrl is null, nothing happens and no
                    // event is logged.
                    if (userId1.length() > 0) {
                        Bundle bundl = new Bundle();
                        bundl.putString("title", getString(R.string.txt_mine_invite));
                        if (user != null && user.inviteUrl != null) {
                            UserEventAgent.onEvent(StatisticsParamMap.getInstance()
                            .getStatisticMap(
                                    "enter",
                                    null,
                                    SchemaConts.SCHEMA_MINE_TAB, null));
                            SchemaManager.getInstance().naviActivity(mActivity,
                                    "tv.lorridor://web?url=" + user.inviteUrl, bundl);
                        }
                    } else {
                        UserEventAgent.onEvent(StatisticsParamMap.getInstance()
                        .getStatisticMap(
                                "enter",
                                null,
                                SchemaConts.SCHEMA_MINE_TAB, null));
                        SchemaManager.getInstance().naviActivity(mActivity, SchemaConts.SCHEMA_LOGIN, null);
                    }
                    break;
                case R.id.ll_integral_grade:// 积分等级经验
                    String userId2 = getUserId();
                    // Same flow as the invitation row, using creditUrl and the integral-grade
                    // title.
                    if (userId2.length() > 0) {
                        Bundle bundl1 = new Bundle();
                        bundl1.putString("title", getString(R.string.txt_mine_integral_grade));

                        if (user != null && user.creditUrl != null) {
                            UserEventAgent.onEvent(StatisticsParamMap.getInstance()
                            .getStatisticMap(
                                    "enter",
                                    null,
                                    SchemaConts.SCHEMA_MINE_TAB, null));
                            SchemaManager.getInstance().naviActivity(mActivity,
                                    "tv.lorridor://web?url=" + user.creditUrl, bundl1);
                        }
                    } else {
                        UserEventAgent.onEvent(StatisticsParamMap.getInstance()
                        .getStatisticMap(
                                "enter",
                                null,
                                SchemaConts.SCHEMA_MINE_TAB, null));

                        SchemaManager.getInstance().naviActivity(mActivity, SchemaConts.SCHEMA_LOGIN, null);
                    }
                    break;
                case R.id.ll_dance_team: // 我的舞队
                    // This row only re-runs the notice-count loader.
                    initGetNoticeCountLoader();
                    break;                    
                // The braces scope userId3 to this case.
                case R.id.ll_dance_list:{// 我的舞曲列表
                    String userId3 = getUserId();
                    if (userId3.length() > 0) {
                        UserEventAgent.onEvent(StatisticsParamMap.getInstance()
                        .getStatisticMap(
                                "enter",
                                null,
                                SchemaConts.SCHEMA_MINE_TAB, null));
                        Intent fanIntent = new Intent(getActivity(),MineDanceListActivity.class);
                        startActivity(fanIntent);
                    } else {
                        UserEventAgent.onEvent(StatisticsParamMap.getInstance()
                        .getStatisticMap(
                                "enter",
                                null,
                                SchemaConts.SCHEMA_MINE_TAB, null));
                        SchemaManager.getInstance().naviActivity(mActivity,
                                SchemaConts.SCHEMA_LOGIN, null);
                    }
                }
                    break;            
                case R.id.ll_downloaded:// 已下载视频
                    // The downloaded and view-record rows skip the login check and always
                    // navigate.
                    UserEventAgent.onEvent(StatisticsParamMap.getInstance()
                    .getStatisticMap(
                            "enter",
                            null,
                            SchemaConts.SCHEMA_MINE_TAB, null));
                    SchemaManager.getInstance().naviActivity(mActivity,
                            SchemaConts.SCHEMA_MINE_DOWNLOAD, null);
                    break;
                    
                case R.id.ll_view_record:// 观看记录
                    UserEventAgent.onEvent(StatisticsParamMap.getInstance()
                    .getStatisticMap(
                            "enter",
                            null,
                            SchemaConts.SCHEMA_MINE_TAB, null));
                    SchemaManager.getInstance().naviActivity(mActivity,
                            SchemaConts.SCHEMA_MINE_VIEW_RECORD,null);
                    break;
                default:
                    break;
            }
        }
    };
}
