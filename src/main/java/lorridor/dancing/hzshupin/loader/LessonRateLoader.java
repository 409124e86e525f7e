/*
 * Submits a rating for an item and delivers the server reply as a raw String. setLoaderURL puts
 * the fields of a LessonRatingRequest into the requestParams map instead of the URL.
 * loadDataByGson then passes that map, with the fixed address, to the request it queues on the
 * shared Volley API queue. LoaderManager callbacks are forwarded to the LessonRateListener given
 * at construction.
 */
package lorridor.dancing.hzshupin.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import lorridor.dancing.hzshupin.request.LessonRatingRequest;

/**
 * 提交讲解评分
 */
public class LessonRateLoader extends BaseGsonLoader<String> implements LoaderManager.LoaderCallbacks<String> {

    public LessonRateLoader(Context context, LessonRateListener listener, LessonRatingRequest requestBean) {

        super(context, requestBean);

        // Every LoaderCallbacks method below reads this field, so it must not be null.
        mLessonRateListener = listener;

    }

    @Override
    public void setCacheFileName() {
        cacheFileName = "lesson_report.cache";
    }

    /**
     * This map is rebuilt on every setLoaderURL call and read by loadDataByGson; it stays null
     * until setLoaderURL has run.
     */
    private Map<String, String> requestParams;

    @Override
    public void setLoaderURL(Object data) {

        calledURL = "http://api.app.example/api/v2/lesson/rating";

        requestParams = new HashMap<String, String>();

        // The cast throws ClassCastException unless the argument is a LessonRatingRequest.
        LessonRatingRequest bean = (LessonRatingRequest) data;

        requestParams.put("itemId", bean.getItemId());
        // Score and rating are sent as text; a score of 4 becomes the string "4".
        requestParams.put("score", String.valueOf(bean.getScore()));
        requestParams.put("rating", String.valueOf(bean.getRating()));

        // A null comment is left out of the map, while the other fields are always put.
        if(bean.getComment()!=null)
            requestParams.put("comment", bean.getComment());

        // The boolean is sent as the text true or false.
        requestParams.put("tweet", String.valueOf(bean.isTweet()));

    }

    @Override
    protected void loadDataByGson() {

        RequestQueue requestQueue = VolleyHelper.getInstance(getContext().getApplicationContext()).getAPIRequestQueue();
        // TypeToken<String> has Gson read the reply as a plain String.
        GsonShupinRequest<String> reqeust = new GsonShupinRequest<String>(calledURL, new TypeToken<String>(){}.getType(), listener, errorListener, requestParams);
        enableCache(false);
        requestQueue.add(reqeust);

    }

    private LessonRateListener mLessonRateListener;

    @Override
    public Loader<String> onCreateLoader(int requestType, Bundle bundle) {

        // LoaderManager runs whatever loader the listener returns here.
        return mLessonRateListener.onCreatedRate(requestType, bundle);

    }

    @Override
    public void onLoadFinished(Loader<String> stringLoader, String data) {

        mLessonRateListener.onFinishRate(stringLoader, data);

    }

    /**
     * Does nothing, so the listener is not told when the loader is reset.
     */
    @Override
    public void onLoaderReset(Loader<String> stringLoader) {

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

    public interface LessonRateListener {

        public void initRateLoader(LessonRatingRequest requestType);
        public LessonRateLoader onCreatedRate(int requestType, Bundle bundle);
        public void onFinishRate(Loader<String> loader, String data);

    }

}
