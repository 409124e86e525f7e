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

import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.request.SearchRequest;
import lorridor.dancing.hzshupin.utils.LorriDorLog;

/**
 * Description : Hint
 */
public class SearchHintLoader extends BaseGsonLoader<BasicResult<BasicListModel<String>>> implements Response.ErrorListener {
    /**
     * The cache file name is set, although loadDataByGson turns caching off.
     */
    @Override
    public void setCacheFileName() {
        cacheFileName = "SearchHint.cache";
    }

    @Override
    public void setLoaderURL(Object obj) {
        calledURL = "http://api.example/api/v2/search/hint";
        CommonUrlBuilder urlBuilder = new CommonUrlBuilder(calledURL);
        SearchRequest searchKeyItem = (SearchRequest) obj;
        if (obj != null && searchKeyItem.getKeyword() != null)
            urlBuilder.put("keyword", searchKeyItem.getKeyword());
        else
            urlBuilder.put("keyword", "");
        calledURL = urlBuilder.toUrl();
    }

    /**
     * The request may be null; setLoaderURL falls back to an empty keyword in that case.
     */
    public SearchHintLoader(Context context, SearchRequest mSearchKeyItem) {
        super(context, mSearchKeyItem);
    }

    @Override
    protected void loadDataByGson() {
        RequestQueue requestQueue = VolleyHelper.getInstance(this.getContext().getApplicationContext()).getAPIRequestQueue();
        GsonShupinRequest<BasicResult<BasicListModel<String>>> objRequest = new GsonShupinRequest<BasicResult<BasicListModel<String>>>(
                calledURL, new TypeToken<BasicResult<BasicListModel<String>>>() {
        }.getType(),
                listener,
                this);

        enableCache(false);

        requestQueue.add(objRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        LorriDorLog.d(this.getClass().getSimpleName(), "onErrorResponse error:" + error.toString());

        int errorStatus;

        if (error.getCause() instanceof NoConnectionError || error.getCause() instanceof UnknownHostException) {
            errorStatus = 2;
        } else if (error.getCause() instanceof ServerError) {
            errorStatus = 4;
        } else if (error.getCause() instanceof TimeoutError) {
            errorStatus = 1;
        } else {
            errorStatus = 5;
        }

        BasicResult<BasicListModel<String>> errorJson = new BasicResult<BasicListModel<String>>();
        errorJson.setCode(errorStatus);

        deliverResult(errorJson);
    }

}
