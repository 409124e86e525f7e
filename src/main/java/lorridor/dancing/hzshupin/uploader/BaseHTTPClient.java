/*
 * Sends POST requests through one shared AsyncHttpClient and hands a ResponseData back through a
 * callback. A subclass calls post with a URL, params, a parser and a callback. post stamps the URL
 * and signing map with the instance's fixed timestamp, sets agent, signature cookie and timestamp
 * headers on the client, and sends asynchronously. The response handler keeps one ResponseData
 * across its callbacks: success parses the body, failure records status and error text, and finish
 * delivers whatever is held.
 */
package lorridor.dancing.hzshupin.uploader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.HttpInfo;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.ParseException;

import lorridor.dancing.hzshupin.DancingApplication;
import lorridor.dancing.hzshupin.network.CommonHttpHeadInfo;
import lorridor.dancing.hzshupin.statistics.NetworkInformation;
import lorridor.dancing.hzshupin.utils.LorriDorLog;

public abstract class BaseHTTPClient {

    private static final String PATH = "";
    private static final String PARAM_KEY_FILE = "avatar";
    protected AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Set once when the instance is built, not per request, so every call through one instance
     * sends the same sig_time in the URL, the header and the signing map.
     */
    protected final String SIG_TIME = String.valueOf(System.currentTimeMillis());

    private String getToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences("tv.lorridor.xml", Context.MODE_PRIVATE);
        return sp.getString("token", "");
    }

    /**
     * 统一请求接口 *
     */
    protected void post(String relativeUrl, RequestParams params,
                        final IParser iParse, final INetCallBack callback, Map<String, String> signMap) {
        // A null map is replaced; a caller's map is written to, so the sig_time entry remains in
        // it after the call.
        if (signMap == null) {
            signMap = new HashMap<>();
        }
        signMap.put("sig_time", SIG_TIME);
        LorriDorLog.i("BaseHTTPClient", relativeUrl);
        LorriDorLog.i("BaseHTTPClient", params.toString());
        // Adds sig_time as a query parameter; with SIG_TIME 1234, a/b becomes a/b?sig_time=1234
        // and a?x=1 becomes a?x=1&sig_time=1234.
        String absoluteURL = relativeUrl.contains("?") ? relativeUrl + "&sig_time=" + SIG_TIME : relativeUrl + "?sig_time=" + SIG_TIME;
        Header[] headers = null;
        if (!TextUtils.isEmpty(PATH)) {
            Header header = new Header() {
                @Override
                public String getName() {
                    return "token";
                }

                @Override
                public String getValue() {
                    return PATH;
                }

                @Override
                public HeaderElement[] getElements() throws ParseException {
                    return new HeaderElement[0];
                }
            };
            headers = new Header[1];
            headers[0] = header;
        }
        Context context = DancingApplication.getInstance().getApplicationContext();

        final String USER_AGENT = "LorriDor/" + CommonHttpHeadInfo.getInstance().getAppVersion_HttpHeadInfo() + " API/" + CommonHttpHeadInfo.getInstance()
                .getApiVersion_HttpHeadInfo()
                + " Platform/Android Station/0 Channel/" + CommonHttpHeadInfo.getInstance().getChannelID_HttpHeadInfo() + " NetType/" +
                NetworkInformation.getNetWorkType();

        // Headers go on the shared client, so they also apply to later requests from it; the
        // cookie is computed from signMap after sig_time was added.
        client.addHeader("User-agent", USER_AGENT);
        client.addHeader("Cookie", HttpInfo.getRequestSign(context, signMap));
        client.addHeader("sig_time", SIG_TIME);

        // The callback is called once, in onFinish, which runs after onSuccess or onFailure.
        client.post(null, absoluteURL, headers, params, null, new AsyncHttpResponseHandler() {
            // Held across this handler's callbacks; it stays null when a request succeeds with no
            // parser, or when the parser returns null.
            ResponseData res = null;

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                LorriDorLog.d("BaseHTTPClient onSuccess", "status" + statusCode);
                // Decoded with the platform default charset.
                String content = new String(responseBody);
                if (Looper.myLooper() == Looper.getMainLooper()) {
                }
                if (null != iParse) {
                    res = iParse.parse(statusCode, headers, content);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {

                LorriDorLog.d("BaseHTTPClient onFailure", "status" + statusCode
                        + "Throwable" + error);
                if (res == null) {
                    // Reuses a result set by an earlier parse if there is one, otherwise creates
                    // an empty one before writing the status and error text.
                    res = new ResponseData();
                }
                res.setCode(statusCode);
                res.setMsg(error.toString());
            }

            @Override
            public void onFinish() {
                super.onFinish();

                if (res != null && res.getCode() != 0) {
                }

                // Skipped when the worker thread was interrupted, so such a request reports
                // nothing to the caller.
                if (callback != null && !Thread.currentThread().isInterrupted()) {
                    callback.onFinish(res);
                }
            }
        });

    }

    protected RequestParams addImageParam(RequestParams requestParams, String path) {
        try {
            File file = new File(path);
            // Adds the file under the avatar key; if this throws, the error is swallowed and the
            // params go back without the file, so the request is still sent.
            requestParams.put(PARAM_KEY_FILE, file);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        return requestParams;
    }

    protected class DefaultParser implements IParser {
        @Override
        public ResponseData parse(int statusCode, Header[] headers, String content) {
            ResponseData res = null;
            Gson gson = new Gson();
            try {
                // Gson returns null for empty content, so callers can get null as well as an empty
                // result for malformed JSON.
                res = gson.fromJson(content, ResponseData.class);
            } catch (JsonSyntaxException e) {
                res = new ResponseData();
                e.printStackTrace();
            }
            return res;
        }
    }
}
