/*
 * Fetches the like list of one tweet from the API and hands the parsed result to a
 * LikeListListListener. The constructor passes the tweet id to the base loader, setLoaderURL adds
 * it to calledURL as a tweetId query parameter, and loadDataByGson queues a Volley request that
 * parses the reply into the nested result type. The class is also its own LoaderCallbacks, so it
 * forwards creation and completion to the listener.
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

import java.lang.reflect.Type;

import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SummaryModel;

public class LikeListLoader extends BaseGsonLoader<BasicResult<BasicListModel<SummaryModel>>> implements LoaderManager.LoaderCallbacks<BasicResult<BasicListModel<SummaryModel>>> {

	/**
	 * Receives both forwarded callbacks; if it is null, onCreateLoader and onLoadFinished throw
	 * NullPointerException.
	 */
	private LikeListListListener collectItemListListener;

	public LikeListLoader(Context context, LikeListListListener listListener, String tweetId) {
		super(context, tweetId);
		collectItemListListener = listListener;
	}

	@Override
	public void setCacheFileName() {
		cacheFileName = "like_list.cache";
	}

	@Override
	public void setLoaderURL(Object paramObj) {
		calledURL = "http://api.videoapp.example/api/v2/tweet/likeList";

		CommonUrlBuilder urlBuilder = new CommonUrlBuilder(calledURL);
		// String.valueOf turns a null id into the text "null" rather than throwing.
		String tweetId = String.valueOf(paramObj);
		urlBuilder.put("tweetId", tweetId);
		calledURL = urlBuilder.toUrl();
	}

	@Override
	protected void loadDataByGson() {
		RequestQueue queue = VolleyHelper.getInstance(getContext().getApplicationContext()).getAPIRequestQueue();
		// The anonymous TypeToken subclass keeps the full generic type, which a plain class
		// literal would lose, so the parser can build the nested list model.
		Type type = new TypeToken<BasicResult<BasicListModel<SummaryModel>>>() {
		}.getType();

		GsonShupinRequest<BasicResult<BasicListModel<SummaryModel>>> stringRequest = new GsonShupinRequest<BasicResult<BasicListModel<SummaryModel>>>(calledURL, type, this.listener, this.errorListener);
		enableCache(false);
		queue.add(stringRequest);
	}


	@Override
	public Loader<BasicResult<BasicListModel<SummaryModel>>> onCreateLoader(int id, Bundle args) {
		return collectItemListListener.onCreatedLikeListList(id, args);
	}

	@Override
	public void onLoadFinished(Loader<BasicResult<BasicListModel<SummaryModel>>> loader, BasicResult<BasicListModel<SummaryModel>> data) {
		collectItemListListener.onFinishLikeListList(loader, data);
	}

	@Override
	public void onLoaderReset(Loader<BasicResult<BasicListModel<SummaryModel>>> loader) {
	}

	public interface LikeListListListener {
		void initLikeListListLoader();

		LikeListLoader onCreatedLikeListList(int id, Bundle args);

		void onFinishLikeListList(Loader<BasicResult<BasicListModel<SummaryModel>>> loader, BasicResult<BasicListModel<SummaryModel>> result);
	}

}
