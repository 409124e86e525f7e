/*
 * Shows one user's basic profile: avatar, nickname, level, gender, birthday and location. onCreate
 * reads the user id from the launching intent's data URI, sizes the avatar and starts the
 * GET_USER_INFO loader. The loader's result arrives in onFinishGetUserInfo, and bindData writes it
 * to the views. onResume and onPause bracket the page for analytics.
 */
package lorridor.dancing.hzshupin.activity;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.loader.UserInfoLoader;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.UserModel;
import lorridor.dancing.hzshupin.utils.ImageLoaderUtils;
import lorridor.dancing.hzshupin.view.CircularImage;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 用户基本信息的Activity
 */
@ContentView(R.layout.activity_user_detail)
public class UserDetailActivity extends BaseActivity implements UserInfoLoader.GetUserInfoListener {
    @InjectView(R.id.iv_user_avatar)
    private CircularImage mImageViewUserAvatar;

    @InjectView(R.id.tv_user_level)
    private TextView mTextViewLevel;

    @InjectView(R.id.tv_user_birth)
    private TextView mTextViewBirth;

    @InjectView(R.id.tv_user_name)
    private TextView mTextViewName;

    @InjectView(R.id.tv_user_sex)
    private TextView mTextViewGender;

    @InjectView(R.id.tv_user_location)
    private TextView mTextViewLocation;

    private UserInfoLoader mUserInfoLoader;
    private String mUserId = "";

    protected static final String ANALYTICS_TAG = "UserDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry a data URI. Its "id" query parameter may be null, and
        // the loader is built with whatever value comes back.
        mUserId = getIntent().getData().getQueryParameter("id");
        initView();
        initGetUserInfoLoader();
    }

    private void initView(){
        setTitle(R.string.title_basic_detail);

        ViewGroup.LayoutParams lp = mImageViewUserAvatar.getLayoutParams();
        // The avatar is a square sized at 0.189 of the screen width. For example, 1080 px × 0.189
        // = 204.12, which is truncated to 204 px on each side.
        lp.width = (int) (mScreenWidth * 0.189f);
        lp.height = (int) (mScreenWidth * 0.189f);
        mImageViewUserAvatar.setLayoutParams(lp);
    }

    private void bindData(UserModel userModel){
        // Each field goes straight to its view. userModel must be non-null, which
        // onFinishGetUserInfo checks before calling this.
        ImageLoader.getInstance().displayImage(userModel.avatar, mImageViewUserAvatar, ImageLoaderUtils.USER_INFO_AVATER_OPTIONS);

        mTextViewName.setText(userModel.nickname);
        mTextViewLevel.setText(userModel.level);
        // Gender is shown through the model's getUIGender mapping rather than a raw field.
        mTextViewGender.setText(userModel.getUIGender());
        mTextViewBirth.setText(userModel.birthday);
        mTextViewLocation.setText(userModel.location);
    }

    @Override
    public void initGetUserInfoLoader() {
        // The loader is created once per activity instance. initLoader reuses a live loader with
        // the same id instead of starting a new one.
        if(mUserInfoLoader == null){
            mUserInfoLoader = new UserInfoLoader(this,mUserId,this);
        }
        // The UserInfoLoader itself is passed in as the callbacks object.
        getSupportLoaderManager().initLoader(LoaderIDConstant.GET_USER_INFO, null, mUserInfoLoader);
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
    public void onFinishGetUserInfo(Loader<BasicResult<UserModel>> loader, BasicResult<UserModel> data) {
        // The result code is not checked: any result with a payload is bound. A null result or
        // payload leaves the views as they are, with no message.
        if(data != null && data.getData() != null){
            bindData(data.getData());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd and onPause in onPause, so each visible period is counted once.
        MobclickAgent.onPageStart(ANALYTICS_TAG); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ANALYTICS_TAG);  //关闭页面统计
        MobclickAgent.onPause(this);  //关闭时长统计
    }


}
