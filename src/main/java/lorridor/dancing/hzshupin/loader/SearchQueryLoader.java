package lorridor.dancing.hzshupin.loader;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;

import org.apache.cordova.network.CommonUrlBuilder;

import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SearchQueryModel;
import lorridor.dancing.hzshupin.request.SearchRequest;

/**
 * Description : 搜索
 */
public class SearchQueryLoader extends BaseGsonLoader<BasicResult<SearchQueryModel>> {
    /**
     * The cache file name is set, although loadDataByGson turns caching off.
     */
    @Override
    public void setCacheFileName() {
        cacheFileName = "SearchQuery.cache";
    }

    @Override
    public void setLoaderURL(Object obj) {
        calledURL = "http://api.example/api/v2/search/query";
        CommonUrlBuilder urlBuilder = new CommonUrlBuilder(calledURL);
        SearchRequest mSearchKeyItem = (SearchRequest) obj;
        urlBuilder.put("keyword", mSearchKeyItem.getKeyword());
        urlBuilder.put("external", String.valueOf(mSearchKeyItem.isExternal()));
        urlBuilder.put("offset", String.valueOf(mSearchKeyItem.getOffset()));
        urlBuilder.put("limit", String.valueOf(mSearchKeyItem.getLimit()));
        urlBuilder.put("type", String.valueOf(mSearchKeyItem.getType()));
        calledURL = urlBuilder.toUrl();
    }

    public SearchQueryLoader(Context context, SearchRequest mSearchKeyItem) {
        super(context, mSearchKeyItem);
    }

    @Override
    protected void loadDataByGson() {
        RequestQueue requestQueue = VolleyHelper.getInstance(this.getContext().getApplicationContext()).getAPIRequestQueue();
        GsonShupinRequest<BasicResult<SearchQueryModel>> objRequest = new GsonShupinRequest<BasicResult<SearchQueryModel>>(
                calledURL, new TypeToken<BasicResult<SearchQueryModel>>() {
        }.getType(),
                listener,
                errorListener);
        // Caching is off, so paging through results always goes to the network.
        enableCache(false);
        requestQueue.add(objRequest);
    }

}
