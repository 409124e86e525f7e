/*
 * Signs a user in by sending an account and password to the API and passing the parsed user result
 * to a LoginListener. setLoaderURL reads a LoginRequest, sets calledURL and fills requestParams.
 * loadDataByGson then hands that map to the request instead of adding it to the URL, so
 * setLoaderURL must have run before loading. The loader serves as its own LoaderCallbacks and
 * forwards creation and completion to the listener.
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
import lorridor.dancing.hzshupin.model.UserModel;
import lorridor.dancing.hzshupin.request.LoginRequest;

public class LoginLoader extends BaseGsonLoader<BasicResult<UserModel>> implements LoaderManager.LoaderCallbacks<BasicResult<UserModel>> {

    private LoginListener mLoginListener;
    /**
     * This map is null until setLoaderURL runs, and each call builds a new one. A request built
     * before that call would carry no parameters.
     */
    private Map<String, String> requestParams;

    @Override
    public void setCacheFileName() {
        cacheFileName = "login.cache";
    }

    @Override
    public void setLoaderURL(Object paramObj) {
        calledURL = "https://api.videoapp.example/api/v2/account/signIn";
        requestParams = new HashMap<String, String>();
        // The cast throws ClassCastException if paramObj is not a LoginRequest; a null paramObj
        // passes the cast but fails on getAccount.
        LoginRequest loginRequest = (LoginRequest) paramObj;

        requestParams.put("account", loginRequest.getAccount());
        requestParams.put("password", loginRequest.getPassword());
    }

    public LoginLoader(Context context, LoginListener loginListener, LoginRequest loginRequest) {
        super(context, loginRequest);
        this.mLoginListener = loginListener;
    }

    /**
     * This override and the next four only call the base class and add no behaviour.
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
        Type type = new TypeToken<BasicResult<UserModel>>() {
        }.getType();

        // Unlike the list loaders, this uses the five-argument constructor, which carries
        // requestParams along with the URL, the type and the base class's listeners.
        GsonShupinRequest<BasicResult<UserModel>> stringRequest = new GsonShupinRequest<BasicResult<UserModel>>(calledURL, type, this.listener, this.errorListener, requestParams);
        enableCache(false);
        queue.add(stringRequest);
    }

    @Override
    public Loader<BasicResult<UserModel>> onCreateLoader(int id, Bundle args) {
        return mLoginListener.onCreatedLogin(id, args);
    }

    @Override
    public void onLoadFinished(Loader<BasicResult<UserModel>> loader, BasicResult<UserModel> data) {
        mLoginListener.onFinishLogin(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<BasicResult<UserModel>> loader) {
    }

    public interface LoginListener {
        void initLoginLoader();

        LoginLoader onCreatedLogin(int id, Bundle args);

        void onFinishLogin(Loader<BasicResult<UserModel>> loader, BasicResult<UserModel> result);
    }

}
