/*
 * Collects the old password, a new password and its confirmation, and sends them through
 * PasswordService once local checks pass. A ButtonStateWatcher on each field calls
 * updateButtonState on every edit, so the save button has a click listener only while all three
 * fields hold text. The service is built with this activity, and its outcome comes back as
 * messages to handleMessage, which either finishes the screen or keeps it open for another try.
 */
package com.taltedor.dancing.module.personal;

import lib.core.handler.callback.MessageCallback;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.anchorer.lib.utils.DisplayUtil;
import com.taltedor.dancing.R;
import com.taltedor.dancing.api.PasswordService;
import com.taltedor.dancing.base.BaseActivity;
import com.taltedor.dancing.utils.ToastHelper;

public class PersonalChangePwActivity extends BaseActivity implements MessageCallback,
		View.OnClickListener {

	private TextView saveButton;
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private int padding;
	private PasswordService passwordService;
	private ToastHelper toastHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_change_password);
		setAbTitle("修改密码");
		// Converted from 10 dp to pixels once, because updateButtonState has to put this padding
		// back after each background change.
		padding = DisplayUtil.dipToPx(this, 10.0F);
		// The save button gets no click listener in initViews, so taps do nothing until
		// updateButtonState finds all three fields filled.
		initViews();
	}

	private void initViews() {
		saveButton = (TextView) findViewById(R.id.personal_confirm_change_btn);
		oldPasswordEdit = (EditText) findViewById(R.id.personal_pre_password);
		newPasswordEdit = (EditText) findViewById(R.id.personal_cur_password);
		confirmPasswordEdit = (EditText) findViewById(R.id.personal_cur_password_confirm);

		oldPasswordEdit.addTextChangedListener(new ButtonStateWatcher());
		newPasswordEdit.addTextChangedListener(new ButtonStateWatcher());
		confirmPasswordEdit.addTextChangedListener(new ButtonStateWatcher());

		passwordService = new PasswordService(this, this);
		toastHelper = new ToastHelper();
	}

	@Override
	public void onClick(View v) {
		if (v == saveButton) {
			String oldPw = oldPasswordEdit.getText().toString();
			String newPw = newPasswordEdit.getText().toString();
			String cfPw = confirmPasswordEdit.getText().toString();
			// Checks run in a fixed order: the mismatch test comes before the same-password test.
			// With old "abc", new "abc" and confirm "abd", the user sees the mismatch message, not
			// the same-password one.
			if (!newPw.equals(cfPw)) {
				toastHelper.show("两次输入的密码不相同，请重输", this);
			} else {
				if (oldPw.equals(newPw)) {
					toastHelper.show("原密码与现密码相同", this);
				} else {
					// The confirmation is sent too, even though it has already been checked equal
					// to the new password.
					passwordService.changePassword(passwordService.getRequestUrl(), oldPw, newPw, cfPw);
				}
			}
		}
	}

	/**
	 * Only onTextChanged does anything, so the button state is recomputed on every character added
	 * or removed in any of the three fields.
	 */
	class ButtonStateWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			updateButtonState();
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * An empty field switches to the inactive background and removes the listener, so taps are
	 * ignored. TextUtils.isEmpty counts a single space as content, so a field holding only " "
	 * still enables the button.
	 */
	private void updateButtonState() {
		if (TextUtils.isEmpty(oldPasswordEdit.getText().toString())
				|| TextUtils.isEmpty(newPasswordEdit.getText().toString())
				|| TextUtils.isEmpty(confirmPasswordEdit.getText().toString())) {
			saveButton.setBackgroundResource(R.drawable.public_btn_red_active);
			saveButton.setOnClickListener(null);
		} else {
			saveButton.setBackgroundResource(R.drawable.selector_public_btn_red);
			saveButton.setOnClickListener(this);
		}
		// setBackgroundResource replaces the view's padding with the drawable's padding, so the
		// vertical padding is set again after either branch.
		saveButton.setPadding(0, padding, 0, padding);
	}

	/**
	 * Code 901 sets the result, shows the text carried in msg.obj and closes the screen. Code 902
	 * sets the result too, but keeps the screen open with a fixed re-enter message. Any other code
	 * is ignored.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 901:
			this.setResult(RESULT_OK);
			toastHelper.show(msg.obj.toString(), this);
			finish();
			break;
		case 902:
			this.setResult(RESULT_OK);
			toastHelper.show("原密码输入错误，请重输！", this);
			break;
		}
	}
}
