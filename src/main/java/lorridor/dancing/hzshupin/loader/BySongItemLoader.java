/*
 * Fetches a paged list of summaries from the by-song item endpoint and queues the Gson request on
 * the shared Volley API queue. Results reach the inherited listener and errorListener.
 * loadDataByGson sends the URL that setLoaderURL built, so setLoaderURL has to run first.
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

public class BySongItemLoader extends BaseGsonLoader<BasicResult<BasicListModel<SummaryModel>>> {

    public BySongItemLoader(Context context, VideoListRequestBean requestBean) {
        super(context, requestBean);
    }

    @Override
    public void setCacheFileName() {
        cacheFileName="item_bysong.cache";
    }

    @Override
    public void setLoaderURL(Object requestBean) {
        calledURL="http://videohub.example/api/v2/item/getListBySong";
        CommonUrlBuilder builder=new CommonUrlBuilder(calledURL);
        VideoListRequestBean videoListRequestBean=(VideoListRequestBean)requestBean;
        // The item id is sent under the key id, where the board item loader uses itemId; a null id
        // leaves the key out.
        if(videoListRequestBean.getItemId()!=null){
            builder.put("id",videoListRequestBean.getItemId());
        }
        // Paging values are always appended: offset 0 and limit 20 give offset=0 and limit=20.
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
        // The anonymous TypeToken captures the full generic type, so Gson produces typed
        // SummaryModel elements rather than plain maps.
        GsonShupinRequest<BasicResult<BasicListModel<SummaryModel>>> request=new GsonShupinRequest<BasicResult<BasicListModel<SummaryModel>>>(calledURL,new TypeToken<BasicResult<BasicListModel<SummaryModel>>>(){}.getType(),listener,errorListener);
        enableCache(false);
        queue.add(request);
    }
}
