/*
 * Loads a page of collected item summaries from the account endpoint with Gson over the shared
 * Volley API queue, and serves as the LoaderManager callbacks for that load. Loader creation and
 * finished results are forwarded to the CollectItemListListener given in the constructor.
 * setLoaderURL builds calledURL from the paging values of a CollectItemListRequest, and
 * loadDataByGson sends whatever calledURL holds, so the URL must be built first.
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
import lorridor.dancing.hzshupin.request.CollectItemListRequest;

public class CollectItemListLoader extends BaseGsonLoader<BasicResult<BasicListModel<SummaryModel>>> implements LoaderManager.LoaderCallbacks<BasicResult<BasicListModel<SummaryModel>>> {

    /**
     * Host contract: the host creates the loader and receives results, and
     * initCollectItemListLoader takes an int event; this class itself calls only the first two
     * methods.
     */
    public interface CollectItemListListener{
        CollectItemListLoader onCreatedCollectItemList(int id, Bundle args);
        void onFinishCollectItemList(Loader<BasicResult<BasicListModel<SummaryModel>>> loader, BasicResult<BasicListModel<SummaryModel>> data);
        void initCollectItemListLoader(int event);
    }

    private CollectItemListListener collectItemListListener;

    public CollectItemListLoader(Context context, CollectItemListListener collectItemListListener, CollectItemListRequest requestBean) {
        super(context, requestBean);
        this.collectItemListListener=collectItemListListener;
    }

    @Override
    public void setCacheFileName() {
        cacheFileName="collect_item_list.cache";
    }

    @Override
    public void setLoaderURL(Object requestBean) {
        calledURL="http://videohub.example/api/v2/account/collectItemList";
        CommonUrlBuilder builder=new CommonUrlBuilder(calledURL);
        // The cast expects a CollectItemListRequest; any other bean type throws ClassCastException
        // here.
        CollectItemListRequest collectItemListRequest=(CollectItemListRequest)requestBean;
        // Only paging is sent: offset 40 and limit 20 add offset=40 and limit=20, with no item or
        // sort filter.
        builder.put("offset",String.valueOf(collectItemListRequest.getOffset()));
        builder.put("limit",String.valueOf(collectItemListRequest.getLimit()));
        calledURL=builder.toUrl();
    }

    @Override
    protected void loadDataByGson() {
        RequestQueue queue= VolleyHelper.getInstance(getContext().getApplicationContext()).getAPIRequestQueue();
        // errorListener is the inherited one, so failures are handled by the base class, not in
        // this file.
        GsonShupinRequest<BasicResult<BasicListModel<SummaryModel>>> request=new GsonShupinRequest<BasicResult<BasicListModel<SummaryModel>>>(calledURL,new TypeToken<BasicResult<BasicListModel<SummaryModel>>>(){}.getType(),listener,errorListener);
        enableCache(false);
        queue.add(request);
    }

    @Override
    public Loader<BasicResult<BasicListModel<SummaryModel>>> onCreateLoader(int id, Bundle args) {
        // Creation is left to the host, which decides which loader instance the LoaderManager
        // receives.
        return collectItemListListener.onCreatedCollectItemList(id,args);
    }

    @Override
    public void onLoadFinished(Loader<BasicResult<BasicListModel<SummaryModel>>> loader, BasicResult<BasicListModel<SummaryModel>> data) {
        collectItemListListener.onFinishCollectItemList(loader,data);
    }

    /**
     * The class keeps no reference to the data, so a reset has nothing to clear.
     */
    @Override
    public void onLoaderReset(Loader<BasicResult<BasicListModel<SummaryModel>>> loader) {

    }
}
