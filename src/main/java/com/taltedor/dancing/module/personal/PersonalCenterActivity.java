/*
 * Shows the signed-in user's avatar and nickname and sends taps on them to the account screens.
 * onCreate runs initData and then initViews, and initViews fills the views through
 * refreshUserInfo. refreshUserInfo runs again in onRestart, so changes made in the screens opened
 * from here show when the user comes back. Each tap records its event key through both
 * com.umeng.a.f.b and EventStatistics.onEvent before it acts. The logout tap opens a confirmation
 * dialog instead of a new screen.
 */
package com.taltedor.dancing.module.personal;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.anchorer.lib.utils.image.ImageOptionsUtil;
import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.taltedor.dancing.R;
import com.taltedor.dancing.api.EventStatistics;
import com.taltedor.dancing.base.BaseActivity;
import com.taltedor.dancing.module.account.AccountDetailActivity;
import com.taltedor.dancing.utils.LoginManager;

public class PersonalCenterActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView avatarView;
	private TextView nickView;
	private View modifyInfoButton;
	private View modifyPwButton;
	private View logoutButton;

	private d_2 imageLoader;
	private c_2 displayOptions;
	LoginManager userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_home);
		setAbTitle("个人中心");
		// initData has to come first, because initViews calls refreshUserInfo, which reads
		// userInfo, imageLoader and displayOptions; in the other order those fields would still be
		// null.
		initData();
		initViews();
	}

	private void initData() {
		// UpdateLocationActivity uses the same key string, so both screens read the same stored
		// account data.
		userInfo = LoginManager.getInstance(this, "com.taltedor.dancing");
		imageLoader = d_2.a();
		// The options are built once, from the default avatar drawable and the value 150, and
		// reused on every refresh.
		displayOptions = ImageOptionsUtil.buildOptions(
				R.drawable.user_default, 150);
	}

	private void initViews() {
		avatarView = (ImageView) findViewById(R.id.personal_home_avatar);
		nickView = (TextView) findViewById(R.id.personal_home_nick);
		modifyInfoButton = findViewById(R.id.personal_home_btn_modify_info);
		modifyPwButton = findViewById(R.id.personal_home_btn_modify_pw);
		logoutButton = findViewById(R.id.personal_home_btn_logout);

		// The views are filled before any listener is attached, so the first frame already shows
		// the stored account data.
		refreshUserInfo();
		avatarView.setOnClickListener(this);
		modifyInfoButton.setOnClickListener(this);
		modifyPwButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
	}

	/**
	 * Reads everything fresh from userInfo on each call and hands a new wrapper around avatarView
	 * to the loader every time. The password button is only ever hidden here and never shown
	 * again, so it stays hidden for the life of this screen.
	 */
	private void refreshUserInfo() {
		imageLoader.a(userInfo.getAvatarUrl(),
				new com.c.a.b.e.b_2(avatarView, false), displayOptions,
				new ImageOptionsUtil.LoadingListener());
		nickView.setText(userInfo.getNickname());
		// accounts without a local password cannot change it
		if (userInfo.isThirdPartyLogin()) {
			modifyPwButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Finds the tapped view by comparing references with the four stored fields. A view that
	 * matches none of them gets no event and no navigation, but still gets the transition below.
	 */
	@Override
	public void onClick(View v) {
		if (v == avatarView) {
			com.umeng.a.f.b(this,
					"account_personaldata_avatar");
			EventStatistics
					.onEvent("account_personaldata_avatar", null);
			Intent intent = new Intent(this,
					AccountDetailActivity.class);
			startActivity(intent);
		} else if (v == modifyInfoButton) {
			com.umeng.a.f.b(this, "account_modifi_data");
			EventStatistics.onEvent("account_modifi_data", null);
			Intent intent = new Intent(PersonalCenterActivity.this,
					ChangePersonalDataActivity.class);
			startActivity(intent);
		} else if (v == modifyPwButton) {
			com.umeng.a.f.b(this, "account_modifi_password");
			EventStatistics.onEvent("account_modifi_password", null);
			Intent intent = new Intent(PersonalCenterActivity.this,
					PersonalChangePwActivity.class);
			startActivity(intent);
		} else if (v == logoutButton) {
			com.umeng.a.f.b(this, "account_logout");
			EventStatistics.onEvent("account_logout", null);
			showLogoutDialog();
		}
		// Runs after every branch, including logout, which opens only a dialog.
		overridePendingTransition(R.anim.pushin_fromright,
				R.anim.pushout_toleft);
	}

	private void showLogoutDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		// show() comes first so the dialog has already built its own content; setContentView on
		// its window afterwards replaces that content with the custom layout, whose confirm and
		// cancel views are looked up through the window.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.personal_home_exit_login);

		window.findViewById(R.id.personal_exit_confirm).setOnClickListener(
				new ExitConfirmListener(this, dialog));

		window.findViewById(R.id.personal_exit_cancel).setOnClickListener(
				new ExitCancelListener(this, dialog));

	}

	/**
	 * Runs when returning from the detail, edit-data or password screens, so the avatar, nickname
	 * and button visibility match the stored data again.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		refreshUserInfo();
	}
}
