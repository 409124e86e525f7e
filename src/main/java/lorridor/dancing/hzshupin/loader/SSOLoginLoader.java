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
import lorridor.dancing.hzshupin.model.UserModel;
import lorridor.dancing.hzshupin.request.SSOLoginRequest;

/**
 * Description : SSO登陆
 */
public class SSOLoginLoader extends BaseGsonLoader<BasicResult<UserModel>> implements LoaderManager.LoaderCallbacks<BasicResult<UserModel>> {
    /**
     * The cache file name is set, although caching is turned off before each request.
     */
    @Override
    public void setCacheFileName() {
        cacheFileName = "sso_login.cache";
    }

    @Override
    public void setLoaderURL(Object request) {
        calledURL = "https://api.example/api/v2/account/signInBy3rd";
        requestParams = new HashMap<>();
        SSOLoginRequest mRequest = (SSOLoginRequest) request;
        requestParams.put("openId", mRequest.getOpenId());
        requestParams.put("openToken", mRequest.getAccessToken());
        requestParams.put("platform", String.valueOf(mRequest.getSource()));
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
     * The listener receives results and also creates the loader in onCreateLoader.
     */
    private SSOLoginListener mSSOLoginListener;
    private Map<String, String> requestParams;

    /**
     * The request goes to the base loader, which passes it on to setLoaderURL.
     */
    public SSOLoginLoader(Context context, SSOLoginListener listener, SSOLoginRequest request) {
        super(context, request);
        this.mSSOLoginListener = listener;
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
        GsonShupinRequest<BasicResult<UserModel>> objRequest = new GsonShupinRequest<BasicResult<UserModel>>(
                calledURL,
                new TypeToken<BasicResult<UserModel>>() {
                }.getType(),
                listener,
                errorListener, requestParams);
        // Caching is off, so each sign-in result comes fresh from the network.
        enableCache(false);
        requestQueue.add(objRequest);
    }

    /**
     * SSO登陆
     * /account/signInBy3rd
     */
    public interface SSOLoginListener {
        void initSSOLoginLoader(SSOLoginRequest request);

        SSOLoginLoader onCreatedSSOLogin(int id, Bundle args);

        void onFinishSSOLogin(Loader<BasicResult<UserModel>> loader, BasicResult<UserModel> data);
    }

    @Override
    public Loader<BasicResult<UserModel>> onCreateLoader(int id, Bundle args) {
        return mSSOLoginListener.onCreatedSSOLogin(id, args);
    }

    @Override
    public void onLoadFinished(Loader<BasicResult<UserModel>> loader, BasicResult<UserModel> data) {
        mSSOLoginListener.onFinishSSOLogin(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<BasicResult<UserModel>> loader) {

    }
}
