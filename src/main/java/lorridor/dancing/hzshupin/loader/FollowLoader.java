/*
 * Loads a page of summaries for a user from a base URL chosen by the caller, and it does not act
 * as its own LoaderManager callbacks. The request bean and the URL go to BaseGsonLoader.
 * setLoaderURL builds calledURL from mBaseUrl with userId, offset, limit and an optional sort, and
 * loadDataByGson queues a Gson-parsed Volley request that uses the inherited listeners.
 */
package lorridor.dancing.hzshupin.loader;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;

import org.apache.cordova.network.CommonUrlBuilder;

import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.request.VideoListRequestBean;

public class FollowLoader extends BaseGsonLoader<BasicResult<BasicListModel<SummaryModel>>> {

    public FollowLoader(Context context, VideoListRequestBean req, String url) {
        super(context, req, url);
	}

	@Override
	public void setCacheFileName() {
		cacheFileName = "follow.cache";

	}

	@Override
	public void setLoaderURL(Object req) {
		// setLoaderURL starts from the inherited mBaseUrl rather than a fixed address, so the
		// endpoint depends on what the base class holds.
		CommonUrlBuilder commonUrl = new CommonUrlBuilder(mBaseUrl);

        // req must be a VideoListRequestBean. Offset 0 and limit 20 are sent as "0" and "20", and
        // sort is added only when it is non-null.
        VideoListRequestBean myTeamLoaderRequest = (VideoListRequestBean)req;
        commonUrl.put("userId", myTeamLoaderRequest.getUserId());
        commonUrl.put("offset",String.valueOf(myTeamLoaderRequest.getOffset()));
        commonUrl.put("limit", String.valueOf(myTeamLoaderRequest.getLimit()));
        if(myTeamLoaderRequest.getSort()!=null){
            commonUrl.put("sort", myTeamLoaderRequest.getSort());
        }
        calledURL = commonUrl.toUrl();
		
	}

	@Override
	protected void loadDataByGson() {
		RequestQueue queue = VolleyHelper.getInstance(getContext().getApplicationContext()).getAPIRequestQueue();
		// The parse target is a BasicResult of a BasicListModel of SummaryModel, captured at
		// runtime by the TypeToken subclass.
		BaseGsonLoader<BasicResult<BasicListModel<SummaryModel>>>.GsonShupinRequest<BasicResult<BasicListModel<SummaryModel>>> gsonRequest = new GsonShupinRequest<BasicResult<BasicListModel<SummaryModel>>>(
				calledURL,
				new TypeToken<BasicResult<BasicListModel<SummaryModel>>>() {
				}.getType(), listener, errorListener);
		
		enableCache(false);
		queue.add(gsonRequest);
		
	}

}
