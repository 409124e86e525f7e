/*
 * Submits a feedback message to the feedback endpoint through a Gson request on the shared Volley
 * API queue. It also serves as the LoaderManager callbacks for that submission. setLoaderURL fixes
 * the URL and fills requestParams from the FeedBackRequest, and loadDataByGson hands that map to
 * the request, so setLoaderURL must have run first. Loader creation and finished results are
 * forwarded to the FeedBackListener from the constructor.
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

import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.request.FeedBackRequest;

public class FeedBackLoader extends BaseGsonLoader<BasicResult<String>> implements LoaderManager.LoaderCallbacks<BasicResult<String>>{

    public interface FeedBackListener{
        FeedBackLoader onCreatedFeedBack(int id, Bundle args);
        void onFinishFeedBack(Loader<BasicResult<String>> loader, BasicResult<String> data);
        void initFeedBackLoader();
    }
    private FeedBackListener feedBackListener;
    /**
     * Rebuilt on each setLoaderURL call; it holds the feedback text under the key message.
     */
    private Map<String,String> requestParams;
    public FeedBackLoader(Context context, FeedBackListener feedBackListener, FeedBackRequest feedBackRequest) {
        super(context, feedBackRequest);
        this.feedBackListener=feedBackListener;
    }

    @Override
    public void setCacheFileName() {
        cacheFileName="feed_back.cache";
    }

    @Override
    public void setLoaderURL(Object requestBean) {
         calledURL="http://videohub.example/api/v2/feedback/submit";
         // The message goes into the parameter map rather than into the URL, so calledURL stays
         // the bare endpoint.
         requestParams=new HashMap<String,String>();
        FeedBackRequest feedBackRequest=(FeedBackRequest)requestBean;
        requestParams.put("message",feedBackRequest.getMessage());
    }

    @Override
    protected void loadDataByGson() {
        RequestQueue queue= VolleyHelper.getInstance(getContext().getApplicationContext()).getAPIRequestQueue();
        // This constructor form takes requestParams as a fifth argument, where the list loaders
        // use the four-argument form with no map.
        GsonShupinRequest<BasicResult<String>> request=new GsonShupinRequest<BasicResult<String>>(calledURL,new TypeToken<BasicResult<String>>(){}.getType(),listener,errorListener,requestParams);
        enableCache(false);
        queue.add(request);
    }

    /**
     * This override and the two after it only call super and add no behaviour.
     */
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
    @Override
    public Loader<BasicResult<String>> onCreateLoader(int id, Bundle args) {
        return feedBackListener.onCreatedFeedBack(id,args);
    }

    @Override
    public void onLoadFinished(Loader<BasicResult<String>> loader, BasicResult<String> data) {
        // The submission reply is handed to the host unchanged.
        feedBackListener.onFinishFeedBack(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<BasicResult<String>> loader) {

    }
}
