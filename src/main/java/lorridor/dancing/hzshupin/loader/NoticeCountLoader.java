/*
 * Asks the API for a notice count, optionally from a given offset id, and passes the parsed
 * NoticeCountModel result to a NoticeCountListener. setLoaderURL builds calledURL from a
 * NoticeCountRequest, and loadDataByGson queues a Volley request for it, parsing the reply with a
 * TypeToken. As its own LoaderCallbacks, the loader forwards onCreateLoader and onLoadFinished to
 * the listener and ignores resets.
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

import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.NoticeCountModel;
import lorridor.dancing.hzshupin.request.NoticeCountRequest;
import lorridor.dancing.hzshupin.utils.StringUtil;

public class NoticeCountLoader extends BaseGsonLoader<BasicResult<NoticeCountModel>> implements LoaderManager.LoaderCallbacks<BasicResult<NoticeCountModel>> {

	private NoticeCountListener noticeCountListener;

	public NoticeCountLoader(Context context, NoticeCountListener countListener, NoticeCountRequest countRequest) {
		super(context, countRequest);
		noticeCountListener = countListener;
	}

	@Override
	public void setCacheFileName() {
		cacheFileName = "notice_count.cache";
	}

	@Override
	public void setLoaderURL(Object paramObj) {
		calledURL = "http://api.videoapp.example/api/v2/account/noticeCount";

		CommonUrlBuilder urlBuilder = new CommonUrlBuilder(calledURL);
		// A paramObj of any other type throws ClassCastException here.
		NoticeCountRequest noticeCountRequest = (NoticeCountRequest) paramObj;
		// The offsetId parameter is added only when StringUtil.isBlank reports it is not blank.
		// For example, an id of "42" adds an offsetId of 42, while a blank id leaves the URL with
		// no query parameter at all.
		if (!StringUtil.isBlank(noticeCountRequest.getOffsetId())) {
			urlBuilder.put("offsetId", noticeCountRequest.getOffsetId());
		}
		// toUrl replaces calledURL with the built URL, which loadDataByGson later reads, so this
		// method has to run first.
		calledURL = urlBuilder.toUrl();
	}

	@Override
	protected void loadDataByGson() {
		RequestQueue queue = VolleyHelper.getInstance(getContext().getApplicationContext()).getAPIRequestQueue();
		Type type = new TypeToken<BasicResult<NoticeCountModel>>() {
		}.getType();

		GsonShupinRequest<BasicResult<NoticeCountModel>> stringRequest = new GsonShupinRequest<BasicResult<NoticeCountModel>>(calledURL, type, this.listener, this.errorListener);
		enableCache(false);
		queue.add(stringRequest);
	}


	@Override
	public Loader<BasicResult<NoticeCountModel>> onCreateLoader(int id, Bundle args) {
		return noticeCountListener.onCreatedNoticeCount(id, args);
	}

	@Override
	public void onLoadFinished(Loader<BasicResult<NoticeCountModel>> loader, BasicResult<NoticeCountModel> data) {
		noticeCountListener.onFinishNoticeCount(loader, data);
	}

	@Override
	public void onLoaderReset(Loader<BasicResult<NoticeCountModel>> loader) {
	}

	public interface NoticeCountListener {
		void initGetNoticeCountLoader();

		NoticeCountLoader onCreatedNoticeCount(int id, Bundle args);

		void onFinishNoticeCount(Loader<BasicResult<NoticeCountModel>> loader, BasicResult<NoticeCountModel> result);
	}

}
