/*
 * Requests a page of play history from the API and parses it into a list of SummaryModel entries.
 * setLoaderURL builds calledURL from a VideoListRequestBean, and loadDataByGson queues the Volley
 * request for it. Unlike the other loaders here, it implements no LoaderCallbacks and has no
 * listener of its own, so callers get results through the base class's listener.
 */
package lorridor.dancing.hzshupin.loader;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;

import org.apache.cordova.network.CommonUrlBuilder;

import java.lang.reflect.Type;

import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.request.VideoListRequestBean;

/**
 * 播放记录
 *
 */
public class PlayHistoryLoader extends BaseGsonLoader<BasicResult<BasicListModel<SummaryModel>>> {
    public PlayHistoryLoader(Context context, VideoListRequestBean payload) {
        super(context, payload);
    }

    @Override
    public void setCacheFileName() {
        cacheFileName = "play_history.cache";
    }

    @Override
    public void setLoaderURL(Object paramObj) {
        calledURL = "http://api.videoapp.example/api/v2/account/playHistory";

        CommonUrlBuilder urlBuilder = new CommonUrlBuilder(calledURL);
        VideoListRequestBean requestBean = (VideoListRequestBean) paramObj;
        // id and sort are optional and left out when null, while offset and limit are always sent.
        // For example, a bean with offset 0, limit 20 and no id or sort yields only offset and
        // limit.
        if (requestBean.getItemId() != null) {
            urlBuilder.put("id", requestBean.getItemId());
        }
        urlBuilder.put("offset", String.valueOf(requestBean.getOffset()));
        urlBuilder.put("limit", String.valueOf(requestBean.getLimit()));
        if (requestBean.getSort() != null) {
            urlBuilder.put("sort", requestBean.getSort());
        }
        calledURL = urlBuilder.toUrl();
    }

    @Override
    protected void loadDataByGson() {
        RequestQueue queue = VolleyHelper.getInstance(getContext().getApplicationContext()).getAPIRequestQueue();
        Type type = new TypeToken<BasicResult<BasicListModel<SummaryModel>>>() {
        }.getType();

        GsonShupinRequest<BasicResult<BasicListModel<SummaryModel>>> stringRequest = new GsonShupinRequest<BasicResult<BasicListModel<SummaryModel>>>(calledURL, type, this.listener, this.errorListener);
        enableCache(false);
        queue.add(stringRequest);
    }
}
