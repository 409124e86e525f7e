package lorridor.dancing.hzshupin.utils.umengutil;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Map;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.ShareModel;
import lorridor.dancing.hzshupin.network.GsonShupinRequest;
import lorridor.dancing.hzshupin.utils.LorriDorLog;

/**
 * Shares a ShareModel through the Umeng social service to WEIXIN, WEIXIN_CIRCLE, QQ, QZONE and
 * SMS: the get*ShareContent methods make the text each platform shows, postShare posts it there,
 * and a completed share of a model with an id is reported to the share callback with its id and
 * type.
 */
public class UMShareManager {

    /**
     * The model of the share in progress, set by the share dialog or web plugin.
     */
    public static ShareModel mShareModel;

    /**
     * Held for the manager's life, so a manager should not outlive its activity.
     */
    private final Activity mActivity;
    /**
     * Every manager asks for the service under the same descriptor.
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    private UMShareManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * A manager that shares from activity.
     */
    public static UMShareManager getInstance(Activity activity) {
        // Not a singleton: each call makes a new manager bound to the given activity.
        return new UMShareManager(activity);
    }

    /**
     * Title, description and link for a WeChat chat.
     */
    public String getWeiXinShareContent(ShareModel shareModel) {
        return join(shareModel.title, shareModel.desc, shareModel.url);
    }

    /**
     * Title and link for WeChat Moments, which shows no description.
     */
    public String getCircleShareContent(ShareModel shareModel) {
        return join(shareModel.title, shareModel.url);
    }

    /**
     * Title, description and link for a QQ chat.
     */
    public String getQQShareContent(ShareModel shareModel) {
        return join(shareModel.title, shareModel.desc, shareModel.url);
    }

    /**
     * Title, description and link for Qzone.
     */
    public String getQZoneShareContent(ShareModel shareModel) {
        return join(shareModel.title, shareModel.desc, shareModel.url);
    }

    /**
     * Title and link, kept short for a text message.
     */
    public String getSmsShareContent(ShareModel shareModel) {
        return join(shareModel.title, shareModel.url);
    }

    /**
     * Posts content to platform; a completed share is reported, a failed one shows
     * txt_share_error.
     */
    public void postShare(SHARE_MEDIA platform, String content) {
        // The content is set on the service before posting, so this share uses it.
        mController.setShareContent(content);
        mController.postShare(mActivity, platform, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode) {
                // 200 means success; any other code counts as a failure and shows the toast.
                if (eCode == 200) {
                    // Web pages share links of their own, with no id for the callback.
                    if (mShareModel.id != null) {
                        requestShareCallBack();
                    }
                } else {
                    Toast.makeText(mActivity, R.string.txt_share_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reports the share of mShareModel's id and type, and only logs the response code.
     */
    private void requestShareCallBack() {
        Map<String, String> params = new HashMap<String, String>();
        // id and type go to the server as form parameters.
        params.put("id", mShareModel.id);
        params.put("type", mShareModel.type);
        RequestQueue requestQueue = VolleyHelper.getInstance(mActivity).getAPIRequestQueue();
        Response.Listener<BasicResult<String>> listener = new Response.Listener<BasicResult<String>>() {
            @Override
            public void onResponse(BasicResult<String> source) {
                // The reply is only logged; nothing on screen changes.
                LorriDorLog.i("Code", "Code:" + source.getCode());
            }
        };
        // No error listener is passed, so only a successful reply is seen.
        requestQueue.add(new GsonShupinRequest<BasicResult<String>>(Method.POST,
                "http://api.example/api/v2/misc/share", new TypeToken<BasicResult<String>>() {
        }.getType(), params, listener, null, mActivity));
    }

    /**
     * The non-empty parts, one per line.
     */
    private static String join(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            // Null and empty parts are skipped, so a missing desc leaves no blank line.
            if (part != null && part.length() > 0) {
                // A newline goes only between parts, never before the first or after the last.
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part);
            }
        }
        return text.toString();
    }
}
