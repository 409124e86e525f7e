/*
 * Loads a single item's details by item id and returns a BasicResult of ItemModel. setLoaderURL
 * places the id in the itemId query parameter of calledURL, and loadDataByGson queues a Gson
 * request for that address with the inherited listener and errorListener. The class does not
 * implement LoaderCallbacks, so the hosting code supplies its own.
 */
package lorridor.dancing.hzshupin.loader;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.apache.cordova.network.CommonUrlBuilder;

import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.ItemModel;

public class VideoInfoLoader extends
		BaseGsonLoader<BasicResult<ItemModel>> {

	public VideoInfoLoader(Context context, String id
			) {
		super(context, id);
	}

	public VideoInfoLoader(Context context) {
		super(context);
	}

	/**
	 * This override and the four after it only call the superclass.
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
		cacheFileName = "video_info.cache";
	}

	@Override
	public
	void setLoaderURL(Object object) {
		calledURL = "http://api.example/api/v2/item/info";

		CommonUrlBuilder commonUrlBuilder = new CommonUrlBuilder(calledURL);

		// A null id becomes the text "null" and is sent as itemId=null.
		String itemId = String.valueOf(object);

		commonUrlBuilder.put("itemId", itemId);

		calledURL = commonUrlBuilder.toUrl();
	}

	@Override
	protected void loadDataByGson() {
		RequestQueue queue = VolleyHelper.getInstance(
				getContext().getApplicationContext()).getAPIRequestQueue();

		Type type = new TypeToken<BasicResult<ItemModel>>() {
		}.getType();

		// calledURL must already have been set by setLoaderURL when this runs.
		GsonShupinRequest<BasicResult<ItemModel>> gsonRequest = new GsonShupinRequest<BasicResult<ItemModel>>(
				calledURL, type, listener, errorListener);

		enableCache(false);
		
		queue.add(gsonRequest);
	}

}
