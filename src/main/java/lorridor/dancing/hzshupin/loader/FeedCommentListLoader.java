/*
 * Fetches one page of comments for a tweet from the v2 comment-list endpoint and hands the parsed
 * result to a listener. setLoaderURL turns a FeedInfoRequest into calledURL, and loadDataByGson
 * later builds a Volley request from that URL that Gson parses into a BasicResult of a
 * BasicListModel of SummaryCommentModel. The loader also serves as its own LoaderManager callbacks
 * object. It forwards loader creation and finished results to the FeedCommentListCallbackListener
 * given at construction, so that listener both supplies the loader instance and receives its data.
 */
package lorridor.dancing.hzshupin.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;

import org.apache.cordova.network.CommonUrlBuilder;

import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SummaryCommentModel;
import lorridor.dancing.hzshupin.request.FeedInfoRequest;

public class FeedCommentListLoader extends
		BaseGsonLoader<BasicResult<BasicListModel<SummaryCommentModel>>> implements
		LoaderManager.LoaderCallbacks<BasicResult<BasicListModel<SummaryCommentModel>>> {

	/**
	 * Set only by the constructor, and onCreateLoader and onLoadFinished call it without a null
	 * check, so it must be non-null.
	 */
	private FeedCommentListCallbackListener feedCallbackListener;
	
	/**
	 * The request object goes to BaseGsonLoader, and setLoaderURL casts it back, so it must be a
	 * FeedInfoRequest or a ClassCastException follows.
	 */
	public FeedCommentListLoader(Context context,FeedCommentListCallbackListener FeedCommentListCallbackListener, FeedInfoRequest FeedInfoRequest) {
		super(context, FeedInfoRequest);
		feedCallbackListener = FeedCommentListCallbackListener;
	}

	/**
	 * This override and the four after it only call the BaseGsonLoader versions, so paging,
	 * progress and start or force-load behaviour are inherited unchanged.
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
		// The anonymous TypeToken subclass keeps the full nested generic type at runtime so Gson
		// can parse it, and success and failure go to the inherited listener and errorListener.
		GsonShupinRequest<BasicResult<BasicListModel<SummaryCommentModel>>> gsonRequest = new GsonShupinRequest<BasicResult<BasicListModel<SummaryCommentModel>>>(
				calledURL,
				new TypeToken<BasicResult<BasicListModel<SummaryCommentModel>>>() {
				}.getType(), listener, errorListener);
		
		enableCache(false);
		queue.add(gsonRequest);
	}

	@Override
	public Loader<BasicResult<BasicListModel<SummaryCommentModel>>> onCreateLoader(int id, Bundle args) {
		// LoaderManager registers whatever loader the listener returns for this id.
		return feedCallbackListener.onCreatedFeedCommentListCallback(id, args);
	}

	@Override
	public void onLoadFinished(Loader<BasicResult<BasicListModel<SummaryCommentModel>>> loader, BasicResult<BasicListModel<SummaryCommentModel>> data) {
		// Every finished result is forwarded to the listener as is, with no filtering here.
		feedCallbackListener.onFinishFeedCommentList(loader, data);
	}

	@Override
	public void onLoaderReset(Loader<BasicResult<BasicListModel<SummaryCommentModel>>> loader) {
		
	}

	public interface FeedCommentListCallbackListener{
		public FeedCommentListLoader onCreatedFeedCommentListCallback(int id, Bundle args);
		public void onFinishFeedCommentList(Loader<BasicResult<BasicListModel<SummaryCommentModel>>> loader, BasicResult<BasicListModel<SummaryCommentModel>> data);
		public void initFeedCommentListLoader(int page);
	}
	@Override
	public void setCacheFileName() {
		cacheFileName = "feed_comment_list.cache";
	}

	@Override
	public void setLoaderURL(Object request) {
		// The base URL is reassigned on every call, so a repeated call rebuilds the query instead
		// of adding to an earlier one. Numbers are sent as strings: offset 20 and limit 10 become
		// "20" and "10", while tweetId is put exactly as the request returns it.
		calledURL = "http://api.example/api/v2/tweet/comment/list";
		FeedInfoRequest feedRequest = (FeedInfoRequest)request;
		CommonUrlBuilder commonUrl = new CommonUrlBuilder(calledURL);
		commonUrl.put("tweetId",feedRequest.getTweetId());
		commonUrl.put("offset",String.valueOf(feedRequest.getOffset()));
		commonUrl.put("limit", String.valueOf(feedRequest.getLimit()));
		calledURL = commonUrl.toUrl();
	}

}
