/*
 * Submits a learning report for an item and delivers the server reply as a raw String.
 * setLoaderURL copies the fields of a LessonReportRequest into the requestParams map rather than
 * the URL. loadDataByGson passes that map with the fixed address to the request it queues on the
 * shared Volley API queue. LoaderManager callbacks are forwarded to the LessonReportListener given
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

import lorridor.dancing.hzshupin.request.LessonReportRequest;

/**
 * 提交讲解学习报告
 */
public class LessonReportLoader extends BaseGsonLoader<String> implements LoaderManager.LoaderCallbacks<String> {

    public LessonReportLoader(Context context, LessonReportListener listener, LessonReportRequest requestBean) {

        super(context, requestBean);

        // Every LoaderCallbacks method below depends on this field, so a null listener makes them
        // throw NullPointerException.
        mLessonReportListener = listener;

    }

    @Override
    public void setCacheFileName() {
        cacheFileName = "lesson_report.cache";
    }

    /**
     * This map is replaced on every setLoaderURL call and read by loadDataByGson, so it is null
     * until setLoaderURL has run.
     */
    private Map<String, String> requestParams;

    @Override
    public void setLoaderURL(Object data) {

        calledURL = "http://api.app.example/api/v2/lesson/report";

        requestParams = new HashMap<String, String>();

        // The cast throws ClassCastException for anything but a LessonReportRequest.
        LessonReportRequest bean = (LessonReportRequest) data;

        // All five fields are always put, with no null checks.
        requestParams.put("itemId", bean.getItemId());
        // The numeric and flag values are turned into text; a duration of 125 with a learnCount of
        // 3 gives "125" and "3".
        requestParams.put("learnCount", String.valueOf(bean.getLearnCount()));
        requestParams.put("duration", String.valueOf(bean.getDuration()));
        requestParams.put("finished", String.valueOf(bean.getFinished()));
        requestParams.put("position", String.valueOf(bean.getPosition()));

    }

    @Override
    protected void loadDataByGson() {

        RequestQueue requestQueue = VolleyHelper.getInstance(getContext().getApplicationContext()).getAPIRequestQueue();
        // TypeToken<String> has Gson read the reply as a plain String.
        GsonShupinRequest<String> reqeust = new GsonShupinRequest<String>(calledURL, new TypeToken<String>(){}.getType(), listener, errorListener, requestParams);
        enableCache(false);
        requestQueue.add(reqeust);

    }

    private LessonReportListener mLessonReportListener;

    @Override
    public Loader<String> onCreateLoader(int requestType, Bundle bundle) {

        // The loader the listener returns is the one LoaderManager runs.
        return mLessonReportListener.onCreatedReport(requestType, bundle);

    }

    @Override
    public void onLoadFinished(Loader<String> stringLoader, String data) {

        mLessonReportListener.onFinishReport(stringLoader, data);

    }

    /**
     * Does nothing, so the listener gets no signal when the loader is reset.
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

    public interface LessonReportListener {

        public void initReportLoader(LessonReportRequest requestType);
        public LessonReportLoader onCreatedReport(int requestType, Bundle bundle);
        public void onFinishReport(Loader<String> loader, String data);

    }

}
