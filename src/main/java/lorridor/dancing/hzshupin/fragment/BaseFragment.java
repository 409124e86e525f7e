/*
 * Base fragment that gives subclasses shared access to the host activity, a private preferences
 * file, the user-info database table and common UI helpers for title bars, toasts, tips and a
 * loading dialog. onCreate fills the shared fields, so the helpers here depend on it having run
 * first. Network result codes flow through handleCode into one of two toast styles. Login state is
 * kept as a stored user id plus a database row that addUpdateUserInfoToDao writes and getUserInfo
 * reads back. onResume and onPause report page start and end in pairs under the subclass's simple
 * name.
 */
package lorridor.dancing.hzshupin.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import lorridor.dancing.hzshupin.DancingApplication;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.activity.impl.BackPressImpl;
import lorridor.dancing.hzshupin.constants.ResponseCode;
import lorridor.dancing.hzshupin.db.DatabaseHelper;
import lorridor.dancing.hzshupin.db.bean.UserInfoDB;
import lorridor.dancing.hzshupin.listener.OnBackPressListener;
import lorridor.dancing.hzshupin.model.UserModel;
import lorridor.dancing.hzshupin.schema.SchemaConts;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.utils.Utils;
import lorridor.dancing.hzshupin.view.dialog.TipsDialog;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment implements OnBackPressListener, OnClickListener {

	/**
	 * Set in onCreate from getActivity(). The preferences, database, toasts and dialogs below all
	 * use it as their context, so they fail or are null if used before onCreate.
	 */
	protected Activity mActivity;
	protected SharedPreferences mSharedPreferences;
	protected DatabaseHelper mDatabaseHelper;
	protected RuntimeExceptionDao<UserInfoDB, Integer> mUserInfoDao;

	protected int mScreenWidth = 0;
	private ProgressDialog mProgressDialog;
	protected Toast mTipsToast;
	protected TipsDialog tipsDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 记录全局的Activity
		mActivity = getActivity();
		// Private preferences file that holds the logged-in user id under the key "LOGIN_USER"
		// (see saveUser and getUserId).
		mSharedPreferences = mActivity.getSharedPreferences("tv.lorridor.xml", Context.MODE_PRIVATE);
		mScreenWidth = Utils.getScreenWidthPixels(mActivity);
		mDatabaseHelper = new DatabaseHelper(mActivity);
		// DAO over UserInfoDB keyed by Integer; addUpdateUserInfoToDao and getUserInfo both go
		// through it.
		mUserInfoDao = mDatabaseHelper.getUserInfoDao();
	}

	/**
	 * return - false 继续向下传递，不拦截消息 - true 消息在此拦截
	 */
	@Override
	public boolean onBackPressed() {
		// A new BackPressImpl is built on every call, so this class keeps no back-press state
		// between presses.
		return new BackPressImpl(this).onBackPressed();
	}

	protected void showTipsDialog(View anchor, String msg) {
		showTipsDialog(anchor, null, msg);
	}

	protected void showTipsDialog(View anchor, OnClickListener listener, String msg) {
		// Each call replaces the stored tipsDialog with a fresh instance tied to the given anchor.
		// The two-argument overload passes a null listener straight through.
		tipsDialog = new TipsDialog(mActivity, anchor, listener);
		tipsDialog.setMessage(msg);
		tipsDialog.update();
	}

	protected void handleCode(int rs) {
		// SUCCESS shows nothing. NO_INTERNET_CONNECTION and DATA_NULL use a plain toast without an
		// icon. Every other case, including unknown codes, goes through showErrorToast with the
		// failure icon, and PARSE_ERROR and SERVER_ERROR share the same message.
		switch (rs) {
		case ResponseCode.SUCCESS:// 成功
			break;
		case ResponseCode.TIME_OUT:// 请求超时
			showErrorToast(getString(R.string.error_net_work_time_out));
			break;
		case ResponseCode.NO_INTERNET_CONNECTION:// 客户端响应失败
			Toast.makeText(mActivity, getResources().getString(R.string.error_net_work_dialog), Toast.LENGTH_SHORT)
					.show();
			break;
		case ResponseCode.PARSE_ERROR:// 服务器错误
			showErrorToast(getString(R.string.error_net_work_server_error));
			break;
		case ResponseCode.SERVER_ERROR:// 服务器错误
			showErrorToast(getString(R.string.error_net_work_server_error));
			break;
		case ResponseCode.DATA_NULL:// 网络连接失败
			Toast.makeText(mActivity, getResources().getString(R.string.error_net_work_dialog), Toast.LENGTH_SHORT)
					.show();
			break;
		case ResponseCode.RES_NOT_FOUND:// 资源未找到
			showErrorToast(getString(R.string.error_res_not_found));
			break;
		default:// 未知错误
			showErrorToast(getString(R.string.error_net_work_unkonw_error));
			break;
		}
	}

	protected void setTitle(View rootView, int strId) {
		setTitle(rootView, getResources().getString(strId));
	}

	protected void setTitle(View rootView, String str) {
		TextView tv_title = (TextView) rootView.findViewById(R.id.tv_title);
		tv_title.setText(str);
	}

	/**
	 * Shows the title-bar back button and routes its clicks to onClick below, which turns them
	 * into a system back key.
	 */
	protected void enableBackBtn(View rooView) {
		rooView.findViewById(R.id.btn_title_back).setVisibility(View.VISIBLE);
		rooView.findViewById(R.id.btn_title_back).setOnClickListener(this);
	}

	protected void disableBackBtn(View rootView) {
		rootView.findViewById(R.id.btn_title_back).setVisibility(View.GONE);
	}

	public void enableRightTextView(View rootView, String str) {
		enableRightTextView(rootView, str, null);
	}

	public void enableRightTextView(View rootView, int resId) {
		enableRightTextView(rootView, getString(resId), null);
	}

	public void enableRightTextView(View rootView, int resId, OnClickListener clickListener) {
		enableRightTextView(rootView, getString(resId), clickListener);
	}

	/**
	 * A null string keeps whatever text the view already has. A null listener falls back to this
	 * fragment, whose onClick here only reacts to the back button id, so the right view does
	 * nothing on click unless a subclass overrides onClick.
	 */
	public void enableRightTextView(View rootView, String str, OnClickListener clickListener) {
		TextView mTextViewRight = (TextView) rootView.findViewById(R.id.tv_title_right);
		if (str != null) {
			mTextViewRight.setText(str);
		}
		mTextViewRight.setVisibility(View.VISIBLE);
		if (clickListener != null) {
			mTextViewRight.setOnClickListener(clickListener);
		} else {
			mTextViewRight.setOnClickListener(this);
		}
	}

	public void disableRightTextView(View rootView) {
		TextView mTextViewRight = (TextView) rootView.findViewById(R.id.tv_title_right);
		mTextViewRight.setVisibility(View.GONE);

	}

	public void enableRightButton(View rootView, int resId) {
		enableRightButton(rootView, resId, null);
	}

	/**
	 * Same listener fallback as enableRightTextView; resId here is the image drawable, not a
	 * string.
	 */
	public void enableRightButton(View rootView, int resId, OnClickListener clickListener) {
		ImageButton mBtnRight = (ImageButton) rootView.findViewById(R.id.btn_title_right);
		mBtnRight.setImageResource(resId);
		mBtnRight.setVisibility(View.VISIBLE);
		if (clickListener != null) {
			mBtnRight.setOnClickListener(clickListener);
		} else {
			mBtnRight.setOnClickListener(this);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_back:
			// Instrumentation.sendKeyDownUpSync may not be called from the main thread, so the
			// back key is injected from a new background thread. The key then reaches the activity
			// as a normal back press.
			new Thread() {
				public void run() {
					try {
						Instrumentation inst = new Instrumentation();
						inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
			break;
		}
	}

	protected void saveUser(UserModel info) {
		SharedPreferences.Editor e = mSharedPreferences.edit();
		// commit() writes synchronously; getUserId reads the same key and yields "" when nothing
		// has been saved.
		e.putString("LOGIN_USER", info.uid);
		e.commit();
	}

	protected String getUserId() {
		return mSharedPreferences.getString("LOGIN_USER", "");
	}

	/**
	 * show progressLoading dialog
	 * 
	 * @param message
	 */
	@SuppressLint("InlinedApi")
	public void showProgressDialog(String message) {
		// The dialog is created once and reused, so repeated calls only change its message.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mActivity, R.style.style_loading_dialog);
		}
		mProgressDialog.show();
		Window window = mProgressDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1f;
		// Full opacity with zero dim keeps the screen behind the dialog from being darkened.
		lp.dimAmount = 0f; // 去背景遮盖
		window.setAttributes(lp);

		// ProgressDialog installs its own layout when it is first shown, so the custom layout is
		// set after show() to replace it. The message view only exists once this layout is in
		// place.
		mProgressDialog.setContentView(R.layout.custom_progressdialog);
		TextView loadingMsg = (TextView) mProgressDialog.findViewById(R.id.tv_loading_msg);
		// Touches outside do not close the dialog, but the back key still can because it is
		// cancelable.
		mProgressDialog.setCanceledOnTouchOutside(false);
		loadingMsg.setText(message);
		mProgressDialog.setCancelable(true);
	}

	public void showProgressDialog(int resId) {
		showProgressDialog(getString(resId));
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Upserts the single stored profile and returns silently if the DAO or the model is null. The
	 * row is looked up by the id from Utils.getUserId, not by info.uid. When a row is found, the
	 * first match is filled in and updated; otherwise a new row is built, and createOrUpdate
	 * decides whether to insert or update.
	 */
	public void addUpdateUserInfoToDao(UserModel info) {
		if (mUserInfoDao == null || info == null)
			return;
		// 查询表中是否存在相同id的用户信息
		List<UserInfoDB> userDBs = mUserInfoDao.queryForEq("uid", Utils.getUserId(mActivity));
		UserInfoDB infoDB = null;
		if (userDBs.size() > 0) {
			// 覆盖之前用户
			infoDB = userDBs.get(0);
		} else {
			// 新增
			infoDB = new UserInfoDB();
		}
		infoDB.setUid(info.uid);
		infoDB.setUsername(info.username);
		infoDB.setRegistered(info.registered);
		infoDB.setBoundPhone(info.boundPhone);
		infoDB.setNickname(info.nickname);
		infoDB.setAvatar(info.avatar);
		infoDB.setTitle(info.title);
		infoDB.setType(info.type);
		infoDB.setScore(info.score);
		infoDB.setLikeCount(info.likeCount);
		infoDB.setCollectCount(info.collectCount);
		infoDB.setTweetCount(info.tweetCount);
		infoDB.setLessonCount(info.lessonCount);
		infoDB.setHonorCount(info.honorCount);
		infoDB.setMedalCount(info.medalCount);
		infoDB.setFinishLessonCount(info.finishLessonCount);
		infoDB.setFollowCount(info.followCount);
		infoDB.setFollowerCount(info.followerCount);
		infoDB.setReceiveMessageCount(info.receiveMessageCount);
		infoDB.setReceiveLikeCount(info.receiveLikeCount);
		infoDB.setGender(info.gender);
		infoDB.setAge(info.age);
		infoDB.setLevel(info.level);
		// The two URLs only overwrite when non-empty, so an empty or null value keeps the URL
		// already stored on an existing row.
		if (info.inviteUrl != null && info.inviteUrl.length() > 0) {
			infoDB.setInviteUrl(info.inviteUrl);
		}
		if (info.creditUrl != null && info.creditUrl.length() > 0) {
			infoDB.setCreditUrl(info.creditUrl);
		}
		infoDB.setLocation(info.location);
		infoDB.setBirthday(info.birthday);
		if (info.locationDetails != null) {
			if (info.locationDetails.province != null && info.locationDetails.province.equals("null")) {
			}
			// When a city is present and is not the literal text "null", the location set above is
			// replaced by province and city joined with no separator. For example, province "X"
			// and city "Y" give "XY".
			if (info.locationDetails.city != null && !info.locationDetails.city.equals("null")) {
				infoDB.setLocation(info.locationDetails.province + info.locationDetails.city);
			}
		}
		infoDB.setPhone(info.phone);
		infoDB.setCredit(info.credit);
		infoDB.setRank(info.rank);
		infoDB.setIs3rdAccount(info.is3rdAccount);
		mUserInfoDao.createOrUpdate(infoDB);
	}

	/**
	 * Returns null when no user id is stored or no row matches it; otherwise copies every stored
	 * column into a new UserModel.
	 */
	protected UserModel getUserInfo() {
		UserModel info = new UserModel();
		if (!Utils.getUserId(mActivity).equals("")) {
			// 查询表中是否存在相同id的用户信息
			List<UserInfoDB> userDBs = mUserInfoDao.queryForEq("uid", Utils.getUserId(mActivity));
			if (userDBs.size() > 0) {
				// 使用本地保存
				UserInfoDB infoDB = userDBs.get(0);
				info.uid = infoDB.getUid();
				info.username = infoDB.getUsername();
				info.registered = infoDB.isRegistered();
				info.boundPhone = infoDB.isBoundPhone();
				info.nickname = infoDB.getNickname();
				info.avatar = infoDB.getAvatar();
				info.title = infoDB.getTitle();
				info.type = infoDB.getType();
				info.score = infoDB.getScore();
				info.likeCount = infoDB.getLikeCount();
				info.collectCount = infoDB.getCollectCount();
				info.tweetCount = infoDB.getTweetCount();
				info.lessonCount = infoDB.getLessonCount();
				info.honorCount = infoDB.getHonorCount();
				info.medalCount = infoDB.getMedalCount();
				// finishLessonCount is filled from its own column here.
				info.finishLessonCount = infoDB.getFinishLessonCount();
				info.followCount = infoDB.getFollowCount();
				info.followerCount = infoDB.getFollowerCount();
				info.receiveMessageCount = infoDB.getReceiveMessageCount();
				info.receiveLikeCount = infoDB.getReceiveLikeCount();
				info.gender = infoDB.getGender();
				info.age = infoDB.getAge();
				info.level = infoDB.getLevel();
				info.creditUrl = infoDB.getCreditUrl();
				info.inviteUrl = infoDB.getInviteUrl();
				info.location = infoDB.getLocation();
				info.birthday = infoDB.getBirthday();
				info.phone = infoDB.getPhone();
				info.rank = infoDB.getRank();
				info.credit = infoDB.getCredit();
				info.is3rdAccount = infoDB.is3rdAccount();
			} else {
				info = null;
			}
		} else {
			info = null;
		}
		return info;
	}

	protected void jumpToLogin() {
		Bundle bundle = new Bundle();
		// "DATA_ID" with value 4 is passed as an extra to the login screen opened through the
		// schema navigator.
		bundle.putInt("DATA_ID", 4);
		SchemaManager.getInstance().naviActivity(mActivity, SchemaConts.SCHEMA_LOGIN, bundle);
	}

	protected void enterNextFragment(Fragment fragment) {
		// Uses the child fragment manager, so R.id.fragment_mainLayout must exist inside this
		// fragment's own view. The back stack entry lets a back press pop the new fragment.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.addToBackStack(null);
		ft.replace(R.id.fragment_mainLayout, fragment).commit();
	}

	protected void keyBoardCancle() {
		// peekDecorView returns null while the window has no decor view yet; in that case there is
		// no window token and nothing is hidden.
		View view = mActivity.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) mActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The simple class name makes each subclass report as its own page. onPageEnd in onPause
		// uses the same name, so each start has a matching end.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(mActivity);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(mActivity);
	}

	protected boolean checkNetwork() {
		return DancingApplication.checkNetworkState();
	}

	protected void showNetwrokErrorToast() {
		// Routes the fixed code 2 through handleCode, so the toast shown is whichever case that
		// code matches there.
		handleCode(2);
	}

	protected void showErrorToast(String msg) {
		showErrorToast(R.drawable.ic_empty_failed, msg);
	}

	protected void showErrorToast(int id, String msg) {
		mTipsToast = Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT);
		mTipsToast.setGravity(Gravity.CENTER, 0, 0);
		// Treats the default toast view as a LinearLayout and inserts the icon at index 0 so it
		// sits before the message text.
		LinearLayout toastView = (LinearLayout) mTipsToast.getView();
		ImageView imageCodeProject = new ImageView(mActivity);
		imageCodeProject.setImageResource(id);
		toastView.addView(imageCodeProject, 0);
		mTipsToast.show();
	}

}
