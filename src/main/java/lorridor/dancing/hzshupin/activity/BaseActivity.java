/*
 * Base for the app's screens. onCreate sets up the fragment manager, preferences, screen width,
 * the schema URI that opened the screen, and the user-info DAO. Subclasses then use the title-bar
 * helpers, the progress dialog, the toasts and handleCode. currentSchema drives "enter" and "exit"
 * events, and the user id from Utils links the cached UserInfoDB row to getUserInfo and
 * addUpdateUserInfoToDao. These helpers rely on the DAO created in onCreate.
 */
package lorridor.dancing.hzshupin.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

import lorridor.dancing.hzshupin.DancingApplication;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.constants.ResponseCode;
import lorridor.dancing.hzshupin.db.DatabaseHelper;
import lorridor.dancing.hzshupin.db.bean.UserInfoDB;
import lorridor.dancing.hzshupin.model.UserModel;
import lorridor.dancing.hzshupin.schema.SchemaConts;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.statistics.StatisticsParamMap;
import lorridor.dancing.hzshupin.statistics.UserEventAgent;
import lorridor.dancing.hzshupin.utils.Utils;
import lorridor.dancing.hzshupin.view.dialog.TipsDialog;

import roboguice.activity.RoboFragmentActivity;

public class BaseActivity extends RoboFragmentActivity implements View.OnClickListener {
	@Inject
	protected Context				mContext;

	protected Intent				intent;	
	protected DatabaseHelper		mDatabaseHelper;	
	protected Fragment				mContent;	
	protected SharedPreferences		mSharedPreferences;	
	protected Toast					mTipsToast;	
	protected int					mScreenWidth	= 0;
	private ProgressDialog			mProgressDialog;	
	protected FragmentManager		mFragmentMan;	
	protected TipsDialog			tipsDialog;
	/**
	 * Null when the activity was not started with a data URI.
	 */
	protected String				currentSchema;
	protected RuntimeExceptionDao<UserInfoDB, Integer>	mUserInfoDao;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentMan = getSupportFragmentManager();
		// Private preferences file shared by every subclass.
		mSharedPreferences = getSharedPreferences("tv.lorridor.xml", MODE_PRIVATE);
		mScreenWidth = Utils.getScreenWidthPixels(this);
		if (getIntent() != null && getIntent().getData() != null) {
			// The full data URI, which later keys the analytics events and adapters.
			currentSchema = getIntent().getDataString();
		}
        /*** dbHelper初始化 ***/
        mDatabaseHelper = new DatabaseHelper(this);
        // DAO
        mUserInfoDao = mDatabaseHelper.getUserInfoDao();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the "enter" events logged when another screen is opened from here.
		if (currentSchema != null && !currentSchema.isEmpty()) {
			UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("exit", null, currentSchema, null));
		}
	}

	@Override
	public void onClick(final View v) {
		// Only the title back button is handled here; the right text view and right button use
		// this listener by default, so their clicks do nothing unless onClick is overridden.
		switch (v.getId()) {
			case R.id.btn_title_back:
				onBackPressed();
				break;
		}
	}

	@Override
	public void setTitle(final int titleId) {
		// Sends resource titles through the custom title bar instead of the window title.
		setTitle(getString(titleId));
	}

	public void setTitle(final String title) {
		TextView mTextViewRight = (TextView) findViewById(R.id.tv_title);
		ViewGroup.LayoutParams layoutParams = mTextViewRight.getLayoutParams();
		// Title view is 80% of the screen width, e.g. 864 px on a 1080 px screen, and its text is
		// centered.
		layoutParams.width = (int) (Utils.getScreenWidthPixels(this) * 0.8f);
		mTextViewRight.setGravity(Gravity.CENTER);
		mTextViewRight.setLayoutParams(layoutParams);
		mTextViewRight.setText(title);
	}

	/**
	 * 使用右边文本按钮
	 * @param btnTxt
	 */
	public void enableRightTextView(final String btnTxt) {
		enableRightTextView(btnTxt, null);
	}

	/**
	 * 不用使用右边文本按钮
	 */
	public void disableRightTextView() {
		((TextView) findViewById(R.id.tv_title_right)).setVisibility(View.GONE);
	}

	/**
	 * 使用右边文本按钮
	 * @param btnTxtResId
	 */
	public void enableRightTextView(final int btnTxtResId) {
		enableRightTextView(getString(btnTxtResId), null);
	}

	/**
	 * 使用右边文本按钮
	 * @param btnTxtResId
	 * @param onClickListener
	 */
	public void enableRightTextView(final int btnTxtResId, final View.OnClickListener onClickListener) {
		enableRightTextView(getString(btnTxtResId), onClickListener);
	}

	/**
	 * 隐藏后退按钮
	 */
	public void hideBackBtn() {
		findViewById(R.id.btn_title_back).setVisibility(View.GONE);
	}

	/**
	 * 显示后退按钮
	 */
	public void showBackBtn() {
		findViewById(R.id.btn_title_back).setVisibility(View.VISIBLE);
	}

	/**
	 * 显示右边文本按钮
	 * @param btnTxt
	 *            文本
	 * @param onClickListener
	 *            按钮监听器
	 */
	public void enableRightTextView(final String btnTxt, final View.OnClickListener onClickListener) {
		TextView mTextViewRight = (TextView) findViewById(R.id.tv_title_right);
		// A null text keeps whatever the view already shows.
		if (btnTxt != null) {
			mTextViewRight.setText(btnTxt);
		}
		mTextViewRight.setVisibility(View.VISIBLE);
		if (onClickListener != null) {
			mTextViewRight.setOnClickListener(onClickListener);
		} else {
			mTextViewRight.setOnClickListener(this);
		}
	}

	/**
	 * 使用右边按钮
	 * @param resId
	 */
	public void enableRightButton(final int resId) {
		enableRightButton(resId, null);
	}

	/**
	 * 使用右边按钮
	 */
	public void enableRightButton(final int resId, final View.OnClickListener onClickListener) {
		ImageButton btnRight = (ImageButton) findViewById(R.id.btn_title_right);
		btnRight.setImageResource(resId);
		btnRight.setVisibility(View.VISIBLE);
		if (onClickListener != null) {
			btnRight.setOnClickListener(onClickListener);
		} else {
			btnRight.setOnClickListener(this);
		}
	}
	
	/**
	 * Does nothing when the DAO is not ready or the model is null. The row is looked up by the
	 * stored user id and reused, so createOrUpdate overwrites it instead of adding a second row
	 * for the same user.
	 */
	public void addUpdateUserInfoToDao(final UserModel userModel) {
        if(mUserInfoDao != null && userModel != null) {
        	List<UserInfoDB> list = mUserInfoDao.queryForEq("uid", Utils.getUserId(this));
			UserInfoDB userInfoDB;
			if(list.size() > 0) {
				userInfoDB = list.get(0);
			} else {
				userInfoDB = new UserInfoDB();
			}
			userInfoDB.setUid(userModel.uid);
			userInfoDB.setUsername(userModel.username);
			userInfoDB.setRegistered(userModel.registered);
			userInfoDB.setBoundPhone(userModel.boundPhone);
			userInfoDB.setNickname(userModel.nickname);
			userInfoDB.setAvatar(userModel.avatar);
			userInfoDB.setTitle(userModel.title);
			userInfoDB.setType(userModel.type);
			userInfoDB.setScore(userModel.score);
			userInfoDB.setLikeCount(userModel.likeCount);
			userInfoDB.setCollectCount(userModel.collectCount);
			userInfoDB.setTweetCount(userModel.tweetCount);
			userInfoDB.setLessonCount(userModel.lessonCount);
			userInfoDB.setHonorCount(userModel.honorCount);
			userInfoDB.setMedalCount(userModel.medalCount);
			userInfoDB.setFinishLessonCount(userModel.finishLessonCount);
			userInfoDB.setFollowCount(userModel.followCount);
			userInfoDB.setFollowerCount(userModel.followerCount);
			userInfoDB.setReceiveMessageCount(userModel.receiveMessageCount);
			userInfoDB.setReceiveLikeCount(userModel.receiveLikeCount);
			userInfoDB.setGender(userModel.gender);
			userInfoDB.setAge(userModel.age);
			userInfoDB.setLevel(userModel.level);
			// Invite and credit URLs keep their cached values when the new ones are null or empty;
			// every other field is overwritten.
			if(userModel.inviteUrl != null && userModel.inviteUrl.length() > 0) {
				userInfoDB.setInviteUrl(userModel.inviteUrl);
			}
			if(userModel.creditUrl != null && userModel.creditUrl.length() > 0) {
				userInfoDB.setCreditUrl(userModel.creditUrl);
			}
			userInfoDB.setLocation(userModel.location);
			userInfoDB.setBirthday(userModel.birthday);
			if(userModel.locationDetails != null) {
				if(userModel.locationDetails.province != null && userModel.locationDetails.province.equals("null")) {
					
				}
				// When a city is present and not the text "null", location becomes province plus
				// city, e.g. "Zhejiang" + "Hangzhou" gives "ZhejiangHangzhou", replacing the plain
				// location set above.
				if(userModel.locationDetails.city != null && !userModel.locationDetails.city.equals("null")) {
					userInfoDB.setLocation(userModel.locationDetails.province + userModel.locationDetails.city);
				}
			}
			userInfoDB.setPhone(userModel.phone);
			userInfoDB.setCredit(userModel.credit);
			userInfoDB.setRank(userModel.rank);
			userInfoDB.setIs3rdAccount(userModel.is3rdAccount);
			mUserInfoDao.createOrUpdate(userInfoDB);
        }
	}
	
	protected UserModel getUserInfo() {
		UserModel userModel = null;
		return getUserInfo(userModel);
	}
	
	/**
	 * Fills the given model, or a new one, from the cached row. It returns null when no user id is
	 * stored or no row matches, so callers must check for null even after passing a model.
	 */
	protected UserModel getUserInfo(UserModel userModel) {
		if(userModel == null) {
			userModel = new UserModel();
		}
		if(!Utils.getUserId(this).equals("")) {
			List<UserInfoDB> list = mUserInfoDao.queryForEq("uid", Utils.getUserId(this));
			if(list.size() > 0) {
				UserInfoDB userInfoDB = list.get(0);
				userModel.uid = userInfoDB.getUid();
				userModel.username = userInfoDB.getUsername();
				userModel.registered = userInfoDB.isRegistered();
				userModel.boundPhone = userInfoDB.isBoundPhone();
				userModel.nickname = userInfoDB.getNickname();
				userModel.avatar = userInfoDB.getAvatar();
				userModel.title = userInfoDB.getTitle();
				userModel.type = userInfoDB.getType();
				userModel.score = userInfoDB.getScore();
				userModel.likeCount = userInfoDB.getLikeCount();
				userModel.collectCount = userInfoDB.getCollectCount();
				userModel.tweetCount = userInfoDB.getTweetCount();
				userModel.lessonCount = userInfoDB.getLessonCount();
				userModel.honorCount = userInfoDB.getHonorCount();
				userModel.medalCount = userInfoDB.getMedalCount();
				userModel.finishLessonCount = userInfoDB.getFinishLessonCount();
				userModel.followCount = userInfoDB.getFollowCount();
				userModel.followerCount = userInfoDB.getFollowerCount();
				userModel.receiveMessageCount = userInfoDB.getReceiveMessageCount();
				userModel.receiveLikeCount = userInfoDB.getReceiveLikeCount();
				userModel.gender = userInfoDB.getGender();
				userModel.age = userInfoDB.getAge();
				userModel.level = userInfoDB.getLevel();
				userModel.creditUrl = userInfoDB.getCreditUrl();
				userModel.inviteUrl = userInfoDB.getInviteUrl();
				userModel.location = userInfoDB.getLocation();
				userModel.birthday = userInfoDB.getBirthday();
				userModel.phone = userInfoDB.getPhone();
				userModel.rank = userInfoDB.getRank();
				userModel.credit = userInfoDB.getCredit();
				userModel.is3rdAccount = userInfoDB.is3rdAccount();
			} else {
				userModel = null;
			}
		} else {
			userModel = null;
		}
		return userModel;
	}

	/**
	 * 显示进度条
	 * @param msg
	 */
	@SuppressLint("InlinedApi")
	public void showProgressDialog(final String msg) {
		// The dialog is created once and reused on later calls.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this, R.style.style_loading_dialog);
		}
		mProgressDialog.show();
		Window window = mProgressDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1f;
		// Zero dim keeps the screen behind the dialog undarkened.
		lp.dimAmount = 0.0f;
		window.setAttributes(lp);
		// Set after show() because ProgressDialog builds its own layout when first shown, which
		// would replace a content view set earlier; tv_loading_msg only exists once this layout is
		// in place.
		mProgressDialog.setContentView(R.layout.custom_progressdialog);
		TextView textView = (TextView) mProgressDialog.findViewById(R.id.tv_loading_msg);
		// Back can cancel the dialog, but a touch outside it cannot.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		textView.setText(msg);
	}

	/**
	 * 显示进度条
	 * @param msgResId
	 */
	public void showProgressDialog(final int msgResId) {
		showProgressDialog(getString(msgResId));
	}

	/**
	 * 显示进度条关闭
	 */
	public void dismissProgressDialog() {
		// Does nothing when the dialog was never created or is already hidden.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	protected void keyBoardCancle() {
		// peekDecorView is null before the window's views exist, in which case there is no
		// keyboard to hide.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	protected void jumpToLogin() {
		if (currentSchema != null && !currentSchema.isEmpty()) {
			// Logs the current screen as an "enter" before the login screen opens.
			UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("enter", null, currentSchema, null));
		}
		Bundle bundle = new Bundle();
		bundle.putInt("DATA_ID", 4);
		SchemaManager.getInstance().naviActivity(this, SchemaConts.SCHEMA_LOGIN, bundle);
	}

	protected void showTipsDialog(final View view, final String msg) {
		showTipsDialog(view, null, msg);
	}

	protected void showTipsDialog(final View view, final View.OnClickListener onDismissListener, final String msg) {
		// A new dialog is built on every call and replaces the reference in tipsDialog.
		tipsDialog = new TipsDialog(this, view,onDismissListener);
		tipsDialog.setMessage(msg);
		tipsDialog.update();
	}

	protected void showNetwrokErrorToast() {
		// Goes through handleCode, so the message shown is the one handleCode picks for code 2.
		handleCode(2);
	}

	protected void showErrorToast(final String msg) {
		showErrorToast(R.drawable.ic_empty_failed, msg);
	}

	@SuppressWarnings("deprecation")
	protected void showErrorToast(final int resId, final String msg) {
		// Each call makes a new toast; mTipsToast only keeps the latest.
		mTipsToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		mTipsToast.setGravity(Gravity.CENTER, 0, 0);
		LinearLayout toastView = (LinearLayout) mTipsToast.getView();
		ImageView iamgeCodeProject = new ImageView(this);
		iamgeCodeProject.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.default_padding));
		iamgeCodeProject.setImageResource(resId);
		// Inserted at index 0 so the icon sits above the message text, padded below by
		// default_padding.
		toastView.addView(iamgeCodeProject, 0);
		mTipsToast.show();
	}

	protected void handleCode(final int resultCode) {
		switch (resultCode) {
			case ResponseCode.SUCCESS:
				break;
			// No data and no connection share the plain network toast; the other errors use the
			// icon toast.
			case ResponseCode.DATA_NULL:
			case ResponseCode.NO_INTERNET_CONNECTION:
				Toast.makeText(this, getResources().getString(R.string.error_net_work_dialog), Toast.LENGTH_SHORT).show();
				break;
			case ResponseCode.TIME_OUT:
				showErrorToast(getString(R.string.error_net_work_time_out));
				break;
			case ResponseCode.PARSE_ERROR:
			case ResponseCode.SERVER_ERROR:
				showErrorToast(getString(R.string.error_net_work_server_error));
				break;
			case ResponseCode.RES_NOT_FOUND:
				showErrorToast(getString(R.string.error_res_not_found));
				break;
			// Any code not listed, such as -1 for a null loader result, shows the unknown-error
			// message.
			default:
				showErrorToast(getString(R.string.error_net_work_unkonw_error));
				break;
		}
	}

	protected boolean checkNetwork() {
		// True when either the wifi or mobile flag in DancingApplication is set.
		return DancingApplication.checkNetworkState();
	}

}
