/*
 * Requests a paged summary list from one of two endpoints, chosen by whether the request bean
 * carries an item id, and queues the Gson request on the shared Volley API queue. setLoaderURL
 * must have produced calledURL before loadDataByGson sends it, and replies and failures go to the
 * inherited listener and errorListener.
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

public class BoardTeamLoader extends BaseGsonLoader<BasicResult<BasicListModel<SummaryModel>>> {

    public BoardTeamLoader(Context context, VideoListRequestBean requestBean) {
        super(context, requestBean);
    }

    @Override
    public void setCacheFileName() {
        cacheFileName="team_board.cache";
    }

    @Override
    public void setLoaderURL(Object requestBean) {
        // The same itemId test picks the endpoint here and decides the id parameter below, so the
        // two stay in step: with itemId "7" the call goes to album/contentList with id=7, and with
        // a null itemId it goes to board/team with no id.
        VideoListRequestBean videoListRequestBean=(VideoListRequestBean)requestBean;
        if(videoListRequestBean.getItemId()!=null){
            calledURL="http://videohub.example/api/v2/album/contentList";
        }else {
            calledURL="http://videohub.example/api/v2/board/team";
        }

        CommonUrlBuilder builder=new CommonUrlBuilder(calledURL);
        if(videoListRequestBean.getItemId()!=null){
            builder.put("id",videoListRequestBean.getItemId());
        }
        // offset and limit are sent to both endpoints.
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
        // The TypeToken subclass carries the nested generic type so Gson can build each list
        // element as a SummaryModel.
        GsonShupinRequest<BasicResult<BasicListModel<SummaryModel>>> request=new GsonShupinRequest<BasicResult<BasicListModel<SummaryModel>>>(calledURL,new TypeToken<BasicResult<BasicListModel<SummaryModel>>>(){}.getType(),listener,errorListener);
        enableCache(false);
        queue.add(request);

    }
}
