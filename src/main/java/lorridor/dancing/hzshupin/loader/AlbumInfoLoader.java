/*
 * Requests album info from a fixed endpoint with no parameters and parses it into
 * BasicResult<AlbumModel> through Volley, using the inherited success and error listeners.
 */
package lorridor.dancing.hzshupin.loader;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;

import lorridor.dancing.hzshupin.model.AlbumModel;
import lorridor.dancing.hzshupin.model.BasicResult;

public class AlbumInfoLoader extends BaseGsonLoader<BasicResult<AlbumModel>> {

    public AlbumInfoLoader(Context context) {
        super(context);
    }

    @Override
    public void setCacheFileName() {
        cacheFileName = "album_info.cache";
    }

    @Override
    public void setLoaderURL(Object obj) {
        // The argument is ignored, so every call uses the same URL.
        calledURL = "http://api.example/api/v2/album/info";
    }


    @Override
    protected void loadDataByGson() {
        RequestQueue requestQueue = VolleyHelper.getInstance(getContext().getApplicationContext()).getAPIRequestQueue();
        GsonShupinRequest<BasicResult<AlbumModel>> gsonRequest = new GsonShupinRequest<BasicResult<AlbumModel>>(
                calledURL, new TypeToken<BasicResult<AlbumModel>>() {
        }.getType(), listener, errorListener);
        // Caching is switched off for this load before the request is queued.
        enableCache(false);
        requestQueue.add(gsonRequest);
    }
}
