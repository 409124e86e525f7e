/*
 * Fetches a paged song board list with Gson over the shared Volley API queue and handles its own
 * request failures. setLoaderURL builds calledURL from the VideoListRequestBean, and
 * loadDataByGson queues the request with this loader as the error listener. onErrorResponse turns
 * any failure into a new result that carries a numeric code, so the receiver gets a result on
 * failure too.
 */
package lorridor.dancing.hzshupin.loader;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;

import java.net.UnknownHostException;

import org.apache.cordova.network.CommonUrlBuilder;

import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.request.VideoListRequestBean;
import lorridor.dancing.hzshupin.utils.LorriDorLog;

public class DancingMusicLoader extends BaseGsonLoader<BasicResult<BasicListModel<SummaryModel>>> implements Response.ErrorListener {
    public DancingMusicLoader(Context context, VideoListRequestBean requestBean) {
        super(context, requestBean);
    }

    @Override
    public void setCacheFileName() {
        cacheFileName="dancing_music_list.cache";
    }

    @Override
    public void setLoaderURL(Object requestBean) {
        calledURL="http://videohub.example/api/v2/board/song";
        CommonUrlBuilder builder=new CommonUrlBuilder(calledURL);
        VideoListRequestBean videoListRequestBean=(VideoListRequestBean)requestBean;
        // itemId and sort are added only when non-null, while offset and limit are always sent.
        if(videoListRequestBean.getItemId()!=null){
            builder.put("itemId",videoListRequestBean.getItemId());
        }
        builder.put("offset",String.valueOf(videoListRequestBean.getOffset()));
        builder.put("limit",String.valueOf(videoListRequestBean.getLimit()));
        if(videoListRequestBean.getSort()!=null){
            builder.put("sort",videoListRequestBean.getSort());
        }

        calledURL=builder.toUrl();
    }

    @Override
    protected void loadDataByGson() {
        RequestQueue queue= VolleyHelper.getInstance(getContext().getApplicationContext()).getAPIRequestQueue();
        // Passing this as the error listener sends failures to onErrorResponse below rather than
        // to the inherited errorListener.
        GsonShupinRequest<BasicResult<BasicListModel<SummaryModel>>> request=new GsonShupinRequest<BasicResult<BasicListModel<SummaryModel>>>(calledURL,new TypeToken<BasicResult<BasicListModel<SummaryModel>>>(){}.getType(),listener,this);
        enableCache(false);
        queue.add(request);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        LorriDorLog.d(getClass().getSimpleName(),"onErrorResponse error:"+error.toString());
        // Codes come from the error's cause, not the error itself: NoConnectionError or
        // UnknownHostException gives 2, ServerError 4 and TimeoutError 1. Any other cause,
        // including a null one, keeps 5.
        int error_code=5;
        if(error.getCause() instanceof NoConnectionError||error.getCause() instanceof UnknownHostException){
            error_code=2;
        }else if(error.getCause() instanceof ServerError){
            error_code=4;
        }else if(error.getCause() instanceof TimeoutError){
            error_code=1;
        }

        // No cache file is read on failure, unlike the album home loader, so the delivered result
        // is freshly built and carries no cached list.
        BasicResult<BasicListModel<SummaryModel>> data=new BasicResult<BasicListModel<SummaryModel>>();
        data.setCode(error_code);
        // The coded result built above is delivered here, so the receiver can read the error code.
        deliverResult(data);
    }

}
