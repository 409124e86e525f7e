/*
 * Runs the settings screen, turning its rows, buttons and checkboxes into stored preferences, push
 * on/off, navigation and two server calls. onCreate runs initView, which wires every listener and
 * dialog callback, before initData loads the stored checkbox values. One shared click listener
 * routes each tap by view id. Logout and the update check each post a Volley request whose result
 * arrives in the listener fields further down. The update path keeps its current ConfirmDialog in
 * mConfirmDialog, so the error listener and the non-forced update button can dismiss it later.
 */
package lorridor.dancing.hzshupin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.file.FileUtil;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.LoginRequestModel;
import lorridor.dancing.hzshupin.model.SignOutModel;
import lorridor.dancing.hzshupin.model.UpdateInfo;
import lorridor.dancing.hzshupin.network.GsonShupinRequest;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.statistics.StatisticsParamMap;
import lorridor.dancing.hzshupin.statistics.UserEventAgent;
import lorridor.dancing.hzshupin.utils.JpushUtils;
import lorridor.dancing.hzshupin.utils.LorriDorLog;
import lorridor.dancing.hzshupin.utils.StringUtil;
import lorridor.dancing.hzshupin.utils.Utils;
import lorridor.dancing.hzshupin.view.dialog.ConfirmDialog;
import lorridor.dancing.hzshupin.view.dialog.DefaultDialog;
import lorridor.dancing.hzshupin.view.dialog.UpdateLorridorDialog;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

	@InjectView(R.id.llyt_setting_account_security)
	private LinearLayout mLinearLayoutAccountSercurity;
	@InjectView(R.id.llyt_setting_about)
	private LinearLayout mLinearLayoutAbout;
	@InjectView(R.id.llyt_setting_update)
	private LinearLayout mLinearLayoutUpdate;
	@InjectView(R.id.btn_login_out)
	private Button mButtonLoginOut;

	@InjectView(R.id.checkbox_cellularetwork_download)
	private CheckBox isEnableCellularetworkDownload;
	@InjectView(R.id.checkbox_push_message)
	private CheckBox isEnablePushMessage;

	/**
	 * Latest update dialog. It is replaced on each update response that carries data, and read by
	 * errorListener and by the non-forced button's handler.
	 */
	private ConfirmDialog mConfirmDialog;

	/**
	 * Download dialog built by doUpdate. Its dismiss listener reaches back through this field to
	 * reset installTag.
	 */
	private UpdateLorridorDialog update;

	// 打友盟统计时使用的，标识当前页面的Tag
	protected static final String ANALYTICS_TAG = "SettingActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.title_setting);

		// initView must come first: initData's setChecked calls fire the checked-change listeners
		// only if they are already attached. When a stored value differs from the box's current
		// state, that listener saves the value again and, for push, calls resume or stop.
		initView();
		initData();

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Login state is judged only by the stored user id; logout stores an empty id, so the
		// button is hidden on the next visit.
		if (StringUtil.isBlank(Utils.getUserId(mContext))) {
			mButtonLoginOut.setVisibility(View.GONE);
		} else {
			mButtonLoginOut.setVisibility(View.VISIBLE);
		}

		mLinearLayoutAbout.setOnClickListener(listener);
		mLinearLayoutUpdate.setOnClickListener(listener);
		mButtonLoginOut.setOnClickListener(listener);
		mLinearLayoutAccountSercurity.setOnClickListener(listener);

		// Saves on every state change, including programmatic ones such as the cancel callback
		// unchecking the box.
		isEnableCellularetworkDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Utils.saveEnableCellularNetworkDownload(mContext, isChecked);
			}
		});

		isEnablePushMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Utils.saveEnablePushMessage(mContext, isChecked);
				if (isChecked) {
					JpushUtils.resumePush();
				} else {
					JpushUtils.stopPush();
				}
			}
		});

		// The checkbox also has a click listener. A tap first toggles the box to checked and this
		// save runs, then onClick sees isChecked true and opens the confirm dialog. Cancel
		// unchecks it, which saves false again.
		isEnableCellularetworkDownload.setOnClickListener(listener);
		confirmEnableCellularetworkDownload = new DefaultDialog.OnConfirmListener() {

			@Override
			public void onConfirmed() {
				// do nothing

			}
		};
		cancelEnableCellularetworkDownload = new DefaultDialog.OnCancelListener() {

			@Override
			public void onCanceled() {
				isEnableCellularetworkDownload.setChecked(false);
			}
		};

		// The sign-out request is queued and the local cleanup runs straight away, without waiting
		// for the reply. The response listeners may therefore run after finish().
		confirmLogout = new DefaultDialog.OnConfirmListener() {

			@Override
			public void onConfirmed() {
				final RequestQueue requestQueue = VolleyHelper.getInstance(
						SettingActivity.this)
						.getAPIRequestQueue();
				GsonShupinRequest<BasicResult<SignOutModel>> gsonRequest =
						new GsonShupinRequest<BasicResult<SignOutModel>>(Method.POST,
								"http://api.example/api/v2/account/signOut",
								new TypeToken<BasicResult<SignOutModel>>() {}.getType(),
								null, logoutListener,
								logoutErrListener, SettingActivity.this);
				requestQueue.add(gsonRequest);

				// 清除feed本地缓存
				String dir = getCacheDir() + "/feed.cache";
				FileUtil.deleteFile(dir);

				// 退出登录后清空用户id信息; the token is replaced once signOut has been sent with it
				Utils.saveUserId(mContext, "");
				// The notification id resets to "0", not to an empty string like the user id.
				Utils.saveNotificationId(mContext, "0");
				finish();
			}
		};

		cancelLogout = new DefaultDialog.OnCancelListener() {

			@Override
			public void onCanceled() {
				// do nothing...

			}
		};
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		isEnableCellularetworkDownload.setChecked(Utils.getEnableCellularNetworkDownload(mContext));
		isEnablePushMessage.setChecked(Utils.getEnablePushMessage(mContext));
	}

	/**
	 * Assigned in initView; they stay null until then, and the dialogs opened from the click
	 * listener rely on that order.
	 */
	DefaultDialog.OnConfirmListener confirmEnableCellularetworkDownload;
	DefaultDialog.OnCancelListener cancelEnableCellularetworkDownload;

	DefaultDialog.OnConfirmListener confirmLogout;
	DefaultDialog.OnCancelListener cancelLogout;

	/**
	 * Single click handler for all settings rows, the logout button and the cellular checkbox,
	 * chosen by view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.llyt_setting_account_security:
					// Account security needs network; without it, only a toast is shown.
					if (!checkNetwork()) {
						showNetwrokErrorToast();
						return;
					}
					if (getUserInfo() != null) {
						// Third-party accounts get a tip dialog instead of the security page;
						// logged-out users are sent to login.
						if (getUserInfo().is3rdAccount) {
							showTipsDialog(mLinearLayoutAccountSercurity,
									getString(R.string.txt_3rd_account_change_pwd));
						} else {
							// An "enter" statistics event is sent only when the inherited
							// currentSchema is non-empty; the same guard repeats in each branch.
							if (currentSchema != null && !currentSchema.isEmpty()) {
								UserEventAgent.onEvent(StatisticsParamMap.getInstance()
										.getStatisticMap(
												"enter",
												null,
												currentSchema, null));
							}
							SchemaManager.getInstance().naviActivity(SettingActivity.this,
									"tv.lorridor://nsuser/security", null);
						}
					} else {
						if (currentSchema != null && !currentSchema.isEmpty()) {
							UserEventAgent.onEvent(StatisticsParamMap.getInstance()
									.getStatisticMap(
											"enter",
											null,
											currentSchema, null));
						}
						jumpToLogin();
					}
					break;
				case R.id.llyt_setting_about:
					if (currentSchema != null && !currentSchema.isEmpty()) {
						UserEventAgent.onEvent(StatisticsParamMap.getInstance()
								.getStatisticMap(
										"enter",
										null,
										currentSchema, null));
					}
					Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
					startActivity(intent);
					break;
				case R.id.btn_login_out:
					// Logout happens only through this dialog's confirm callback; cancel does
					// nothing.
					DefaultDialog.openDefaultFooterDialog(mContext, R.string.notify_logout_title,
							R.string.notify_logout_content,
							confirmLogout, cancelLogout);

					break;
				case R.id.llyt_setting_update:
					if (!checkNetwork()) {
						showNetwrokErrorToast();
					} else {
						checkUpdate();
					}
					break;
				case R.id.checkbox_cellularetwork_download:
					// Only the checked state asks for confirmation; unchecking saves false through
					// the change listener with no dialog.
					if (isEnableCellularetworkDownload.isChecked()) {
						DefaultDialog.openDefaultFooterDialog(mContext, R.string.notify_enable_2g_download_title,
								R.string.notify_enable_2g_download_content,
								confirmEnableCellularetworkDownload, cancelEnableCellularetworkDownload);
					}
					break;
				default:
					break;
			}

		}
	};

	/**
	 * 退出响应监听
	 */
	protected Response.Listener<BasicResult<SignOutModel>> logoutListener =
			new Response.Listener<BasicResult<SignOutModel>>() {

				@Override
				public void onResponse(BasicResult<SignOutModel> response) {
					if (response != null) {
						response.getCode();
					}
					// the reply's deleted token cookie has put a guest token in place
					// 退出应用取消极光推送的tag值
					JpushUtils.getPushTags(SettingActivity.this, null);
				}
			};

	/**
	 * 退出失败响应监听
	 */
	protected Response.ErrorListener logoutErrListener =
			new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// On failure, a fresh initial token from LoginRequestModel replaces the stored
					// one before push tags are refreshed.
					Utils.saveToken(LoginRequestModel.getInstance().generateInitToken(SettingActivity.this));
					JpushUtils.getPushTags(SettingActivity.this, null);
				}
			};

	/***********************************************************************************
	 * 版本更新 @{
	 */
	private void checkUpdate() {
		// Posts the update check; the reply goes to resListener, or to errorListener on failure.
		final RequestQueue requestQueue = VolleyHelper.getInstance(this)
				.getAPIRequestQueue();
		GsonShupinRequest<BasicResult<UpdateInfo>> gsonRequest =
				new GsonShupinRequest<BasicResult<UpdateInfo>>(Method.POST,
						"http://api.example/api/v2/misc/update",
						new TypeToken<BasicResult<UpdateInfo>>() {}.getType(),
						null, resListener, errorListener,
						this);
		requestQueue.add(gsonRequest);
	}

	protected Response.Listener<BasicResult<UpdateInfo>> resListener =
			new Response.Listener<BasicResult<UpdateInfo>>() {

				@Override
				public void onResponse(BasicResult<UpdateInfo> response) {
					// A null response does nothing. A response with null data means no update, so
					// it shows the "newest version" toast.
					if (response != null) {
						final UpdateInfo 	updateInfo =	response.getData();
						if (updateInfo != null) {	
							// A forced update builds the dialog with mode 4, and dismissing it
							// closes this screen. A normal update uses mode 2, and its button
							// starts the download then dismisses the dialog.
							if (updateInfo.force) {
								mConfirmDialog = new ConfirmDialog(SettingActivity.this,
										mLinearLayoutAbout,
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {

												doUpdate(updateInfo);
											}
										}, 4);
								mConfirmDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {

									@Override
									public void onDismiss() {
										finish();
									}
								});

							} else {
								mConfirmDialog = new ConfirmDialog(SettingActivity.this,
										mLinearLayoutAbout,
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {

												doUpdate(updateInfo);
												mConfirmDialog.dismiss();
											}
										}, 2);

							}
							// Both dialog kinds receive the update details after construction.
							mConfirmDialog.bindData(updateInfo);


						} else {
							Toast.makeText(SettingActivity.this, 
									R.string.toast_newest_version,Toast.LENGTH_SHORT).show();

						}
					}
				}
			};

	protected Response.ErrorListener errorListener =
			new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// On a failed check, any dialog left from an earlier response is dismissed.
					if (mConfirmDialog != null) {
						mConfirmDialog.dismiss();
					}
				}
			};
			
			/**
			 * Opens the download dialog over the screen's root view with the given download URL.
			 */
			private void doUpdate(UpdateInfo updateInfo) {
				LorriDorLog.e("url", updateInfo.downloadUrl);
				update = new UpdateLorridorDialog(SettingActivity.this,
						findViewById(R.id.activity_setting_main), updateInfo.downloadUrl);
				update.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						// Clears installTag whenever the download dialog is dismissed.
						update.installTag = false;
					}
				});
			}

	/**
	 * @}
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and resume are paired with the page end and pause in onPause under the same
		// tag.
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
