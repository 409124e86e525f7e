/*
 * Sends a phone number and verification code to the account bind endpoint and parses the reply
 * into a BasicResult of String. setLoaderURL sets the URL and fills a parameter map from a
 * BindPhoneRequest. loadDataByGson later builds a Gson request from that URL and map and queues
 * it, so setLoaderURL must have run before a load starts. The same object also acts as loader
 * callbacks, passing loader creation and finished results through to the BindPhoneListener given
 * at construction.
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

import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.request.BindPhoneRequest;

public class BindPhoneLoader extends
		BaseGsonLoader<BasicResult<String>> implements
		LoaderManager.LoaderCallbacks<BasicResult<String>> {

	private BindPhoneListener mBindPhoneListener;

	private Map<String, String> requestParams;

	@Override
	public void setCacheFileName() {
		cacheFileName = "bind_phone.cache";
	}

	@Override
	public void setLoaderURL(Object obj) {
		calledURL = "http://api.service.example/api/v2/account/bindPhone";
		// A new map is made on each call, so parameters from an earlier request never carry over
		// into this one.
		requestParams = new HashMap<String, String>();
		// The argument must be a BindPhoneRequest; any other type throws ClassCastException at
		// this cast.
		BindPhoneRequest requestVerifyCodeRequest = (BindPhoneRequest) obj;
		requestParams.put("phone", requestVerifyCodeRequest.getPhone());
		requestParams.put("code", requestVerifyCodeRequest.getCode());
	}

	public BindPhoneLoader(Context context, BindPhoneListener mSignUpListener,
			BindPhoneRequest bindPhoneRequest) {
		super(context, bindPhoneRequest);
		this.mBindPhoneListener = mSignUpListener;
	}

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

		RequestQueue requestQueue = VolleyHelper.getInstance(
				getContext().getApplicationContext()).getAPIRequestQueue();
		// Unlike a plain URL request, the phone and code travel in the parameter map handed to the
		// request rather than in the URL.
		GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<BasicResult<String>>(
				calledURL, new TypeToken<BasicResult<String>>() {
				}.getType(), listener, errorListener, requestParams);
		// Caching is turned off for this request even though a cache file name is set above.
		enableCache(false);
		requestQueue.add(gsonRequest);
	}

	@Override
	public Loader<BasicResult<String>> onCreateLoader(int id, Bundle args) {
		// The listener decides which BindPhoneLoader to create for the given id and args; this
		// class only forwards the call.
		return mBindPhoneListener.onCreatedBindPhone(id, args);
	}

	@Override
	public void onLoadFinished(Loader<BasicResult<String>> loader,
			BasicResult<String> data) {
		// The finished result goes straight to the listener with no checks here, so a null data
		// value reaches it unchanged.
		mBindPhoneListener.onFinishBindPhone(loader, data);
	}

	@Override
	public void onLoaderReset(Loader<BasicResult<String>> loader) {

	}

	public interface BindPhoneListener {
		public void requestBindPhone();

		public BindPhoneLoader onCreatedBindPhone(int id, Bundle args);

		public void onFinishBindPhone(Loader<BasicResult<String>> loader,
										BasicResult<String> data);
	}
}
