/*
 * Reports a play of an item by sending its id to the API, and passes the parsed CounterModel
 * result to a ReportPlayCountLoaderListener. setLoaderURL sets calledURL and puts the item id into
 * requestParams. loadDataByGson hands that map to the request beside the URL, so setLoaderURL must
 * run before a load. The loader is its own LoaderCallbacks and forwards creation and completion to
 * the listener; its listener interface, unlike the other listener interfaces here, has no init
 * method.
 */
package lorridor.dancing.hzshupin.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.CounterModel;

public class ReportPlayCountLoader extends BaseGsonLoader<BasicResult<CounterModel>> implements LoaderManager.LoaderCallbacks<BasicResult<CounterModel>> {

    private ReportPlayCountLoaderListener mReportPlayCountLoaderListener;
    /**
     * This map is null until setLoaderURL runs, and each call replaces it with a new map holding a
     * single itemId entry.
     */
    private Map<String, String> requestParams;

    @Override
    public void setCacheFileName() {
        cacheFileName = "report_play.cache";
    }

    @Override
    public void setLoaderURL(Object paramObj) {
        calledURL = "http://api.videoapp.example/api/v2/item/play";
        requestParams = new HashMap<String, String>();

        // toString throws NullPointerException for a null paramObj. The like list loader instead
        // uses String.valueOf, which would send the text "null".
        requestParams.put("itemId", paramObj.toString());
    }

    public ReportPlayCountLoader(Context context, ReportPlayCountLoaderListener reportPlayCountLoaderListener, String itemId) {
        super(context, itemId);
        this.mReportPlayCountLoaderListener = reportPlayCountLoaderListener;
    }

    /**
     * The five overrides from here down to onForceLoad only call the base class.
     */
    @Override
    public int getCurrentPage() {
        return super.getCurrentPage();
    }

    @Override
    public void setProgressNotifiable(ProgressNotifiable progressNotifiable) {
        super.setProgressNotifiable(progressNotifiable);
    }

    @Override
    protected boolean dataExists() {
        return super.dataExists();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
    }

    @Override
    protected void loadDataByGson() {
        RequestQueue queue = VolleyHelper.getInstance(getContext().getApplicationContext()).getAPIRequestQueue();
        Type type = new TypeToken<BasicResult<CounterModel>>() {
        }.getType();

        GsonShupinRequest<BasicResult<CounterModel>> stringRequest = new GsonShupinRequest<BasicResult<CounterModel>>(calledURL, type, this.listener, this.errorListener, requestParams);
        enableCache(false);
        queue.add(stringRequest);
    }


    @Override
    public Loader<BasicResult<CounterModel>> onCreateLoader(int id, Bundle args) {
        return mReportPlayCountLoaderListener.onCreatedReportPlayCountLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader<BasicResult<CounterModel>> loader, BasicResult<CounterModel> data) {
        mReportPlayCountLoaderListener.onFinishReportPlayCountLoader(loader, data);
    }

    /**
     * Nothing is released on reset, and the listener receives no notice of it.
     */
    @Override
    public void onLoaderReset(Loader<BasicResult<CounterModel>> loader) {
    }

    public interface ReportPlayCountLoaderListener {

        ReportPlayCountLoader onCreatedReportPlayCountLoader(int id, Bundle args);

        void onFinishReportPlayCountLoader(Loader<BasicResult<CounterModel>> loader, BasicResult<CounterModel> result);
    }

}
