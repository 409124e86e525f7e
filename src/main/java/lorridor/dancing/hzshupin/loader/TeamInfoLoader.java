/*
 * Loads one team's details by team id and reports the outcome as a BasicResult of TeamModel.
 * setLoaderURL puts the id into the teamId query parameter of calledURL. loadDataByGson then
 * queues a Gson request whose failures come back to this object's onErrorResponse. That handler
 * turns a failure into a BasicResult carrying only a numeric code and delivers it like a normal
 * result. As LoaderCallbacks, the class hands creation and completion to a GetTeamInfoListener.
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
import lorridor.dancing.hzshupin.model.TeamModel;
import lorridor.dancing.hzshupin.utils.LorriDorLog;

public class TeamInfoLoader extends BaseGsonLoader<BasicResult<TeamModel>>
		implements LoaderManager.LoaderCallbacks<BasicResult<TeamModel>>, Response.ErrorListener {

	public TeamInfoLoader(Context context, String id,
			GetTeamInfoListener TeamInfoListener) {
		super(context, id);
		mGetTeamInfoListener = TeamInfoListener;
	}

	/**
	 * The listener stays null here, so an instance built this way must not be registered as
	 * LoaderCallbacks: onCreateLoader and onLoadFinished would throw NullPointerException.
	 */
	public TeamInfoLoader(Context context) {
		super(context);
	}

	/**
	 * This override and the four after it only call the superclass and change no behaviour.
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
		cacheFileName = "team_info.cache";
	}

	@Override
	public void setLoaderURL(Object object) {
		calledURL = "http://api.example/api/v2/team/info";

		CommonUrlBuilder commonUrlBuilder = new CommonUrlBuilder(calledURL);

		// String.valueOf does not throw on null: a null id becomes the text "null" and is sent as
		// teamId=null.
		String teamId = String.valueOf(object);

		commonUrlBuilder.put("teamId", teamId);

		calledURL = commonUrlBuilder.toUrl();
	}

	@Override
	protected void loadDataByGson() {
		RequestQueue queue = VolleyHelper.getInstance(
				getContext().getApplicationContext()).getAPIRequestQueue();

		Type type = new TypeToken<BasicResult<TeamModel>>() {
		}.getType();

		// Passing this as the error listener routes failures to onErrorResponse below rather than
		// to the inherited errorListener.
		GsonShupinRequest<BasicResult<TeamModel>> gsonRequest = new GsonShupinRequest<BasicResult<TeamModel>>(
				calledURL, type, listener, this);

		enableCache(false);

		queue.add(gsonRequest);
	}

	@Override
	public Loader<BasicResult<TeamModel>> onCreateLoader(int arg0,
			Bundle arg1) {
		return mGetTeamInfoListener.onCreatedGetTeamInfo(arg0, arg1);
	}

	@Override
	public void onLoadFinished(Loader<BasicResult<TeamModel>> arg0,
			BasicResult<TeamModel> arg1) {
		mGetTeamInfoListener.onFinishGetTeamInfo(arg0, arg1);
	}

	@Override
	public void onLoaderReset(Loader<BasicResult<TeamModel>> arg0) {

	}

	public static interface GetTeamInfoListener {
		void initGetTeamInfoLoader();

		TeamInfoLoader onCreatedGetTeamInfo(int operateType, Bundle bundle);

		void onFinishGetTeamInfo(
				Loader<BasicResult<TeamModel>> loader,
				BasicResult<TeamModel> result);
	}

	private GetTeamInfoListener mGetTeamInfoListener;

	@Override
	public void onErrorResponse(VolleyError error) {
		// The raw Volley error text is logged here because the delivered result keeps only a code.
		LorriDorLog.d(getClass().getSimpleName(),
				"onErrorResponse error:" + error.toString());

		// The tests look at getCause(), not the error itself, so an error whose cause is a
		// TimeoutError yields 1, while a null cause fails every instanceof test and yields 5.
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

		// Only the code is set, so the result carries no team data.
		BasicResult<TeamModel> basicResult = new BasicResult<TeamModel>();
		basicResult.setCode(errorCode);

		// Failures travel the same delivery path as successes, so onLoadFinished sees both and
		// must check the code before reading any data.
		deliverResult(basicResult);
	}

}
