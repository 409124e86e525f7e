/*
 * Loads a page of the tweet feed, optionally filtered by user or team, and on a network failure
 * can fall back to the last cached response. setLoaderURL turns a FeedRequest into calledURL.
 * loadDataByGson queues a Gson-parsed Volley request that also names a cache file and reports
 * failures to this class's own onErrorResponse instead of the inherited error listener. The
 * offsetId copied from the request decides in onErrorResponse whether the failed load was the
 * first page. Results reach the FeedCallbackListener through the LoaderManager callbacks that the
 * loader implements.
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
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.net.UnknownHostException;

import org.apache.cordova.network.CommonUrlBuilder;

import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.TweetModel;
import lorridor.dancing.hzshupin.request.FeedRequest;
import lorridor.dancing.hzshupin.utils.LorriDorLog;

public class FeedLoader extends BaseGsonLoader<BasicResult<BasicListModel<TweetModel>>> implements
		LoaderManager.LoaderCallbacks<BasicResult<BasicListModel<TweetModel>>>, Response.ErrorListener{

	private FeedCallbackListener feedCallbackListener;
	private int offset = 0;
	/**
	 * A value of "0" marks the first page, the only case in which a failed load may deliver cached
	 * data.
	 */
	private String offsetId = "0";
	
	public FeedLoader(Context context,FeedCallbackListener FeedCallbackListener, FeedRequest feedRequest) {
		super(context, feedRequest);
		// The request's offsetId must not be null here, because onErrorResponse calls equals on
		// this field.
		offsetId = feedRequest.getOffsetId();
		offset = feedRequest.getOffset();
		feedCallbackListener = FeedCallbackListener;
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
		RequestQueue queue = VolleyHelper.getInstance(
				getContext().getApplicationContext()).getAPIRequestQueue();
		// Passing this as the error listener routes failures to onErrorResponse below, which adds
		// the cache fallback.
		GsonShupinRequest<BasicResult<BasicListModel<TweetModel>>> gsonRequest = new GsonShupinRequest<BasicResult<BasicListModel<TweetModel>>>(
				calledURL,
				new TypeToken<BasicResult<BasicListModel<TweetModel>>>() {
				}.getType(), listener, this);
		// The path is the app cache directory joined with the name from setCacheFileName, such as
		// <cacheDir>/feed.cache, which is the same file onErrorResponse reads back.
		gsonRequest.setCacheNeed(getContext().getCacheDir()+"/"+cacheFileName);
		queue.add(gsonRequest);
	}

	@Override
	public Loader<BasicResult<BasicListModel<TweetModel>>> onCreateLoader(int id, Bundle args) {
		return feedCallbackListener.onCreatedFeedCallback(id, args);
	}

	@Override
	public void onLoadFinished(Loader<BasicResult<BasicListModel<TweetModel>>> loader, BasicResult<BasicListModel<TweetModel>> data) {
		feedCallbackListener.onFinishFeed(loader, data);
	}

	@Override
	public void onLoaderReset(Loader<BasicResult<BasicListModel<TweetModel>>> loader) {
		
	}

	public interface FeedCallbackListener{
		public FeedLoader onCreatedFeedCallback(int id, Bundle args);
		public void onFinishFeed(Loader<BasicResult<BasicListModel<TweetModel>>> loader, BasicResult<BasicListModel<TweetModel>> data);
		public void initFeedLoader(String page);
	}

	@Override
	public void setCacheFileName() {
		cacheFileName = "feed.cache";
	}

	@Override
	public void setLoaderURL(Object request) {
		calledURL = "http://api.example/api/v2/tweet/list";
		FeedRequest feedRequest = (FeedRequest)request;
		CommonUrlBuilder commonUrl = new CommonUrlBuilder(calledURL);
		// userId, teamId and sort are added only when non-null, while offsetId and limit are sent
		// on every call.
		if(feedRequest.getUserId()!=null){
			commonUrl.put("userId", feedRequest.getUserId());
		}
		if(feedRequest.getTeamId()!=null){
			commonUrl.put("teamId", feedRequest.getTeamId());
		}
		commonUrl.put("offsetId",feedRequest.getOffsetId());
		commonUrl.put("limit", String.valueOf(feedRequest.getLimit()));
		if(feedRequest.getSort()!=null){
			commonUrl.put("sort", feedRequest.getSort());
		}
		calledURL = commonUrl.toUrl();
		
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		LorriDorLog.d(getClass().getSimpleName(), "onErrorResponse error:"
				+ error.toString());
		// The code is chosen from the error's cause, not from the error itself. No connection or
		// an unknown host gives 2, a server error gives 4 and a timeout gives 1. Anything else,
		// including a null cause, gives 5.
		int netWorkStateCode = 2;
		if (error.getCause() instanceof NoConnectionError) {
			netWorkStateCode = 2;
		} else if (error.getCause() instanceof ServerError) {
			netWorkStateCode = 4;
		} else if (error.getCause() instanceof TimeoutError) {
			netWorkStateCode = 1;
		} else if (error.getCause() instanceof UnknownHostException) {
			netWorkStateCode = 2;
		} else {
			netWorkStateCode = 5;
		}

		// Only a failure with offsetId "0" looks at the cache, and only when mEnableCache is set
		// and the cache file content is non-empty.
		if (offsetId.equals("0")) {
			// 加载第一页数据失败后,读取前一次的缓存内容
			if (mEnableCache
					&& readCacheFromFile(
							getContext().getCacheDir() + File.separator
									+ cacheFileName).length() > 0) {
				// The cached JSON is parsed with the same type as a live response, and the current
				// failure code then replaces the code stored with it.
				try {
					BasicResult<BasicListModel<TweetModel>> basic = gson
							.fromJson(
									readCacheFromFile(
											getContext().getCacheDir()
													+ File.separator
													+ cacheFileName)
											.toString(),
									new TypeToken<BasicResult<BasicListModel<TweetModel>>>() {
									}.getType());
					basic.setCode(netWorkStateCode);
					deliverResult(basic);
				} catch (JsonSyntaxException e) {
					// If the cache content is not valid JSON, an empty result with code 4 is
					// delivered instead.
					BasicResult<BasicListModel<TweetModel>> basic = new BasicResult<BasicListModel<TweetModel>>();
					basic.setCode(4);
					deliverResult(basic);
				}

			} else {
				// If caching is disabled or the cache file is empty, null is delivered.
				deliverResult(null);
			}

		} else {
			// 加载非第一页数据失败后,不返回数据
			BasicResult<BasicListModel<TweetModel>> errorJson = new BasicResult<BasicListModel<TweetModel>>();
			errorJson.setCode(netWorkStateCode);
			// A failure on any page after the first delivers null, whatever the error code.
			deliverResult(null);
		}

	}

}
