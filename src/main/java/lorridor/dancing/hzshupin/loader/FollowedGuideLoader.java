/*
 * Fetches the list of followed guides as a BasicResult<FollowedGuideModel> from a fixed address
 * with no query parameters. The two setters fill the inherited cacheFileName and calledURL fields,
 * and loadDataByGson turns calledURL into a Gson-parsed request on the shared Volley API queue.
 */
package lorridor.dancing.hzshupin.loader;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;

import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.FollowedGuideModel;

/**
 * 关注的导师
 */
public class FollowedGuideLoader extends BaseGsonLoader<BasicResult<FollowedGuideModel>> {

    public FollowedGuideLoader(Context context ) {
        super(context);
    }

    @Override
    public void setCacheFileName() {
        cacheFileName = "followed_guide.cache";
    }

    @Override
    public void setLoaderURL(Object data) {
        // The data argument is ignored, so every call yields the same address.
        calledURL = "http://api.app.example/api/v2/misc/guide";
    }

    @Override
    protected void loadDataByGson() {

        RequestQueue requestQueue = VolleyHelper.getInstance(getContext().getApplicationContext()).getAPIRequestQueue();
        GsonShupinRequest<BasicResult<FollowedGuideModel>> reqeust = new GsonShupinRequest<BasicResult<FollowedGuideModel>>(calledURL, new TypeToken<BasicResult<FollowedGuideModel>>(){}.getType(), listener, errorListener);
        enableCache(false);
        requestQueue.add(reqeust);

    }
}
