/*
 * Fetches a paged list of lesson video summaries over Volley and hands the parsed result to a
 * listener. setLoaderURL turns a VideoListRequestBean into the request URL kept in calledURL, and
 * loadDataByGson later sends that URL, so the URL must be set before a load runs. The class also
 * serves as its own LoaderManager callbacks: creation and finish events go to the
 * VideoLessonCallbackListener given at construction, so that listener must be non-null whenever
 * this object is registered with a LoaderManager.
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

import java.lang.reflect.Type;

import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.request.VideoListRequestBean;

public class VideoLessonLoader extends BaseGsonLoader<BasicResult<BasicListModel<SummaryModel>>> implements LoaderManager.LoaderCallbacks<BasicResult<BasicListModel<SummaryModel>>>
{

   /**
    * Set only by the constructors; every forwarded LoaderManager event goes through it.
    */
   private VideoLessonCallbackListener mVideoLessonCallbackListener;

   /**
    * Lets the caller build the loader and consume its result without subclassing this class.
    */
   public interface VideoLessonCallbackListener
   {

      public abstract void onFinishCallBack(
               Loader<BasicResult<BasicListModel<SummaryModel>>> loader,
               BasicResult<BasicListModel<SummaryModel>> result);

      /**
       * Must return the loader that the LoaderManager will run for this id.
       */
      public abstract VideoLessonLoader onCreatedCallback(int id, Bundle args);
   }

   @Override
   public void setCacheFileName()
   {
      // Inherited field; this loader's cache file name.
      cacheFileName = "video_lesson.cache";
   }

   @Override
   public void setLoaderURL(Object param)
   {

      // Reset to the bare lesson video-list endpoint on each call, so query parameters from an
      // earlier call are not carried over.
      calledURL = "http://api.example/api/v2/lesson/videoList";

      CommonUrlBuilder urlBuilder = new CommonUrlBuilder(calledURL);

      // The param must be a VideoListRequestBean: any other type throws ClassCastException, and
      // null throws NullPointerException at the first getter.
      VideoListRequestBean videoRequestBean = (VideoListRequestBean) param;
      // itemId and sort are optional and are left off the query when null, while offset and limit
      // are always sent; for example, offset 20 and limit 10 become offset=20 and limit=10.
      if (videoRequestBean.getItemId() != null)
      {
         urlBuilder.put("itemId", videoRequestBean.getItemId());
      }
      urlBuilder.put("offset", String.valueOf(videoRequestBean.getOffset()));
      urlBuilder.put("limit", String.valueOf(videoRequestBean.getLimit()));
      if (videoRequestBean.getSort() != null)
      {
         urlBuilder.put("sort", videoRequestBean.getSort());
      }

      // Replaces the bare endpoint with the full URL that loadDataByGson sends.
      calledURL = urlBuilder.toUrl();
   }

   public VideoLessonLoader(Context context, VideoLessonCallbackListener listener)
   {
      super(context);
      mVideoLessonCallbackListener = listener;
   }
   
   public VideoLessonLoader(Context context, VideoLessonCallbackListener listener, VideoListRequestBean requestBean)
   {
      super(context, requestBean);
      mVideoLessonCallbackListener = listener;
   }

   @Override
   public int getCurrentPage()
   {
      return super.getCurrentPage();
   }

   @Override
   public void setProgressNotifiable(ProgressNotifiable progressNotifiable)
   {
      super.setProgressNotifiable(progressNotifiable);
   }

   @Override
   protected boolean dataExists()
   {
      return super.dataExists();
   }

   @Override
   protected void onStartLoading()
   {
      super.onStartLoading();
   }

   @Override
   protected void onForceLoad()
   {
      super.onForceLoad();
   }

   @Override
   protected void loadDataByGson()
   {
      RequestQueue queue = VolleyHelper.getInstance(getContext().getApplicationContext()).getAPIRequestQueue();
      // A TypeToken subclass keeps the full generic type that erasure would otherwise drop, so
      // Gson can build the nested BasicResult, BasicListModel and SummaryModel objects.
      Type mType = new TypeToken<BasicResult<BasicListModel<SummaryModel>>>(){}.getType();

      // listener and errorListener come from the base class and receive the parsed result or the
      // failure.
      GsonShupinRequest<BasicResult<BasicListModel<SummaryModel>>> request = new GsonShupinRequest<BasicResult<BasicListModel<SummaryModel>>>(calledURL, mType, listener, errorListener);
      enableCache(false);

      queue.add(request);
   }

   @Override
   public Loader<BasicResult<BasicListModel<SummaryModel>>> onCreateLoader(
            int id, Bundle args)
   {
      // Creation is left entirely to the listener, so it decides which loader runs for the id.
      return mVideoLessonCallbackListener.onCreatedCallback(id, args);
   }

   @Override
   public void onLoadFinished(
            Loader<BasicResult<BasicListModel<SummaryModel>>> loader,
            BasicResult<BasicListModel<SummaryModel>> result)
   {
      // Passes the result on unchanged; nothing is kept here.
      mVideoLessonCallbackListener.onFinishCallBack(loader, result);
   }

   /**
    * Nothing to release, because no reference to the result is held.
    */
   @Override
   public void onLoaderReset(
            Loader<BasicResult<BasicListModel<SummaryModel>>> loader)
   {
   }

   

}
