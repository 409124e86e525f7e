/*
 * Loads the album home summary with Gson over the shared Volley API queue, and also serves as the
 * LoaderManager callbacks and the Volley error listener for that load. Loader creation and
 * finished results are forwarded to a ChannelHomeCallbackListener supplied by the host. The
 * request is given a cache file in the app cache directory, and on failure onErrorResponse reads
 * that same file back, so both sides build the path from cacheFileName. A failure still delivers a
 * result, whose code records the kind of error.
 */
package lorridor.dancing.hzshupin.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.net.UnknownHostException;

import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.utils.LorriDorLog;

public class ChannelHomeLoader extends BaseGsonLoader<BasicResult<SummaryModel>> implements LoaderManager.LoaderCallbacks<BasicResult<SummaryModel>>,Response.ErrorListener{
    /**
     * Contract for the host: it creates the loader, receives the finished data and starts the
     * load; this class calls only the first two methods.
     */
    public interface ChannelHomeCallbackListener{
        ChannelHomeLoader onCreatedChannelHome(int id, Bundle args);
        void onFinishChannelHome(Loader<BasicResult<SummaryModel>> loader, BasicResult<SummaryModel> data);
        void initChannelHomeLoader();
    }
    private ChannelHomeCallbackListener channelHomeCallbackListener;

    @Override
    public void setCacheFileName() {
        cacheFileName="album_home.cache";
    }

    @Override
    public void setLoaderURL(Object requestBean) {
        // The home endpoint takes no parameters, which is why the constructor passes a null
        // request bean and this method ignores its argument.
        calledURL="http://videohub.example/api/v2/album/home";
    }

    public ChannelHomeLoader(Context context,ChannelHomeCallbackListener chcl) {
        super(context, null);
        channelHomeCallbackListener=chcl;
    }

    /**
     * This override and the ones that follow only call super and add no behaviour.
     */
    @Override
    public int getCurrentPage() {
        return super.getCurrentPage();
    }

    @Override
    public void setProgressNotifiable(ProgressNotifiable pn) {
        super.setProgressNotifiable(pn);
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
        RequestQueue queue= VolleyHelper.getInstance(getContext().getApplicationContext()).getAPIRequestQueue();
        // This loader is passed as the error listener instead of the inherited errorListener, so
        // failures go through onErrorResponse below.
        GsonShupinRequest<BasicResult<SummaryModel>> request=new GsonShupinRequest<BasicResult<SummaryModel>>(calledURL,new TypeToken<BasicResult<SummaryModel>>(){}.getType(),listener,this);
        // This cache path is the exact path read back in onErrorResponse; if one changes without
        // the other, the fallback reads a different file.
        request.setCacheNeed(getContext().getCacheDir()+ File.separator+cacheFileName);
        queue.add(request);

    }

    @Override
    public Loader<BasicResult<SummaryModel>> onCreateLoader(int id, Bundle args) {
        return channelHomeCallbackListener.onCreatedChannelHome(id, args);
    }

    @Override
    public void onLoadFinished(Loader<BasicResult<SummaryModel>> loader, BasicResult<SummaryModel> data) {
        channelHomeCallbackListener.onFinishChannelHome(loader, data);
    }

    /**
     * The class keeps no reference to the data, so a reset has nothing to clear.
     */
    @Override
    public void onLoaderReset(Loader<BasicResult<SummaryModel>> loader) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        LorriDorLog.d(getClass().getSimpleName(),"onErrorResponse error:"+error.toString());
        // Codes come from the error's cause: NoConnectionError or UnknownHostException gives 2,
        // ServerError 4 and TimeoutError 1. Any other cause keeps the default 5, and so does a
        // null cause, since instanceof on null is false.
        int error_code=5;
        if(error.getCause() instanceof NoConnectionError||error.getCause() instanceof UnknownHostException){
            error_code=2;
        }else if(error.getCause() instanceof ServerError){
            error_code=4;
        }else if(error.getCause() instanceof TimeoutError){
            error_code=1;
        }

        // fall back to the cached response, tagged with the error code
        if(mEnableCache&&readCacheFromFile(getContext().getCacheDir()+File.separator+ cacheFileName).length()>0){
            BasicResult<SummaryModel> data=null;
            // The cached reply keeps its content but takes the current error code; if the cached
            // text is not valid JSON, a bare result with code 4 is delivered instead of the
            // computed code.
            try{
                data = gson.fromJson(readCacheFromFile(getContext().getCacheDir() + File.separator + cacheFileName).toString(), new TypeToken<BasicResult<SummaryModel>>() {
                }.getType());
                data.setCode(error_code);
                deliverResult(data);
            }catch(JsonSyntaxException e){
                data=new BasicResult<SummaryModel>();
                data.setCode(4);
                deliverResult(data);
            }

        }else{
            BasicResult<SummaryModel> data=new BasicResult<SummaryModel>();
            data.setCode(error_code);
            deliverResult(data);
        }
    }
}
