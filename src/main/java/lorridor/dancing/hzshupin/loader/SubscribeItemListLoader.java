/*
 * Fetches one page of the account's subscribed items as a BasicResult wrapping a list of
 * SummaryModel. setLoaderURL turns a SubscribeItemListRequest into a query URL held in calledURL,
 * and loadDataByGson later reads that field to queue a Gson request with the inherited listener
 * and errorListener. The class also acts as LoaderCallbacks and forwards creation and completion
 * to the SubscribeItemListListener given at construction.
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

import org.apache.cordova.network.CommonUrlBuilder;

import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.request.SubscribeItemListRequest;

public class SubscribeItemListLoader extends
		BaseGsonLoader<BasicResult<BasicListModel<SummaryModel>>> implements
		LoaderManager.LoaderCallbacks<BasicResult<BasicListModel<SummaryModel>>> {

	/**
	 * The request goes to the base constructor. The listener is kept for the callback methods, so
	 * a null listener makes onCreateLoader and onLoadFinished throw NullPointerException.
	 */
	public SubscribeItemListLoader(Context context,
			SubscribeItemListListener subscribeItemListListener,
			SubscribeItemListRequest subscribeItemListRequest) {
		super(context, subscribeItemListRequest);
		this.subscribeItemListListener = subscribeItemListListener;
	}

	@Override
	public void setCacheFileName() {
		cacheFileName = "subscribe_item_list.cache";
	}

	@Override
	public
	void setLoaderURL(Object object) {
		calledURL = "http://api.example/api/v2/account/subscribeItemList";

		CommonUrlBuilder commonUrlBuilder = new CommonUrlBuilder(calledURL);
		
		// Any other argument type fails here with ClassCastException. Offset and limit are sent as
		// decimal strings, so offset 20 and limit 10 become the parameters offset=20 and limit=10.
		SubscribeItemListRequest subscribeItemListRequest=(SubscribeItemListRequest)object;
		commonUrlBuilder.put("offset",
				String.valueOf(subscribeItemListRequest.getOffset()));
		commonUrlBuilder.put("limit",
				String.valueOf(subscribeItemListRequest.getLimit()));

		// loadDataByGson sends whatever calledURL holds, so this method must run before it.
		calledURL = commonUrlBuilder.toUrl();
	}

	@Override
	protected void loadDataByGson() {
		RequestQueue queue = VolleyHelper.getInstance(
				getContext().getApplicationContext()).getAPIRequestQueue();
 
		// The anonymous TypeToken subclass keeps the full nested generic type, which Gson needs in
		// order to build SummaryModel objects inside the list.
		Type type = new TypeToken<BasicResult<BasicListModel<SummaryModel>>>() {
		}.getType();
	
		GsonShupinRequest<BasicResult<BasicListModel<SummaryModel>>> gsonRequest = new GsonShupinRequest<BasicResult<BasicListModel<SummaryModel>>>(
				calledURL, type, listener, errorListener);

		enableCache(false);
		queue.add(gsonRequest);
	}

	private SubscribeItemListListener subscribeItemListListener;

	public interface SubscribeItemListListener {
		void initSubscribeItemListLoader(int operateType);

		SubscribeItemListLoader onCreatedSubscribeItemList(int id, Bundle arg1);

		void onFinishSubscribeItemList(
				Loader<BasicResult<BasicListModel<SummaryModel>>> loader,
				BasicResult<BasicListModel<SummaryModel>> result);
	}

	@Override
	public Loader<BasicResult<BasicListModel<SummaryModel>>> onCreateLoader(
			int arg0, Bundle arg1) {
		return subscribeItemListListener.onCreatedSubscribeItemList(arg0, arg1);
	}

	@Override
	public void onLoadFinished(
			Loader<BasicResult<BasicListModel<SummaryModel>>> arg0,
			BasicResult<BasicListModel<SummaryModel>> arg1) {
		subscribeItemListListener.onFinishSubscribeItemList(arg0, arg1);
	}

	/**
	 * No result is retained, so a reset has nothing to clear.
	 */
	@Override
	public void onLoaderReset(
			Loader<BasicResult<BasicListModel<SummaryModel>>> arg0) {
	}

}
