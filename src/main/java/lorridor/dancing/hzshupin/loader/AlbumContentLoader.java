/*
 * Fetches one page of an album's content list and reports failures as a BasicResult carrying a
 * numeric code instead of using the inherited error listener. setLoaderURL turns a
 * VideoListRequestBean into query parameters. loadDataByGson queues a Gson-parsed Volley request
 * with this object as its error listener. onErrorResponse maps the failure's cause to a code and
 * delivers it as an ordinary result.
 */
package lorridor.dancing.hzshupin.loader;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;

import java.net.UnknownHostException;

import org.apache.cordova.network.CommonUrlBuilder;

import lorridor.dancing.hzshupin.model.AlbumContentModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.request.VideoListRequestBean;
import lorridor.dancing.hzshupin.utils.LorriDorLog;

public class AlbumContentLoader extends BaseGsonLoader<BasicResult<AlbumContentModel>> implements Response.ErrorListener {

    public AlbumContentLoader(Context context, VideoListRequestBean item) {
        super(context, item);
    }

    @Override
    public void setCacheFileName() {
        cacheFileName = "album_contentlist.cache";
    }

    @Override
    public void setLoaderURL(Object obj) {
        calledURL = "http://api.example/api/v2/album/contentList";
        CommonUrlBuilder commonUrl = new CommonUrlBuilder(calledURL);
        VideoListRequestBean videoListRequestBean = (VideoListRequestBean) obj;
        // id, offset and limit are always sent; for example offset 30 and limit 15 become the
        // strings "30" and "15".
        commonUrl.put("id", videoListRequestBean.getItemId());
        commonUrl.put("offset", String.valueOf(videoListRequestBean.getOffset()));
        commonUrl.put("limit", String.valueOf(videoListRequestBean.getLimit()));
        // sort is left out of the query entirely when it is null.
        if (videoListRequestBean.getSort() != null) {
            commonUrl.put("sort", videoListRequestBean.getSort());
        }
        // Replaces the base URL with the built one, which loadDataByGson then requests.
        calledURL = commonUrl.toUrl();
    }


    @Override
    protected void loadDataByGson() {
        RequestQueue requestQueue = VolleyHelper.getInstance(getContext().getApplicationContext()).getAPIRequestQueue();
        // This object is passed as the error listener, so failures go to onErrorResponse below.
        GsonShupinRequest<BasicResult<AlbumContentModel>> gsonRequest = new GsonShupinRequest<BasicResult<AlbumContentModel>>(
                calledURL, new TypeToken<BasicResult<AlbumContentModel>>() {
        }.getType(), listener, this);
        enableCache(false);
        requestQueue.add(gsonRequest);
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        LorriDorLog.d(getClass().getSimpleName(), "onErrorResponse error:" + error.toString());
        int errorCode;
        // The test is on the error's cause: a cause of UnknownHostException gives 2, TimeoutError
        // gives 1, and an error with no cause falls through to 5.
        if (error.getCause() instanceof NoConnectionError || error.getCause() instanceof UnknownHostException) {
            errorCode = 2;
        } else if (error.getCause() instanceof ServerError) {
            errorCode = 4;
        } else if (error.getCause() instanceof TimeoutError) {
            errorCode = 1;
        } else {
            errorCode = 5;
        }

        // errorJson carries the mapped code so receivers can tell failure types apart.
        BasicResult<AlbumContentModel> errorJson = new BasicResult<AlbumContentModel>();
        errorJson.setCode(errorCode);
        // The error arrives like a normal result with no data set, so receivers must check the
        // code.
        deliverResult(errorJson);
    }
}
