/*
 * Shows the districts of one city as a list and saves the one the user taps to the profile. The
 * user, the region table and the city name arrive as intent extras. The district names are read
 * from the table by the user's province and then by that city. A tap writes the district into the
 * user and sends province, city and district through an update-profile loader. On a reply with
 * data, the activity returns the updated user with RESULT_OK and closes.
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
import lorridor.dancing.hzshupin.loader.UpdateProfileLoader;
import lorridor.dancing.hzshupin.model.AreaModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.UserModel;
import lorridor.dancing.hzshupin.request.UpdateProfileRequest;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_select_area)
public class SelectAreaActivity extends BaseActivity implements UpdateProfileLoader.UpdateProfileInfoListener {

    protected static final String ANALYTICS_TAG = SelectAreaActivity.class.getSimpleName();

    @InjectView(R.id.listview_content)
    PullToRefreshListView pullToRefreshListView;

    private BaseListAdapter<String> adapter;

    private List<String> itemModel;

    private UpdateProfileLoader updateProfileLoader;

    private AreaModel area;

    private String city;

    private UserModel user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The three extras are all used by initData, so they are read before it runs.
        user = (UserModel) (getIntent()).getSerializableExtra("EXTRA_USEMODEL");
        area = (AreaModel) getIntent().getSerializableExtra("EXTRA_AREA");
        city = getIntent().getStringExtra("EXTRA_ITEM");

        setTitle(city);

        initData();
    }

    /**
     * The null checks keep any existing list and adapter. The adapter wraps itemModel itself, so
     * appending names to that list is what fills the rows.
     */
    private void initData() {

        if (itemModel == null) {
            itemModel = new ArrayList<String>();
        }

        if (adapter == null) {
            adapter = new AreaAdapter(mContext, currentSchema, itemModel, R.layout.item_area);
        }

        // This is a two-level lookup: province name to a map of city name to district names. For
        // province P and city C, the rows come from areas.get(P).get(C).
        Map<String, List<String>> cityInfo = area.areas.get(user.province);

        itemModel.addAll(cityInfo.get(city));

        // Pull-to-refresh is turned off because the list is fixed once it is built.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView.setAdapter(adapter);

        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row item is a district name string.
                String selectedArea = (String) parent.getAdapter().getItem(position);
                user.area = selectedArea;

                // Province and city are taken from the user as passed in, so only the district
                // differs from what came in.
                UpdateProfileRequest updateProfileRequest = new UpdateProfileRequest();
                updateProfileRequest.setProvince(user.province);
                updateProfileRequest.setCity(user.city);
                updateProfileRequest.setArea(user.area);
                initUpdateProfileInfoLoader(updateProfileRequest);
            }
        });
    }

    /**
     * The first call creates the loader and starts it with initLoader. A later call, such as a
     * second tap after a reply without data, builds a new loader around the new request and uses
     * restartLoader, because initLoader would keep the existing loader under the same id. The
     * progress dialog stays up until onFinishUpdateProfileInfo.
     */
    @Override
    public void initUpdateProfileInfoLoader(UpdateProfileRequest updateProfileRequest) {
        showProgressDialog(R.string.txt_loading);
        if (updateProfileLoader == null) {
            updateProfileLoader = new UpdateProfileLoader(this, this, updateProfileRequest);
            getSupportLoaderManager().initLoader(LoaderIDConstant.ACCOUNT_UPDATE_PROFILE, null, updateProfileLoader);
        } else {
            updateProfileLoader = new UpdateProfileLoader(this, this, updateProfileRequest);
            getSupportLoaderManager().restartLoader(LoaderIDConstant.ACCOUNT_UPDATE_PROFILE, null, updateProfileLoader);
        }
    }

    /**
     * Returns the loader stored just before initLoader or restartLoader, so the request it carries
     * is the latest one; id and args are not used.
     */
    @Override
    public UpdateProfileLoader onCreatedUpdateProfileInfo(int id, Bundle args) {
        return updateProfileLoader;
    }

    @Override
    public void onFinishUpdateProfileInfo(Loader<BasicResult<UserModel>> loader, BasicResult<UserModel> modelBasicResult) {
        // The dialog is dismissed on every reply. When the result or its data is null, the screen
        // stays open so the user can pick again.
        dismissProgressDialog();
        if (modelBasicResult != null && modelBasicResult.getData() != null) {
            user = modelBasicResult.getData();
            Intent intent = new Intent();
            intent.putExtra("EXTRA_USEMODEL", user);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page and session tracking start here and end in onPause, so each Umeng page start is
        // paired with an end.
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
