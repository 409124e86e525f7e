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
import lorridor.dancing.hzshupin.request.ResetPwdRequest;

/**
 * Description : 密码重置
 */
public class ResetPwdLoader extends BaseGsonLoader<BasicResult<UserModel>> implements LoaderManager.LoaderCallbacks<BasicResult<UserModel>> {
    /**
     * The cache file name is set, although loadDataByGson turns caching off.
     */
    @Override
    public void setCacheFileName() {
        cacheFileName = "ResetPwd.cache";
    }

    @Override
    public void setLoaderURL(Object request) {
        calledURL = "https://api.example/api/v2/account/resetPassword";
        requestParams = new HashMap<>();
        ResetPwdRequest mRequest = (ResetPwdRequest) request;
        requestParams.put("phone", mRequest.getPhone());
        requestParams.put("code", mRequest.getCode());
        requestParams.put("newPassword", mRequest.getNewPassword());
        requestParams.put("newPasswordRepeat", mRequest.getNewPasswordRepeat());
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
     * The listener receives the result and also creates the loader in onCreateLoader.
     */
    private ResetPwdListener mResetPwdListener;
    private Map<String, String> requestParams;

    /**
     * The request goes to the base loader, which passes it on to setLoaderURL.
     */
    public ResetPwdLoader(Context context, ResetPwdListener listener, ResetPwdRequest request) {
        super(context, request);
        this.mResetPwdListener = listener;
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
        // Caching is off, so a stored reset response is never reused.
        enableCache(false);
        requestQueue.add(objRequest);
    }

    /**
     * 密码重置
     * /account/resetPassword
     */
    public interface ResetPwdListener {
        void initResetPwdLoader();

        ResetPwdLoader onCreatedResetPwd(int id, Bundle args);

        void onFinishResetPwd(Loader<BasicResult<UserModel>> loader, BasicResult<UserModel> data);
    }

    @Override
    public Loader<BasicResult<UserModel>> onCreateLoader(int id, Bundle args) {
        return mResetPwdListener.onCreatedResetPwd(id, args);
    }

    @Override
    public void onLoadFinished(Loader<BasicResult<UserModel>> loader, BasicResult<UserModel> data) {
        mResetPwdListener.onFinishResetPwd(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<BasicResult<UserModel>> loader) {

    }
}
