/*
 * Fetches the details of one item as a BasicResult<ItemModel>. setLoaderURL appends the id given
 * as data to a fixed address, and loadDataByGson sends that address through the shared Volley API
 * queue, with Gson parsing the reply.
 */
package lorridor.dancing.hzshupin.loader;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;

import org.apache.cordova.network.CommonUrlBuilder;

import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.ItemModel;

/**
 * 请求Video详情
 */
public class LessonInfoLoader extends BaseGsonLoader<BasicResult<ItemModel>> {

    public LessonInfoLoader(Context context) {
        super(context);
    }

    /**
     * The item id string is handed to the base class as the request bean.
     */
    public LessonInfoLoader(Context context, String requestBean) {
        super(context, requestBean);
    }

    @Override
    public void setCacheFileName() {
        cacheFileName = "lesson_info.cache";
    }

    @Override
    public void setLoaderURL(Object data) {

        calledURL = "http://api.app.example/api/v2/lesson/info";

        CommonUrlBuilder builder = new CommonUrlBuilder(calledURL);

        // String.valueOf accepts any object, so a null data gives the text null as the itemId
        // value rather than an exception.
        builder.put("itemId", String.valueOf(data));

        // calledURL is overwritten with the built address, so loadDataByGson must run after this
        // method.
        calledURL = builder.toUrl();

    }

    @Override
    protected void loadDataByGson() {

        RequestQueue requestQueue = VolleyHelper.getInstance(getContext().getApplicationContext()).getAPIRequestQueue();
        // The anonymous TypeToken subclass keeps the generic type so Gson builds an ItemModel
        // inside the result.
        GsonShupinRequest<BasicResult<ItemModel>> reqeust = new GsonShupinRequest<BasicResult<ItemModel>>(calledURL, new TypeToken<BasicResult<ItemModel>>(){}.getType(), listener, errorListener);
        enableCache(false);
        requestQueue.add(reqeust);

    }

    /**
     * This and the overrides below only call the base class, so their behaviour is that of
     * BaseGsonLoader.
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


}
