/*
 * Binds a phone number to the account in two server calls, a verification-code request and a bind
 * request, each run through a support Loader whose listener callbacks are this activity. onClick
 * sends the code button to requestVerifyCode and the CountButton countdown. It sends the bind
 * button through empty-field checks to requestBindPhone. Each request method builds a new request
 * from the current text fields and keeps its loader in a field, because the matching onCreated...
 * callback returns that field. The first call uses initLoader and later calls use restartLoader,
 * so a repeated tap sends the new input. A successful bind updates the cached user and closes the
 * screen.
 */
package lorridor.dancing.hzshupin.activity;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.loader.BindPhoneLoader;
import lorridor.dancing.hzshupin.loader.RequestVerifyCodeLoader;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.UserModel;
import lorridor.dancing.hzshupin.request.BindPhoneRequest;
import lorridor.dancing.hzshupin.request.RequestVerifyCodeRequest;
import lorridor.dancing.hzshupin.utils.StringUtil;
import lorridor.dancing.hzshupin.view.CountButton;

/**
 * Screen of tv.lorridor://nsuser/bind/phone: asks a verification code for the phone number
 * (type "2", next to "0" sign-up and "1" reset password), binds the phone with that code and, on
 * success, stores the bound phone in the cached user so SercurityActivity shows it.
 */
public class BindPhoneActivity extends BaseActivity implements
        RequestVerifyCodeLoader.RequestVerifyCodeListener, BindPhoneLoader.BindPhoneListener {

    /**
     * Page name given to MobclickAgent; onResume starts the page and onPause ends it, so the two
     * calls stay paired.
     */
    protected static final String ANALYTICS_TAG = BindPhoneActivity.class.getSimpleName();

    private EditText mEtPhone;
    private EditText mEtVerifyCode;
    private CountButton mBtnCount;
    private Button mBtnBind;

    private RequestVerifyCodeLoader mRequestVerifyCodeLoader;
    private BindPhoneLoader mBindPhoneLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        setTitle(R.string.title_bind_phone);

        mEtPhone = (EditText) findViewById(R.id.et_bind_phone);
        mEtVerifyCode = (EditText) findViewById(R.id.et_bind_verify_code);
        mBtnCount = (CountButton) findViewById(R.id.btn_bind_verify_code);
        mBtnBind = (Button) findViewById(R.id.btn_bind_phone);

        // The code button is enabled from 11 characters, as on the sign-up screen.
        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the length is checked, not the characters: "1234567890" (10) keeps the
                // button disabled and any 11th character enables it.
                mBtnCount.setEnabled(s.length() > 10);
            }
        });
        // Both buttons are routed to this activity's onClick.
        mBtnCount.setOnClickListener(this);
        mBtnBind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's own click handling runs before the switch for every view.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_bind_verify_code:
                requestVerifyCode();
                // The countdown starts as soon as the request is sent, not when the server
                // answers; onFinishRequestVerifyCode stops it again if the server refuses.
                mBtnCount.countDownStart(mEtPhone.getText().toString(), this, "bind");
                break;
            case R.id.btn_bind_phone:
                // The phone is checked first, so only one error is shown at a time; only emptiness
                // is tested, never format.
                if (StringUtil.isEmpty(mEtPhone.getText().toString())) {
                    mEtPhone.setError(getString(R.string.error_input_phone_no));
                } else if (StringUtil.isEmpty(mEtVerifyCode.getText().toString())) {
                    mEtVerifyCode.setError(getString(R.string.error_input_verify_code));
                } else {
                    requestBindPhone();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void requestVerifyCode() {
        RequestVerifyCodeRequest request = new RequestVerifyCodeRequest();
        request.setPhone(mEtPhone.getText().toString());
        request.setType("2");
        // The loader manager obtains the loader through onCreatedRequestVerifyCode, which returns
        // this field, so the field must hold the new loader before initLoader or restartLoader is
        // called.
        if (mRequestVerifyCodeLoader == null) {
            mRequestVerifyCodeLoader = new RequestVerifyCodeLoader(this, this, request);
            getSupportLoaderManager().initLoader(LoaderIDConstant.ACCOUNT_REQUEST_VERIFY_CODE, null, mRequestVerifyCodeLoader);
        } else {
            mRequestVerifyCodeLoader = new RequestVerifyCodeLoader(this, this, request);
            getSupportLoaderManager().restartLoader(LoaderIDConstant.ACCOUNT_REQUEST_VERIFY_CODE, null, mRequestVerifyCodeLoader);
        }
    }

    @Override
    public RequestVerifyCodeLoader onCreatedRequestVerifyCode(int id, Bundle args) {
        // Returns the loader built by requestVerifyCode; id and args are not used.
        return mRequestVerifyCodeLoader;
    }

    @Override
    public void onFinishRequestVerifyCode(Loader<BasicResult<String>> loader, BasicResult<String> data) {
        // As on the sign-up screen, a refused request shows the server message and frees the button.
        if (data != null && data.getCode() != 0) {
            // A null result leaves the countdown running; only an answer with a non-zero code
            // resets it.
            Toast.makeText(this, data.getMsg(), Toast.LENGTH_SHORT).show();
            mBtnCount.resetCount();
        }
    }

    @Override
    public void requestBindPhone() {
        // Every path of onFinishBindPhone closes this dialog.
        showProgressDialog(R.string.txt_loading);
        BindPhoneRequest request = new BindPhoneRequest();
        request.setPhone(mEtPhone.getText().toString());
        request.setCode(mEtVerifyCode.getText().toString());
        // Same pattern as requestVerifyCode: set the field first, then initLoader on the first
        // bind and restartLoader on a retry.
        if (mBindPhoneLoader == null) {
            mBindPhoneLoader = new BindPhoneLoader(this, this, request);
            getSupportLoaderManager().initLoader(LoaderIDConstant.ACCOUNT_BIND_PHONE, null, mBindPhoneLoader);
        } else {
            mBindPhoneLoader = new BindPhoneLoader(this, this, request);
            getSupportLoaderManager().restartLoader(LoaderIDConstant.ACCOUNT_BIND_PHONE, null, mBindPhoneLoader);
        }
    }

    @Override
    public BindPhoneLoader onCreatedBindPhone(int id, Bundle args) {
        return mBindPhoneLoader;
    }

    @Override
    public void onFinishBindPhone(Loader<BasicResult<String>> loader, BasicResult<String> data) {
        dismissProgressDialog();
        // A null result means no answer and shows the network toast; code 0 is success; any other
        // code shows the server message and keeps the screen open for another try.
        if (data == null) {
            showNetwrokErrorToast();
        } else if (data.getCode() == 0) {
            UserModel user = getUserInfo();
            // Without a cached user the bind is still reported as successful, but nothing is
            // stored locally.
            if (user != null) {
                user.boundPhone = true;
                // The phone is read from the field when the answer arrives, not taken from the
                // request that was sent.
                user.phone = mEtPhone.getText().toString();
                // Persists the changed model so later screens read the bound phone from it.
                addUpdateUserInfoToDao(user);
            }
            Toast.makeText(this, R.string.txt_bind_phone_succ, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, data.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
