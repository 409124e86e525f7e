/*
 * Builds a paged list request from a VideoListRequestBean and parses the reply into a BasicResult
 * holding a list of SummaryModel. setLoaderURL picks the album content endpoint or the expert
 * board endpoint and appends the paging and sort values as query parameters. loadDataByGson then
 * queues a Gson request on that finished URL.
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

public class BoardExpertLoader extends
		BaseGsonLoader<BasicResult<BasicListModel<SummaryModel>>> {

	public BoardExpertLoader(Context context, VideoListRequestBean item) {
		super(context, item);
	}

	@Override
	public void setCacheFileName() {
		cacheFileName = "expert_board.cache";
	}

	@Override
	public void setLoaderURL(Object obj) {
		// The argument must be a VideoListRequestBean; any other type throws ClassCastException at
		// this cast.
		VideoListRequestBean videoListRequestBean = (VideoListRequestBean) obj;
		// 如果Id存在就说明是专辑ID下的视频列表
		if (videoListRequestBean.getItemId() != null) {
			calledURL = "http://api.service.example/api/v2/album/contentList";
		} else {// 否则就是名家讲堂的列表
			calledURL = "http://api.service.example/api/v2/board/expert";
		}
		CommonUrlBuilder commonUrlBuilder = new CommonUrlBuilder(calledURL);
		// The same null test as the endpoint choice, so the id is only sent on the album path.
		if (videoListRequestBean.getItemId() != null) {
			commonUrlBuilder.put("id", videoListRequestBean.getItemId());
		}
		// offset and limit are always sent as text; for example offset 20 and limit 10 become "20"
		// and "10".
		commonUrlBuilder.put("offset",
				String.valueOf(videoListRequestBean.getOffset()));
		commonUrlBuilder.put("limit",
				String.valueOf(videoListRequestBean.getLimit()));
		// sort is left out of the query entirely when it is null.
		if (videoListRequestBean.getSort() != null)
			commonUrlBuilder.put("sort", videoListRequestBean.getSort());
		// calledURL now holds the full URL with its query string, which loadDataByGson uses as is.
		calledURL = commonUrlBuilder.toUrl();
	}

	@Override
	protected void loadDataByGson() {
		RequestQueue requestQueue = VolleyHelper.getInstance(
				getContext().getApplicationContext()).getAPIRequestQueue();
		GsonShupinRequest<BasicResult<BasicListModel<SummaryModel>>> gsonRequest = new GsonShupinRequest<BasicResult<BasicListModel<SummaryModel>>>(
				calledURL,
				new TypeToken<BasicResult<BasicListModel<SummaryModel>>>() {
				}.getType(), listener, errorListener);
		// Caching is turned off for this request even though a cache file name is set.
		enableCache(false);
		requestQueue.add(gsonRequest);
	}
}
