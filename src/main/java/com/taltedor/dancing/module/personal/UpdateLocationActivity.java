/*
 * Lets the user choose a location either from a device location fix or from a province list.
 * onCreate starts the ProvinceLoader request and the Baidu location client side by side. Province
 * results arrive in handleMessage, which fills the list. LocationReceiver fills the province and
 * city fields and the current-location label. Every path that completes writes the choice into
 * DancingApplication and finishes; a province that has cities instead opens ChoiceCityActivity
 * with that Province.
 */
package com.taltedor.dancing.module.personal;

import lib.core.handler.callback.MessageCallback;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.taltedor.dancing.DancingApplication;
import com.taltedor.dancing.R;
import com.taltedor.dancing.api.ProvinceLoader;
import com.taltedor.dancing.base.BaseActivity;
import com.taltedor.dancing.model.Province;
import com.taltedor.dancing.utils.ListViewUtils;
import com.taltedor.dancing.utils.LoginManager;
import com.taltedor.dancing.utils.ToastHelper;

import java.util.List;

public class UpdateLocationActivity extends BaseActivity implements MessageCallback, View.OnClickListener, AdapterView.OnItemClickListener{
	/**
	 * Assigned in onCreate so that code outside this class can reach the live screen.
	 */
	public static UpdateLocationActivity instance = null;
	
	/**
	 * province and city are written only by LocationReceiver and read only by the current-location
	 * click. Before a fix arrives they stay null.
	 */
	private String province;
	private String city;
	
	private LocationClient locationClient = null;//定位SDK的核心类 
	private BDLocationListener locationListener = new LocationReceiver();//监听函数
	private List<Province> provinces;
	private ListView provinceListView;
	private ProvinceAdapter provinceAdapter;
	private TextView currentLocationView;
	private TextView choicedView;
	private View loadingView;
	private ToastHelper toastHelper;
	private ProvinceLoader provinceLoader;
	private LinearLayout locationLayout;
	private RelativeLayout choicedLayout;
	private LoginManager userInfo;
	
	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 1101:
			// The message object is cast without a check; the loader is relied on to send a
			// List<Province> with this code.
			provinces = (List<Province>) message.obj;
			provinceAdapter.setProvinces(provinces);
			provinceAdapter.notifyDataSetChanged();
			// Called after the adapter has been told about the new rows, so the height is measured
			// over the loaded list.
			ListViewUtils.setListViewHeight(provinceListView);
			toggleLoading(View.GONE, View.VISIBLE);
			break;

		case 1102:
			// On failure both the spinner and the list are hidden and provinces stays null. The
			// chosen-province click then does nothing, and the list has no rows to tap.
			toggleLoading(View.GONE, View.GONE);
			toastHelper.show("网络连接失败", this);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.account_update_location);
		provinceLoader = new ProvinceLoader(this);
		// The request starts before the views exist. handleMessage depends on initViews having
		// created the adapter, the list and the loading view by the time a result is handled.
		provinceLoader.loadProvinces();
		userInfo = LoginManager.getInstance(this, "com.taltedor.dancing");
		toastHelper = new ToastHelper();
		setAbTitle("修改所在地");
		startLocation();
		initViews();
		// The spinner shows and the list stays hidden until the province result message arrives.
		toggleLoading(View.VISIBLE, View.GONE);
	}

	private void initViews() {
		provinceAdapter = new ProvinceAdapter(this);
		choicedView = (TextView) findViewById(R.id.tv_choiced_province);
		choicedLayout = (RelativeLayout) findViewById(R.id.layout_choiced);
		String province = userInfo.getProvince();
		String city = userInfo.getCity();
		// Shows the stored province if there is one, otherwise the stored city; with both empty,
		// the label keeps its layout text.
		if(!TextUtils.isEmpty(province))
			choicedView.setText(province);
		else if (!TextUtils.isEmpty(city)) {
			choicedView.setText(city);
		}
		locationLayout = (LinearLayout) findViewById(R.id.layout_location);
		currentLocationView = (TextView) findViewById(R.id.tv_current_location);
		provinceListView = (ListView) findViewById(R.id.listview_provice);
		provinceListView.setAdapter(provinceAdapter);
		provinceListView.setOnItemClickListener(this);
		locationLayout.setOnClickListener(this);
		choicedLayout.setOnClickListener(this);
		loadingView = findViewById(R.id.listview_loading);
	}
	
	private void startLocation() {
		// Baidu location SDK
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(locationListener);
		
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
		option.setOpenGps(true);
		option.setScanSpan(5000);//设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);//返回的定位结果包含地址信息
		locationClient.setLocOption(option);
		locationClient.start();
		// requestLocation asks for a fix right away instead of waiting for the first 5000 ms scan.
		if (locationClient != null && locationClient.isStarted())
			locationClient.requestLocation();
		else 
			Log.d("LocSDK3", "locClient is null or not started");
	}
	
	private void toggleLoading(int progressVisibility, int listViewVisibility) {
		loadingView.setVisibility(progressVisibility);
		provinceListView.setVisibility(listViewVisibility);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 选择省级城市
		Province province = provinces.get(position);
		// A province with no city list counts as a city in its own right. Picking it stores its
		// name as the city, sets the province to null and closes the screen.
		if (province.getCities() == null) {
			DancingApplication application = DancingApplication.getInstance();
			application.setCity(province.getName());
			application.setProvince(null);
			this.finish();
		} else {
			Intent intent = new Intent(this, ChoiceCityActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("province", province);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_choiced:
			// Matches by the first two characters. A label reading "浙江" picks the province named
			// "浙江省". Because the loop keeps overwriting pro, the last matching province in the
			// list wins.
			String p = choicedView.getText().toString().substring(0, 2);
			Province pro = null;
			if (provinces != null) {
				// the last province whose first two characters match is used
				for (Province pr : provinces) {
					if (pr.getName().substring(0, 2).equals(p)) {
						pro = pr;
					}
				}
				if (pro != null) {
					// A matched province without cities leaves the click with no effect, and the
					// screen stays open.
					if (pro.getCities() != null) {
						Intent intent = new Intent(this,
								ChoiceCityActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("province", pro);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}

			break;
		case R.id.layout_location:
			// While the label still reads 定位中 the tap is ignored. After a fix, the stored city and
			// province are copied as they are, and either one may be empty.
			if (!currentLocationView.getText().toString().equals("定位中")) {
				DancingApplication application = DancingApplication.getInstance();
				application.setCity(city);
				application.setProvince(province);
				this.finish();
			}
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops the location client before the activity is torn down. Otherwise it would keep
		// scanning every 5000 ms.
		locationClient.stop();
		super.onDestroy();
	}
	
	
	
	public class LocationReceiver implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				int errorCode = location.getLocType();
				// Only location types 161 and 61 are accepted. Any other type leaves the listener
				// registered, so the next scan tries again.
				if(errorCode == 161 || errorCode == 61) {
					city = location.getCity();
					province = location.getProvince();
					// With both values, the label reads "province city". With one, it shows that
					// one, for example "浙江省" when the city is empty. With neither, the label is
					// left unchanged.
					if(!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city))
						currentLocationView.setText(province + " " + city);
					else {
						if(!TextUtils.isEmpty(province))
							currentLocationView.setText(province);
						if(!TextUtils.isEmpty(city))
							currentLocationView.setText(city);
					}
					// Unregistering after the first accepted fix stops later scans from
					// overwriting the chosen values. The client itself keeps running until
					// onDestroy.
					locationClient.unRegisterLocationListener(locationListener);
				}
			}
		}
		
	}

}
