/*
 * Refreshes a download task's URLs from the item-info API and then starts the download.
 * setDownloadTask must be called before updateDownloadUrl. That method reads the task's target URL
 * and sends a GET through the shared Volley API queue. On code 0 with data, it writes the chosen
 * URL and the list of all node URLs into the task, saves it and hands it to DownloadManager. A
 * network error still starts the download with the task unchanged. A non-zero code or missing data
 * shows a toast and starts nothing.
 */
package lorridor.dancing.hzshupin.download.manage;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.cordova.network.CommonUrlBuilder;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.download.dao.DownloadDbImpl;
import lorridor.dancing.hzshupin.download.dao.DownloadDbInterface;
import lorridor.dancing.hzshupin.download.utils.DownloadLog;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.ItemModel;
import lorridor.dancing.hzshupin.model.MediaVideoNodeModel;
import lorridor.dancing.hzshupin.model.MediaVideoSourceModel;
import lorridor.dancing.hzshupin.network.GsonShupinRequest;
import lorridor.dancing.hzshupin.utils.VideoGetInfo;

public class DownloadInfoUpdate {

	private final static String TAG = DownloadInfoUpdate.class.getSimpleName();
	private DownloadTask downloadTask;

	public DownloadInfoUpdate() {
	}

	public void setDownloadTask(DownloadTask downloadTask) {
		this.downloadTask = downloadTask;
	}

	public void updateDownloadUrl(final Context mContext) {
		Response.Listener<BasicResult<ItemModel>> listener = new Response.Listener<BasicResult<ItemModel>>() {
			@Override
			public void onResponse(BasicResult<ItemModel> response) {
				DownloadLog.i("Code", "Code:" + response.getCode());
				switch (response.getCode()) {
				case 0:
					if (response.getData() != null) {
						ItemModel itemModel = response.getData();
						// The single download URL comes from the node picked by
						// VideoGetInfo.getHigh; if that returns null the task keeps its previous
						// URL.
						MediaVideoSourceModel mediaVideoSourceModel = VideoGetInfo
								.getHigh(itemModel.video.downloadNodes);
						if (mediaVideoSourceModel != null) {
							downloadTask.setDownloadUrl(mediaVideoSourceModel.url);
						}
						
						ArrayList<String> list = new ArrayList<String>();
						// One URL per download node, taken from each node's first source; a null
						// node list gives an empty list.
						for(int i = 0; itemModel.video.downloadNodes != null && i< itemModel.video.downloadNodes.size(); i++){
							MediaVideoNodeModel mediaVideoNodeModel = itemModel.video.downloadNodes.get(i);
							list.add(mediaVideoNodeModel.source.get(0).url);
						}
						downloadTask.setDownloadUrls(list);
						DownloadDbInterface downloadDbInterface = null;
						try {
							downloadDbInterface = new DownloadDbImpl(mContext);
							downloadDbInterface.updateDownloadTask(downloadTask);
						} catch (Exception e) {

						}
						DownloadManager.getInstance(mContext).executeDownload(
								downloadTask);
					} else {
						Toast.makeText(mContext,
								R.string.download_update_url_fail,
								Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					Toast.makeText(mContext,
							R.string.download_update_url_fail,
							Toast.LENGTH_SHORT).show();

					break;
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DownloadLog.d(TAG, "onErrorResponse error:" + error.toString());
				DownloadManager.getInstance(mContext).executeDownload(
						downloadTask);
			}
		};

		// the item id is the part of the target url after the first '='
		String itemId = downloadTask.getTargetUrl().substring(
				downloadTask.getTargetUrl().indexOf("=") + 1);

		// With no '=' in the target URL, indexOf gives -1, so the whole URL becomes the item id;
		// for 'x?itemId=42' the id is '42'.
		CommonUrlBuilder commonUrl = new CommonUrlBuilder(
				"http://api.example/api/v2/item/info");
		commonUrl.put("itemId", itemId);

		RequestQueue requestQueue = VolleyHelper.getInstance(
				mContext.getApplicationContext()).getAPIRequestQueue();
		// TypeToken keeps the generic type so Gson can parse the body into BasicResult of
		// ItemModel.
		Type type = new TypeToken<BasicResult<ItemModel>>() {
		}.getType();
		GsonShupinRequest<BasicResult<ItemModel>> gsonRequest = new GsonShupinRequest<BasicResult<ItemModel>>(
				Method.GET, commonUrl.toUrl().toString(), type, null, listener,
				errorListener, mContext);
		// The listeners run later, when the queue delivers the result; this method returns at
		// once.
		requestQueue.add(gsonRequest);
	}
}
