/*
 * Fetches a page of lessons for an item. setLoaderURL builds the query from a
 * VideoListRequestBean, and loadDataByGson sends it on the shared Volley API queue, with Gson
 * parsing the reply into a BasicResult of a SummaryModel list. The class also acts as
 * LoaderManager callbacks. It forwards loader creation and the finished result to the
 * ItemLessonListCallbackListener passed to the constructor, which supplies the loader instance.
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

public class ItemLessonListLoader extends BaseGsonLoader<BasicResult<BasicListModel<SummaryModel>>> implements LoaderManager.LoaderCallbacks<BasicResult<BasicListModel<SummaryModel>>> {

    public ItemLessonListLoader(Context context, ItemLessonListCallbackListener listener, VideoListRequestBean requestBean) {

        super(context, requestBean);

        // Every LoaderCallbacks method below reads this field, so it must not be null.
        itemLessonListCallbackListener = listener;

    }

    @Override
    public void setCacheFileName() {
        cacheFileName = "video_lesson.cache";
    }

    @Override
    public void setLoaderURL(Object data) {

        calledURL = "http://api.app.example/api/v2/item/lessonList";

        CommonUrlBuilder builder = new CommonUrlBuilder(calledURL);

        // Any argument that is not a VideoListRequestBean makes the cast throw ClassCastException.
        VideoListRequestBean bean = (VideoListRequestBean) data;

        // itemId is optional and is left off the query when null.
        if(bean.getItemId() != null)
            builder.put("itemId", bean.getItemId());

        // Offset and limit are always added; an offset of 0 with a limit of 10 becomes the strings
        // "0" and "10".
        builder.put("offset", String.valueOf(bean.getOffset()));
        builder.put("limit", String.valueOf(bean.getLimit()));

        // sort is optional, and when it is null the server receives no sort parameter.
        if(bean.getSort() != null)
            builder.put("sort", bean.getSort());

        // calledURL is overwritten with the built address, which loadDataByGson reads, so this
        // must run first.
        calledURL = builder.toUrl();

    }

    @Override
    protected void loadDataByGson() {

        RequestQueue requestQueue = VolleyHelper.getInstance(getContext().getApplicationContext()).getAPIRequestQueue();
        // The anonymous TypeToken subclass preserves the nested generic type for Gson.
        GsonShupinRequest<BasicResult<BasicListModel<SummaryModel>>> reqeust = new GsonShupinRequest<BasicResult<BasicListModel<SummaryModel>>>(calledURL, new TypeToken<BasicResult<BasicListModel<SummaryModel>>>(){}.getType(), listener, errorListener);
        enableCache(false);
        requestQueue.add(reqeust);


    }

    private ItemLessonListCallbackListener itemLessonListCallbackListener;

    @Override
    public Loader<BasicResult<BasicListModel<SummaryModel>>> onCreateLoader(int requestType, Bundle bundle) {

        // LoaderManager runs whatever loader the listener returns.
        return itemLessonListCallbackListener.onCreatedCallback(requestType, bundle);

    }

    @Override
    public void onLoadFinished(Loader<BasicResult<BasicListModel<SummaryModel>>> basicListModelLoader, BasicResult<BasicListModel<SummaryModel>> basicListModel) {

        itemLessonListCallbackListener.onFinishItemLessonList(basicListModelLoader, basicListModel);

    }

    /**
     * Does nothing, so the listener is not told when the loader is reset.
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

    public interface ItemLessonListCallbackListener {

        public void initItemLessonListLoader(int requestType);
        public ItemLessonListLoader onCreatedCallback(int requestType, Bundle bundle);
        public void onFinishItemLessonList(Loader<BasicResult<BasicListModel<SummaryModel>>> loader, BasicResult<BasicListModel<SummaryModel>> data);

    }

}
