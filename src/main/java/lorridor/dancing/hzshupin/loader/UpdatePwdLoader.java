/*
 * Submits a password change. The old password, the new one and its repeat are copied from a
 * ResetPwdRequest into requestParams. loadDataByGson sends that map with calledURL in a Gson
 * request that returns a BasicResult of UserModel. As LoaderCallbacks, the class defers creation
 * and completion to the UpdatePwdListener.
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
import lorridor.dancing.hzshupin.request.ResetPwdRequest;

public class UpdatePwdLoader extends
		BaseGsonLoader<BasicResult<UserModel>> implements
		LoaderManager.LoaderCallbacks<BasicResult<UserModel>> {

	@Override
	public void setCacheFileName() {
		this.cacheFileName = "update_pwd.cache";
	}

	@Override
	public void setLoaderURL(Object object) {
		calledURL = "https://api.example/api/v2/account/updatePassword";

		// The map is rebuilt on each call, and all three keys are put without checks. HashMap
		// accepts null values, so a null getter result is stored as a null value rather than
		// skipped.
		requestParams = new HashMap<String, String>();

		// Any other argument type fails here with ClassCastException.
		ResetPwdRequest resetPwdRequest = (ResetPwdRequest) object;

		requestParams.put("oldPassword", resetPwdRequest.getOldPassword());
		requestParams.put("newPassword", resetPwdRequest.getNewPassword());
		requestParams.put("newPasswordRepeat",
				resetPwdRequest.getNewPasswordRepeat());
	}

	/**
	 * The listener is kept for onCreateLoader and onLoadFinished, which throw NullPointerException
	 * if it is null.
	 */
	public UpdatePwdLoader(Context context,
			UpdatePwdListener updatePwdListener, ResetPwdRequest resetPwdRequest) {
		super(context, resetPwdRequest);
		mUpdatePwdListener = updatePwdListener;
	}

	/**
	 * This override and the four after it only call the superclass and add nothing.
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
		RequestQueue queue = VolleyHelper.getInstance(
				getContext().getApplicationContext()).getAPIRequestQueue();
		Type type = new TypeToken<BasicResult<UserModel>>() {
		}.getType();
		// Both calledURL and requestParams come from setLoaderURL, so it must run before this
		// method.
		GsonShupinRequest<BasicResult<UserModel>> gsonRequest = new GsonShupinRequest<BasicResult<UserModel>>(
				calledURL, type, listener, errorListener, requestParams);

		enableCache(false);
		queue.add(gsonRequest);
	}

	public static interface UpdatePwdListener {
		void initUpdatePwdLoader();

		UpdatePwdLoader onCreatedUpdatePwd(int id, Bundle arg1);

		void onFinishUpdatePwd(
				Loader<BasicResult<UserModel>> loader,
				BasicResult<UserModel> result);
	}

	private UpdatePwdListener mUpdatePwdListener;

	/**
	 * Holds the three password fields between setLoaderURL and loadDataByGson.
	 */
	private Map<String, String> requestParams;

	@Override
	public Loader<BasicResult<UserModel>> onCreateLoader(int arg0,
			Bundle arg1) {
		return mUpdatePwdListener.onCreatedUpdatePwd(arg0, arg1);
	}

	@Override
	public void onLoadFinished(
			Loader<BasicResult<UserModel>> arg0, BasicResult<UserModel> arg1) {
		mUpdatePwdListener.onFinishUpdatePwd(arg0, arg1);
	}

	@Override
	public void onLoaderReset(Loader<BasicResult<UserModel>> arg0) {

	}

}
