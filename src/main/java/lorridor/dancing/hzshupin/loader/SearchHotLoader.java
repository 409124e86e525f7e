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

import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SearchHotModel;
import lorridor.dancing.hzshupin.utils.LorriDorLog;

/**
 * Description : 热门搜索
 */
public class SearchHotLoader extends BaseGsonLoader<BasicResult<BasicListModel<SearchHotModel>>> implements Response.ErrorListener {
    /**
     * The cache file name is set, although caching is turned off before each request.
     */
    @Override
    public void setCacheFileName() {
        cacheFileName = "SearchHot.cache";
    }

    @Override
    public void setLoaderURL(Object obj) {
        calledURL = "http://api.example/api/v2/search/hot";
    }

    public SearchHotLoader(Context context) {
        super(context);
    }

    @Override
    protected void loadDataByGson() {
        RequestQueue requestQueue = VolleyHelper.getInstance(this.getContext().getApplicationContext()).getAPIRequestQueue();
        GsonShupinRequest<BasicResult<BasicListModel<SearchHotModel>>> objRequest = new GsonShupinRequest<BasicResult<BasicListModel<SearchHotModel>>>(
                calledURL, new TypeToken<BasicResult<BasicListModel<SearchHotModel>>>() {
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

        BasicResult<BasicListModel<SearchHotModel>> errorJson = new BasicResult<BasicListModel<SearchHotModel>>();
        errorJson.setCode(errorStatus);

        deliverResult(errorJson);
    }

}
