/*
 * Fetches a page of video items filtered by user or team. setLoaderURL turns a
 * VideoListRequestBean into query parameters, and loadDataByGson queues the request on the shared
 * Volley API queue, with Gson parsing the reply into a BasicResult of a SummaryModel list. The
 * object also implements LoaderManager callbacks. It forwards loader creation and the finished
 * result to the ItemListCallbackListener given at construction, which decides which loader
 * instance runs.
 */
package lorridor.dancing.hzshupin.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;

import org.apache.cordova.network.CommonUrlBuilder;

import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.request.VideoListRequestBean;

/**
 * 视频列表
 */
public class ItemListLoader extends BaseGsonLoader<BasicResult<BasicListModel<SummaryModel>>> implements LoaderManager.LoaderCallbacks<BasicResult<BasicListModel<SummaryModel>>> {

    public ItemListLoader(Context context, ItemListCallbackListener listener, VideoListRequestBean requestBean) {

        super(context, requestBean);

        // The stored listener backs every LoaderCallbacks method below, so passing null makes them
        // throw NullPointerException.
        itemLessonListCallbackListener = listener;

    }

    @Override
    public void setCacheFileName() {
        cacheFileName = "video_list.cache";
    }

    @Override
    public void setLoaderURL(Object data) {

        calledURL = "http://api.app.example/api/v2/item/list";

        CommonUrlBuilder builder = new CommonUrlBuilder(calledURL);

        // The cast throws ClassCastException unless the argument is a VideoListRequestBean.
        VideoListRequestBean bean = (VideoListRequestBean) data;

        // userId and teamId are each optional; a null value leaves that filter out, so both, one
        // or neither may be sent.
        if(bean.getUserId() != null)
            builder.put("userId", bean.getUserId());

        if(bean.getTeamId() != null)
            builder.put("teamId", bean.getTeamId());

        // Offset and limit are always sent as text; an offset of 30 with a limit of 15 gives "30"
        // and "15".
        builder.put("offset", String.valueOf(bean.getOffset()));
        builder.put("limit", String.valueOf(bean.getLimit()));

        // sort is added only when it is not null.
        if(bean.getSort() != null)
            builder.put("sort", bean.getSort());

        // The built address replaces calledURL, so loadDataByGson sends the query only if this
        // method ran first.
        calledURL = builder.toUrl();

    }

    @Override
    protected void loadDataByGson() {

        RequestQueue requestQueue = VolleyHelper.getInstance(getContext().getApplicationContext()).getAPIRequestQueue();
        // The anonymous TypeToken subclass keeps the full generic type so Gson can rebuild the
        // nested list.
        GsonShupinRequest<BasicResult<BasicListModel<SummaryModel>>> reqeust = new GsonShupinRequest<BasicResult<BasicListModel<SummaryModel>>>(calledURL, new TypeToken<BasicResult<BasicListModel<SummaryModel>>>(){}.getType(), listener, errorListener);
        enableCache(false);

        requestQueue.add(reqeust);


    }

    private ItemListCallbackListener itemLessonListCallbackListener;

    @Override
    public Loader<BasicResult<BasicListModel<SummaryModel>>> onCreateLoader(int requestType, Bundle bundle) {

        // Whatever loader the listener returns here is the one LoaderManager runs.
        return itemLessonListCallbackListener.onCreatedCallback(requestType, bundle);

    }

    @Override
    public void onLoadFinished(Loader<BasicResult<BasicListModel<SummaryModel>>> basicListModelLoader, BasicResult<BasicListModel<SummaryModel>> basicListModel) {

        itemLessonListCallbackListener.onFinishItemList(basicListModelLoader, basicListModel);

    }

    /**
     * Does nothing, so the listener gets no signal when the loader is reset.
     */
    @Override
    public void onLoaderReset(Loader<BasicResult<BasicListModel<SummaryModel>>> basicListModelLoader) {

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

    public interface ItemListCallbackListener {

        public void initItemListLoader(int requestType);
        public ItemListLoader onCreatedCallback(int requestType, Bundle bundle);
        public void onFinishItemList(Loader<BasicResult<BasicListModel<SummaryModel>>> loader, BasicResult<BasicListModel<SummaryModel>> data);

    }

}
