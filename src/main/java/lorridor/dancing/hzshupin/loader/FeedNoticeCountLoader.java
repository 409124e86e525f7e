/*
 * Requests a notice count from the tweet noticeCount endpoint for a given offsetId and passes the
 * parsed BasicResult of TeamNoticeCountModel to a listener. The itemId given to the two-argument
 * constructor is handed to BaseGsonLoader as the request. setLoaderURL turns that value into the
 * offsetId parameter, and loadDataByGson queues the Volley request with the inherited listeners.
 * The loader doubles as its own LoaderManager callbacks object, forwarding creation and results to
 * the FeedNoticeCountListener.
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

import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.TeamNoticeCountModel;

public class FeedNoticeCountLoader extends
        BaseGsonLoader<BasicResult<TeamNoticeCountModel>> implements
        LoaderManager.LoaderCallbacks<BasicResult<TeamNoticeCountModel>> {

    /**
     * Null when the one-argument constructor is used.
     */
    private FeedNoticeCountListener mFeedNoticeCountListener;

    /**
     * Sets neither a listener nor a request, so onCreateLoader and onLoadFinished throw
     * NullPointerException on a loader made this way.
     */
    public FeedNoticeCountLoader(Context context) {
        super(context);
    }

    /**
     * itemId is the request value that setLoaderURL sends as offsetId.
     */
    public FeedNoticeCountLoader(Context context, String itemId,
            FeedNoticeCountListener getTeamInfoListener) {
        super(context, itemId);
        mFeedNoticeCountListener = getTeamInfoListener;
    }

    /**
     * This override and the four after it only call the BaseGsonLoader versions.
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

    @Override
    protected void loadDataByGson() {
        RequestQueue queue = VolleyHelper.getInstance(
                getContext().getApplicationContext()).getAPIRequestQueue();
        // Gson parses the response into BasicResult<TeamNoticeCountModel> through the type
        // captured by the TypeToken subclass.
        GsonShupinRequest<BasicResult<TeamNoticeCountModel>> gsonRequest = new GsonShupinRequest<BasicResult<TeamNoticeCountModel>>(
                calledURL,
                new TypeToken<BasicResult<TeamNoticeCountModel>>() {
                }.getType(), listener, errorListener);

        enableCache(false);
        queue.add(gsonRequest);
    }

    @Override
    public Loader<BasicResult<TeamNoticeCountModel>> onCreateLoader(int id,
            Bundle args) {
        // The listener decides which loader LoaderManager runs for this id.
        return mFeedNoticeCountListener.onCreatedFeedNoticeCount(id, args);
    }

    @Override
    public void onLoadFinished(
            Loader<BasicResult<TeamNoticeCountModel>> loader,
            BasicResult<TeamNoticeCountModel> data) {
        mFeedNoticeCountListener.onFinishFeedNoticeCount(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<BasicResult<TeamNoticeCountModel>> loader) {

    }

    public interface FeedNoticeCountListener {
        public FeedNoticeCountLoader onCreatedFeedNoticeCount(int id,
                Bundle args);

        public void onFinishFeedNoticeCount(
                Loader<BasicResult<TeamNoticeCountModel>> loader,
                BasicResult<TeamNoticeCountModel> data);

        /**
         * This initialiser takes no argument, unlike the page-taking initialisers of the other
         * listener interfaces here.
         */
        public void initFeedNoticeCountLoader();
    }

    @Override
    public void setCacheFileName() {
        cacheFileName = "noticeCount.cache";
    }

    @Override
    public void setLoaderURL(Object req) {
        calledURL = "http://api.example/api/v2/tweet/noticeCount";
        CommonUrlBuilder commonUrl = new CommonUrlBuilder(calledURL);
        // String.valueOf turns any request value into a string: the id "120" is sent unchanged as
        // offsetId, and a null request becomes "null".
        commonUrl.put("offsetId", String.valueOf(req));
        calledURL = commonUrl.toUrl();
    }

}
