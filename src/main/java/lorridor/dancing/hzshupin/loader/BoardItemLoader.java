/*
 * Builds a paged request for the board item endpoint and queues it on the shared Volley API queue,
 * with the reply parsed by Gson into a result that wraps a list of summaries. setLoaderURL turns
 * the request bean into the finished calledURL, and loadDataByGson sends whatever calledURL holds,
 * so the URL must be built first.
 */
package lorridor.dancing.hzshupin.loader;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;

import org.apache.cordova.network.CommonUrlBuilder;

import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.request.VideoListRequestBean;

public class BoardItemLoader extends BaseGsonLoader<BasicResult<BasicListModel<SummaryModel>>>{

    public BoardItemLoader(Context context, VideoListRequestBean requestBean) {
        super(context, requestBean);
    }

    @Override
    public void setCacheFileName() {
        cacheFileName="item_board.cache";
    }

    @Override
    public void setLoaderURL(Object requestBean) {
        // The base address is stored first so the builder can start from it; calledURL is then
        // overwritten with the full URL.
        calledURL="http://videohub.example/api/v2/board/item";
        CommonUrlBuilder builder=new CommonUrlBuilder(calledURL);
        VideoListRequestBean videoListRequestBean=(VideoListRequestBean)requestBean;
        // The item filter is optional: a null itemId leaves the key out.
        if(videoListRequestBean.getItemId()!=null){
            builder.put("itemId",videoListRequestBean.getItemId());
        }
        // Paging is always sent: offset 20 and limit 10 add offset=20 and limit=10.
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
        // The anonymous TypeToken subclass keeps the full nested generic type, so Gson builds each
        // list element as a SummaryModel.
        GsonShupinRequest<BasicResult<BasicListModel<SummaryModel>>> request=new GsonShupinRequest<BasicResult<BasicListModel<SummaryModel>>>(calledURL,new TypeToken<BasicResult<BasicListModel<SummaryModel>>>(){}.getType(),listener,errorListener);
        enableCache(false);
        queue.add(request);
    }
}
