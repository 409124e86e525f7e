/*
 * Loads the region table through an area-list loader and lists its province names. Tapping a
 * province records it on the user and opens the city screen for a result. The user comes in as an
 * intent extra, and the table arrives asynchronously in onFinishGetAreaList, which fills the list
 * through bindData. When the city screen returns RESULT_OK with a user under request code 17, that
 * user is handed back to this screen's caller with RESULT_OK and the screen closes, so a finished
 * choice unwinds the chain.
 */
package lorridor.dancing.hzshupin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.adapter.AreaAdapter;
import lorridor.dancing.hzshupin.adapter.BaseListAdapter;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.loader.AreaListLoader;
import lorridor.dancing.hzshupin.model.AreaModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.UserModel;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_select_province)
public class SelectProvinceActivity extends BaseActivity implements AreaListLoader.AreaListListener {

    protected static final String ANALYTICS_TAG = SelectProvinceActivity.class.getSimpleName();

    @InjectView(R.id.listview_content)
    PullToRefreshListView pullToRefreshListView;

    protected BaseListAdapter<String> adapter;

    protected List<String> itemModel;

    private AreaListLoader areaListLoader;

    private AreaModel area;

    private UserModel user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.txt_china);

        user = (UserModel) (getIntent()).getSerializableExtra("EXTRA_USEMODEL");

        // initData creates the list and adapter that bindData later fills, so it runs before the
        // loader is started.
        initData();

        initAreaListLoader();
    }

    private void initData() {
        if (itemModel == null) {
            itemModel = new ArrayList<String>();
        }

        if (adapter == null) {
            // Rows use the province layout, and the adapter holds itemModel, which stays empty
            // until the table loads.
            adapter = new AreaAdapter(mContext,currentSchema, itemModel, R.layout.item_province);
        }

        pullToRefreshListView.setAdapter(adapter);

        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rows exist only after bindData, which runs just after area is set, so a tap
                // always has a table to forward.
                String selectedProvince = (String) parent.getAdapter().getItem(position);

                Map<String, Map<String, List<String>>> mCurrentProCitysMap = area.areas;
                Map<String, List<String>> mCurrentCitysMap = mCurrentProCitysMap.get(selectedProvince);

                // The province is written into the user before it is sent on, so the next screen
                // sees the new province.
                user.province = selectedProvince;

                Intent intent = new Intent(SelectProvinceActivity.this, SelectCityActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("EXTRA_USEMODEL", user);
                bundle.putSerializable("EXTRA_AREA",area);
                // Here EXTRA_ITEM carries a province name, while SelectAreaActivity reads the same
                // key as a city name. The key's meaning depends on which screen sends it.
                bundle.putSerializable("EXTRA_ITEM", selectedProvince);
                intent.putExtras(bundle);
                // Request code 17 is matched in onActivityResult.
                startActivityForResult(intent,17);

            }
        });
    }

    /**
     * Replaces the rows with the table's top-level keys, which are the province names, in the
     * map's own iteration order. It then tells the adapter to redraw.
     */
    private void bindData(AreaModel areaModel) {
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        itemModel.clear();
        itemModel.addAll(areaModel.areas.keySet());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initAreaListLoader() {
        // The first call starts the loader. A later call builds a fresh one and restarts the id,
        // so a new fetch replaces the old one.
        if (areaListLoader == null) {
            areaListLoader = new AreaListLoader(mContext, this);
            // LBS_AREA_LIST is the loader id; initLoader on it reuses any loader already running under
            // that id.
            getSupportLoaderManager().initLoader(
                    LoaderIDConstant.LBS_AREA_LIST, null, areaListLoader);
        } else {
            areaListLoader = new AreaListLoader(mContext, this);
            getSupportLoaderManager().restartLoader(LoaderIDConstant.LBS_AREA_LIST,
                    null, areaListLoader);
        }
    }

    @Override
    public AreaListLoader onCreatedAreaList(int id, Bundle args) {
        // Returns the loader stored by initAreaListLoader; id and args are not used.
        return areaListLoader;
    }

    @Override
    public void onFinishGetAreaList(Loader<BasicResult<AreaModel>> loader, BasicResult<AreaModel> modelBasicResult) {

        // A null result or null data leaves area and the rows unchanged, so an empty list stays
        // empty.
        if (modelBasicResult != null && modelBasicResult.getData() != null) {
            area = modelBasicResult.getData();
            bindData(area);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If the city screen is cancelled or does not return OK, this screen stays open for
        // another choice.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 17:
                    if (data != null) {
                        // The returned user replaces the one that was sent, since it carries the
                        // later choices.
                        user = (UserModel) data.getSerializableExtra("EXTRA_USEMODEL");

                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_USEMODEL",user);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                    break;
                default:
                    break;
            }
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
