/*
 * Lists the cities of a Province passed in the launching intent. When one is tapped, it writes
 * that city's details into the shared DancingApplication and closes both this screen and
 * UpdateLocationActivity.
 */
package com.taltedor.dancing.module.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltedor.dancing.DancingApplication;
import com.taltedor.dancing.R;
import com.taltedor.dancing.base.BaseActivity;
import com.taltedor.dancing.model.Province;
import com.taltedor.dancing.model.Province.City;
import com.taltedor.dancing.utils.ListViewUtils;

import java.util.List;

public class ChoiceCityActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private CityListAdapter cityAdapter;
	private ListView cityListView;
	private List<City> cities;
	private Province province;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_update_city);
		setAbTitle("修改所在地");
		// The extras must hold a Province under the key "province"; if the intent has no extras,
		// getExtras returns null and this line throws.
		province = (Province) getIntent().getExtras().getSerializable("province");
		cities = province.getCities();
		cityAdapter = new CityListAdapter(this);
		cityListView = (ListView) findViewById(R.id.listview_city);
		cityAdapter.setItems(cities);
		cityListView.setAdapter(cityAdapter);
		ListViewUtils.setListViewHeight(cityListView);
		cityListView.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UpdateLocationActivity.instance.finish();
		DancingApplication application = DancingApplication.getInstance();
		// position indexes cities directly because the same list was given to the adapter. The
		// city name, the province name, the pinyin and the code then go into four application
		// setters.
		City city = cities.get(position);
		//城市
		application.setUserName(city.getName());
		//省份
		application.setAvatarUrl(province.getName());
		application.setNickname(city.getPinyin());
		application.setSessionKey(city.getCode());
		finish();
	}

}
