/*
 * Sends a profile update built from an UpdateProfileRequest and receives the updated user as a
 * BasicResult of UserModel. setLoaderURL sets a fixed address and fills requestParams with only
 * the fields that were supplied. loadDataByGson then passes that map, together with calledURL, to
 * a Gson request. As LoaderCallbacks, the class forwards creation and completion to the
 * UpdateProfileInfoListener.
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
import lorridor.dancing.hzshupin.request.UpdateProfileRequest;
import lorridor.dancing.hzshupin.utils.StringUtil;

public class UpdateProfileLoader extends
		BaseGsonLoader<BasicResult<UserModel>> implements
		LoaderManager.LoaderCallbacks<BasicResult<UserModel>> {

	/**
	 * The request goes to the base constructor, and the listener is kept for the callbacks. A null
	 * listener makes onCreateLoader and onLoadFinished throw.
	 */
	public UpdateProfileLoader(Context context,
			UpdateProfileInfoListener updateProfileInfoListener,
			UpdateProfileRequest updateProfileRequest) {
		super(context, updateProfileRequest);
		this.updateProfileInfoListener = updateProfileInfoListener;
	}

	@Override
	public void setCacheFileName() {
		cacheFileName = "update_profile.cache";
	}

	@Override
	public
	void setLoaderURL(Object object) {
		calledURL = "http://api.example/api/v2/account/updateProfile";

		// A fresh map is built on each call, so fields from an earlier request never carry over.
		requestParams = new HashMap<String, String>();

		// Any argument other than an UpdateProfileRequest fails here with ClassCastException.
		UpdateProfileRequest updateProfileRequest = (UpdateProfileRequest) object;

		// Gender is checked only for null and is sent through toString(). The text fields are
		// skipped when StringUtil.isBlank is true, so a request with only a nickname produces a
		// one-entry map.
		if (updateProfileRequest.getGender() != null) {
			requestParams.put("gender", updateProfileRequest.getGender()
					.toString());
		}
		if (!StringUtil.isBlank(updateProfileRequest.getNickname())) {
			requestParams.put("nickname", updateProfileRequest.getNickname());
		}

		if (!StringUtil.isBlank(updateProfileRequest.getBirthday())) {
			requestParams.put("birthday", updateProfileRequest.getBirthday());
		}

		if (!StringUtil.isBlank(updateProfileRequest.getProvince())) {
			requestParams.put("province", updateProfileRequest.getProvince());
		}
		if (!StringUtil.isBlank(updateProfileRequest.getCity())) {
			requestParams.put("city", updateProfileRequest.getCity());
		}

		if (!StringUtil.isBlank(updateProfileRequest.getArea())) {
			requestParams.put("area", updateProfileRequest.getArea());
		}

	}

	@Override
	protected void loadDataByGson() {
		RequestQueue queue = VolleyHelper.getInstance(
				getContext().getApplicationContext()).getAPIRequestQueue();
		Type type = new TypeToken<BasicResult<UserModel>>() {
		}.getType();
		// requestParams is read here, so setLoaderURL must have run first or a null map is passed.
		GsonShupinRequest<BasicResult<UserModel>> gsonRequest = new GsonShupinRequest<BasicResult<UserModel>>(
				calledURL, type, listener, errorListener, requestParams);

		enableCache(false);
		queue.add(gsonRequest);
	}

	private UpdateProfileInfoListener updateProfileInfoListener;

	/**
	 * Written only by setLoaderURL and read by loadDataByGson.
	 */
	private Map<String, String> requestParams;

	public interface UpdateProfileInfoListener {
		void initUpdateProfileInfoLoader(UpdateProfileRequest updateProfileRequest);

		UpdateProfileLoader onCreatedUpdateProfileInfo(int id, Bundle arg1);

		void onFinishUpdateProfileInfo(
				Loader<BasicResult<UserModel>> loader,
				BasicResult<UserModel> result);
	}

	@Override
	public Loader<BasicResult<UserModel>> onCreateLoader(int arg0,
			Bundle arg1) {
		return updateProfileInfoListener.onCreatedUpdateProfileInfo(arg0, arg1);
	}

	@Override
	public void onLoadFinished(Loader<BasicResult<UserModel>> arg0,
			BasicResult<UserModel> arg1) {
		updateProfileInfoListener.onFinishUpdateProfileInfo(arg0, arg1);
	}

	/**
	 * No result is retained, so a reset has nothing to release.
	 */
	@Override
	public void onLoaderReset(Loader<BasicResult<UserModel>> arg0) {

	}

}
