/*
 * Hosts the login and registration flow in one container that swaps fragments in a single frame.
 * The entry fragment shows first; login, register or reset-password pages are shown when the
 * fragments call the listener methods. isSubPageShown is set when login or register is shown and
 * cleared on Back, so Back returns to the entry fragment and hides the dim hover layer instead of
 * closing. Each fragment is created lazily once and reused. Activity results go to the handler
 * that socialService yields for the request code. The static helper and the two listener classes
 * open this screen with a slide-up transition.
 */
package com.taltedor.dancing.module.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.al;
import android.support.v4.app.z;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.t;
import com.taltedor.dancing.R;

/**
 * 登陆注册界面，全部替换页面使用
 * 
 */
public class AccountMainActivity extends com.actionbarsherlock.a.f implements
		AccountFragment.AccountFragmentListener,
		ResetPasswordFragment.ResetPasswordListener,
		LoginFragment.LoginListener, RegisterFragment.RegisterListener {

	private ImageView cancelButton;
	private ImageView backgroundImage;
	private FrameLayout hoverLayout;

	private z fragmentManager;
	/**
	 * True while login or register has replaced the entry fragment. onBackPressed uses it to go
	 * back rather than finish.
	 */
	private boolean isSubPageShown = false;

	private UMSocialService socialService = com.umeng.socialize.controller.a_2
			.a("com.umeng.login");
	private AccountFragment accountFragment;
	private RegisterFragment registerFragment;
	private LoginFragment loginFragment;
	private ResetPasswordFragment resetFragment;
	private boolean isBusy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_container);
		initViews();
		// Passing -1 for both animations shows the first fragment with no transition.
		showFragment(getAccountFragment(), -1, -1);
		com.umeng.socialize.sso.k qqSsoHandler = new com.umeng.socialize.sso.k(
				AccountMainActivity.this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.i();
	}

	private void initViews() {
		fragmentManager = getSupportFragmentManager();
		cancelButton = (ImageView) findViewById(R.id.account_container_btn_cancel);
		cancelButton.setOnClickListener(new BackButtonListener());

		backgroundImage = (ImageView) findViewById(R.id.account_container_bg);

		hoverLayout = (FrameLayout) findViewById(R.id.account_container_hover);

		// From API 19 the status and navigation bars are made translucent, so window content can
		// draw behind them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window win = getWindow();
			win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	private void showFragment(com.actionbarsherlock.a.e fragment, int inAnim,
			int outAnim) {
		al fragmentTransaction = fragmentManager
				.a();
		// A transition is set only when both ids differ from -1, which lets onCreate show the
		// first fragment without one.
		if (inAnim != -1 && outAnim != -1) {
			fragmentTransaction.a(inAnim, outAnim);
		}
		if (!fragment.v()) {
			fragmentTransaction.b(R.id.account_container_frame,
					fragment);
			fragmentTransaction.i();
		}
	}

	@Override
	public void showLoginWithHover() {
		showFragment(getLoginFragment(), R.anim.pushin_fromright,
				R.anim.pushout_toleft);
		// 0 equals View.VISIBLE, so the dimming hover layer fades in behind the new page.
		setHoverVisible(0);
		isSubPageShown = true;
	}

	@Override
	public void showLogin() {
		showFragment(getLoginFragment(), R.anim.pushin_fromright,
				R.anim.pushout_toleft);
		// Unlike showLoginWithHover, this leaves the hover layer as it is.
		isSubPageShown = true;
	}

	@Override
	public void showRegisterWithHover() {
		showFragment(getRegisterFragment(), R.anim.pushin_fromright,
				R.anim.pushout_toleft);
		setHoverVisible(0);
		isSubPageShown = true;
	}

	@Override
	public void showRegisterPageAlt() {
		showFragment(getRegisterFragment(), R.anim.pushin_fromright,
				R.anim.pushout_toleft);
		isSubPageShown = true;
	}

	/**
	 * 转到忘记密码界面
	 */
	@Override
	public void showResetPassword() {
		// isSubPageShown is left unchanged here, so Back behaves as it did on the page that opened
		// this one.
		showFragment(getResetFragment(), R.anim.pushin_fromright,
				R.anim.pushout_toleft);
	}

	/**
	 * 转到注册界面
	 */
	@Override
	public void showRegisterPage() {
		showFragment(getRegisterFragment(), R.anim.pushin_fromright,
				R.anim.pushout_toleft);
		isSubPageShown = true;
	}

	/**
	 * 控制hover层的显示
	 * 
	 * @param visibility
	 *            hover层是否显示
	 */
	private void setHoverVisible(int visibility) {
		// 如果需要显示，就显示，逐渐变暗；否则，逐渐变亮
		if (visibility == View.VISIBLE) {
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			hoverLayout.setAnimation(anim);
			hoverLayout.setVisibility(View.VISIBLE);
		} else {
			Animation anim = AnimationUtils
					.loadAnimation(this, R.anim.fade_out);
			hoverLayout.setAnimation(anim);
			hoverLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 登陆成功等完成操作后，返回原调用activity
	 */
	@Override
	public void finishWithSuccess() {
		// RESULT_OK tells a caller that started this screen for a result that the account step
		// succeeded.
		setResult(Activity.RESULT_OK);
		finishWithTransition();
	}

	@Override
	public void onBackPressed() {
		// Back from a subpage slides the entry fragment in from the left, fades the hover layer
		// out and clears the flag, so a second Back closes the screen.
		if (isSubPageShown) {
			showFragment(getAccountFragment(), R.anim.pushin_fromleft,
					R.anim.pushout_toright);
			setHoverVisible(View.GONE);
			isSubPageShown = false;
		} else {
			finishWithTransition();
		}
	}

	/**
	 * 退出转场动画
	 */
	private void finishWithTransition() {
		finish();
		// overridePendingTransition is called right after finish so this fade-and-slide replaces
		// the default closing animation.
		overridePendingTransition(R.anim.fade_scale_in, R.anim.pushout_tobottom);
	}

	/**
	 * 打开登陆页面转场动画
	 * 
	 * @param activity
	 */
	public static void startAccountActivity(Activity activity) {
		// A null activity makes this a no-op, so the listeners below do nothing if built with
		// null.
		if (activity != null) {
			Intent intent = new Intent(activity, AccountMainActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.pushin_frombottom,
					R.anim.fade_scale_out);
		}
	}

	/**
	 * 结束转场动画
	 * 
	 */
	class BackButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finishWithTransition();
		}

	}

	public AccountFragment getAccountFragment() {
		// Built on first request with this activity as its listener, then the same instance is
		// returned on every later call.
		if (accountFragment == null) {
			accountFragment = new AccountFragment();
			accountFragment.setListener(this);
		}
		return accountFragment;
	}

	public RegisterFragment getRegisterFragment() {
		// Lazily built once with this activity as listener; register is reached from several show
		// methods, all of which share this instance.
		if (registerFragment == null) {
			registerFragment = new RegisterFragment();
			registerFragment.setListener(this);
		}
		return registerFragment;
	}

	public LoginFragment getLoginFragment() {
		if (loginFragment == null) {
			loginFragment = new LoginFragment();
			loginFragment.setListener(this);
		}
		return loginFragment;
	}

	public ResetPasswordFragment getResetFragment() {
		if (resetFragment == null) {
			resetFragment = new ResetPasswordFragment();
			resetFragment.setListener(this);
		}
		return resetFragment;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.a.f.a("登陆注册页面");
		com.umeng.a.f.b(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.a.f.b("登陆注册页面");
		com.umeng.a.f.a(this);
	}

	/**
	 * @功能描述 : 根据requestCode获取对应的SsoHandler
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is forwarded only when the lookup by request code returns a handler; other
		// codes end here.
		super.onActivityResult(requestCode, resultCode, data);
		t ssoHandler = socialService.b()
				.a(requestCode);
		if (ssoHandler != null) {
			ssoHandler.a(requestCode, resultCode, data);
		}
	}

	/**
	 * 对话框按钮监听器，点击后跳转到登陆页面
	 * 
	 */
	public static class StartAccountDialogListener implements
			DialogInterface.OnClickListener {

		private Activity activity;

		/**
		 * Keeps the activity from which the account screen is opened when a dialog button is
		 * clicked.
		 */
		public StartAccountDialogListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			startAccountActivity(activity);
		}
	}

	/**
	 * 按钮监听器，点击后跳转到登陆页面
	 * 
	 */
	public static class StartAccountClickListener implements
			View.OnClickListener {

		private Activity activity;

		/**
		 * Keeps the activity from which the account screen is opened when the view is clicked.
		 */
		public StartAccountClickListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			startAccountActivity(activity);
		}
	}
}
