/*
 * Second step of the region picker. It reads the user, the area tree and the chosen province from
 * the Intent, and lists that province's cities. A tap stores the city on the user and opens
 * SelectAreaActivity with request code 18. Only a RESULT_OK reply that carries data is passed
 * back, holding the user SelectAreaActivity returned, after which this screen closes. Cancelling
 * the next step leaves this list open so another city can be picked.
 */
package lorridor.dancing.hzshupin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.adapter.AreaAdapter;
import lorridor.dancing.hzshupin.adapter.BaseListAdapter;
import lorridor.dancing.hzshupin.model.AreaModel;
import lorridor.dancing.hzshupin.model.UserModel;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Second step of the province, city, area picker: lists the cities of the province chosen before,
 * then hands the user, the area tree and the chosen city to SelectAreaActivity and passes its
 * result back.
 */
@ContentView(R.layout.activity_select_city)
public class SelectCityActivity extends BaseActivity {

    protected static final String ANALYTICS_TAG = SelectCityActivity.class.getSimpleName();

    @InjectView(R.id.listview_content)
    PullToRefreshListView pullToRefreshListView;

    private BaseListAdapter<String> adapter;

    /**
     * Data behind the adapter: the city names, held in their own list.
     */
    private List<String> itemModel;

    /**
     * The whole province-to-city tree, handed on unchanged so the next step can look up the areas
     * of the chosen city.
     */
    private AreaModel area;

    private UserModel user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keys EXTRA_USEMODEL, EXTRA_AREA and EXTRA_ITEM are the same ones this screen sends
        // on to SelectAreaActivity, which uses the same keys for the next step.
        user = (UserModel) getIntent().getSerializableExtra("EXTRA_USEMODEL");
        area = (AreaModel) getIntent().getSerializableExtra("EXTRA_AREA");
        String province = getIntent().getStringExtra("EXTRA_ITEM");

        setTitle(province);

        // area.areas maps a province to a map keyed by city name, so the rows follow the order of
        // that inner map's key set.
        itemModel = new ArrayList<String>(area.areas.get(province).keySet());
        // currentSchema comes from BaseActivity and is handed to the adapter for the statistics of
        // its rows.
        adapter = new AreaAdapter(mContext, currentSchema, itemModel, R.layout.item_province);

        // The list is fixed, so pulling is switched off and the widget acts as a plain list.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read through the parent's adapter, the same adapter the click position refers
                // to, so the position is matched against that adapter and not against itemModel.
                String selectedCity = (String) parent.getAdapter().getItem(position);
                // Only the city is set here; the area is left to the next step, which returns the
                // finished user in its result.
                user.city = selectedCity;

                Intent intent = new Intent(SelectCityActivity.this, SelectAreaActivity.class);
                intent.putExtra("EXTRA_USEMODEL", user);
                intent.putExtra("EXTRA_AREA", area);
                intent.putExtra("EXTRA_ITEM", selectedCity);
                // Request code 18 is the value onActivityResult checks for.
                startActivityForResult(intent, 18);
            }
        });
    }

    /**
     * Passes the saved user on and closes, so the picker chain unwinds to SelectProvinceActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 18 && resultCode == RESULT_OK && data != null) {
            Intent intent = new Intent();
            // The user comes from the reply and not from this screen's field, because the extras
            // are serialized copies and SelectAreaActivity's changes exist only in the reply.
            intent.putExtra("EXTRA_USEMODEL", data.getSerializableExtra("EXTRA_USEMODEL"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
