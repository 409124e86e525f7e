/*
 * Fetches a plain string from the account init endpoint through Volley and also acts as its own
 * LoaderCallbacks, forwarding creation and completion to an AccountInitListener. setLoaderURL
 * fixes the URL and creates an empty parameter map. loadDataByGson sends that map with the
 * request, using the inherited success and error listeners, and turns caching off before queueing.
 * The host supplies the loader instance through onCreatedRate and receives the string through
 * onFinishAccountInit.
 */
package lorridor.dancing.hzshupin.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import lorridor.dancing.hzshupin.request.AccountInitRequest;

public class AccountInitLoader extends BaseGsonLoader<String> implements
        LoaderManager.LoaderCallbacks<String> {

    @Override
    public void setCacheFileName() {
        cacheFileName = "lesson_report.cache";
    }

    @Override
    public void setLoaderURL(Object obj) {
        calledURL = "http://api.example/api/v2/account/init";
        AccountInitRequest request = (AccountInitRequest) obj;
        // The map starts empty and no request field is copied into it, so the call carries no
        // parameters.
        requestParams = new HashMap<String, String>();
    }

    public interface AccountInitListener {
        void initAccountInitLoader();

        /**
         * Must return the loader the manager should run; onCreateLoader passes its result straight
         * through.
         */
        AccountInitLoader onCreatedRate(int arg0, Bundle arg1);

        void onFinishAccountInit(Loader<String> arg0, String arg1);
    }

    private AccountInitListener mAccountInitListener;

    private Map<String, String> requestParams;

    /**
     * The callback is kept so that onCreateLoader and onLoadFinished can delegate to it.
     */
    public AccountInitLoader(Context context, AccountInitListener callback, AccountInitRequest accountInitRequest) {
        super(context, accountInitRequest);
        mAccountInitListener = callback;
    }

    @Override
    public int getCurrentPage() {
        return super.getCurrentPage();
    }

    @Override
    public void setProgressNotifiable(ProgressNotifiable notifiable) {
        super.setProgressNotifiable(notifiable);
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
        RequestQueue requestQueue = VolleyHelper.getInstance(getContext().getApplicationContext()).getAPIRequestQueue();
        GsonShupinRequest<String> gsonRequest = new GsonShupinRequest<String>(
                calledURL, new TypeToken<String>() {
        }.getType(), listener, errorListener, requestParams);
        // Caching is switched off for this load before the request is queued.
        enableCache(false);
        requestQueue.add(gsonRequest);
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        return mAccountInitListener.onCreatedRate(id, args);
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        mAccountInitListener.onFinishAccountInit(loader, data);
    }

    /**
     * Nothing is released and the listener is not told when the loader is reset.
     */
    @Override
    public void onLoaderReset(Loader<String> arg0) {

    }
}
