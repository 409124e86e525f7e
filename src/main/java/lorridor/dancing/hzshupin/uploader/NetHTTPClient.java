/*
 * Offers one lazily created instance whose two methods send POST requests through the base client,
 * each with its own inline JSON parser. Each parser logs the body and maps malformed JSON to an
 * empty ResponseData. Any other exception makes the parser return null. Because there is one
 * instance, its sig_time and shared client stay the same for as long as that instance lives.
 */
package lorridor.dancing.hzshupin.uploader;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;

import lorridor.dancing.hzshupin.utils.LorriDorLog;

public class NetHTTPClient extends BaseHTTPClient {

    private static NetHTTPClient sTaskFactory;

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized NetHTTPClient getInstance() {
        if (sTaskFactory == null) {
            sTaskFactory = new NetHTTPClient();
        }
        return sTaskFactory;
    }

    private NetHTTPClient() {
    }


    /**
     * 更新头像 *
     */
    public void updateAvatar(String path, final INetCallBack callBack, Map<String, String> map) {
        // Posts to a fixed address with the file at path attached under the avatar key; if the
        // file cannot be added, the request is still sent without it.
        post("https://api.dance-app.example/api/v2/account/updateAvatar", addImageParam(new RequestParams(), path), new IParser() {
            @Override
            public ResponseData parse(int statusCode, Header[] headers, String content) {
                Gson gson = new Gson();
                LorriDorLog.i("json", content);
                ResponseData res = null;
                try {
                    res = gson.fromJson(content, ResponseData.class);
                } catch (JsonSyntaxException e) {
                    res = new ResponseData();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return res;
            }
        }, callBack, map);
    }

    /**
     * 发表新Tweet **
     */
    public void sendNewTweet(String url, RequestParams params, final INetCallBack callBack, Map<String, String> map) {
        // The caller supplies the full URL and params; sig_time is still appended to that URL.
        post(url, params, new IParser() {
            @Override
            public ResponseData parse(int statusCode, Header[] headers, String content) {
                LorriDorLog.i("json", content);
                Gson gson = new Gson();
                ResponseData res = null;
                try {
                    res = gson.fromJson(content, ResponseData.class);
                } catch (JsonSyntaxException e) {
                    res = new ResponseData();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return res;
            }
        }, callBack, map);
    }

}
