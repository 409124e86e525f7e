/*
 * Loads one user's profile by user id as a BasicResult of UserModel. setLoaderURL writes the id
 * into the userId query parameter of calledURL, and loadDataByGson queues a Gson request with the
 * inherited listener and errorListener. The class also implements LoaderCallbacks, delegating to a
 * GetUserInfoListener. It implements Response.ErrorListener too; that handler maps a failure cause
 * to a numeric code and delivers it in an otherwise empty result.
 */
package lorridor.dancing.hzshupin.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.UnknownHostException;

import org.apache.cordova.network.CommonUrlBuilder;

import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.UserModel;
import lorridor.dancing.hzshupin.utils.LorriDorLog;

public class UserInfoLoader extends BaseGsonLoader<BasicResult<UserModel>>
		implements LoaderManager.LoaderCallbacks<BasicResult<UserModel>>, Response.ErrorListener {

	public UserInfoLoader(Context context, String id,
			GetUserInfoListener userInfoListener) {
		super(context, id);
		mGetUserInfoListener = userInfoListener;
	}

	/**
	 * The listener stays null here, so this instance must not serve as LoaderCallbacks;
	 * onCreateLoader and onLoadFinished would throw NullPointerException.
	 */
	public UserInfoLoader(Context context) {
		super(context);
	}

	/**
	 * This override and the four after it are pure pass-throughs to the superclass.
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
	public void setCacheFileName() {
		cacheFileName = "user_info.cache";
	}

	@Override
	public
	void setLoaderURL(Object object) {
		calledURL = "http://api.example/api/v2/user/info";

		CommonUrlBuilder commonUrlBuilder = new CommonUrlBuilder(calledURL);

		// A null id becomes the text "null" rather than throwing, and is sent as userId=null.
		String userId = String.valueOf(object);

		commonUrlBuilder.put("userId", userId);

		calledURL = commonUrlBuilder.toUrl();
	}

	@Override
	protected void loadDataByGson() {
		RequestQueue queue = VolleyHelper.getInstance(
				getContext().getApplicationContext()).getAPIRequestQueue();

		Type type = new TypeToken<BasicResult<UserModel>>() {
		}.getType();

		// Failures of this request go to the inherited errorListener.
		GsonShupinRequest<BasicResult<UserModel>> gsonRequest = new GsonShupinRequest<BasicResult<UserModel>>(
				calledURL, type, listener, errorListener);

		queue.add(gsonRequest);
	}

	@Override
	public Loader<BasicResult<UserModel>> onCreateLoader(int arg0,
			Bundle arg1) {
		return mGetUserInfoListener.onCreatedGetUserInfo(arg0, arg1);
	}

	@Override
	public void onLoadFinished(
			Loader<BasicResult<UserModel>> arg0, BasicResult<UserModel> arg1) {
		mGetUserInfoListener.onFinishGetUserInfo(arg0, arg1);
	}

	public interface GetUserInfoListener {
		void initGetUserInfoLoader();

		UserInfoLoader onCreatedGetUserInfo(int operateType, Bundle bundle);

		void onFinishGetUserInfo(
				Loader<BasicResult<UserModel>> loader,
				BasicResult<UserModel> result);
	}

	/**
	 * No result is retained, so a reset has nothing to clear.
	 */
	@Override
	public void onLoaderReset(Loader<BasicResult<UserModel>> arg0) {

	}

	private GetUserInfoListener mGetUserInfoListener;

	@Override
	public void onErrorResponse(VolleyError error) {
		// Handles errors passed to this object as a Response.ErrorListener. The raw error text is
		// logged first because the delivered result keeps only a code.
		LorriDorLog.d(getClass().getSimpleName(),
				"onErrorResponse error:" + error.toString());

		// The checks use getCause(): a ServerError cause gives 4, an UnknownHostException cause
		// gives 2, and a null cause fails every test and gives 5.
		int errorCode;

		// map the volley failure cause to the app's result code
		if (error.getCause() instanceof NoConnectionError
				|| error.getCause() instanceof UnknownHostException) {
			errorCode = 2;
		} else if (error.getCause() instanceof ServerError) {
			errorCode = 4;
		} else if (error.getCause() instanceof TimeoutError) {
			errorCode = 1;
		} else {
			errorCode = 5;
		}

		BasicResult<UserModel> basicResult = new BasicResult<UserModel>();
		basicResult.setCode(errorCode);

		// The failure result goes through the same delivery as a success, so onLoadFinished must
		// check the code before using any user data.
		deliverResult(basicResult);
	}

}
