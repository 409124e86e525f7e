/*
 * Registers a new account by phone number: the user enters a phone, asks for an SMS code, enters
 * that code and a password twice, then submits. Two loaders carry the network calls, and
 * requestVerifyCode and initSignUpLoader each build a request from the current field values and
 * then start or restart their loader. Results come back through onFinishRequestVerifyCode and
 * onFinishSignUp, which run on the listener interfaces this activity implements. From onResume
 * onward, an SMS receiver fills the code field from incoming messages. A successful sign-up saves
 * the user id, sends a login broadcast and opens the guide-follow screen.
 */
package lorridor.dancing.hzshupin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.loader.RequestVerifyCodeLoader;
import lorridor.dancing.hzshupin.loader.SignUpLoader;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.UserModel;
import lorridor.dancing.hzshupin.request.RequestVerifyCodeRequest;
import lorridor.dancing.hzshupin.request.SignUpRequest;
import lorridor.dancing.hzshupin.schema.SchemaConts;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.statistics.StatisticsParamMap;
import lorridor.dancing.hzshupin.statistics.UserEventAgent;
import lorridor.dancing.hzshupin.utils.JpushUtils;
import lorridor.dancing.hzshupin.utils.StringUtil;
import lorridor.dancing.hzshupin.utils.Utils;
import lorridor.dancing.hzshupin.view.CountButton;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Acts as the listener for both loaders, so each loader hands its finished result back to this
 * activity.
 */
@ContentView(R.layout.activity_signup)
public class SignUpActivity extends BaseActivity implements SignUpLoader.SignUpListener,
        RequestVerifyCodeLoader.RequestVerifyCodeListener {

    @InjectView(R.id.et_login_phone)
    private EditText mEtPhone;
    @InjectView(R.id.et_verify_code)
    private EditText mEtVerificationCode;
    /**
     * Also runs the countdown after a code request, and resetCount undoes that countdown when the
     * server rejects the request.
     */
    @InjectView(R.id.btn_verify_code)
    private CountButton mBtnCount;
    @InjectView(R.id.et_pwd)
    private EditText mEtPwd;
    @InjectView(R.id.et_pwd_confirm)
    private EditText mEtPwdConfirm;
    @InjectView(R.id.btn_register)
    private Button mBtnRegister;
    @InjectView(R.id.tv_login_reg)
    private TextView mTextViewLoginRegTxt;
    @InjectView(R.id.cb_agree_reg)
    private CheckBox mCheckBoxAgreeRegDeal;

    /**
     * Kept so the onCreated callbacks can hand back the exact instance that was passed to the
     * loader manager.
     */
    private SignUpLoader mSignUpLoader;
    private RequestVerifyCodeLoader mRequestVerifyCodeLoader;
    private boolean mIsFromMain = false;
    // 打友盟统计时使用的，标识当前页面的Tag
    protected static final String ANALYTICS_TAG = "SignUpActivity";

    // 获取短信的广播
    private SmsReciver smsReciver = new SmsReciver();

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        initView();
    }

    private void initView() {
        mEtPhone.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                         int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                         int after) {

            }

            public void afterTextChanged(Editable s) {
                // Enables the code button from 11 characters up; for example, an 11-digit number
                // enables it, and deleting one digit disables it again.
                if (s.length() > 10) {
                    mBtnCount.setEnabled(true);
                } else {
                    mBtnCount.setEnabled(false);
                }
            }
        });
        setTitle(R.string.title_reg);


        mTextViewLoginRegTxt.setOnClickListener(SignUpActivity.this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Starts the countdown before the request is sent, so the button is blocked at once; a
            // failed request resets it in onFinishRequestVerifyCode.
            case R.id.btn_verify_code:
                mBtnCount.countDownStart(mEtPhone.getText().toString(), this,
                        "register");
                requestVerifyCode();
                // The register button stays enabled from the first code request onward and is not
                // disabled again here.
                mBtnRegister.setEnabled(true);
                break;
            case R.id.btn_register:
                if (check()) {
                    initSignUpLoader();
                }
                break;
            // Logs a navigation event, then opens the bundled agreement page with a localized
            // title passed in the bundle.
            case R.id.tv_login_reg:
                UserEventAgent.onEvent(StatisticsParamMap.getInstance().
                        getStatisticMap(
                                "web.navigate",
                                null,
                                "tv.lorridor://web?url=file:///android_asset/agree_deal.html", null));

                Bundle bundleArgs = new Bundle();
                bundleArgs.putString("title", getString(R.string.title_agree_deal));
                SchemaManager.getInstance().naviActivity(this,
                        "tv.lorridor://web?url=file:///android_asset/agree_deal.html", bundleArgs);
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order, and only the first failure is reported: agreement box, empty
     * password, confirmation mismatch, then length.
     */
    private boolean check() {

        boolean bPassed = false;

        // When the box is unchecked, only the toast appears and no password field is inspected.
        if (!mCheckBoxAgreeRegDeal.isChecked()) {
            Toast.makeText(this, R.string.hint_txt_login_agree_reg_deal, Toast.LENGTH_SHORT).show();
        } else {
            String pwd = mEtPwd.getText().toString();
            String pwdConfirm = mEtPwdConfirm.getText().toString();

            if (StringUtil.isEmpty(pwd)) {
                mEtPwd.requestFocus();
                mEtPwd.setError(getResources().getString(R.string.txt_input_pwd));
            } else if (!StringUtil.isConfirmPassword(pwd, pwdConfirm)) {
                mEtPwd.requestFocus();
                mEtPwd.setError(getResources().getString(R.string.error_pwd_fomat_wrong));
            } else {
                // Both ends are inclusive, so 6 to 12 characters pass; for example, "abc12" has 5
                // characters and fails, while "abc123" passes.
                if (pwd.length() < 6 || pwd.length() > 12) {
                    mEtPwd.setError(getResources().getString(R.string.txt_pwd_constitute));
                } else {
                    bPassed = true;
                }
            }
        }
        return bPassed;
    }

    @Override
    public void initSignUpLoader() {
        // Reads all four fields when the method is called, so the values submitted are whatever
        // the fields hold at the moment of the click.
        SignUpRequest signUpRequest = new SignUpRequest();

        signUpRequest.setPhone(mEtPhone.getText().toString());
        signUpRequest.setCode(mEtVerificationCode.getText().toString());
        signUpRequest.setPassword(mEtPwd.getText().toString());
        signUpRequest.setPasswordRepeat(mEtPwdConfirm.getText().toString());

        // The first submit uses initLoader, and later ones use restartLoader with a fresh loader,
        // so a repeated submit sends the new field values instead of reusing the previous result.
        if (mSignUpLoader == null) {
            mSignUpLoader = new SignUpLoader(this, this, signUpRequest);
            getSupportLoaderManager().initLoader(LoaderIDConstant.ACCOUNT_SIGNUP, null, mSignUpLoader);
        } else {
            mSignUpLoader = new SignUpLoader(this, this, signUpRequest);
            getSupportLoaderManager().restartLoader(LoaderIDConstant.ACCOUNT_SIGNUP, null, mSignUpLoader);
        }

        showProgressDialog(R.string.txt_loading);
    }

    /**
     * Returns the loader just built in initSignUpLoader when the id matches, and null for any
     * other id.
     */
    @Override
    public SignUpLoader onCreatedSignUp(int id, Bundle args) {
        if (LoaderIDConstant.ACCOUNT_SIGNUP == id) {
            return mSignUpLoader;
        }
        return null;
    }

    @Override
    public void onFinishSignUp(Loader<BasicResult<UserModel>> loader, BasicResult<UserModel> data) {
        // Closes the dialog opened in initSignUpLoader before any branch runs, so it never stays
        // open after a result arrives.
        dismissProgressDialog();

        if (data == null) {
            Toast.makeText(this, "Network Error", Toast.LENGTH_SHORT).show();
            return;
        }
        // Counts as success only when the code is 0 and the user payload is present; a code of 0
        // with no data is handled as a failure and shows the server message.
        if (data.getCode() == 0 && data.getData() != null) {

            UserModel user = data.getData();
            JpushUtils.getPushTags(SignUpActivity.this, user.uid);
            addUpdateUserInfoToDao(user);
            Utils.saveUserId(this, user.uid);
            // Tells other receivers of this action that a user is now signed in; this happens
            // after the id has been stored.
            sendBroadcast(new Intent("lorridor.dancing.hzshupin.LOGIN"));
            Bundle bundles = new Bundle();
            // Invite extras are added only when the server returned an inviting user; otherwise
            // the guide screen gets an empty bundle.
            if (user.fromUser != null) {
                bundles.putString("DATA_FROM_INVITE_URI",
                        user.fromUser.get__url());
                bundles.putString("DATA_FROM_INVITE_CREDIT",
                        user.inviteCredit);
            }
            SchemaManager.getInstance().naviActivity(SignUpActivity.this,
                    SchemaConts.SCHEMA_GUIDE_FOLLOW, bundles);
        } else {
            Toast.makeText(this, data.getMsg(), Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void requestVerifyCode() {
        // Sends the phone exactly as typed, together with the fixed type "0".
        RequestVerifyCodeRequest requestVerifyCodeRequest = new RequestVerifyCodeRequest();

        requestVerifyCodeRequest.setPhone(mEtPhone.getText().toString());
        requestVerifyCodeRequest.setType("0");

        // Uses the same init-then-restart pattern as sign-up, so each click sends the current
        // phone number.
        if (mRequestVerifyCodeLoader == null) {
            mRequestVerifyCodeLoader =
                    new RequestVerifyCodeLoader(this, this, requestVerifyCodeRequest);
            getSupportLoaderManager().initLoader(LoaderIDConstant.ACCOUNT_REQUEST_VERIFY_CODE, null,
                    mRequestVerifyCodeLoader);
        } else {
            mRequestVerifyCodeLoader =
                    new RequestVerifyCodeLoader(this, this, requestVerifyCodeRequest);
            getSupportLoaderManager().restartLoader(LoaderIDConstant.ACCOUNT_REQUEST_VERIFY_CODE, null,
                    mRequestVerifyCodeLoader);
        }
    }

    @Override
    public RequestVerifyCodeLoader onCreatedRequestVerifyCode(int id, Bundle args) {
        if (LoaderIDConstant.ACCOUNT_REQUEST_VERIFY_CODE == id)
            return mRequestVerifyCodeLoader;
        return null;
    }

    @Override
    public void onFinishRequestVerifyCode(Loader<BasicResult<String>> loader, BasicResult<String> data) {
        // A null result does nothing, so the countdown keeps running.
        if (data != null) {
            switch (data.getCode()) {
                case 0:
                break;
                // Any nonzero code shows the server message and resets the countdown so the user
                // can request a code again right away.
                default: {
                    Toast.makeText(this, data.getMsg(), Toast.LENGTH_SHORT).show();
                    mBtnCount.resetCount();
                }
                break;
            }
        }
        return;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 注册接收短信的广播
        IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // The receiver is registered each time the activity resumes, and the matching unregister
        // call is in onStop.
        registerReceiver(smsReciver, smsFilter);

        MobclickAgent.onPageStart(ANALYTICS_TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ANALYTICS_TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // 注销短信广播
        unregisterReceiver(smsReciver);
    }

    /**
     * 短信接收的广播
     *
     */
    class SmsReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The standard SMS broadcast carries its raw messages in the "pdus" extra, and each
            // element is decoded separately.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Object[] smsObj = (Object[]) bundle.get("pdus");
                for (Object obj : smsObj) {

                    SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) obj);
                    // Matches the first run of five consecutive digits; for example, "code 48213
                    // valid" yields 48213, and "123456" yields 12345.
                    String regex = "\\d{5}";
                    Pattern p = Pattern.compile(regex);
                    Matcher matcher = p.matcher(smsMessage.getDisplayMessageBody());

                    // Every message that matches overwrites the code field, so when a broadcast
                    // carries several messages, the last match is the one that stays.
                    if (matcher.find()) {
                        // 获取匹配到的字符
                        String str = matcher.group();
                        mEtVerificationCode.setText(str);

                        Toast.makeText(SignUpActivity.this, R.string.toast_auto_fill_verfiy_code,
                                Toast.LENGTH_SHORT).show();

                    }

                }

            }

        }

    }

}
