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

import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.request.RequestVerifyCodeRequest;

/**
 * Description : 请求验证码
 */
public class RequestVerifyCodeLoader extends BaseGsonLoader<BasicResult<String>> implements LoaderManager.LoaderCallbacks<BasicResult<String>> {
    /**
     * The cache file name is set here, but loadDataByGson turns caching off before every request.
     */
    @Override
    public void setCacheFileName() {
        cacheFileName = "requestVerifyCode.cache";
    }

    @Override
    public void setLoaderURL(Object request) {
        calledURL = "https://api.example/api/v2/account/RequestVerifyCode";
        requestParams = new HashMap<>();
        RequestVerifyCodeRequest mRequest = (RequestVerifyCodeRequest) request;
        requestParams.put("phone", mRequest.getPhone());
        requestParams.put("type", mRequest.getType());
    }

    @Override
    public int getCurrentPage() {
        return super.getCurrentPage();
    }

    @Override
    public void setProgressNotifiable(ProgressNotifiable pn) {
        super.setProgressNotifiable(pn);
    }

    /**
     * The listener is both where results go and the factory that onCreateLoader hands off to.
     */
    private RequestVerifyCodeListener mRequestVerifyCodeListener;
    private Map<String, String> requestParams;

    /**
     * The request is passed to the base loader, which later hands it to setLoaderURL.
     */
    public RequestVerifyCodeLoader(Context context, RequestVerifyCodeListener listener, RequestVerifyCodeRequest request) {
        super(context, request);
        this.mRequestVerifyCodeListener = listener;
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
        GsonShupinRequest<BasicResult<String>> objRequest = new GsonShupinRequest<BasicResult<String>>(
                calledURL,
                new TypeToken<BasicResult<String>>() {
                }.getType(),
                listener,
                errorListener, requestParams);
        // Caching is turned off before the request is queued, so each load goes to the network.
        enableCache(false);
        requestQueue.add(objRequest);
    }

    /**
     * 请求验证码
     * /account/RequestVerifyCode
     */
    public interface RequestVerifyCodeListener {
        void requestVerifyCode();

        RequestVerifyCodeLoader onCreatedRequestVerifyCode(int id, Bundle args);

        void onFinishRequestVerifyCode(Loader<BasicResult<String>> loader, BasicResult<String> data);
    }

    @Override
    public Loader<BasicResult<String>> onCreateLoader(int id, Bundle args) {
        return mRequestVerifyCodeListener.onCreatedRequestVerifyCode(id, args);
    }

    @Override
    public void onLoadFinished(Loader<BasicResult<String>> loader, BasicResult<String> data) {
        mRequestVerifyCodeListener.onFinishRequestVerifyCode(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<BasicResult<String>> loader) {

    }
}
