/*
 * Pages through the comments of one item. setLoaderURL turns an ItemCommentListRequest into query
 * parameters on calledURL, and loadDataByGson sends that address on the shared Volley API queue,
 * with Gson parsing the reply into a BasicResult of a SummaryCommentModel list. The same object
 * also serves as LoaderManager callbacks. It passes creation and finish events to the
 * ItemCommentListCallbackListener given at construction, so the listener supplies the loader
 * instance and receives the parsed result.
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
import lorridor.dancing.hzshupin.model.SummaryCommentModel;
import lorridor.dancing.hzshupin.request.ItemCommentListRequest;

public class ItemCommentListLoader extends BaseGsonLoader<BasicResult<BasicListModel<SummaryCommentModel>>> implements LoaderManager.LoaderCallbacks<BasicResult<BasicListModel<SummaryCommentModel>>> {

    public ItemCommentListLoader(Context context, ItemCommentListCallbackListener listener, ItemCommentListRequest requestBean) {

        super(context, requestBean);

        // Every LoaderCallbacks method below reads this field, so a null listener makes them throw
        // NullPointerException.
        mItemCommentListCallbackListener = listener;

    }

    @Override
    public void setCacheFileName() {
        cacheFileName = "item_comment_list.cache";
    }

    @Override
    public void setLoaderURL(Object data) {

        calledURL = "http://api.app.example/api/v2/item/comment/list";

        // The cast throws ClassCastException for anything but an ItemCommentListRequest.
        ItemCommentListRequest bean = (ItemCommentListRequest) data;

        CommonUrlBuilder builder = new CommonUrlBuilder(calledURL);

        builder.put("itemId", bean.getItemId());
        // Offset and limit are always sent as decimal text; an offset of 20 with a limit of 10
        // becomes the strings "20" and "10".
        builder.put("offset", String.valueOf(bean.getOffset()));
        builder.put("limit", String.valueOf(bean.getLimit()));

        // The built address replaces calledURL, which loadDataByGson reads, so this method must
        // run before the request is built.
        calledURL = builder.toUrl();

    }

    @Override
    protected void loadDataByGson() {

        RequestQueue requestQueue = VolleyHelper.getInstance(getContext().getApplicationContext()).getAPIRequestQueue();
        // The anonymous TypeToken subclass keeps the full nested generic type so Gson can rebuild
        // the comment list inside the result.
        GsonShupinRequest<BasicResult<BasicListModel<SummaryCommentModel>>> reqeust = new GsonShupinRequest<BasicResult<BasicListModel<SummaryCommentModel>>>(calledURL, new TypeToken<BasicResult<BasicListModel<SummaryCommentModel>>>(){}.getType(), listener, errorListener);
        enableCache(false);

        requestQueue.add(reqeust);


    }

    private ItemCommentListCallbackListener mItemCommentListCallbackListener;

    @Override
    public Loader<BasicResult<BasicListModel<SummaryCommentModel>>> onCreateLoader(int requestType, Bundle bundle) {

        // LoaderManager runs whatever loader the listener hands back here.
        return mItemCommentListCallbackListener.onCreatedItemCommentListCallback(requestType, bundle);

    }

    @Override
    public void onLoadFinished(Loader<BasicResult<BasicListModel<SummaryCommentModel>>> basicListModelLoader, BasicResult<BasicListModel<SummaryCommentModel>> basicListModel) {

        mItemCommentListCallbackListener.onFinishItemCommentListCallBack(basicListModelLoader, basicListModel);

    }

    /**
     * Does nothing, so the listener gets no signal when the loader is reset.
     */
    @Override
    public void onLoaderReset(Loader<BasicResult<BasicListModel<SummaryCommentModel>>> basicListModelLoader) {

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

    public interface ItemCommentListCallbackListener {

        public void initItemCommentListLoader(int requestType);
        public ItemCommentListLoader onCreatedItemCommentListCallback(int requestType, Bundle bundle);
        public void onFinishItemCommentListCallBack(Loader<BasicResult<BasicListModel<SummaryCommentModel>>> loader, BasicResult<BasicListModel<SummaryCommentModel>> data);

    }

}
