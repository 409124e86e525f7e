/*
 * A Volley request that turns a JSON response into an object of the given type with Gson. For POST
 * requests it adds a sig_time parameter, and for every request it sends a User-agent built from
 * CommonHttpHeadInfo values, a Cookie signature and sig_time as headers. While parsing, it can
 * write the raw body to a cache file and stores any token found in Set-Cookie before delivering
 * the result to the listener.
 */
package lorridor.dancing.hzshupin.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ShupinRequest;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.HttpInfo;

import lorridor.dancing.hzshupin.model.LoginRequestModel;
import lorridor.dancing.hzshupin.statistics.NetworkInformation;
import lorridor.dancing.hzshupin.utils.LorriDorLog;
import lorridor.dancing.hzshupin.utils.Utils;

public class GsonShupinRequest<T> extends ShupinRequest<T> {
	private final Gson gson = new Gson();
	private final Type type;
	private final Map<String, String> params;
	private final Response.Listener<T> listener;
	private Context mContext;
	private String cacheFilePath;

    private  static  final  String COOKIE = "Set-Cookie";

	/**
	 * Make a request and return a parsed object from JSON.
	 *
	 * @param url
	 *            URL of the request to make
	 * @param type
	 *            Relevant class object, for Gson's reflection
	 * @param params
	 *            Map of request parameters
	 */
	public GsonShupinRequest(int method, String url, Type type, Map<String, String> params,
			Response.Listener<T> listener, Response.ErrorListener errorListener,Context context) {
		// A null error listener is replaced by the shared static one, which only logs.
		super(method, url, (errorListener == null ? GsonShupinRequest.errorListener : errorListener));
		this.type = type;

		// On POST the caller's map receives sig_time; it is created when null, so getParams never
		// returns null for POST.
		if (getMethod() == Method.POST) {
			if (params == null) {
				params = new HashMap<String, String>();
			}
			params.put("sig_time", SIG_TIME);
		}

		this.params = params;
		this.listener = listener;
		mContext = context;

	}

	/**
	 * Asks for each response body to be written to this file, which a loader reads back when a
	 * later request fails.
	 */
	public void setCacheNeed(String cacheFilePath) {
		this.cacheFilePath = cacheFilePath;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();

        // Gives e.g. "LorriDor/1.0 API/2.1 Platform/Android Station/0 Channel/<id>
        // NetType/<type>".
        String USER_AGENT = "LorriDor" + "/" +
                CommonHttpHeadInfo.getInstance().getAppVersion_HttpHeadInfo() + " " +
                "API" + "/" +
                CommonHttpHeadInfo.getInstance().getApiVersion_HttpHeadInfo() + " " +
                "Platform" + "/" +
                "Android" + " " +
                "Station" + "/" +
                "0" + " " +
                "Channel" + "/" +
                CommonHttpHeadInfo.getInstance().getChannelID_HttpHeadInfo() + " " +
				"NetType" + "/" +
				NetworkInformation.getNetWorkType();

        headers.put("User-agent", USER_AGENT);
        
        // POST signs the body parameters, since sig_time lives there; other methods sign the URL.
        if ( getMethod() == Method.POST ) {
        	headers.put("Cookie", HttpInfo.getRequestSign(mContext, getParams()));
        } else {
        	headers.put("Cookie", HttpInfo.getRequestSign(mContext, getUrl()));
        }
        headers.put("sig_time", SIG_TIME);
        
        return headers;
    }
	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> returnData;
		try {
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			LorriDorLog.d("GsonRequest", "calledUrl: " + getUrl());
			LorriDorLog.d("GsonRequest", "response json:" + json);
			// The cache is written before Gson parses, so a body that later fails to parse is
			// still saved.
			if (cacheFilePath != null) {
				writeCache(json);
			}
			String cookie = response.headers.get(COOKIE);
			if (cookie != null) {
				// Each ';'-separated segment is checked, so a token can appear in any segment of
				// the header.
				String[] cookies = cookie.split(";");
				for (String c : cookies) {
					// a deleted token is replaced by a freshly generated initial token
					if (c.startsWith("token=deleted")) {
						Utils.saveToken(LoginRequestModel.getInstance().generateInitToken(mContext));

                    } else if (c.startsWith("token=")) {
                        // Only the "token=" prefix is stripped: "token=abc" saves "abc".
                        Utils.saveToken(c.replace("token=", ""));

                    }
				}
			}

			long tstart = System.currentTimeMillis();
			T result = gson.fromJson(json, type);
			long tEnd = System.currentTimeMillis();
			LorriDorLog.d("GsonRequest", "fromJson take time in ms: "
					+ (tEnd - tstart));
			returnData = Response.success(result,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			returnData =  Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			returnData =  Response.error(new ParseError(e));
		}

		return returnData;
	}

	/**
	 * Each call overwrites the file with the latest UTF-8 body; a write failure is only printed.
	 */
	private void writeCache(String json) {
		try {
			FileOutputStream out = new FileOutputStream(cacheFilePath);
			out.write(json.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected static Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
            LorriDorLog.d(this.getClass().getSimpleName(), "onErrorResponse error:" + error.toString());
		}
	};
}
