/*
 * Loads one page of notifications from the API and delivers the parsed list result to a
 * NoticeListListener. A NoticeListRequest supplies the offset and limit, which setLoaderURL writes
 * into calledURL as query parameters. loadDataByGson then queues a Volley request that parses the
 * reply into a list of NotificationModel. The loader is its own LoaderCallbacks and forwards
 * creation and completion to the listener.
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
import lorridor.dancing.hzshupin.model.NotificationModel;
import lorridor.dancing.hzshupin.request.NoticeListRequest;

public class NoticeListLoader extends BaseGsonLoader<BasicResult<BasicListModel<NotificationModel>>> implements LoaderManager.LoaderCallbacks<BasicResult<BasicListModel<NotificationModel>>> {

	private NoticeListListener noticeListListener;

	public NoticeListLoader(Context context, NoticeListListener listListener, NoticeListRequest listRequest) {
		super(context, listRequest);
		noticeListListener = listListener;
	}

	@Override
	public void setCacheFileName() {
		cacheFileName = "notice_list.cache";
	}

	@Override
	public void setLoaderURL(Object paramObj) {
		calledURL = "http://api.videoapp.example/api/v2/account/noticeList";

		CommonUrlBuilder urlBuilder = new CommonUrlBuilder(calledURL);
		NoticeListRequest noticeListRequest = (NoticeListRequest) paramObj;
		// Both paging values are always sent as decimal text. For example, offset 20 with limit 10
		// adds the strings "20" and "10", and nothing checks for zero or negative values.
		urlBuilder.put("offset", String.valueOf(noticeListRequest.getOffset()));
		urlBuilder.put("limit", String.valueOf(noticeListRequest.getLimit()));
		calledURL = urlBuilder.toUrl();
	}

	@Override
	protected void loadDataByGson() {
		RequestQueue queue = VolleyHelper.getInstance(getContext().getApplicationContext()).getAPIRequestQueue();
		// The TypeToken subclass keeps the nested generic type at run time, so the parser can
		// build BasicListModel<NotificationModel> with typed elements.
		Type type = new TypeToken<BasicResult<BasicListModel<NotificationModel>>>() {
		}.getType();

		GsonShupinRequest<BasicResult<BasicListModel<NotificationModel>>> stringRequest = new GsonShupinRequest<BasicResult<BasicListModel<NotificationModel>>>(calledURL, type, this.listener, this.errorListener);
		enableCache(false);
		queue.add(stringRequest);
	}


	@Override
	public Loader<BasicResult<BasicListModel<NotificationModel>>> onCreateLoader(int id, Bundle args) {
		return noticeListListener.onCreatedNoticeList(id, args);
	}

	@Override
	public void onLoadFinished(Loader<BasicResult<BasicListModel<NotificationModel>>> loader, BasicResult<BasicListModel<NotificationModel>> data) {
		noticeListListener.onFinishNoticeList(loader, data);
	}

	@Override
	public void onLoaderReset(Loader<BasicResult<BasicListModel<NotificationModel>>> loader) {
	}

	public interface NoticeListListener {
		/**
		 * This init method takes the offset of the page to load, unlike the other listeners' init
		 * methods, which take no arguments.
		 */
		void initNoticeListLoader(int offset);

		NoticeListLoader onCreatedNoticeList(int id, Bundle args);

		void onFinishNoticeList(Loader<BasicResult<BasicListModel<NotificationModel>>> loader, BasicResult<BasicListModel<NotificationModel>> result);
	}

}
