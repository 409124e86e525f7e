/*
 * Lets the user edit nickname, sex, city and avatar, then hands the edited profile to
 * ProfileUpdater. onCreate fills the rows from values stored through LoginManager. If neither city
 * nor province is stored, it starts a location request whose first usable result fills the city
 * row. Nickname and avatar are edited in other activities and come back through onActivityResult,
 * and sex is picked in a dialog. City and province can also be replaced in onResume from
 * application-wide values. handleMessage reports the save outcome and, on success, stores the
 * shown values and closes the screen.
 */
package com.taltedor.dancing.module.personal;

import common.ui.handler.callback.MessageHandler;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.a.f;
import com.actionbarsherlock.app.ActionBar;
import com.anchorer.lib.image.loader.ImageLoaderHelper;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.umeng.analytics.MobclickAgent;
import com.taltedor.dancing.DancingApplication;
import com.taltedor.dancing.R;
import com.taltedor.dancing.api.EventStatistics;
import com.taltedor.dancing.api.ProfileUpdater;
import com.taltedor.dancing.module.account.AccountDetailActivity;
import com.taltedor.dancing.utils.LoginManager;
import com.taltedor.dancing.utils.ToastHelper;

public class ChangePersonalDataActivity extends f implements MessageHandler, View.OnClickListener{
    /**
     * Only this what-code counts as success in handleMessage; any other code shows the
     * illegal-character toast and leaves the screen open.
     */
    private final static int MSG_SAVE_SUCCESS = 0;
    private Context context;		//上下文
    private ActionBar actionBar = null;
    private ImageView backButton;	//左侧返回键
    private TextView titleView;
    private TextView rightTitleView;//右侧保存按钮
    private RelativeLayout updateHeadRow;
    private RelativeLayout nicknameRow;//修改昵称选项
    private RelativeLayout sexRow;//修改性别选项
    private RelativeLayout locationRow;//修改城市选项
    private ImageView headImage;//头像
    private TextView nicknameView;//显示的昵称
    private TextView sexView;//显示的性别
    private TextView locationView;//显示的城市
    private LoginManager userPrefs;
    private LocationClient locationClient = null;	//百度地图获取位置
    /**
     * One listener instance is kept so the same object can be unregistered after the first result
     * and again in onStop.
     */
    private BDLocationListener locationListener = new LocationReceiver();
    
    private ToastHelper toastHelper;
    private ProgressDialog saveProgressDialog;
    private ProfileUpdater profileUpdater;
    /**
     * city and province are the values sent on save and written back on success; they come from
     * LoginManager, the location result or the application values read in onResume.
     */
    private String city;//市
    private String province;//省
    private String savedRegion;
    private String savedAddress;
    
    /* 修改性别相关 */
    private Dialog sexChoiceDialog;
    private RelativeLayout boyOption;//修改成boy
    private ImageView boyChoicedImage;//选中boy
    private RelativeLayout girlOption;//修改成girl
    private ImageView girlChoicedImage;//选中girl
    
    private c_2 avatarOptions;
    private d_2 imageLoader;
    
    private static final int REQUEST_NICKNAME = 1;
	/**
	 * The nickname screen must return this result code for its extra to be applied; any other code
	 * leaves the nickname unchanged.
	 */
	private static final int RESULT_NICKNAME = 10;
	private static final int REQUEST_AVATAR = 2;
	private static final int REQUEST_LOCATION = 3;
    /**
     * Static handle to the most recently created instance, assigned in onCreate; the shown code
     * never resets it.
     */
    public static ChangePersonalDataActivity instance = null;
    
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SAVE_SUCCESS:
			saveProgressDialog.dismiss();
			toastHelper.showToast("修改资料成功", context);
			//保存设置的信息至sharedpreference
			userPrefs.setSavedCity(city);
			userPrefs.setSavedProvince(province);
			// Sex and nickname are read back from the rows rather than from fields, so what is
			// stored is exactly what the rows showed when save was pressed.
			String sex = sexView.getText().toString();
			userPrefs.setSavedSex(sex);
			String nickname = nicknameView.getText().toString();
			userPrefs.setSavedNickname(nickname);
			finish();
			break;
			
		default:
			saveProgressDialog.dismiss();
			toastHelper.showToast("用户名存在非法字符", context);
			break;
		}	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return from a child activity. Non-empty application
		// values replace city and province; empty ones leave the earlier stored or located values
		// in place.
		DancingApplication application = DancingApplication.getInstance();
		if(!TextUtils.isEmpty(application.getUserName())){
			city = application.getUserName();
		}
		if(!TextUtils.isEmpty(application.getAvatarUrl())){
			province = application.getAvatarUrl();
		}
		savedRegion = application.getNickname();
		savedAddress = application.getSessionKey();
		// Only the city is shown here; an empty city keeps the row's previous text, unlike
		// initViews, which falls back to the province.
		if(!TextUtils.isEmpty(city)){
			locationView.setText(city);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		context = this;
        setContentView(R.layout.account_changepersondata);
        // initServices must run first because userPrefs is read on the next lines and by
        // initViews.
        initServices();
        setupActionBar();
        city = userPrefs.getSavedCity();
        province = userPrefs.getSavedProvince();
        // Location is requested only when neither city nor province is stored, as on first use;
        // otherwise the stored values are kept.
        if(TextUtils.isEmpty(userPrefs.getSavedProvince())&&TextUtils.isEmpty(city)){
        	startLocation();
        }
        initViews(); 
        setupSexDialog();
        // profileUpdater is created last; only the save click uses it.
        profileUpdater = new ProfileUpdater(this, this);
    }
	
	private void setupSexDialog() {
		sexChoiceDialog = new Dialog(this,R.style.default_dialog);
		sexChoiceDialog.setContentView(R.layout.dialog_sexchoice);
		WindowManager.LayoutParams params = sexChoiceDialog.getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The dialog width is 80% of the screen width, e.g. a 1080 px wide screen gives 864 px.
		params.width = (int) (dm.widthPixels * 0.8);
		sexChoiceDialog.getWindow().setAttributes(params);
		
		girlOption = (RelativeLayout) sexChoiceDialog.findViewById(R.id.rl_girl);
		boyOption = (RelativeLayout) sexChoiceDialog.findViewById(R.id.rl_boy);
		boyChoicedImage = (ImageView) sexChoiceDialog.findViewById(R.id.img_boy_choiced);
		girlChoicedImage = (ImageView) sexChoiceDialog.findViewById(R.id.img_girl_choiced);
		// Both options go through this activity's onClick, which sets the sex text, moves the
		// check mark and closes the dialog.
		girlOption.setOnClickListener(this);
		boyOption.setOnClickListener(this);
	}

	private void initServices() {
        userPrefs = LoginManager.getInstance(this, "com.taltedor.dancing");
        imageLoader = d_2.a();
        avatarOptions = ImageLoaderHelper.buildOptions(R.drawable.user_default, 150);
        toastHelper = new ToastHelper();
	}
	
	private void initViews() {
		updateHeadRow = (RelativeLayout) findViewById(R.id.rl_updateheadview);
		nicknameRow = (RelativeLayout) findViewById(R.id.rl_nickname);
		sexRow = (RelativeLayout) findViewById(R.id.rl_sex);
		locationRow = (RelativeLayout) findViewById(R.id.rl_location);
		headImage = (ImageView) findViewById(R.id.img_headview);
		nicknameView = (TextView) findViewById(R.id.tv_nickname);
		sexView = (TextView) findViewById(R.id.tv_sex);
		locationView = (TextView) findViewById(R.id.tv_location);
		
		//设置获取到的位置信息
		String savedCity = userPrefs.getSavedCity();
		// City takes priority over province for display; if both are empty, the row keeps its
		// layout text.
		if(!TextUtils.isEmpty(savedCity)){
			locationView.setText(savedCity);
		}else{
			String savedProvince = userPrefs.getSavedProvince();
			if(!TextUtils.isEmpty(savedProvince)){
				locationView.setText(savedProvince);
			}
		}
		
		//设置获取到的性别信息
		String savedSex = userPrefs.getSavedSex();
		if(!TextUtils.isEmpty(savedSex)){
			sexView.setText(savedSex);
		}
		
		//设置获取到的昵称信息
		String savedNickname = userPrefs.getSavedNickname();
		if(!TextUtils.isEmpty(savedNickname)){
			nicknameView.setText(savedNickname);
		}
		
        updateHeadRow.setOnClickListener(this);
        nicknameRow.setOnClickListener(this);
        sexRow.setOnClickListener(this);
        locationRow.setOnClickListener(this);
        // The avatar is loaded from the stored URL; onActivityResult repeats this call after the
        // avatar screen returns.
        imageLoader.a(userPrefs.getSavedAvatarUrl(), new com.c.a.b.e.b_2(headImage,false), avatarOptions, new ImageLoaderHelper.DisplayListener());
        
	}
	 
	private void startLocation() {
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        option.setOpenGps(true);// 打开gps
        option.setScanSpan(5000);// 扫描时间间隔
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        locationClient.setLocOption(option);
        // Although the scan repeats, LocationReceiver unregisters after its first non-null result,
        // so this screen handles at most one non-null location.
        locationClient.start();
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.requestLocation();
        } else {
            Log.d("LocSDK3", "locClient is null or not started"); 
        }
	}

	public class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                int locType = location.getLocType();
                // Only GPS and network fixes count; any other type shows the failure text and
                // keeps the previous city and province.
                if (locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation) {
                	String tempcity= location.getCity();
                	// A non-empty city name loses its last character, e.g. a four-character name
                	// keeps its first three. A one-character name becomes empty and is then not
                	// displayed. Null or empty is kept as is.
                	city = TextUtils.isEmpty(tempcity) ? tempcity : tempcity.substring(0, tempcity.length()-1);
                	province = location.getProvince();
                	// Stored at once, so a later visit shows this city without locating again.
                	userPrefs.setSavedCity(city);
                	userPrefs.setSavedProvince(province);
                	if(!TextUtils.isEmpty(city)){
                		locationView.setText(city);
                	}
				} else {
                	locationView.setText("定位失败");
                }
                // Unregistering here, for both outcomes, stops further callbacks; a null location
                // leaves the listener registered.
                locationClient.unRegisterLocationListener(locationListener);
            }
            
        }    
    }
	
	
	private void setupActionBar() {
		actionBar = getSupportActionBar();
		actionBar.c(false);
		actionBar.b(false);
		actionBar.a(false);
		actionBar.e(true);
		actionBar.d(false);
		
		// The custom bar supplies the back arrow, which only finishes, and the right-hand text,
		// which triggers the save.
		View v = getLayoutInflater().inflate(R.layout.video_download_ab, null);
		actionBar.setCustomView(v);
		backButton = (ImageView) v.findViewById(R.id.video_download_back);
		titleView = (TextView) v.findViewById(R.id.video_download_title);
		rightTitleView = (TextView) v.findViewById(R.id.video_download_righttitle);
		backButton.setOnClickListener(this);
		rightTitleView.setOnClickListener(this);
		titleView.setText("修改资料");
		rightTitleView.setText("保存");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_updateheadview:
			Intent intent = new Intent(context, AccountDetailActivity.class);
			startActivityForResult(intent, REQUEST_AVATAR);
			break;
		case R.id.rl_nickname:
			MobclickAgent.b(this, "account_personaldata_nickname");
			EventStatistics.onEvent("account_personaldata_nickname", null);
			Intent intentNickname = new Intent(context, UpdateNicknameActivity.class);
			String Nickname = nicknameView.getText().toString();
			intentNickname.putExtra("nickname", Nickname);
			startActivityForResult(intentNickname, REQUEST_NICKNAME);
			break;
		case R.id.rl_sex:
			MobclickAgent.b(this, "account_personaldata_sex");
			EventStatistics.onEvent("account_personaldata_sex", null);
			String sex = sexView.getText().toString();
			// Any text other than 男, including an unset row, preselects the girl option.
			if(sex.equals("男")){
				boyChoicedImage.setVisibility(View.VISIBLE);
				girlChoicedImage.setVisibility(View.GONE);
			}else{
				boyChoicedImage.setVisibility(View.GONE);
				girlChoicedImage.setVisibility(View.VISIBLE);
			}
			sexChoiceDialog.show();
			break;
		case R.id.rl_location:
			MobclickAgent.b(this, "account_personaldata_location");
			EventStatistics.onEvent("account_personaldata_location", null);
			Intent intentLocation = new Intent(context, UpdateLocationActivity.class);
			String location = locationView.getText().toString();
			// onActivityResult has no branch for REQUEST_LOCATION; a new city reaches this screen
			// only through the application values read in onResume.
			startActivityForResult(intentLocation, REQUEST_LOCATION);
			break;
		case R.id.rl_girl:
			MobclickAgent.b(this, "account_personaldata_sex_girl");
			EventStatistics.onEvent("account_personaldata_sex_girl", null);
			sexView.setText("女");
			boyChoicedImage.setVisibility(View.GONE);
			girlChoicedImage.setVisibility(View.VISIBLE);
			sexChoiceDialog.dismiss();
			break;
		case R.id.rl_boy:
			MobclickAgent.b(this, "account_personaldata_sex_boy");
			EventStatistics.onEvent("account_personaldata_sex_boy", null);
			sexView.setText("男");
			boyChoicedImage.setVisibility(View.VISIBLE);
			girlChoicedImage.setVisibility(View.GONE);
			sexChoiceDialog.dismiss();
			break;
		case R.id.video_download_back:
			finish();
			break;
		case R.id.video_download_righttitle:
			// 发请求保存设置的信息
			String username = userPrefs.getUserId();
			String nickname = nicknameView.getText().toString();
			String mySex = sexView.getText().toString();
			// The local province hides the field. It starts as the city and becomes province-city
			// when a province is known, e.g. province P and city C send P-C; with no province only
			// C is sent.
			String province = city;
			if (!TextUtils.isEmpty(this.province)) {
				province = this.province + "-" + province;
			}
			// Sex is sent as a code: 1 only for 男, otherwise 0, so an unset sex is also sent as 0.
			String sendSex = "0";//默认为女
			if (mySex.equals("男")) {
				sendSex = "1";
			}
			
			// The dialog is shown before the request, and handleMessage dismisses it for both
			// success and failure.
			saveProgressDialog = ProgressDialog.show(this, null, "正在保存中");
			// From this screen, the last two arguments are always empty strings.
			profileUpdater.update(username,nickname, sendSex, province, "", "");
			break;			
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Every exit, including back and a successful save, uses this slide transition.
		overridePendingTransition(R.anim.pushin_fromleft, R.anim.pushout_toright);
	}
	
	@Override
	protected void onStop () {
		super.onStop();
		// startLocation runs only from onCreate, so once the client is stopped here, location does
		// not resume when the screen returns.
		if (locationClient != null && locationListener != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
		}
	}
	
	
	@Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if (requestCode == REQUEST_NICKNAME && resultCode == RESULT_NICKNAME) {
	      if (data != null) {
	        String updatedNickname = data.getStringExtra("nickname");
	        if(!TextUtils.isEmpty(updatedNickname)){
	        	nicknameView.setText(updatedNickname);
	        }
	      }
	    }
	    // The avatar is reloaded for any result code, including a cancelled avatar screen, since
	    // only the stored URL is read.
	    if(requestCode == REQUEST_AVATAR){
	    	 imageLoader.a(userPrefs.getSavedAvatarUrl(), new com.c.a.b.e.b_2(headImage,false), avatarOptions, new ImageLoaderHelper.DisplayListener());
	    }
	  }
	
	@Override
	protected void onDestroy() {
		DancingApplication application = DancingApplication.getInstance();
		// Clears the two application values that onResume reads as province and city, so they do
		// not carry into the next instance of this screen.
		application.setAvatarUrl(null);
		application.setUserName(null);
		if(locationClient!=null)
			locationClient.stop();
		super.onDestroy();
	}
}
