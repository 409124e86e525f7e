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
import lorridor.dancing.hzshupin.request.SignUpRequest;

/**
 * Description : 快速注册
 */
public class SignUpLoader extends BaseGsonLoader<BasicResult<UserModel>> implements LoaderManager.LoaderCallbacks<BasicResult<UserModel>> {
    /**
     * The cache file name is set, although caching is turned off before each request.
     */
    @Override
    public void setCacheFileName() {
        cacheFileName = "signUp.cache";
    }

    @Override
    public void setLoaderURL(Object request) {
        calledURL = "https://api.example/api/v2/account/signup";
        requestParams = new HashMap<>();
        SignUpRequest mRequest = (SignUpRequest) request;
        requestParams.put("password", mRequest.getPassword());
        requestParams.put("passwordRepeat", mRequest.getPasswordRepeat());
        requestParams.put("phone", mRequest.getPhone());
        requestParams.put("code", mRequest.getCode());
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
    private SignUpListener mSignUpListener;
    private Map<String, String> requestParams;

    /**
     * The request goes to the base loader, which passes it on to setLoaderURL.
     */
    public SignUpLoader(Context context, SignUpListener listener, SignUpRequest request) {
        super(context, request);
        this.mSignUpListener = listener;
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
        // Caching is off, so a stored sign-up response is never reused.
        enableCache(false);
        requestQueue.add(objRequest);
    }

    /**
     * 快速注册
     * /account/signup
     */
    public interface SignUpListener {
        void initSignUpLoader();

        SignUpLoader onCreatedSignUp(int id, Bundle args);

        void onFinishSignUp(Loader<BasicResult<UserModel>> loader, BasicResult<UserModel> data);
    }

    @Override
    public Loader<BasicResult<UserModel>> onCreateLoader(int id, Bundle args) {
        return mSignUpListener.onCreatedSignUp(id, args);
    }

    @Override
    public void onLoadFinished(Loader<BasicResult<UserModel>> loader, BasicResult<UserModel> data) {
        mSignUpListener.onFinishSignUp(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<BasicResult<UserModel>> loader) {

    }
}
