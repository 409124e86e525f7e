/*
 * Fetches a profile and hands the parsed UserModel result to a GetProfileInfoListener. It takes no
 * request object: the constructor passes only the context to the base, and setLoaderURL ignores
 * paramObj and sets a fixed calledURL. loadDataByGson queues a Volley request for that URL, and
 * the loader's own LoaderCallbacks methods forward creation and completion to the listener.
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

import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.UserModel;

public class ProfileInfoLoader extends BaseGsonLoader<BasicResult<UserModel>> implements LoaderManager.LoaderCallbacks<BasicResult<UserModel>> {

	private GetProfileInfoListener getProfileInfoListener;

	public ProfileInfoLoader(Context context, GetProfileInfoListener profileInfoListener) {
		super(context);
		getProfileInfoListener = profileInfoListener;
	}

	@Override
	public void setCacheFileName() {
		cacheFileName = "profile_info.cache";
	}

	@Override
	public void setLoaderURL(Object paramObj) {
		// No query parameters are added, so every load asks for the same URL.
		calledURL = "http://api.videoapp.example/api/v2/account/profile";
	}

	@Override
	protected void loadDataByGson() {
		RequestQueue queue = VolleyHelper.getInstance(getContext().getApplicationContext()).getAPIRequestQueue();
		Type type = new TypeToken<BasicResult<UserModel>>() {
		}.getType();

		// Unlike the login request, no parameter map is passed; the request is built from the URL,
		// the type and the base class's listeners.
		GsonShupinRequest<BasicResult<UserModel>> stringRequest = new GsonShupinRequest<BasicResult<UserModel>>(calledURL, type, this.listener, this.errorListener);
		enableCache(false);
		queue.add(stringRequest);
	}

	/**
	 * This override and the next two only defer to the base class.
	 */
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
	public Loader<BasicResult<UserModel>> onCreateLoader(int id, Bundle args) {
		return getProfileInfoListener.onCreatedGetProfileInfo(id, args);
	}

	@Override
	public void onLoadFinished(Loader<BasicResult<UserModel>> loader, BasicResult<UserModel> data) {
		getProfileInfoListener.onFinishGetProfileInfo(loader, data);
	}

	@Override
	public void onLoaderReset(Loader<BasicResult<UserModel>> loader) {
	}

	public interface GetProfileInfoListener {
		void initGetProfileInfoLoader();

		ProfileInfoLoader onCreatedGetProfileInfo(int id, Bundle args);

		void onFinishGetProfileInfo(Loader<BasicResult<UserModel>> loader, BasicResult<UserModel> result);
	}

}
