/*
 * Loads the area list from a fixed endpoint and acts as its own LoaderCallbacks, handing loader
 * creation and results to an AreaListListener. The host's onCreatedAreaList supplies the loader to
 * run. loadDataByGson then queues a Volley request parsed into BasicResult<AreaModel> with the
 * inherited listeners. onFinishGetAreaList receives the result.
 */
package lorridor.dancing.hzshupin.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;

import lorridor.dancing.hzshupin.model.AreaModel;
import lorridor.dancing.hzshupin.model.BasicResult;

public class AreaListLoader extends BaseGsonLoader<BasicResult<AreaModel>> implements LoaderManager.LoaderCallbacks<BasicResult<AreaModel>> {

    public AreaListLoader(Context context, AreaListListener callback) {
        super(context);
        // A null callback makes the first call to onCreateLoader or onLoadFinished throw.
        areaListListener = callback;
    }

    @Override
    public void setCacheFileName() {
        cacheFileName = "area_list.cache";
    }

    @Override
    public void setLoaderURL(Object obj) {
        // The argument is ignored; the request has no parameters.
        calledURL = "http://api.example/api/v2/lbs/areaList";
    }


    public interface AreaListListener {
        void initAreaListLoader();

        AreaListLoader onCreatedAreaList(int arg0, Bundle arg1);

        void onFinishGetAreaList(Loader<BasicResult<AreaModel>> arg0, BasicResult<AreaModel> arg1);
    }

    private AreaListListener areaListListener;


    @Override
    protected void loadDataByGson() {
        RequestQueue requestQueue = VolleyHelper.getInstance(getContext().getApplicationContext()).getAPIRequestQueue();
        GsonShupinRequest<BasicResult<AreaModel>> gsonRequest = new GsonShupinRequest<BasicResult<AreaModel>>(
                calledURL, new TypeToken<BasicResult<AreaModel>>() {
        }.getType(), listener, errorListener);
        // Caching is switched off for this load before the request is queued.
        enableCache(false);
        requestQueue.add(gsonRequest);
    }


    @Override
    public Loader<BasicResult<AreaModel>> onCreateLoader(int id, Bundle args) {
        // Returns whatever the listener supplies, so the listener decides which loader instance
        // runs.
        return areaListListener.onCreatedAreaList(id, args);
    }

    @Override
    public void onLoadFinished(Loader<BasicResult<AreaModel>> loader, BasicResult<AreaModel> data) {
        // Passes the result through unchanged, including error results from the inherited error
        // path.
        areaListListener.onFinishGetAreaList(loader, data);
    }

    /**
     * Nothing is released and the listener is not told when the loader is reset.
     */
    @Override
    public void onLoaderReset(Loader<BasicResult<AreaModel>> arg0) {

    }
}
