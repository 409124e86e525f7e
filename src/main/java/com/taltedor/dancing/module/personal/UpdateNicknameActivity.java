/*
 * Edits the nickname and returns it to the caller through setResult with result code 10 and a
 * "nickname" extra. The action bar is replaced with a custom view that has back, title and confirm
 * controls. Confirm returns only a non-empty nickname; an empty one shows a toast and keeps the
 * screen open.
 */
package com.taltedor.dancing.module.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltedor.dancing.R;
import com.taltedor.dancing.utils.ToastHelper;
import com.taltedor.dancing.view.ClearEditText;

public class UpdateNicknameActivity extends com.actionbarsherlock.a.b_2 implements
		View.OnClickListener {
	private TextView titleView;
	private TextView confirmView;
	private com.actionbarsherlock.a.a_2 actionBar = null;
	private ImageView backButton;

	private ClearEditText nicknameEdit;
	/**
	 * The caller gets this code, not RESULT_OK, when a nickname comes back.
	 */
	private static final int RESULT_NICKNAME = 10;

	private ToastHelper toastHelper;
	/**
	 * Holds this activity so the toast in onClick can take it as its context.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.account_update_nickname);
		initActionBar();

		// The starting intent must carry extras, or getExtras() returns null. The "nickname" key
		// may be absent or empty, and then the field keeps its layout text.
		String nickname = getIntent().getExtras().getString("nickname");
		nicknameEdit = (ClearEditText) findViewById(R.id.edt_update_nickname);
		if (!TextUtils.isEmpty(nickname)) {
			nicknameEdit.setText(nickname);
		}

		toastHelper = new ToastHelper();
	}

	private void initActionBar() {
		actionBar = b();
		actionBar.c(false);
		actionBar.b(false);
		actionBar.a(false);
		actionBar.e(true);
		actionBar.d(false);
		// The custom bar reuses the video_download_ab layout; its back, title and right-title
		// views become this screen's back, title and confirm controls.
		View view = getLayoutInflater().inflate(R.layout.video_download_ab,
				null);
		actionBar.a(view);
		backButton = (ImageView) view.findViewById(R.id.video_download_back);
		titleView = (TextView) view.findViewById(R.id.video_download_title);
		confirmView = (TextView) view.findViewById(R.id.video_download_righttitle);
		backButton.setOnClickListener(this);
		confirmView.setOnClickListener(this);
		titleView.setText("修改昵称");
		confirmView.setText("确定");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_download_back:
			finish();
			break;

		case R.id.video_download_righttitle:
			String nickname = nicknameEdit.getText().toString();
			// TextUtils.isEmpty does not trim, so a nickname of " " is accepted and returned.
			if (!TextUtils.isEmpty(nickname)) {
				Intent mIntent = new Intent();
				mIntent.putExtra("nickname", nickname);
				// The result is set before finish(), so the caller receives code 10 with the
				// extra. Closing with back sets no result.
				UpdateNicknameActivity.this.setResult(RESULT_NICKNAME, mIntent);
				finish();
			} else {
				toastHelper.show("昵称不能为空", context);
			}
			break;
		default:
			break;
		}
	}

}
