/*
 * Runs the reset-password screen, where a user enters a phone number, an SMS verification code and
 * a new password twice, then submits them. Tapping the code button sends a verification-code
 * request and starts the button's countdown. Tapping submit runs the local checks in check() and,
 * if they pass, sends a reset request. Each request runs through the fragment's LoaderManager, and
 * the result comes back to onFinishRequestVerifyCode or onFinishResetPwd. While the fragment is
 * resumed, an SMS receiver fills in the first five-digit run found in an incoming message as the
 * verification code.
 */
package lorridor.dancing.hzshupin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.loader.RequestVerifyCodeLoader;
import lorridor.dancing.hzshupin.loader.ResetPwdLoader;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.UserModel;
import lorridor.dancing.hzshupin.request.RequestVerifyCodeRequest;
import lorridor.dancing.hzshupin.request.ResetPwdRequest;
import lorridor.dancing.hzshupin.schema.SchemaConts;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.utils.StringUtil;
import lorridor.dancing.hzshupin.view.CountButton;

public class ResetPwdFragment extends BaseFragment implements
		RequestVerifyCodeLoader.RequestVerifyCodeListener, ResetPwdLoader.ResetPwdListener {

	private TextView mTvTitle;

	/**
	 * Held in fields because onCreatedRequestVerifyCode and onCreatedResetPwd return these
	 * instances, so each one is assigned before the LoaderManager call that uses it.
	 */
	private RequestVerifyCodeLoader mRequestVerifyCodeLoader;
	private ResetPwdLoader mResetPwdLoader;

	private EditText mEtPhone;
	private EditText mEtVerificationCode;
	private Button mBtnRegister;
	private CountButton mBtnCount;
	private ImageButton mImageButtonBack;
	private TextView mTvProtocol;
	private EditText mEtPwd;
	private EditText mEtPwdConfirm;
	private View rootView;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_reset_pwd_mobile, container, false);
		initView();
		return rootView;
	}


	private void initView() {
		mTvTitle = ((TextView) rootView.findViewById(R.id.tv_title));
		setTitle(rootView, R.string.title_reset_pwd);

		mEtPhone = (EditText) rootView.findViewById(R.id.et_login_phone);
		// A phone number passed in the "tv.lorridor.data" argument pre-fills the field. A missing
		// bundle or key leaves the field empty.
		if (getArguments() != null && getArguments().getString("tv.lorridor.data") != null) {
			mEtPhone.setText(getArguments().getString("tv.lorridor.data"));
		}

		mEtPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The code button is enabled only from 11 characters up: a 10-character entry
				// keeps it disabled, and an 11-digit number enables it.
				if (s.length() > 10) {
					mBtnCount.setEnabled(true);
				} else {
					mBtnCount.setEnabled(false);
				}
			}
		});
		mEtVerificationCode = (EditText) rootView.findViewById(R.id.et_verify_code);
		mBtnRegister = (Button) rootView.findViewById(R.id.btn_register);
		mBtnCount = (CountButton) rootView.findViewById(R.id.btn_verify_code);
		mEtPwd = (EditText) rootView.findViewById(R.id.et_pwd);
		mEtPwdConfirm = (EditText) rootView.findViewById(R.id.et_pwd_confirm);

		// The fragment is the click listener for both buttons, and onClick tells them apart by
		// view id.
		mBtnRegister.setOnClickListener(this);
		mBtnCount.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
			case R.id.btn_register:
				mEtPwdConfirm.clearFocus();
				if (check()) {
					requestCheckUser();
				}
				break;
			case R.id.btn_verify_code:
				requestVerifyCode();
				// The countdown starts and submit is enabled as soon as the request is queued,
				// without waiting for its result.
				mBtnCount.countDownStart(mEtPhone.getText().toString(), getActivity(),
						"register");
				mBtnRegister.setEnabled(true);
				break;
			default:
				break;
		}
	}

	private void requestCheckUser() {

		initResetPwdLoader();
	}


	/**
	 * Returns true only when the phone field is not empty, the password is not empty, the password
	 * passes StringUtil.isConfirmPassword against the confirmation, and its length is between 6
	 * and 12 inclusive. The first failing rule puts its error on the field and stops there.
	 */
	private boolean check() {
		boolean flag = false;

		String phoneNo = mEtPhone.getText().toString();
		if (StringUtil.isEmpty(phoneNo)) {
			mEtPhone.setError(getResources().getString(R.string.error_input_phone_no));
		} else {
			String strPwd = mEtPwd.getText().toString();
			String strPwdConfirm = mEtPwdConfirm.getText().toString();

			if (StringUtil.isEmpty(strPwd)) {
				mEtPwd.requestFocus();
				mEtPwd.setError(getResources().getString(
						R.string.txt_input_pwd));
			} else if (!StringUtil.isConfirmPassword(strPwd, strPwdConfirm)) {
				mEtPwd.requestFocus();
				mEtPwd.setError(getResources().getString(
						R.string.error_pwd_fomat_wrong));
			} else {
				// For example, "abc12" (5 characters) and a 13-character password both fail, while
				// "abc123" (6 characters) passes.
				if (strPwd.length() < 6 || strPwd.length() > 12) {
					mEtPwd.setError(getResources().getString(
							R.string.txt_pwd_constitute));

				} else {
					flag = true;
				}
			}

		}

		return flag;
	}


	@Override
	public void requestVerifyCode() {
		RequestVerifyCodeRequest request = new RequestVerifyCodeRequest();
		request.setPhone(mEtPhone.getText().toString());
		request.setType("1");
		// The first request registers the loader with initLoader. Each later request builds a new
		// loader with the current phone number, and restartLoader makes the manager use that new
		// instance instead of reusing the first one.
		if (mRequestVerifyCodeLoader == null) {
			mRequestVerifyCodeLoader = new RequestVerifyCodeLoader(mActivity,
					this, request);
			getLoaderManager().initLoader(LoaderIDConstant.ACCOUNT_REQUEST_VERIFY_CODE, null,
					mRequestVerifyCodeLoader);
		} else {
			mRequestVerifyCodeLoader = new RequestVerifyCodeLoader(mActivity,
					this, request);
			getLoaderManager().restartLoader(LoaderIDConstant.ACCOUNT_REQUEST_VERIFY_CODE, null,
					mRequestVerifyCodeLoader);
		}
	}

	@Override
	public RequestVerifyCodeLoader onCreatedRequestVerifyCode(int id, Bundle args) {
		// Any other id gets null, so this callback only serves the verification-code loader id.
		if (LoaderIDConstant.ACCOUNT_REQUEST_VERIFY_CODE == id) {
			return mRequestVerifyCodeLoader;
		} else
			return null;
	}

	@Override
	public void onFinishRequestVerifyCode(Loader<BasicResult<String>> loader, BasicResult<String> data) {
		if (data != null) {
			// On code 0 the server's message is shown as a toast. On any other code, focus moves
			// back to the code button. A null result is ignored.
			if (data.getCode() == 0) {
				Toast.makeText(mActivity, data.getMsg(), Toast.LENGTH_SHORT)
						.show();
			} else {
				mBtnCount.requestFocus();
			}
		}
	}


	@Override
	public void initResetPwdLoader() {
		ResetPwdRequest request = new ResetPwdRequest();
		request.setPhone(mEtPhone.getText().toString());
		request.setCode(mEtVerificationCode.getText().toString());
		request.setNewPassword(mEtPwd.getText().toString());
		request.setNewPasswordRepeat(mEtPwdConfirm.getText().toString());
		// A new loader is built on every submit; restartLoader makes each submit send its own request.
		mResetPwdLoader = new ResetPwdLoader(mActivity,this,
				request);
		getLoaderManager().restartLoader(LoaderIDConstant.ACCOUNT_RESET_PWD, null,
				mResetPwdLoader);
	}

	@Override
	public ResetPwdLoader onCreatedResetPwd(int id, Bundle args) {
		if (LoaderIDConstant.ACCOUNT_RESET_PWD == id) {
			return mResetPwdLoader;
		} else
			return null;
	}

	@Override
	public void onFinishResetPwd(Loader<BasicResult<UserModel>> loader, BasicResult<UserModel> data) {
		if (data != null) {
			// On success (code 0) the login screen is opened through the schema manager and the
			// host activity is finished, so the user can't go back to this form. On any other code
			// the server's message is shown.
			switch (data.getCode()) {
				case 0: {
					Toast.makeText(mActivity,
							R.string.txt_reset_pwd_succ, Toast.LENGTH_SHORT)
							.show();
					SchemaManager.getInstance().naviActivity(mActivity, SchemaConts.SCHEMA_LOGIN, null);
					mActivity.finish();
				}
				break;
				default:
					Toast.makeText(mActivity, data.getMsg(),
							Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}

	// Fills in a five-digit verification code taken from incoming SMS messages
	class SmsReciver extends BroadcastReceiver {
		/**
		 * Each PDU in the "pdus" extra becomes its own SmsMessage and is checked separately.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				Object[] smsObj = (Object[]) bundle.get("pdus");
				for (Object object : smsObj) {
					SmsMessage msg = SmsMessage.createFromPdu((byte[]) object);
					// The pattern matches any five consecutive digits. "code 48213 valid" yields
					// "48213", and a six-digit run "123456" yields "12345", because find() takes
					// the first five-digit match.
					String pex = "\\d{5}";
					Pattern p = Pattern.compile(pex);
					Matcher matcher = p.matcher(msg.getDisplayMessageBody());
					if (matcher.find()) {
						String currentpsw = matcher.group();

						// When several PDUs match, each one overwrites the field, so the last
						// match is the one that stays.
						mEtVerificationCode.setText(currentpsw);
						Toast.makeText(mActivity, R.string.toast_auto_fill_verfiy_code, Toast.LENGTH_SHORT).show();
					}
				}
			}

		}
	}

	private SmsReciver smsReciver = new SmsReciver();

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		// The receiver is registered here and unregistered in onStop, so codes are only filled in
		// while the fragment is on screen.
		mActivity.registerReceiver(smsReciver, intentFilter);
	}

	@Override
	public void onStop() {
		super.onStop();
		mActivity.unregisterReceiver(smsReciver);
	}
}
