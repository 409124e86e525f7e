/*
 * Runs the login screen, where a phone-and-password login and a QQ sign-in both send a server
 * request through the support LoaderManager and deliver the result to loginSuccess. Each attempt
 * builds a new loader, keeps it in a field, and starts it with initLoader the first time and
 * restartLoader after that, under a fixed ID; the onCreated callbacks return that field. On
 * success the user is stored, the user id is saved, a login broadcast is sent, and the user model
 * is returned to the caller as the activity result before the screen closes. Screen size goes to
 * shared preferences at creation, and analytics page timing is paired across onResume and onPause.
 */
package lorridor.dancing.hzshupin.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.loader.LoginLoader;
import lorridor.dancing.hzshupin.loader.SSOLoginLoader;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.UserModel;
import lorridor.dancing.hzshupin.request.LoginRequest;
import lorridor.dancing.hzshupin.request.SSOLoginRequest;
import lorridor.dancing.hzshupin.utils.JpushUtils;
import lorridor.dancing.hzshupin.utils.StringUtil;
import lorridor.dancing.hzshupin.utils.Utils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 登录界面
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginLoader.LoginListener,
        SSOLoginLoader.SSOLoginListener {
    /**
     * Page name given to MobclickAgent in both onResume and onPause, so the start and end events
     * match.
     */
    protected static final String ANALYTICS_TAG = "LoginActivity";
    // 登录
    @InjectView(R.id.btn_login_login)
    private Button mBtnLogin;

    /**
     * Latest account-login loader; it is replaced on every attempt and returned by onCreatedLogin.
     */
    private LoginLoader mLoginLoader;

    // 注册
    @InjectView(R.id.tv_login_register)
    private TextView mTextViewRegister;

    // 从主界面传送过来标志
    private boolean isFromMain = false;

    // 电话输入框
    @InjectView(R.id.et_login_phone)
    private EditText mEtPhoneNo;

    // 密码输入框
    @InjectView(R.id.et_login_pwd)
    private EditText mEtPwd;

    // 找回密码
    @InjectView(R.id.tv_login_forget_pwd)
    private TextView mTvRetrievePwd;

    /**
     * Used only for the QQ OAuth started in onClick; it is created when the activity is
     * constructed.
     */
    private UMSocialService mUMSocialService = UMServiceFactory.getUMSocialService("com.umeng.share");

    /**
     * Latest QQ-login loader; it is replaced on every attempt and returned by onCreatedSSOLogin
     * for the SSO loader ID.
     */
    private SSOLoginLoader mSsoLoginLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 取出上传过来的标志
        isFromMain = getIntent().getBooleanExtra("FROM_MAIN", false);
        // The QQ handler is registered during creation, so it is in place before any QQ sign-in
        // tap.
        addQQSSO();
        initView();
        initData();
    }

    /**
     * 添加QQ登录
     */
    private void addQQSSO() {
        // 添加QQ
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID",
                "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // 忘记密码
        mTvRetrievePwd.setOnClickListener(this);
        // 注册
        mTextViewRegister.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Pixel width and height of the default display are stored under "screen_width" and
        // "screen_high"; commit writes synchronously before returning.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度
        int height = metric.heightPixels; // 屏幕高度

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("screen_width", width);
        editor.putInt("screen_high", height);
        editor.commit();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Login goes ahead only when neither field is blank according to
            // StringUtil.isTrimBlank; otherwise the tap does nothing and shows no message.
            case R.id.btn_login_login:
                // 点击登录按钮
                if (!StringUtil.isTrimBlank(mEtPhoneNo.getText().toString()) && !StringUtil.isTrimBlank(mEtPwd.getText().toString())) {
                    showProgressDialog(R.string.txt_loading);
                    keyBoardCancle();
                    requestLogin();
                }
                break;
            case R.id.tv_login_forget_pwd:
                // The typed phone is passed under "tv.lorridor.data" only when it is non-empty;
                // finishing here means back from the reset screen does not return to this one.
                intent = new Intent(this, ResetPwdActivity.class);
                String phone = mEtPhoneNo.getText().toString();
                if (phone != null && phone.length() > 0) {
                    intent.putExtra("tv.lorridor.data",
                            mEtPhoneNo.getText().toString());
                }
                startActivity(intent);
                finish();
                break;
            case R.id.tv_login_register:
                // 注册新账号
                intent = new Intent(this, SignUpActivity.class);
                // Passes this activity's extras on, including FROM_MAIN if present; any exception
                // while copying is ignored, so the sign-up screen opens either way.
                try {
                    intent.putExtras(getIntent().getExtras());
                } catch (Exception e) {
                }
                startActivity(intent);
                finish();
                break;
            case R.id.btn_login_qq:
                // The outcome arrives only through this listener; errors just print a stack trace,
                // and start and cancel do nothing.
                mUMSocialService.doOauthVerify(LoginActivity.this, SHARE_MEDIA.QQ,
                        new SocializeListeners.UMAuthListener() {

                            @Override
                            public void onStart(SHARE_MEDIA platform) {

                            }

                            @Override
                            public void onError(SocializeException e, SHARE_MEDIA platform) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                                // The callback can arrive after the screen has begun closing, so
                                // this check stops a dialog or loader from starting on a finishing
                                // activity.
                                if (!isFinishing()) {
                                    showProgressDialog(R.string.txt_loading);
                                    String uid = value.getString("uid");
                                    String openId = value.getString("openid");
                                    String accessToken = value.getString("access_token");
                                    // uid only decides whether to continue; the request itself
                                    // carries the openid and access token from the same bundle,
                                    // with source set to 1.
                                    if (!TextUtils.isEmpty(uid)) {
                                        SSOLoginRequest ssoLoginRequest = new SSOLoginRequest();
                                        ssoLoginRequest.setOpenId(openId);
                                        ssoLoginRequest.setAccessToken(accessToken);
                                        ssoLoginRequest.setSource(1);
                                        initSSOLoginLoader(ssoLoginRequest);
                                    }
                                }
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA platform) {

                            }

                        });
                break;
            // Closes the screen without setting a result, then falls through to default, which
            // only breaks.
            case R.id.btn_login_take_look:
                finish();
            default:
                break;
        }
    }

    /**
     * 请求登录
     */
    private void requestLogin() {
        initLoginLoader();
    }

    /**
     * Writes the same screen-size entries as initData, under the same keys.
     */
    private void saveData() {

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度
        int height = metric.heightPixels; // 屏幕高度

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("screen_width", width);
        editor.putInt("screen_high", height);
        editor.commit();

    }

    @Override
    public void initLoginLoader() {
        // The request is rebuilt from the current field text on every call, so a retry sends what
        // is typed now.
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setAccount(mEtPhoneNo.getText().toString());
        loginRequest.setPassword(mEtPwd.getText().toString());
        // The first attempt uses initLoader and later attempts use restartLoader with the same ID;
        // a new loader is built in both branches, so the field holds the current request when
        // onCreatedLogin is asked for it.
        if (mLoginLoader == null) {
            mLoginLoader = new LoginLoader(this, this, loginRequest);
            getSupportLoaderManager().initLoader(LoaderIDConstant.ACCOUNT_LOGIN, null,
                    mLoginLoader);
        } else {
            mLoginLoader = new LoginLoader(this, this, loginRequest);
            getSupportLoaderManager().restartLoader(
                    LoaderIDConstant.ACCOUNT_LOGIN, null, mLoginLoader);
        }

    }

    @Override
    public LoginLoader onCreatedLogin(int loaderId, Bundle data) {
        // Returns the field for any loaderId, unlike the QQ version, which checks the ID.
        return mLoginLoader;
    }

    @Override
    public void onFinishLogin(Loader<BasicResult<UserModel>> loader,
                              BasicResult<UserModel> data) {
        // Account and QQ results both go to loginSuccess, so both paths handle success and failure
        // the same way.
        loginSuccess(data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When FROM_MAIN was set, back opens MainActivity, finishes, and returns true to consume
        // the key; otherwise back works as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 判断是否从主界面跳转
            if (isFromMain) {
                // 跳转到主界面
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initSSOLoginLoader(SSOLoginRequest ssoLoginRequest) {
        if (mSsoLoginLoader == null) {
            mSsoLoginLoader = new SSOLoginLoader(this, this, ssoLoginRequest);
            getSupportLoaderManager().initLoader(LoaderIDConstant.ACCOUNT_SSO_LOGIN, null, mSsoLoginLoader);
        } else {
            mSsoLoginLoader = new SSOLoginLoader(this, this, ssoLoginRequest);
            getSupportLoaderManager().restartLoader(LoaderIDConstant.ACCOUNT_SSO_LOGIN, null, mSsoLoginLoader);
        }
    }

    @Override
    public SSOLoginLoader onCreatedSSOLogin(int loaderId, Bundle data) {
        // Returns null for any ID other than ACCOUNT_SSO_LOGIN.
        return LoaderIDConstant.ACCOUNT_SSO_LOGIN == loaderId ? mSsoLoginLoader : null;
    }

    @Override
    public void onFinishSSOLogin(Loader<BasicResult<UserModel>> loader, BasicResult<UserModel> data) {
        loginSuccess(data);
    }

    /**
     * 登录
     */
    private void loginSuccess(BasicResult<UserModel> data) {
        // The dialog is dismissed first, so it closes on every outcome, including a null result.
        dismissProgressDialog();
        UserModel userModel;
        if (data != null) {
            // Code 0 means success; any other code, like a null result, only shows the failure
            // toast.
            switch (data.getCode()) {
                case 0://登陆成功
                    userModel = data.getData();
                    // With code 0 but a null model or null uid, nothing is shown and the screen
                    // stays open; a non-null model is still stored before the uid check.
                    if (userModel != null) {
                        addUpdateUserInfoToDao(userModel);
                        if (userModel.uid != null) {
                            JpushUtils.getPushTags(this, userModel.uid);
                            Toast.makeText(this, R.string.txt_login_success, Toast.LENGTH_SHORT).show();
                            Utils.saveUserId(this, userModel.uid);
                            // 发送登录成功广播
                            sendBroadcast(new Intent("lorridor.dancing.hzshupin.LOGIN"));

                            Intent intent = new Intent();
                            intent.putExtra("EXTRA_USEMODEL", userModel);
                            // A caller that started this screen for a result gets the user model
                            // under "EXTRA_USEMODEL".
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                    break;
                default:
                    Toast.makeText(this, R.string.txt_login_fail, Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            Toast.makeText(this, R.string.txt_login_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart and onResume here are matched by onPageEnd and onPause in onPause, using the
        // same tag.
        MobclickAgent.onPageStart(ANALYTICS_TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ANALYTICS_TAG);
        MobclickAgent.onPause(this);
    }

}
